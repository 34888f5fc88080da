/*
 * Lists employees as checkboxes labelled with name and code, keeping each Employee's selected flag
 * in step with its checkbox. Binding copies the flag onto the box, and a click flips the flag and
 * sets the box from it. The shared list therefore holds the selection for the caller to read.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.model.employee.Employee;

import java.util.ArrayList;

public class EmployeeSearchAdapter extends RecyclerView.Adapter<EmployeeSearchAdapter.EmployeeSearchViewHolder>
{
    private Context context;
    private ArrayList<Employee> employees;

    public EmployeeSearchAdapter(Context context, ArrayList<Employee> employees) {
        this.context = context;
        this.employees = employees;
    }

    @Override
    public void onBindViewHolder(EmployeeSearchViewHolder holder, int position) {
        // A name and a code render as name(code), with no space before the parenthesis.
        holder.nameCheckBox.setText(employees.get(position).getName() + "(" + employees.get(position).getCode() + ")");
        // The state is restored on each bind, so a recycled checkbox never shows another
        // employee's choice.
        holder.nameCheckBox.setChecked(employees.get(position).isSelected());
    }

    @Override
    public EmployeeSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_emp_search_name, viewGroup, false);
        return new EmployeeSearchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    class EmployeeSearchViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox nameCheckBox;
        public EmployeeSearchViewHolder(View itemView) {
            super(itemView);
            nameCheckBox = itemView.findViewById(R.id.cb_emp_name);
            nameCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the toggle targets the row's
                    // current item. The box is set to the model's inverted flag, so box and model
                    // end up matching whatever the click already did to the box.
                    boolean stateSelected = employees.get(getAdapterPosition()).isSelected();
                    nameCheckBox.setChecked(!stateSelected);
                    employees.get(getAdapterPosition()).setSelected(!stateSelected);
                }
            });
        }
    }
}
