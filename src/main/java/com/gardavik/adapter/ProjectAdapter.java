/*
 * Shows a list of projects with a name, code, global flag, description, and start and end dates.
 * Each field is read from the Project at the bound position. The global flag becomes a
 * parenthesised Yes or No, and both dates are converted from a timestamp pattern with a T
 * separator into a day, short month name and year pattern. The list is held by reference and read
 * again on every bind.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.ProjectModels.Project;
import com.gardavik.util.DateUtils;

import java.util.ArrayList;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder>
{
    private Context context;
    private ArrayList<Project> projects;

    public ProjectAdapter(Context context, ArrayList<Project> projects) {
        this.context = context;
        this.projects = projects;
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        holder.projectNameView.setText(projects.get(position).getProjectName());
        holder.projectCodeView.setText(projects.get(position).getProjectCode());
        // A true flag shows "(Yes)" and a false one shows "(No)", parentheses included.
        holder.globalView.setText(projects.get(position).isGlobal() ? "(Yes)" : "(No)");
        holder.descriptionView.setText(projects.get(position).getDescription());
        // Both dates use the same pair of patterns, so a start date and an end date stored in one
        // format display alike.
        holder.startDateView.setText(DateUtils.convertDateFormat(projects.get(position).getStartDate(),
                                                        "yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy"));
        holder.endDateView.setText(DateUtils.convertDateFormat(projects.get(position).getEndDate(),
                                                    "yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy"));
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated with the constructor's context rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.row_project_list_view, viewGroup, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder
    {
        private TextView projectNameView;
        private TextView projectCodeView;
        private TextView globalView;
        private TextView descriptionView;
        private TextView startDateView;
        private TextView endDateView;

        /**
         * The layout must provide all six ids, since a missing one leaves its field null and the
         * bind fails when it sets that text.
         */
        public ProjectViewHolder(View itemView) {
            super(itemView);
            projectNameView = itemView.findViewById(R.id.tv_project_name);
            projectCodeView = itemView.findViewById(R.id.tv_project_code);
            globalView = itemView.findViewById(R.id.tv_is_global);
            descriptionView = itemView.findViewById(R.id.tv_descriptions);
            startDateView = itemView.findViewById(R.id.tv_start_date);
            endDateView = itemView.findViewById(R.id.tv_end_date);
        }
    }
}
