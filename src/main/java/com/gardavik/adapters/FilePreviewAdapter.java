package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.AttachedFile;

import java.util.ArrayList;

/**
 * Attached files by name; a tap hands the file to the listener.
 */
public class FilePreviewAdapter extends RecyclerView.Adapter<FilePreviewAdapter.FileViewHolder> {
    private final Context context;
    private final ArrayList<AttachedFile> files;
    private final FileClickListener listener;

    public interface FileClickListener {
        void onFileClick(AttachedFile attachedFile);
    }

    public FilePreviewAdapter(Context context, ArrayList<AttachedFile> files, FileClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.row_file_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        AttachedFile file = files.get(position);
        holder.nameView.setText(file.getName());
        holder.itemView.setOnClickListener(v -> listener.onFileClick(file));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_file_name);
        }
    }
}
