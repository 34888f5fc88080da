/*
 * Shows attached files with a name and an optional type line, and can show a delete icon. A tap on
 * the delete icon removes the entry from the list held by the adapter and notifies the
 * RecyclerView. A row tap reports its position to OnFileClickListener. The list reference is kept
 * as given, so a removal changes the caller's list too.
 */
package com.gardavik.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.listeners.OnFileClickListener;
import com.gardavik.models.AttachedFile;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;

public class InsideFileAdapter extends RecyclerView.Adapter<InsideFileAdapter.InsideFileViewHolder> {
    public static final String TAG = "com.gardavik.c.i0";
    private ArrayList<AttachedFile> files;
    private boolean showDelete;
    private RecyclerView recyclerView;
    private OnFileClickListener listener;

    public InsideFileAdapter(Context context, ArrayList<AttachedFile> files, RecyclerView recyclerView, boolean showDelete, OnFileClickListener listener) {
        this.files = files;
        this.recyclerView = recyclerView;
        this.showDelete = showDelete;
        this.listener = listener;
    }

    @Override
    public InsideFileAdapter.InsideFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_files_inside_activity, parent, false);
        return new InsideFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InsideFileAdapter.InsideFileViewHolder holder, int position) {
        // The position is read again from the holder to use its current adapter position.
        position = holder.getAdapterPosition();
        String name = files.get(position).getName();
        String type = files.get(position).getType();
        holder.nameText.setText(name);
        // The type must not be null. An empty type hides the extra line, and any other type shows
        // it; both branches set visibility because holders are reused.
        if (type.isEmpty())
            ViewUtils.hide(holder.extraText);
        else {
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraText.setText(type);
        }

        // Shows or hides the delete icon for every row from the flag given at construction.
        ViewUtils.setVisible(showDelete, holder.deleteIcon);
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    // function to remove file
    private String removeFileAt(int position) {
        AttachedFile attachedFile = files.remove(position);
        String key = attachedFile.getKey();
        notifyItemRemoved(position);
        return key;
    }

    public class InsideFileViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, extraText;
        ImageView deleteIcon;

        public InsideFileViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_file_name);
            extraText = itemView.findViewById(R.id.tv_file_extra);
            deleteIcon = itemView.findViewById(R.id.iv_file_delete);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Skips taps that come while the holder has no valid position, such as during
                    // a removal animation.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    String key = removeFileAt(position);
                    // The key is only logged; no listener is told about the deletion.
                    Log.e(InsideFileAdapter.TAG, "onFileDeleted: " + key);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener ignores row taps; the position is read when the click
                    // happens.
                    if (listener != null) {
                        listener.onFileClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
