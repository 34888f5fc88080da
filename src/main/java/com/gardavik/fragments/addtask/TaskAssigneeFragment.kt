/*
 * Collects who a task is assigned to, its followers and its free-text tags for one step of a
 * multi-step task creation or edit flow hosted by AdminAddTaskActivity. On view creation it fills
 * the radio buttons, selection lists and tag chips from the activity's create model, or from the
 * update model in edit mode. Employee and follower pickers open as EmployeeSearchFragment dialogs
 * fed with the employee list observed from TaskViewModel, and their choices come back through
 * onSearchResult. Pressing Next copies the selections and tags into the activity's models and
 * advances the flow to step 4.
 */
package com.gardavik.fragments.addtask

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.gardavik.ViewIds
import com.gardavik.activities.taskmanagement.admin.AdminAddTaskActivity
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseFragment
import com.gardavik.models.ProjectModels.CreateTaskModel
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.model.employee.Employee
import com.gardavik.listeners.EmployeeSelectListener
import com.gardavik.task.viewmodel.TaskRepository
import com.gardavik.task.viewmodel.TaskViewModel

class TaskAssigneeFragment : BaseFragment(), EmployeeSelectListener {

    private lateinit var etEnterTag : EditText
    private var assignRadioGroup: RadioGroup? = null
    private var employeesInput: TextInputEditText? = null
    private var followersInput: TextInputEditText? = null
    private lateinit var employeeRadio: RadioButton
    private lateinit var groupRadio: RadioButton

    /**
     * Candidate list shown in both search dialogs; refilled wholesale by updateAllEmployees
     * whenever the observed employee list changes.
     */
    private val allEmployees = ArrayList<Employee>()
    /**
     * Current picks; onSearchResult and the populate methods replace the whole contents rather
     * than merging.
     */
    private val selectedEmployees =  ArrayList<Employee>()
    private val selectedFollowers =   ArrayList<Employee>()
    /**
     * Holds one entry per chip added through addTagChip, in insertion order; duplicate checks
     * against it ignore case.
     */
    private var tagList = ArrayList<String>()

    // 1 = assign to employee, 2 = assign to group
    private var assignType = 1
    /**
     * Created in onCreateView; until then the safe calls in observeTags and onViewCreated do
     * nothing.
     */
    private var mViewModel: TaskViewModel? = null
    /**
     * Stays 0 until setupListeners resolves the theme's colorPrimary, and is used as the chip
     * background.
     */
    private var primaryColor = 0

    // Looks up a view inside this fragment's layout
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    /**
     * Builds a non-checkable white-text chip and records the tag; it does no duplicate check
     * itself, which is left to addTag.
     */
    private fun addTagChip(tag: String) {
        val chip = Chip(requireActivity())
        chip.setChipBackgroundColor(ColorStateList.valueOf(primaryColor))
        chip.setTextColor(Color.parseColor("#ffffff"))
        chip.text = tag
        tagList.add(tag)
        chip.isCloseIconVisible = true
        chip.isCheckable = false
        chip.isClickable = false
        findViewById<ChipGroup>(ViewIds.chipGroup).addView(chip)
        findViewById<ChipGroup>(ViewIds.chipGroup).visibility = View.VISIBLE
        // The lambda captures this chip, so the close icon removes exactly the chip it belongs to.
        chip.setOnCloseIconClickListener { removeTag(chip, it) }
    }

    /**
     * Removes the tag whose text matches the chip ignoring case, and in edit mode also drops it
     * from updateTaskModel's tag list so a later populateFromTaskModel does not bring it back.
     */
    private fun removeTag(chip: Chip, view: View) {
        // Loops over a copy because tagList is modified inside the loop.
        val clonedTags = ArrayList<String>()
        clonedTags.addAll(tagList)
        if (clonedTags.size > 0) {
            for (i in clonedTags.indices) {
                if (clonedTags[i].equals(chip.text.toString(), ignoreCase = true)) {
                    findViewById<ChipGroup>(ViewIds.chipGroup).removeView(chip)
                    tagList.remove(clonedTags[i])
                    // The cast throws ClassCastException if the fragment is hosted by any other
                    // activity.
                    val createTaskActivity = activity as AdminAddTaskActivity
                    if (createTaskActivity.isEditMode) {
                        val updateTaskModel: TaskModel? = createTaskActivity.updateTaskModel
                        val tags = updateTaskModel?.tagList
                        if (tags != null && tags.size > 0) {
                            tags.remove(clonedTags[i])
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews(view: View?) {
        // The radio buttons and tag field set here are lateinit and are read by the populate
        // methods, so this must run before onViewCreated populates.
        assignRadioGroup = view?.findViewById(R.id.assign_to_radio_group)
        employeesInput = view?.findViewById(R.id.tv_auto_complete_employees)
        followersInput = view?.findViewById(R.id.tv_auto_complete_followers)
        // The !! throws if the view is null or the radio button id is missing from the layout.
        employeeRadio = view?.findViewById<RadioButton>(R.id.employee_radio)!!
        groupRadio  = view.findViewById<RadioButton>(R.id.group_radio)!!
        etEnterTag = view.findViewById(R.id.et_EnterTag)
        observeTags()
    }

    override fun setupListeners(view: View?) {
        view?.findViewById<MaterialButton>(R.id.btn_next)?.setOnClickListener(this)
        view?.findViewById<MaterialButton>(R.id.btn_cancel)?.setOnClickListener(this)
        followersInput?.setOnClickListener(this)
        employeesInput?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.addIcon).setOnClickListener(this)
        // Reads colorPrimary from the activity theme; with resolveRefs true, typedValue.data holds
        // the final color int.
        val typedValue = TypedValue()
        val theme = requireActivity().theme
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        primaryColor = typedValue.data
        // The listener also fires when the populate methods check a radio programmatically,
        // keeping assignType in step with the UI.
        assignRadioGroup?.setOnCheckedChangeListener { group, checkedId -> handleAssignTypeChange(group, checkedId) }
    }

    /**
     * Any checked id other than the two radios leaves assignType unchanged.
     */
    private fun handleAssignTypeChange(group: RadioGroup, checkedId: Int) {
        when(checkedId){
            R.id.employee_radio -> {
                println("Assign To->Employee")
                assignType = 1
            }
            R.id.group_radio -> {
                println("Assign To->Group")
                assignType = 2
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Edit mode decides which model supplies the initial state.
        val createTaskActivity = activity as (AdminAddTaskActivity)
        if (createTaskActivity.isEditMode) {
            populateFromTaskModel(createTaskActivity.updateTaskModel)
        } else {
            populateFromCreateTask(createTaskActivity.createTaskModel)
        }
        // Any list this call produces reaches allEmployees through the observer registered in
        // observeTags.
        mViewModel?.loadEmployees("")
    }

    // section 1 = employees, 2 = followers
    override fun onSearchResult(section: Int, empList: ArrayList<Employee>) {
        // Section 1 replaces the employee picks; every other value is treated as followers.
        Log.d("SearchFragment", section.toString())
        if (section == 1) {
            selectedEmployees.clear()
            selectedEmployees.addAll(empList)
            updateEmployeesText()
        } else {
            selectedFollowers.clear()
            selectedFollowers.addAll(empList)
            updateFollowersText()
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.tv_auto_complete_employees -> {
                // The section argument and request code 1 here match the employee branch of
                // onSearchResult; the followers dialog below uses 2.
                EmployeeSearchFragment.newInstance(
                    allEmployees,
                    selectedEmployees,
                    1
                )
                    .apply {
                        setTargetFragment(this@TaskAssigneeFragment , 1)
                        show(this@TaskAssigneeFragment.requireActivity().supportFragmentManager, "Search Name")
                    }
            }
            R.id.tv_auto_complete_followers -> {
                EmployeeSearchFragment.newInstance(
                    allEmployees,
                    selectedFollowers,
                    2
                    )
                    .apply {
                        setTargetFragment(this@TaskAssigneeFragment , 2)
                        show(this@TaskAssigneeFragment.requireActivity().supportFragmentManager, "Search Name")
                    }
            }

            // Empty input shows a toast instead of adding a chip.
            R.id.iv_AddIcon -> {
                val enterTag = findViewById<EditText>(ViewIds.enterTag)
                if (enterTag.text.toString().isNotEmpty()){
                    addTag(enterTag.text.toString())
                }else{
                    Toast.makeText(requireActivity(), "Please Enter Text For Tag", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.btn_next -> {
                // Next is blocked until at least one employee is picked; followers and tags may be
                // empty.
                if(selectedEmployees.size > 0) {
                    val createTaskActivity = activity as AdminAddTaskActivity
                    val createTaskModel: CreateTaskModel = createTaskActivity.createTaskModel
                    createTaskModel.assignType = assignType
                    // Clearing before addAll keeps repeated Next presses from piling duplicate
                    // entries into the model lists.
                    if(createTaskModel.employeeList.size > 0) { createTaskModel.employeeList.clear() }
                    if(createTaskModel.followerList.size > 0) {createTaskModel.followerList.clear()}
                    createTaskModel.employeeList.addAll(selectedEmployees)
                    createTaskModel.followerList.addAll(selectedFollowers)
                    createTaskModel.tagList.clear()
                    createTaskModel.tagList.addAll(tagList)
                    // In edit mode the selections and tags are written to updateTaskModel as well,
                    // since populateFromTaskModel restores them from it.
                    if (createTaskActivity.isEditMode) {
                        val updateTaskModel: TaskModel? = createTaskActivity.updateTaskModel
                        updateTaskModel?.assignType = assignType
                        updateTaskModel?.employeeList?.clear()
                        updateTaskModel?.employeeList?.addAll(selectedEmployees)
                        updateTaskModel?.followerList?.clear()
                        updateTaskModel?.followerList?.addAll(selectedFollowers)
                        updateTaskModel?.tagList?.clear()
                        updateTaskModel?.tagList?.addAll(tagList)
                    }
                    // Local tags and chips are cleared after being copied out; when this step is
                    // shown again they are rebuilt from the model through addTags.
                    tagList.clear()
                    findViewById<ChipGroup>(ViewIds.chipGroup).removeAllViews()
                    createTaskActivity.moveToStep(4)
                }else{
                    Toast.makeText(activity , "Please add employee!", Toast.LENGTH_SHORT).show()
                }
            }
            // Cancel defers to the activity's back handling.
            R.id.btn_cancel ->
                    activity?.onBackPressed()
        }
    }

    /**
     * For example, with "Urgent" already present, adding "urgent" is rejected with a toast; the
     * entry field is cleared only when the tag is actually added.
     */
    private fun addTag(tag: String) {
        if(tagList.size > 0) {
            if(!isTagAbsent(tagList,tag)) {
                Toast.makeText(requireActivity(), "Same Tag Cannot Be Added Twice", Toast.LENGTH_SHORT).show()
                return
            }
        }
        addTagChip(tag)
        etEnterTag.setText("")
    }

    /**
     * Linear case-insensitive scan; an empty list returns true.
     */
    private fun isTagAbsent(tagsList: ArrayList<String>, tagValue: String): Boolean {
        var isAbsent = true
        for(i in tagsList.indices) {
            if(tagsList[i].equals(tagValue,ignoreCase = true)) {
                isAbsent = false
                break
            }
        }

        return isAbsent
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to this fragment and built through a factory wrapping a
        // TaskRepository created on the host activity.
        mViewModel = ViewModelProviders.of(this,
            TaskViewModel.Factory(TaskRepository(requireActivity()))
        )[TaskViewModel::class.java]

        return inflater.inflate(R.layout.fragment_add_task_3, container, false)
    }

    fun observeTags() {
        // Uses the fragment as lifecycle owner; despite the method name, what it feeds is the
        // employee candidate list.
        mViewModel?.getEmployeeList()?.observe(this, Observer {
            employees -> updateAllEmployees(employees)
        })
    }

    private fun updateAllEmployees(list: ArrayList<Employee>) {
        allEmployees.clear()
        allEmployees.addAll(list)
    }

    /**
     * Restores radio choice, employee and follower picks and tags from the create model; a null
     * model leaves everything as it is.
     */
    private fun populateFromCreateTask(taskModel: CreateTaskModel?) {
        if (taskModel != null) {
            assignType = taskModel.assignType
            // Any assignType other than 1 checks the group radio.
            if (assignType == 1) {
                employeeRadio.isChecked = true
            } else {
                groupRadio.isChecked = true
            }
            selectedEmployees.clear()
            selectedFollowers.clear()
            selectedEmployees.addAll(taskModel.employeeList)
            selectedFollowers.addAll(taskModel.followerList)
            // tagList is emptied first so the restored tags are not rejected as duplicates of
            // themselves; tags that differ only by case still collapse to the first one.
            tagList.clear()
            if (taskModel.tagList.size > 0) {
                addTags(taskModel.tagList)
            }
            updateEmployeesText()
            updateFollowersText()
        }
    }

    /**
     * Goes through addTag, so each restored tag gets a chip and passes the duplicate check.
     */
    private fun addTags(tags: ArrayList<String>) {
        for (item in tags) {
            addTag(item)
        }
    }

    /**
     * Same restore as populateFromCreateTask, but from the update model used in edit mode.
     */
    private fun populateFromTaskModel(taskModel: TaskModel?) {
        if (taskModel != null) {
            assignType = taskModel.assignType
            if (assignType == 1) {
                employeeRadio.isChecked = true
            } else {
                groupRadio.isChecked = true
            }
            selectedEmployees.clear()
            selectedFollowers.clear()
            selectedEmployees.addAll(taskModel.employeeList)
            selectedFollowers.addAll(taskModel.followerList)
            tagList.clear()
            if (taskModel.tagList.size > 0) {
                addTags(taskModel.tagList)
            }
            updateEmployeesText()
            updateFollowersText()
        }
    }

    /**
     * Shows the first name alone, or the first name plus a colored count; for example, three picks
     * with the first named Asha show "Asha +2 more".
     */
    private fun updateEmployeesText() {
        if (selectedEmployees.size > 0) {
            if (selectedEmployees.size == 1) {
                employeesInput?.setText(selectedEmployees[0].name)
            } else {
                val html = selectedEmployees[0].name + "<font color='#0A8BFA'> +" + (selectedEmployees.size - 1) + " more</font>"
                // FROM_HTML_MODE_LEGACY turns the font tag into a colored span in the field's
                // text.
                employeesInput?.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
            }
        } else {
            employeesInput?.setText("")
        }
    }

    /**
     * Same display rule as updateEmployeesText, applied to the follower field.
     */
    private fun updateFollowersText() {
        if (selectedFollowers.size > 0) {
            if (selectedFollowers.size == 1) {
                followersInput?.setText(selectedFollowers[0].name)
            } else {
                val html = selectedFollowers[0].name + "<font color='#0A8BFA'> +" + (selectedFollowers.size - 1) + " more</font>"
                followersInput?.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
            }
        } else {
            followersInput?.setText("")
        }
    }
}
