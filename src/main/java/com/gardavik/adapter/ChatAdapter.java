/*
 * Displays a chat conversation in a RecyclerView from one shared list of ChatMessage items, where
 * each item is either a section header or a message. getItemViewType sorts items into own, other
 * and header rows by comparing the sender with the logged-in user id from SessionManager.
 * onCreateViewHolder inflates a layout for each type, and onBindViewHolder fills it by checking
 * the holder class. A showExtraInfo flag, fixed at construction, chooses between showing sender
 * codes and showing the seen icon. The list is held by reference, so callers who change it must
 * notify the adapter.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.venue.ChatMessage;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private ArrayList<ChatMessage> messages;
    /**
     * When true, other people's names get their sender code appended and the seen icon is hidden
     * on every message row.
     */
    private boolean showExtraInfo = false;

    public ChatAdapter(Context context, ArrayList<ChatMessage> messages, boolean showExtraInfo) {
        this.context = context;
        this.messages = messages;
        this.showExtraInfo = showExtraInfo;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // 1: own message, 2: message from someone else, 3: header
    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so an item flagged as a header never becomes a message row,
        // whoever its sender is.
        if (messages.get(position).isHeader()) return 3;
        if (messages.get(position).getSenderId() == SessionManager.getUserId())
            return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Own and others' rows share ChatMessageViewHolder, so the branch is chosen by holder
        // class rather than by view type.
        if (holder instanceof ChatMessageViewHolder) {
            Log.d("Message Id->", "" + messages.get(position).getMessageId());
            if (showExtraInfo && messages.get(position).getSenderId() != SessionManager.getUserId()) {
                ((ChatMessageViewHolder)holder).senderName.setText(messages.get(position).getSenderName() +
                        "(" + messages.get(position).getSenderCode() + ")");
            } else {
                ((ChatMessageViewHolder)holder).senderName.setText(messages.get(position).getSenderName());
            }
            ((ChatMessageViewHolder)holder).messageText.setText(messages.get(position).getMessage());
            ((ChatMessageViewHolder)holder).messageTime.setText(DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", messages.get(position).getMessageTime()));
            // The flag never changes after construction, so an icon hidden here stays hidden on
            // every recycled row of this adapter.
            if (showExtraInfo)
                ((ChatMessageViewHolder)holder).seenStatusIcon.setVisibility(View.GONE);
            else {
                // A status of 1 shows the seen image, and any other value shows the received
                // image.
                int status = messages.get(position).getSeenStatus();
                ((ChatMessageViewHolder)holder).seenStatusIcon.setImageResource(status == 1 ? R.drawable.seen : R.drawable.received);
            }
        }
        else if (holder instanceof ChatHeaderViewHolder) {
            ((ChatHeaderViewHolder)holder).headerName.setText(messages.get(position).getHeaderName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Types 1 and 2 differ only in layout, and any other value, including 3, yields a header
        // row.
        if (i==1)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.row_own_chat, viewGroup, false);
            return new ChatMessageViewHolder(view);
        }
        else if (i==2) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_other_chat, viewGroup, false);
            return new ChatMessageViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.row_chat_header, viewGroup, false);
            return new ChatHeaderViewHolder(view);
        }
    }

    class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        TextView senderName;
        TextView messageText;
        TextView messageTime;
        ImageView seenStatusIcon;

        /**
         * Both message layouts must provide all four ids, because one holder class reads them from
         * either layout.
         */
        public ChatMessageViewHolder(View itemView)
        {
            super(itemView);
            senderName = itemView.findViewById(R.id.tv_name);
            messageText = itemView.findViewById(R.id.tv_message);
            messageTime = itemView.findViewById(R.id.tv_time);
            seenStatusIcon = itemView.findViewById(R.id.iv_seen_status);
        }
    }

    class ChatHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerName;
        public ChatHeaderViewHolder(View itemView) {
            super(itemView);
            headerName = itemView.findViewById(R.id.tv_header_name);
        }
    }
}
