/*
 * A bottom sheet that collects a task list name, a description and a project, then hands them to
 * the hosting AdminTaskListActivity. Projects arrive as a parcelable list in the arguments through
 * newInstance. They are copied into projectList in onViewCreated and shown in an autocomplete
 * dropdown, and picking one stores its id in selectedProjectId. Submit runs validateInput, calls
 * updateTaskStatus on the activity and dismisses the sheet, while close and cancel only dismiss.
 * The host must be an AdminTaskListActivity, because onClick casts to it with no check.
 */
package com.gardavik.fragments.addtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.gardavik.activities.taskmanagement.admin.AdminTaskListActivity
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseBottomSheetFragment
import com.gardavik.models.ProjectModels.Project as ProjectModel

class AddTaskListFragment : BaseBottomSheetFragment() {

    private var closeButton: ImageView? = null
    private var submitButton: MaterialButton? = null
    private var cancelButton: MaterialButton? = null
    private var projectAutoComplete: AutoCompleteTextView? = null
    private var taskListNameInput: TextInputEditText? = null
    private var descriptionInput: TextInputEditText? = null

    private val projectList = arrayListOf<ProjectModel>()
    /**
     * Zero stands for no selection, and validateInput blocks submission until a dropdown pick
     * replaces it.
     */
    private var selectedProjectId: Int = 0

    companion object {
        fun newInstance(projectList: ArrayList<ProjectModel>): AddTaskListFragment {
            val fragment = AddTaskListFragment()
            val bundle = Bundle()
            // The key "PROJECT_LIST" must match the one read back in onViewCreated.
            bundle.putParcelableArrayList("PROJECT_LIST", projectList)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.add_task_list_bottom_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing before addAll keeps entries from doubling when the view is recreated. With no
        // argument, the list keeps whatever it already holds, which is empty on first creation.
        arguments?.getParcelableArrayList<ProjectModel>("PROJECT_LIST")?.let {
            projectList.clear()
            projectList.addAll(it)
        }
        setupProjectDropdown(projectList)
    }

    override fun bindViews(view: View) {
        closeButton = view?.findViewById(R.id.iv_cross)
        cancelButton = view?.findViewById(R.id.btn_cancel)
        submitButton = view?.findViewById(R.id.btn_submit)
        taskListNameInput = view?.findViewById(R.id.et_task_list_name)
        descriptionInput = view?.findViewById(R.id.et_description)
        projectAutoComplete = view?.findViewById(R.id.tv_auto_complete_task_project)
    }


    override fun setListeners(view: View) {
        cancelButton?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)

        // The id changes only when an item is picked, so typing free text afterwards leaves the
        // last picked id in place.
        projectAutoComplete?.setOnItemClickListener { parent, view, position, id ->
            val itemAtPosition = parent?.adapter?.getItem(position)
            // The adapter is built over ProjectModel items, so the item at any position is a
            // ProjectModel; the list itself shows each item's toString.
            val selectedProject = itemAtPosition as ProjectModel
            System.out.println("Fragment1 Project-> " + parent.adapter?.getItem(position))
            System.out.println("Fragment1 Project-> " + selectedProject.id + " ," + selectedProject.name)
            selectedProjectId = selectedProject.id
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The close icon and the cancel button both dismiss without sending anything to the
            // activity.
            R.id.iv_cross, R.id.btn_cancel -> dismissSheet()
            R.id.btn_submit -> {
                if (validateInput()) {
                    val adminTaskListActivity = activity as AdminTaskListActivity
                    // The values are trimmed just as validateInput trims them, so what passed the
                    // empty checks is what gets sent.
                    val taskListName = taskListNameInput?.text.toString().trim()
                    val taskDescription = descriptionInput?.text.toString().trim()

                    adminTaskListActivity.updateTaskStatus(
                        taskListName,
                        taskDescription,
                        selectedProjectId
                    )
                    dismissSheet()
                }
            }
        }
    }

    /**
     * Fields are checked in order: name, then project, then description. Only the first failure
     * shows a toast, so an empty name with no project reports only the name.
     */
    private fun validateInput(): Boolean {
        return if (taskListNameInput?.text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Please enter task list name", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (selectedProjectId == 0) {
            Toast.makeText(activity, "Please select project", Toast.LENGTH_SHORT).show()
            return false
        } else if (descriptionInput?.text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Please enter description", Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
    }

    private fun setupProjectDropdown(projectList: ArrayList<ProjectModel>) {
        // ArrayAdapter wraps the given list itself, so the dropdown shows projectList's contents
        // as they stood when it was set up.
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item, projectList
        )
        projectAutoComplete?.setAdapter(adapter)
    }

    /**
     * Adds nothing beyond the base implementation.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
