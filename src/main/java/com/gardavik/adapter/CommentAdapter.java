/*
 * Lists task comments, labelling the current user's own comments as "You", reformatting their
 * creation time and offering a button for attached files. The user id is read from SessionManager
 * once in the constructor, so a later change of session does not affect rows bound after it.
 * Clicks on the file button are passed to an optional CommentFileClickListener together with the
 * comment's full file list.
 */
package com.gardavik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.models.AttachedFile;
import com.gardavik.model.ProjectModels.TaskComment;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;

import java.util.ArrayList;

public final class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private final ArrayList<TaskComment> comments;
    private final int currentUserId;
    private final CommentFileClickListener fileClickListener;

    public static final class CommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView commentView;
        private final TextView dateTimeView;
        private final MaterialButton downloadButton;
        private final TextView userNameView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ImageView userImage = (ImageView) itemView.findViewById(R.id.iv_user);
            this.userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            this.dateTimeView = (TextView) itemView.findViewById(R.id.tv_date_time);
            this.commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            this.downloadButton = (MaterialButton) itemView.findViewById(R.id.btn_download_file);
        }

        public final MaterialButton getDownloadButton() {
            return this.downloadButton;
        }

        public final TextView getCommentView() {
            return this.commentView;
        }

        public final TextView getDateTimeView() {
            return this.dateTimeView;
        }

        public final TextView getUserNameView() {
            return this.userNameView;
        }
    }

    public interface CommentFileClickListener {
        void onFilesSelected(ArrayList<AttachedFile> arrayList);
    }

    /**
     * The list is kept by reference, not copied, so the adapter always shows the caller's current
     * contents after a notify.
     */
    public CommentAdapter(ArrayList<TaskComment> commentList, CommentFileClickListener fileClickListener) {
        this.comments = commentList;
        this.fileClickListener = fileClickListener;
        this.currentUserId = SessionManager.getUserId();
    }

    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_task_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public void onBindViewHolder(CommentViewHolder holder, int position) {
        TaskComment commentModel = this.comments.get(position);
        // The comparison uses the id cached at construction, not a fresh session lookup.
        if (this.currentUserId == commentModel.getUserId()) {
            holder.getUserNameView().setText("You");
        } else {
            holder.getUserNameView().setText(commentModel.getUserName());
        }
        // The creation time is passed with a source pattern that carries milliseconds and a zone
        // offset, and with a day/month/year, 24-hour display pattern.
        holder.getDateTimeView().setText(DateUtils.convertDateFormat(commentModel.getCreatedDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy, HH:mm:ss"));
        holder.getCommentView().setText(commentModel.getComment());
        // getFiles must not be null.
        if (commentModel.getFiles().size() > 0) {
            // Only the first file's name labels the button, even when several files are attached,
            // but a click still hands over all of them.
            holder.getDownloadButton().setVisibility(View.VISIBLE);
            holder.getDownloadButton().setText(commentModel.getFiles().get(0).getFileName());
        } else {
            // Hiding the button for an empty list keeps a recycled row from showing an earlier
            // comment's file.
            holder.getDownloadButton().setVisibility(View.GONE);
        }
        // The click handler is set on every bind, whether the button is visible or not. The lambda
        // captures this row's comment, so a click reports that comment's files.
        holder.getDownloadButton().setOnClickListener(view -> CommentAdapter.onCommentFileClicked(this, commentModel, view));
    }

    /**
     * With a null listener the click does nothing.
     */
    private static final void onCommentFileClicked(CommentAdapter adapter, TaskComment commentModel, View view) {
        if (adapter.fileClickListener != null) {
            adapter.fileClickListener.onFilesSelected(commentModel.getFiles());
        }
    }

    public int getItemCount() {
        return this.comments.size();
    }
}
