/*
 * Lists file paths by display name, with a separator between rows and a delete icon that can be
 * hidden. Taps on a row or on its delete icon are reported by adapter position to optional
 * listeners; a listener that is null is skipped. The delete flag is read at bind time, so changing
 * it only shows after a rebind.
 */
package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.listeners.OnItemSelectedListener;
import com.gardavik.util.FileUtils;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileListViewHolder> {
    private Context context;
    private ArrayList<String> files;
    /**
     * False by default; setDeleteVisible does not refresh rows that are already bound.
     */
    private boolean isDeleteVisible;
    private OnItemSelectedListener itemClickListener;
    private AttachmentHelper.FileDeleteListener deleteListener;

    public FileListAdapter(Context context, ArrayList<String> files, OnItemSelectedListener itemClickListener, AttachmentHelper.FileDeleteListener deleteListener) {
        this.context = context;
        this.files = files;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public FileListAdapter.FileListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context instead of the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.row_files, parent, false);
        return new FileListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FileListAdapter.FileListViewHolder holder, int position) {
        ViewUtils.setVisible(isDeleteVisible, holder.deleteIcon);
        // Hidden only on the last row. Example: with 3 files, positions 0 and 1 show a separator
        // and position 2 does not. Adding a file therefore needs the old last row rebound to show
        // its separator.
        ViewUtils.setVisible(position != files.size() - 1, holder.separator);
        holder.fileName.setText(FileUtils.getFileName(files.get(position)));
    }

    public void setDeleteVisible(boolean deleteVisible) {
        isDeleteVisible = deleteVisible;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileListViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon;
        TextView fileName;
        View separator;

        public FileListViewHolder(View itemView) {
            super(itemView);
            deleteIcon = itemView.findViewById(R.id.iv_file_delete);
            fileName = itemView.findViewById(R.id.tv_file_name);
            separator = itemView.findViewById(R.id.separator);

            // Set once per holder; the position is read when the click happens, not when the row
            // is bound.
            itemView.setOnClickListener(view -> onItemClick(view));

            deleteIcon.setOnClickListener(view -> onDeleteClick(view));
        }

        private void onItemClick(View view) {
            if (itemClickListener != null)
                itemClickListener.onItemSelected(-1, getAdapterPosition());
        }

        private void onDeleteClick(View view) {
            if (deleteListener != null)
                deleteListener.onFileDelete(getAdapterPosition());
        }
    }
}
