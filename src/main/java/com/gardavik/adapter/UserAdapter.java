/*
 * Lists chat conversations, both single users and groups, in a RecyclerView and reports a tapped
 * row to a UserClickListener. onBindViewHolder hands each ChatUser to the holder's bindUser.
 * bindUser fills the name, last message, unread badge, time and avatar, then sets a row click
 * handler that passes the user's type, group id, name, id and image URL on. The constructor's list
 * is used directly, so the caller's changes appear once the adapter is notified.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.model.ProjectModels.ChatUser;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private Context context;
    private UserClickListener listener;
    private ArrayList<ChatUser> users;

    public UserAdapter(Context context, UserClickListener listener, ArrayList<ChatUser> users) {
        this.context = context;
        this.listener = listener;
        this.users = users;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bindUser(context, users.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Writes the list size to Logcat on every call. RecyclerView calls this often, so the tag
        // appears repeatedly.
        Log.d("UserRecyclerAdapter", String.valueOf(users.size()));
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView nameView;
        private TextView messageView;
        private TextView dateView;
        private TextView unreadView;

        public UserViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.iv_user_profile);
            nameView = itemView.findViewById(R.id.tv_name);
            messageView = itemView.findViewById(R.id.tv_message);
            dateView = itemView.findViewById(R.id.tv_date);
            unreadView = itemView.findViewById(R.id.tv_unread);
        }

        private void bindUser(Context mContext, ChatUser chatUser, int i) {
            String lastMessage = StringUtils.nullToEmpty(chatUser.getMessage());
            messageView.setText(lastMessage);
            String name = StringUtils.nullToEmpty(chatUser.getName());
            // groupId + "" always yields digits, so the nonzero check decides. For group 7 and
            // user id "u12" the name reads "Name(u12)".
            String grpId = StringUtils.nullToEmpty(chatUser.getGroupId() + "");
            if (!grpId.trim().isEmpty() && chatUser.getGroupId() != 0) {
                name = name + "(" + chatUser.getUserId() + ")";
            }
            nameView.setText(name);
            int unreadCount = chatUser.getUnreadCount();
            // The badge shows only for a nonzero count and is hidden otherwise, so every bind sets
            // its visibility one way or the other.
            if (String.valueOf(unreadCount) != null && unreadCount != 0) {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(unreadCount + "");
            } else {
                unreadView.setVisibility(View.GONE);
            }

            // A URL that is null, empty or the text "null" in any letter case falls back to a
            // local drawable instead of a Picasso load.
            String imageName = chatUser.getImageUrl();

            // Type 0 is a single user, anything else a group
            if (imageName != null && !imageName.isEmpty() && !imageName.equalsIgnoreCase("null")) {
                // Picasso shows the placeholder while loading and the error drawable if the load
                // fails; both follow the same type rule.
                RequestCreator creator = Picasso.get().load(imageName);
                if (chatUser.getType() == 0) {
                    creator.placeholder(R.drawable.user_60);
                } else {
                    creator.placeholder(R.drawable.group_60);
                }

                if (chatUser.getType() == 0) {
                    creator.error(R.drawable.user_60);
                } else {
                    creator.error(R.drawable.group_60);
                }
                creator.into(profileImage);
            } else {
                if (chatUser.getType() == 0) {
                    profileImage.setImageResource(R.drawable.user_60);
                } else {
                    profileImage.setImageResource(R.drawable.group_60);
                }

            }
            // The time shows in 12-hour form with AM/PM, e.g. 14:05 becomes 02:05 PM.
            dateView.setText(DateUtils.convertDate(chatUser.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "hh:mm a"));
            // The listener is replaced on every bind, so a reused holder reports the user it now
            // shows.
            itemView.setOnClickListener(view -> onRowClick(chatUser, view));
        }

        private void onRowClick(ChatUser user, View v) {
            listener.onUserClick(user.getType(), user.getGroupId(), user.getName(), user.getUserId(), user.getImageUrl());
        }
    }

    public interface UserClickListener {
        void onUserClick(int type, int groupId, String name, String id, String imageName);
    }
}
