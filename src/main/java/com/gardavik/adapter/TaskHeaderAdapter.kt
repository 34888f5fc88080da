/*
 * Renders a two-level collapsible list of project headers and sub-project headers, where each
 * sub-project row hosts a TaskAdapter list of tasks. The same adapter class serves both levels: a
 * top-level instance binds each row by building a child instance (isTopLevel false, parentPosition
 * set to the row index) over that header's subHeaders, and each child row builds its own
 * TaskAdapter. Expanded state is kept on the models, so rebinding after setTaskHeaders or
 * setTaskList restores it. Expanding a sub-project row reports its codes and both indexes to
 * OnTaskHeaderClickListener, and setTaskList on the top-level adapter takes that same pair of
 * indexes to store tasks.
 */
package com.gardavik.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.gardavik.cleardekho.R
import com.gardavik.models.ProjectModels.TaskHeaderModel
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.util.ExpandCollapseUtils

class TaskHeaderAdapter(
    private val callerType: String,
    private val isTopLevel: Boolean,
    private val parentPosition: Int,
    private val onItemClickListener: TaskAdapter.TaskClickListener,
    private val onTaskHeaderClick: OnTaskHeaderClickListener
) : RecyclerView.Adapter<TaskHeaderAdapter.TaskHeaderViewHolder>() {
    /**
     * The list is cleared and refilled by setTaskHeaders, so later changes to the caller's list do
     * not show here, though the model objects themselves are shared.
     */
    private val taskHeaders: MutableList<TaskHeaderModel> = arrayListOf()
    /**
     * Passed down unchanged to child adapters; on sub-level rows it decides, together with an
     * APPROVER caller type, whether the add-task button is shown.
     */
    private var showSubItems: Boolean = false

    // Update the data to clear, add new items, and notify changes
    fun setTaskHeaders(taskHeaders: List<TaskHeaderModel>, showSubItems: Boolean) {
        this.taskHeaders.clear()
        this.taskHeaders.addAll(taskHeaders)
        this.showSubItems = showSubItems
        // Full refresh because the whole list is replaced; for a top-level adapter this also
        // rebuilds every nested adapter on rebind.
        notifyDataSetChanged()
    }

    // Create a new ViewHolder for each item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskHeaderViewHolder {
        val layoutId = if (isTopLevel) R.layout.row_task_header else R.layout.row_task_sub_header
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return TaskHeaderViewHolder(view)
    }

    // Bind data to the ViewHolder
    override fun onBindViewHolder(holder: TaskHeaderViewHolder, position: Int) {
        val taskHeader = taskHeaders[position]
        if (isTopLevel) {
            // Handle nested headers for top-level items
            holder.bindNestedHeaders(
                callerType,
                position,
                taskHeader,
                onItemClickListener,
                onTaskHeaderClick,
                showSubItems
            )
        } else {
            // Handle task items for sub-levels
            holder.bindTaskItems(
                callerType,
                parentPosition,
                position,
                taskHeader,
                onItemClickListener,
                onTaskHeaderClick,
                showSubItems
            )
        }
    }

    // Return the number of items in the list
    override fun getItemCount(): Int = taskHeaders.size

    // Method to set a list of tasks in a sub-header of a specific task header
    fun setTaskList(taskList: List<TaskModel>, position: Int, childPosition: Int) {
        try {
            // position indexes the top-level header and childPosition its sub-header, e.g. (2, 0)
            // stores tasks on the first sub-project of the third project; an index out of range
            // throws and is caught below, leaving the data unchanged.
            val expenseSubHeaders = taskHeaders[position].subHeaders
            val subExpenseModel = expenseSubHeaders?.get(childPosition)
            // If subHeaders is null nothing is stored, but the refresh below still runs.
            subExpenseModel?.tasks = taskList
            // Rebinding the top-level rows recreates each child adapter and TaskAdapter, which is
            // how the new tasks reach the screen.
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Nested ViewHolder class to manage task details
    class TaskHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // UI elements for sub-header and header
        private val subHeaderRecycler: RecyclerView =
            itemView.findViewById(R.id.task_sub_header_recycler_view)
        private val headerName: TextView = itemView.findViewById(R.id.tv_task_header_name)
        private val expandIcon: ImageView = itemView.findViewById(R.id.iv_expandable)
        private val subItemLayout: LinearLayout = itemView.findViewById(R.id.ll_sub_item)

        // Updates the expand icon and expands or collapses the layout
        private fun toggleLayout(isExpanded: Boolean, view: View, layout: LinearLayout): Boolean {
            ExpandCollapseUtils.toggleArrow(view, isExpanded)
            if (isExpanded) ExpandCollapseUtils.expand(layout) else ExpandCollapseUtils.collapse(layout)
            return isExpanded
        }

        fun bindNestedHeaders(
            callerType: String, position: Int, taskHeader: TaskHeaderModel,
            onItemClickListener: TaskAdapter.TaskClickListener,
            onTaskHeaderClick: OnTaskHeaderClickListener,
            showSubItems: Boolean
        ) {
            // Set the header data
            headerName.text = taskHeader.projectName
            // A new layout manager and adapter are created on every bind, so a recycled row never
            // keeps the previous header's children.
            subHeaderRecycler.layoutManager =
                LinearLayoutManager(itemView.context)
            val adapter = TaskHeaderAdapter(
                callerType,
                false,
                position,
                onItemClickListener,
                onTaskHeaderClick
            )
            // The cast needs subHeaders to be a non-null ArrayList; any other value throws here
            // during binding.
            adapter.setTaskHeaders(taskHeader.subHeaders as ArrayList<TaskHeaderModel>, showSubItems)
            subHeaderRecycler.adapter = adapter
            // Set directly without animation so a rebound row shows the stored state; only clicks
            // go through toggleLayout's animation.
            subItemLayout.visibility = if (taskHeader.isExpanded) View.VISIBLE else View.GONE
            ExpandCollapseUtils.toggleArrow(expandIcon, taskHeader.isExpanded)

            headerName.setOnClickListener {
                // State is flipped on the model, not the holder, so it survives recycling and
                // later notifyDataSetChanged calls.
                taskHeader.isExpanded = !taskHeader.isExpanded
                toggleLayout(taskHeader.isExpanded, expandIcon, subItemLayout)
            }
        }

        fun bindTaskItems(
            callerType: String, parentPosition: Int, position: Int, taskHeader: TaskHeaderModel,
            onItemClickListener: TaskAdapter.TaskClickListener,
            onTaskHeaderClick: OnTaskHeaderClickListener,
            showSubItems: Boolean
        ) {
            // Handle "Add Task" button if the user is an approver
            if (callerType == "APPROVER" && showSubItems) {
                // These views are looked up and shown only for an APPROVER caller when
                // showSubItems is true; the click hands this header's project and sub-project
                // codes to onAssignedByClick.
                val addTaskLayout: RelativeLayout = itemView.findViewById(R.id.ll_add_task)
                val addTask: MaterialButton = itemView.findViewById(R.id.btn_add_task)
                addTaskLayout.visibility = View.VISIBLE
                addTask.setOnClickListener { onItemClickListener.onAssignedByClick(taskHeader.projectCode, taskHeader.subProjectCode) }
            }

            // Bind task data
            headerName.text = taskHeader.subProjectName

            // Configure RecyclerView for tasks
            subHeaderRecycler.layoutManager =
                LinearLayoutManager(itemView.context)
            val taskAdapter = TaskAdapter(
                itemView.context, callerType,
                onItemClickListener
            )
            // Tasks come from the model, so tasks stored by setTaskList appear on the next bind.
            taskAdapter.setTasks(taskHeader.tasks)
            subHeaderRecycler.adapter = taskAdapter
            subItemLayout.visibility = if (taskHeader.isTasksExpanded) View.VISIBLE else View.GONE
            ExpandCollapseUtils.toggleArrow(expandIcon, taskHeader.isTasksExpanded)

            // Toggle expand/collapse on header click
            headerName.setOnClickListener {
                taskHeader.isTasksExpanded = !taskHeader.isTasksExpanded
                toggleLayout(taskHeader.isTasksExpanded, expandIcon, subItemLayout)

                // Notify listener if items are displayed
                if (taskHeader.isTasksExpanded)
                    // Fires only on expand, not on collapse, with parentPosition for the project
                    // row and position for this sub-project row, the same pair setTaskList takes.
                    onTaskHeaderClick.onTaskHeaderClicked(
                        taskHeader.projectCode,
                        taskHeader.subProjectCode,
                        taskHeader.projectName,
                        taskHeader.subProjectName,
                        parentPosition,
                        position
                    )
            }
        }
    }

    /**
     * Notified when a sub-project header is expanded.
     */
    interface OnTaskHeaderClickListener {
        fun onTaskHeaderClicked(
            projectCode: String,
            projectTitle: String,
            subProjectCode: String,
            subProjectName: String,
            parentPosition: Int,
            position: Int
        )
    }
}
