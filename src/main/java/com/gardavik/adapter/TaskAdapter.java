/*
 * Shows a list of tasks in a RecyclerView, one row_task_user row per task, and passes row, trail
 * and chat taps to a TaskClickListener. The adapter keeps its own list. setTasks replaces its
 * contents and redraws everything, and onBindViewHolder reads from that list by position. Each
 * TaskViewHolder looks up its views once and installs click handlers that fetch the tapped task
 * from the same list at tap time, so they see whatever setTasks last stored.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants.StatusType;
import com.gardavik.models.ProjectModels.TaskModel;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
    private Context context;
    private TaskClickListener listener;
    /**
     * Private list filled by setTasks; it starts empty, so no rows show until the first non-null
     * setTasks call.
     */
    private List<TaskModel> tasks;

    public TaskAdapter(Context context, String title, TaskClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.tasks = new ArrayList<>();
    }

    @NonNull
    @Override
    public TaskAdapter.TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_task_user, parent, false);
        return new TaskViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final TaskAdapter.TaskViewHolder holder, final int position) {

        TaskModel task = tasks.get(position);

        // With no assignees the row shows "_", with one it shows that name, and with more it shows
        // the first name plus a blue HTML suffix; for three assignees the suffix reads " +2 more".
        if (task.getAssignees().size() > 0) {
            if (task.getAssignees().size() == 1) {
                holder.assignedByName.setText(task.getAssignees().get(0).getName());
            } else {
                String name = task.getAssignees().get(0).getName() + "<font color='#0A8BFA'> +" + (task.getAssignees().size() - 1) + " more" + "</font>";
                holder.assignedByName.setText(Html.fromHtml(name));
            }
        } else {
            holder.assignedByName.setText("_");
        }

        holder.status.setText(StatusType.toLabel(task.getStatus()));
        // Color.parseColor throws IllegalArgumentException for a string it can't read, and the
        // catch then falls back to the same dark gray used when no color is given.
        try {

            if (task.getColor() != null && !task.getColor().isEmpty()) {
                holder.status.setTextColor(Color.parseColor(task.getColor()));
            } else {
                holder.status.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.status.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
        }
        holder.taskName.setText(task.getTaskName());
        holder.code.setText(task.getCode());
        holder.assignedOn.setText(task.getAssignedOn());
        // Hours and minutes are joined as given, e.g. 2 and 30 become "2 Hrs 30 mins".
        holder.duration.setText(task.getHours() + " Hrs " + task.getMinutes() + " mins");
        holder.priority.setText(task.getPriority());
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the elements are copied into the
     * adapter's own list, so later changes to the caller's list don't show until the next call.
     */
    public void setTasks(List<TaskModel> tasks) {
        if (tasks != null) {
            this.tasks.clear();
            this.tasks.addAll(tasks);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {


        TextView assignedByName;
        TextView status;
        TextView taskName;
        TextView code;
        TextView assignedOn;
        TextView duration;
        TextView priority;
        RelativeLayout trailLayout;
        RelativeLayout chatLayout;

        public TaskViewHolder(View itemView) {
            super(itemView);

            assignedByName = itemView.findViewById(R.id.tv_assigned_by_name);
            status = itemView.findViewById(R.id.tv_status);
            taskName = itemView.findViewById(R.id.tv_task_name);
            code = itemView.findViewById(R.id.tv_code);
            assignedOn = itemView.findViewById(R.id.tv_assigned_on);
            duration = itemView.findViewById(R.id.tv_duration);
            priority = itemView.findViewById(R.id.tv_priority);
            trailLayout = itemView.findViewById(R.id.ll_trail);
            itemView.findViewById(R.id.view_divider);

            // The trail area is made visible on every row, whatever the layout sets by default.
            trailLayout.setVisibility(View.VISIBLE);
            chatLayout = itemView.findViewById(R.id.ll_chat);
            // The position is read with getAdapterPosition when the tap happens, so the listener
            // gets the task now at that row, not the one bound when the holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTaskClick(tasks.get(getAdapterPosition()).getId(), tasks.get(getAdapterPosition()).getProjectId(), tasks.get(getAdapterPosition()).getTrailId(), tasks.get(getAdapterPosition()).getTaskPosition());
                    }
                }
            });
            // Trail taps pass the task, project and trail ids but no position; chat taps below
            // pass only the task id.
            trailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTrailClick(tasks.get(getAdapterPosition()).getId(), tasks.get(getAdapterPosition()).getProjectId(), tasks.get(getAdapterPosition()).getTrailId());
                }
            });

            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onChatClick(tasks.get(getAdapterPosition()).getId());
                }
            });
        }
    }

    public interface TaskClickListener {
        void onTaskClick(String taskId, String projectId, String trailId, int position);

        void onTrailClick(String taskId, String projectId, String trailId);

        void onChatClick(String taskId);

        void onAssignedByClick(String image, String name);
    }
}
