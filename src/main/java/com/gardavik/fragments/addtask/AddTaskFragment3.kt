/*
 * Runs the first step of an add or edit task form. It collects a project, a task list, a priority,
 * a name, a description and an optional work unit, writes them into the host activity's task
 * request and moves on to the next step. onCreateView builds the TaskViewModel, and initViews
 * subscribes to its project, task-list and priority lists. onViewCreated then seeds the selected
 * ids, from the edited task or from ids the activity holds, and asks the view model to load all
 * three lists. Each result rebuilds a dropdown, restores the label for an already chosen id and
 * keeps a local copy of the items, which validateForm matches the typed text against.
 */
package com.gardavik.fragments.addtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.gardavik.ViewIds
import com.gardavik.activities.taskmanagement.admin.AdminAddTaskActivity
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseFragment
import com.gardavik.models.ProjectModels.FilterItem
import com.gardavik.models.ProjectModels.Project
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.task.viewmodel.TaskRepository as TaskRequestHandler
import com.gardavik.util.StringUtils
import com.gardavik.task.viewmodel.TaskViewModel

/**
 * Must be hosted by AdminAddTaskActivity, because onViewCreated and the Next handler cast the
 * activity to that type without a check.
 */
class AddTaskFragment3: BaseFragment() {
    private var viewModel: TaskViewModel? = null
    /**
     * Zero means no project is chosen: validateForm rejects it, and populateProjectAdapter
     * restores a label only for a nonzero id.
     */
    private var selectedProjectId = 0
    /**
     * Zero means no task list is chosen; it is reset to zero whenever a different project is
     * picked.
     */
    private var selectedTaskListId = 0
    private var projectField:AutoCompleteTextView?=null
    private var taskListField:AutoCompleteTextView?=null
    private var priorityField:AutoCompleteTextView?=null

    /**
     * Created in initViews and appended to by handleProjects, so validateForm can compare the
     * field's text with the loaded item whose id is stored.
     */
    private lateinit var projectList:ArrayList<Project>
    private lateinit var taskList:ArrayList<Project>
    private lateinit var priorityList:ArrayList<FilterItem>

    private var taskNameField: TextInputEditText?=null
    private var taskDescriptionField:TextInputEditText?=null

    /**
     * An empty string means no priority is chosen; it is set from a dropdown pick or from the
     * edited task.
     */
    private var priorityId=""
    /**
     * Kept across view recreation so observeData can write it back into the work unit input; it is
     * cleared whenever the unit-based checkbox ends up unchecked.
     */
    private var workUnit=""

    private fun onProjectSelected(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        val project = parent?.adapter?.getItem(position) as Project
        val item = parent?.adapter?.getItem(position)
        println("Fragment1 Project-> $item")
        println("Fragment1 Project-> ${project.id} ,${project.name}")
        // The field text is rechecked against projectList in validateForm; the project's task
        // lists replace those offered in the task-list field.
        if (project.id != selectedProjectId) {
            // The previously chosen task list belonged to the old project, so picking project 7
            // after project 3 puts selectedTaskListId back to 0 and validateForm asks for a task
            // list again.
            selectedTaskListId = 0
            taskListField?.setText("")
        }
        selectedProjectId = project.id
        // The result arrives through the taskLists observer, where handleTaskLists rebuilds the
        // adapter.
        viewModel?.loadTaskLists(project.id)
    }

    private fun onPrioritySelected(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        val item = parent?.adapter?.getItem(position)
        println("Fragment1 Priority-> $item")
        val filterItem = (parent?.adapter?.getItem(position) as FilterItem)
        // Only the id is kept; validateForm later looks up the loaded priority with this id and
        // compares its name with the field text.
        priorityId = filterItem.id
    }

    private fun observeViewModel() {
        // The observers are registered from initViews, and the loads start later in onViewCreated,
        // so the first results reach these handlers.
        viewModel?.projects()?.observe(this) {
                list: ArrayList<Project>? -> handleProjects(list)
        }
        viewModel?.taskLists()?.observe(this) {
                list: ArrayList<Project>? -> handleTaskLists(list)
        }
        viewModel?.priorities()?.observe(this) {
                list: ArrayList<FilterItem>? -> handlePriorities(list)
        }
    }

    private fun handleProjects(list: ArrayList<Project>?) {
        populateProjectAdapter(list)
        // The adapter is built before the items are copied, so the label for a preset id is
        // restored as soon as the list arrives.
        projectList.addAll(list!!)
    }

    private fun handleTaskLists(list: ArrayList<Project>?) {
        populateTaskListAdapter(list)
        // Cleared first because each project pick loads a new set of task lists, and validation
        // must see only the latest set.
        taskList.clear()
        taskList.addAll(list!!)
    }

    private fun handlePriorities(list: ArrayList<FilterItem>?) {
        populatePriorityAdapter(list)
        priorityList.addAll(list!!)
    }

    private fun populatePriorityAdapter(list: ArrayList<FilterItem>?) {
        val arrayAdapter=ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            list!!
        )
        priorityField?.setAdapter(arrayAdapter)

        // Restores the label for a priority chosen earlier, such as one from the edited task; the
        // return inside the inline forEach leaves populatePriorityAdapter at the first match.
        if(priorityId.isNotEmpty()){
            list.forEach {
                if(priorityId==it.id.toString()){
                    priorityField?.setText(it.name)
                    return
                }
            }
        }
    }

    private fun populateProjectAdapter(list: ArrayList<Project>?) {
        val arrayAdapter=ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            list!!
        )
        projectField?.setAdapter(arrayAdapter)

        // A preset project id shows that project's name and disables the field so it can't be
        // changed. If no loaded project matches, the field stays empty and enabled.
        if(selectedProjectId!=0){
            list.forEach {
                if(selectedProjectId==it.id){
                    projectField?.setText(it.name)
                    projectField?.setEnabled(false)
                    return
                }
            }
        }
    }

    /**
     * The three lists are created here because every observer handler calls addAll on them as soon
     * as data arrives.
     */
    override fun initViews(view: View?) {
       priorityList= arrayListOf()
       projectList= arrayListOf()
       taskList= arrayListOf()
        projectField=view?.findViewById(R.id.tv_auto_complete_project)
        taskListField=view?.findViewById(R.id.tv_auto_complete_lasklist)
        priorityField=view?.findViewById(R.id.tv_auto_complete_priority)
        taskNameField=view?.findViewById(R.id.et_task_name)
        taskDescriptionField=view?.findViewById(R.id.et_task_description)
        observeViewModel()
    }

    override fun setupListeners(view: View?) {
        // The Next, Cancel and checkbox clicks are all routed to this fragment's onClick.
        view?.findViewById<MaterialButton?>(R.id.btn_next)?.setOnClickListener(this)
        view?.findViewById<MaterialButton?>(R.id.btn_cancel)?.setOnClickListener(this)
        view?.findViewById<CheckBox?>(R.id.cbUnitBasedTaskProgress)?.setOnClickListener(this)
        projectField?.setOnItemClickListener { parent, view, position, id ->
            onProjectSelected(
                parent,
                view,
                position,
                id
            )
        }

        taskListField?.setOnItemClickListener { parent, view, position, id ->
            val item = parent?.adapter?.getItem(position)
            println("Fragment1 TaskList-> $item")
            val selectedTaskList = parent?.adapter?.getItem(position) as Project
            // Only the id is stored, and validateForm checks it against the field's current text.
            selectedTaskListId = selectedTaskList.id
        }

        priorityField?.setOnItemClickListener { parent, view, position, id ->
            onPrioritySelected(
                parent,
                view,
                position,
                id
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the work unit layout in step with the checkbox whenever the fragment resumes,
        // including after fillTaskForm has set the checkbox.
        requireView().findViewById<TextInputLayout>(ViewIds.workUnitInputLayout).visibility=if(requireView().
        findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).isChecked)View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        val activity = activity as AdminAddTaskActivity
        // When editing, the form is filled from the task being edited
        if (activity.isEditMode()) {
            fillTaskForm(activity.getEditTask())
        } else {
            // In create mode, ids passed to the activity preselect a project and task list, and
            // populateProjectAdapter then locks the project field.
            if (!activity.getProjectId().isNullOrEmpty()) {
                selectedProjectId = StringUtils.toInt(activity.getProjectId())
            }
            if (!activity.getTaskListId().isNullOrEmpty()) {
                selectedTaskListId = StringUtils.toInt(activity.getTaskListId())
            }
        }
        // The loads start only after the ids are set, so the adapter handlers can restore labels
        // for the preselected items.
        viewModel?.loadProjects()
        viewModel?.loadTaskLists(selectedProjectId)
        viewModel?.loadPriorities()
    }

    /**
     * A null task leaves the form empty; otherwise the ids set here let the adapter handlers show
     * the matching names once the lists load.
     */
    private fun fillTaskForm(task: TaskModel?) {
        if (task != null) {
            taskNameField?.setText(task.taskName)
            taskDescriptionField?.setText(task.taskDescription)
            selectedProjectId = StringUtils.toInt(task.projectId)
            selectedTaskListId = StringUtils.toInt(task.taskListId)
            priorityId=task.priorityId
            if(!StringUtils.checkEmptyOrNull(task.workUnit).equals("", ignoreCase = true)){
                requireView().findViewById<EditText>(ViewIds.workUnitInput).setText(task.workUnit)
            }
            // setChecked does not trigger the OnClickListener, so the work unit layout's
            // visibility is set later by onResume, not by onClick.
            requireView().findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).setChecked(task.isUnitBasedProgress)
        }
    }

    private fun populateTaskListAdapter(list: ArrayList<Project>?) {
        val arrayAdapter=ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            list!!
        )
        taskListField?.setAdapter(arrayAdapter)

        // Restores the label for a preset task list without disabling the field, so the task list
        // can still be changed.
        if(selectedTaskListId!=0){
            list.forEach {
                if(selectedTaskListId==it.id){
                    taskListField?.setText(it.name)
                    return
                }
            }
        }
    }

    override fun observeData(view: View) {
        // Writes back the work unit saved on Next, which is an empty string when the checkbox was
        // unchecked.
        requireView().findViewById<EditText>(ViewIds.workUnitInput).setText(workUnit)
    }

    /**
     * Stops at the first failing check, in this order, shows one toast for it and returns false;
     * it returns true only when every check passes.
     */
    fun validateForm():Boolean{
        when {
            selectedProjectId==0 -> {
                Toast.makeText(activity, "Please select project!", Toast.LENGTH_SHORT).show()
                return false
            }
            selectedTaskListId==0 -> {
                Toast.makeText(activity, "Please select task list!", Toast.LENGTH_SHORT).show()
                return false
            }
            taskNameField?.text.toString().trim().isEmpty() -> {
                Toast.makeText(activity, "Please enter task name!", Toast.LENGTH_SHORT).show()
                return false
            }
            taskDescriptionField?.text.toString().trim().isEmpty() -> {
                Toast.makeText(activity, "Please enter task description!", Toast.LENGTH_SHORT).show()
                return false
            }
            priorityId.isEmpty() -> {
                Toast.makeText(activity, "Please select priority level!", Toast.LENGTH_SHORT).show()
                return false
            }
            // A work unit is required only when the unit-based checkbox is ticked; spaces alone
            // count as empty.
            requireView().findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).isChecked &&
                requireView().findViewById<EditText>(ViewIds.workUnitInput).text.toString().trim() == ""
                      -> {
                Toast.makeText(activity, "Please enter work unit", Toast.LENGTH_SHORT).show()
                return false
            }
            // Each field is checked by its text as well as its id, because an AutoCompleteTextView
            // accepts free typing and the stored id stays from an earlier pick after the text is
            // edited. The match is trimmed and case-insensitive against the loaded item whose id
            // is stored.
            !isValidProject(StringUtils.checkEmptyOrNull(projectField?.text?.trim().toString()), ArrayList(projectList.filter { it.id == selectedProjectId })) -> {
                Toast.makeText(activity, "Please Select Valid Project Item", Toast.LENGTH_SHORT).show()
                return false
            }
            !isValidProject(StringUtils.checkEmptyOrNull(taskListField?.text?.trim().toString()), ArrayList(taskList.filter { it.id == selectedTaskListId })) -> {
                Toast.makeText(activity, "Please Select Valid Task Item", Toast.LENGTH_SHORT).show()
                return false
            }
            // The loaded priority is found by comparing its id as a string with priorityId.
            !isValidPriority(StringUtils.checkEmptyOrNull(priorityField?.text?.trim().toString()), ArrayList(priorityList.filter { it.id.toString() == priorityId })) -> {
                Toast.makeText(activity, "Please Select Valid Priority Item", Toast.LENGTH_SHORT).show()
                return false
            }
        }

        return true
    }

    /**
     * The list holds only the items whose id is stored, so an empty list returns false. For
     * example, the text "High" passes only if the stored priority's name is "high" in any case.
     */
    private fun isValidPriority(name: String, list: ArrayList<FilterItem>): Boolean {
        for (item in list) {
            if (name.trim().equals(item.name.trim(), ignoreCase = true))
                return true
        }
        return false
    }

    /**
     * Works like isValidPriority, but for project and task-list items.
     */
    private fun isValidProject(name: String, list: ArrayList<Project>): Boolean {
        for (item in list) {
            if (name.trim().equals(item.name?.trim().toString(), ignoreCase = true))
                return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_next->{
                 if(validateForm()){
                     val activity=activity as AdminAddTaskActivity
                     val taskRequest=activity.getTaskRequest()
                     // The stored ids are sent, not the field text, and validateForm has already
                     // matched that text to those ids.
                     taskRequest.setProjectId(selectedProjectId)
                     taskRequest.setTaskListId(selectedTaskListId)
                     taskRequest.setPriorityId(priorityId)
                     taskRequest.setTaskName(taskNameField?.text.toString().trim())
                     taskRequest.setTaskDescription(taskDescriptionField?.text.toString().trim())
                     // With the checkbox unchecked an empty work unit is sent, even if the input
                     // still holds text.
                     taskRequest.setWorkUnit(if(requireView().findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).isChecked) requireView().findViewById<EditText>(ViewIds.workUnitInput).text.toString().trim() else "")
                     taskRequest.setUnitBasedProgress(requireView().findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).isChecked)
                     // workUnit keeps the submitted value for observeData; unchecking also clears
                     // the input so it is empty when the view comes back.
                     if(requireView().findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).isChecked)
                         workUnit= requireView().findViewById<EditText>(ViewIds.workUnitInput).text.toString().trim()
                     else{
                         workUnit=""
                         requireView().findViewById<EditText>(ViewIds.workUnitInput).setText("")
                     }
                     activity.showStep(2)
                 }

            }
            R.id.btn_cancel->{
                activity?.finish()
            }
            // Unchecking clears workUnit and hides the layout but leaves the input text in place;
            // Next clears that text later.
            R.id.cbUnitBasedTaskProgress->{
                if(requireView().findViewById<CheckBox>(ViewIds.unitBasedProgressCheckBox).isChecked)
                    requireView().findViewById<TextInputLayout>(ViewIds.workUnitInputLayout).visibility=View.VISIBLE
                else {
                    workUnit=""
                    requireView().findViewById<TextInputLayout>(ViewIds.workUnitInputLayout).visibility=View.GONE
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is scoped to this fragment and built through its factory, which wraps a
        // repository created from the host activity.
        val requestHandler = TaskRequestHandler(requireActivity())
        viewModel = ViewModelProviders.of(this, TaskViewModel.TaskViewModelFactory(requestHandler)).get(
            TaskViewModel::class.java)
        return inflater.inflate(R.layout.fragment_add_task_1, container, false)
    }
}
