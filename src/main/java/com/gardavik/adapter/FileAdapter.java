/*
 * Lists attached files in one of three row styles chosen once at construction: a name with delete
 * and open controls, a download button, or a view button. getItemViewType returns that one value
 * for every row, so all rows share one style, and onBindViewHolder picks the wiring by holder
 * class. Open, download and view clicks report the file at the bound position to an optional
 * FileClickListener, while delete removes the file from the shared list and rebinds everything. A
 * null list is handled in binding and clicks, but getItemCount throws on it.
 */
package com.gardavik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.ViewIds;
import com.gardavik.cleardekho.R;
import com.gardavik.models.AttachedFile;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<AttachedFile> files;
    private final FileClickListener listener;
    /**
     * The value 1 selects open/delete rows, 2 selects download rows, and any other value selects
     * view rows.
     */
    private final int viewType;

    public static final class FileOpenDeleteViewHolder extends RecyclerView.ViewHolder {
        private final TextView fileNameView;

        public FileOpenDeleteViewHolder(View itemView) {
            super(itemView);
            this.fileNameView = (TextView) itemView.findViewById(R.id.tv_file_name);
        }

        public final TextView getFileNameView() {
            return this.fileNameView;
        }
    }

    public static final class FileDownloadViewHolder extends RecyclerView.ViewHolder {
        private final MaterialButton downloadButton;

        public FileDownloadViewHolder(View itemView) {
            super(itemView);
            this.downloadButton = (MaterialButton) itemView.findViewById(R.id.btn_file);
        }

        public final MaterialButton getDownloadButton() {
            return this.downloadButton;
        }
    }

    public static final class FileViewViewHolder extends RecyclerView.ViewHolder {
        private final MaterialButton viewButton;

        public FileViewViewHolder(View itemView) {
            super(itemView);
            this.viewButton = (MaterialButton) itemView.findViewById(R.id.btn_file);
        }

        public final MaterialButton getViewButton() {
            return this.viewButton;
        }
    }

    public interface FileClickListener {
        void onFileSelected(AttachedFile attachedFile);
    }

    public FileAdapter(int viewType, ArrayList<AttachedFile> files, FileClickListener listener) {
        this.viewType = viewType;
        this.files = files;
        this.listener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view style is the fallback, so any number other than 1 or 2 picks it; for example, a
        // type of 0 or 3 inflates row_file_view.
        if (type == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file_open_delete, parent, false);
            return new FileOpenDeleteViewHolder(view);
        } else if (type != 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file_view, parent, false);
            return new FileViewViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file_download, parent, false);
            return new FileDownloadViewHolder(view);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileOpenDeleteViewHolder) {
            AttachedFile file = this.files == null ? null : this.files.get(position);
            ((FileOpenDeleteViewHolder) holder).getFileNameView().setText(file == null ? null : file.getFileName());
            ((ImageView) holder.itemView.findViewById(ViewIds.deleteIcon)).setOnClickListener(v -> FileAdapter.onDeleteClicked(this, position, holder, v));
            ((TextView) holder.itemView.findViewById(ViewIds.openFileText)).setOnClickListener(v -> FileAdapter.onFileNameClicked(this, position, v));
        } else if (holder instanceof FileDownloadViewHolder) {
            AttachedFile file = this.files == null ? null : this.files.get(position);
            ((FileDownloadViewHolder) holder).getDownloadButton().setText(file == null ? null : file.getFileName());
            ((FileDownloadViewHolder) holder).getDownloadButton().setOnClickListener(v -> FileAdapter.onDownloadClicked(this, position, v));
        } else if (holder instanceof FileViewViewHolder) {
            AttachedFile file = this.files == null ? null : this.files.get(position);
            ((FileViewViewHolder) holder).getViewButton().setText(file == null ? null : file.getFileName());
            ((FileViewViewHolder) holder).getViewButton().setOnClickListener(v -> FileAdapter.onViewClicked(this, position, v));
        }
    }

    /**
     * This method, onFileNameClicked and onViewClicked behave the same way: when a listener is
     * present, each passes the file at the position captured at bind time.
     */
    private static final void onDownloadClicked(FileAdapter adapter, int position, View view) {
        if (adapter.listener != null) {
            adapter.listener.onFileSelected(adapter.files == null ? null : adapter.files.get(position));
        }
    }

    private static final void onFileNameClicked(FileAdapter adapter, int position, View view) {
        if (adapter.listener != null) {
            adapter.listener.onFileSelected(adapter.files == null ? null : adapter.files.get(position));
        }
    }

    private static final void onViewClicked(FileAdapter adapter, int position, View view) {
        if (adapter.listener != null) {
            adapter.listener.onFileSelected(adapter.files == null ? null : adapter.files.get(position));
        }
    }

    /**
     * Removes the file, blanks the name on the pressed row and rebinds all rows, so the position
     * captured by every click lambda is refreshed. The cast holds because delete is wired only on
     * open/delete rows.
     */
    private static final void onDeleteClicked(FileAdapter adapter, int position, RecyclerView.ViewHolder holder, View view) {
        if (adapter.files != null) {
            adapter.files.remove(position);
        }
        ((FileOpenDeleteViewHolder) holder).getFileNameView().setText("");
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        // A null list becomes a null Integer, and checkNotNull then throws a NullPointerException,
        // so the list must be non-null before the adapter is attached.
        Integer size = this.files == null ? null : Integer.valueOf(this.files.size());
        Intrinsics.checkNotNull(size);
        return size.intValue();
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The position is ignored, so the constructor's value applies to every row.
     */
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
