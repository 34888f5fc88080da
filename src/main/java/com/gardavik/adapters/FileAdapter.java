/*
 * Lists attached files by name, with a delete icon on each row. A tap on the name or on the icon
 * hands that row's AttachedFile to FileActionListener. The adapter itself never changes the list,
 * so the listener's owner must update it and notify.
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
import com.gardavik.models.AttachedFile;

import java.util.ArrayList;

public final class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileItemHolder> {

    private final ArrayList<AttachedFile> files;
    /**
     * Called on every tap without a null check.
     */
    private final FileActionListener listener;

    public FileAdapter(Context context, ArrayList<AttachedFile> fileList, FileActionListener onFilesClickListener) {
        files = fileList;
        this.listener = onFilesClickListener;
    }


    @Override
    public FileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_files, parent, false);
        return new FileItemHolder(view);
    }

    @Override
    public void onBindViewHolder(FileItemHolder holder, int position) {
        // The holder is not recycled, so each bound row keeps its own click lambdas.
        holder.setIsRecyclable(false);
        try {
            AttachedFile fileModel = this.files.get(position);
            holder.getNameText().setText(fileModel.getName());
            // The lambdas capture the model at bind time, so callbacks get the file object and not
            // a position.
            holder.getNameText().setOnClickListener(v -> listener.onFileOpen(fileModel));
            holder.getDeleteIcon().setOnClickListener(v -> listener.onFileDelete(fileModel));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static final class FileItemHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final ImageView deleteIcon;

        public FileItemHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_file_name);
            this.deleteIcon = (ImageView) itemView.findViewById(R.id.iv_file_delete);
        }

        public final ImageView getDeleteIcon() {
            return deleteIcon;
        }

        public final TextView getNameText() {
            return nameText;
        }
    }

    public interface FileActionListener {
        void onFileDelete(AttachedFile attachedFile);
        void onFileOpen(AttachedFile attachedFile);
    }
}
