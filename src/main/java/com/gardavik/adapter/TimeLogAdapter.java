/*
 * Renders time-log entries in a RecyclerView and tracks which row's audio is selected and playing.
 * Each row converts the entry's timestamps for display and shows an audio bar only when the entry
 * has an audio URL. A tap on a row's play/pause button records that row in selectedPosition and
 * hands the URL and position to the AudioClickListener. Icons change only through
 * setSelectedAudio, which stores the position and playing flag and redraws all rows.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.model.task.TimeLogEntry;
import com.gardavik.util.DateUtils;

import java.util.ArrayList;

public class TimeLogAdapter extends RecyclerView.Adapter<TimeLogAdapter.TimeLogViewHolder> {

    private Context context;
    private ArrayList<TimeLogEntry> logs;
    private AudioClickListener listener;
    /**
     * -1 means no row is selected. Together with audioPlaying it decides which row gets the
     * iv_play icon in onBindViewHolder.
     */
    private int selectedPosition = -1;
    private boolean audioPlaying = false;

    public TimeLogAdapter(Context context, ArrayList<TimeLogEntry> logs, AudioClickListener listener) {
        this.context = context;
        // The caller's list is held directly rather than copied, so changes to it show up after a
        // notify call.
        this.logs = logs;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TimeLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_time_logs, parent, false);
        return new TimeLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLogViewHolder holder, int position) {
        // All three timestamps are parsed with one pattern that expects milliseconds and a numeric
        // zone offset. The date shows as dd/MM/yyyy, the times as HH:mm, and the total is computed
        // from start and end.
        holder.date.setText(DateUtils.formatDateTime(logs.get(position).getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy"));
        holder.whoName.setText(logs.get(position).getWhoName());
        holder.startTime.setText(DateUtils.formatDateTime(logs.get(position).getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "HH:mm"));
        holder.endTime.setText(DateUtils.formatDateTime(logs.get(position).getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "HH:mm"));
        holder.progress.setText(logs.get(position).getProgress() + "%");
        holder.totalTime.setText(DateUtils.getDuration(logs.get(position).getStartTime(), logs.get(position).getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

        String audioFileUrl = logs.get(position).getAudioUrl();

        if (audioFileUrl != null && !audioFileUrl.isEmpty()) {
            holder.audioLayout.setVisibility(View.VISIBLE);
            // The file name is whatever follows the last slash, e.g. "logs/day/rec1.m4a" gives
            // "rec1.m4a". With no slash, lastIndexOf returns -1 and substring(0) keeps the whole
            // string.
            int index = audioFileUrl.lastIndexOf("/");

            String fileName = audioFileUrl.substring(index + 1);

            holder.audioName.setText("Audio File: " + fileName);
            // Only the selected row, and only while playing, gets iv_play. Every other row with
            // audio gets iv_pause, so a rebind after setSelectedAudio resets the row that was
            // selected before.
            if (selectedPosition == position && audioPlaying) {
                holder.playPauseButton.setImageResource(R.drawable.iv_play);
            } else {
                holder.playPauseButton.setImageResource(R.drawable.iv_pause);
            }

        } else {
            holder.audioLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Redraws every row, because both the newly selected row and the previously selected one may
     * need a different icon.
     */
    public void setSelectedAudio(int position, boolean audioPlaying) {
        this.selectedPosition = position;
        this.audioPlaying = audioPlaying;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    class TimeLogViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView whoName;
        TextView startTime;
        TextView endTime;
        TextView totalTime;
        TextView progress;
        private TextView audioName;
        private ImageView playPauseButton;
        private RelativeLayout audioLayout;

        public TimeLogViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.tv_date);
            whoName = itemView.findViewById(R.id.tv_who_name);
            startTime = itemView.findViewById(R.id.tv_start_time);
            endTime = itemView.findViewById(R.id.tv_end_time);
            totalTime = itemView.findViewById(R.id.tv_total_time);
            progress = itemView.findViewById(R.id.tv_progress);
            audioName = itemView.findViewById(R.id.tv_audio_name);
            playPauseButton = itemView.findViewById(R.id.iv_play_pause);
            audioLayout = itemView.findViewById(R.id.ll_audio_layout);

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Taps that report NO_POSITION, for example while the item is being removed,
                    // are ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Only the position is recorded here. audioPlaying and the icons stay as they
                    // are until setSelectedAudio is called.
                    selectedPosition = position;
                    listener.onAudioPlay(logs.get(selectedPosition).getAudioUrl(), selectedPosition);
                }
            });
        }
    }

    public interface AudioClickListener {
        void onAudioPlay(String audioUrl, int position);
    }
}
