/*
 * Shows a plain list of employee names, one row per Employee in the list passed in, reading each
 * name from the list at bind time. The list is held by reference, so changes to it appear once the
 * caller notifies the adapter.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.model.employee.Employee;

import java.util.ArrayList;

public class EmployeeNameAdapter extends RecyclerView.Adapter<EmployeeNameAdapter.EmployeeNameViewHolder>
{
    private Context context;
    private ArrayList<Employee> employees;

    public EmployeeNameAdapter(Context context, ArrayList<Employee> employees) {
        this.context = context;
        this.employees = employees;
    }

    @Override
    public void onBindViewHolder(EmployeeNameViewHolder holder, int position) {
        holder.nameView.setText(employees.get(position).getName());
    }

    @Override
    public EmployeeNameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated with the constructor's context rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.row_emp_name, viewGroup, false);
        return new EmployeeNameViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    class EmployeeNameViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The row layout must contain tv_name, or this field is null and binding fails on it.
         */
        TextView nameView;
        public EmployeeNameViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
