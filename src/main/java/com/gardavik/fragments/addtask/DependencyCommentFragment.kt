/*
 * Lets the user pick a dependency from a dropdown filled by a network request, add a comment, and
 * pass both to the hosting TaskDetailsActivity's submitPauseResume. onViewCreated starts
 * fetchDependencies; a status-200 response is parsed into DependencyModel items and bound to the
 * AutoCompleteTextView. Picking an item stores its id in dependencyId, which submit checks before
 * the comment.
 */
package com.gardavik.fragments.addtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseBottomSheetFragment
import com.gardavik.models.taskmanagement.DependencyModel
import com.gardavik.network.ApiClient
import com.gardavik.util.DialogUtils
import com.gardavik.util.JsonParser
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.android.volley.VolleyError
import org.json.JSONObject

class DependencyCommentFragment : BaseBottomSheetFragment() {
    private var dependencyDropdown: AutoCompleteTextView? = null

    /**
     * An empty string means nothing is selected; only an item click sets it, so typing text
     * without picking leaves it empty.
     */
    private var dependencyId: String = ""
    private var commentField: EditText? = null
    private var submitButton: MaterialButton? = null
    private var closeImage: ImageView? = null

    private fun fetchDependencies() {
        // The query carries the company and user ids from SessionManager.
        ApiClient.getInstance(activity).request(
            activity,
            "http://servicesv1.example:81/api/taskmgmt/getTaskDependency" +
                    "?compId=${SessionManager.getCompanyId()}" +
                    "&userId=${SessionManager.getUserId()}",
            object : ApiClient.ResponseListener {
                // Unlike onResponse, this does not check isAdded before using activity.
                override fun onError(error: VolleyError) {
                    DialogUtils.showMessage(activity, error.message)
                }

                override fun onResponse(response: JSONObject) {
                    // The response may arrive after the sheet is closed; requireContext in
                    // populateDropdown would then throw.
                    if (!isAdded) return
                    // Any other status is ignored and the dropdown stays empty.
                    if (response.optInt("status") == 200) {
                        val dependencyArray = response.optJSONArray("data")
                        val dependencyList = JsonParser.parseDependencies(dependencyArray)
                        populateDropdown(dependencyList)
                    }
                }
            },
            false, false,
            StringUtils.defaultTag
        )
    }

    private fun populateDropdown(list: ArrayList<DependencyModel>) {
        // ArrayAdapter shows each DependencyModel by its toString().
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            list
        )
        dependencyDropdown?.setAdapter(adapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so reopening the sheet fetches the list again.
        fetchDependencies()
    }

    override fun bindViews(view: View) {
        closeImage = view?.findViewById(R.id.iv_cross)
        submitButton = view?.findViewById(R.id.btn_submit)
        commentField = view?.findViewById(R.id.et_comment)
        dependencyDropdown = view?.findViewById(R.id.tv_auto_complete_dependency)
    }

    override fun setListeners(view: View) {
        closeImage?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)

        dependencyDropdown?.setOnItemClickListener { parent, _, position, _ ->
            val dependency = parent?.adapter?.getItem(position) as DependencyModel
            println("Fragment1 Project-> ${parent.adapter?.getItem(position)}")
            println("Fragment1 Project-> ${dependency.id} ,${dependency.name}")
            dependencyId = dependency.id.toString()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_cross -> {
                dismiss()
            }

            R.id.btn_submit -> {
                // The dependency is checked first, so a missing selection is reported even when
                // the comment is also blank.
                if (dependencyId.isEmpty()) {
                    Toast.makeText(activity, "Please select dependency!", Toast.LENGTH_SHORT).show()
                    return
                }
                if (commentField?.text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please enter comment!", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                (activity as TaskDetailsActivity).submitPauseResume(
                    commentField?.text.toString().trim(),
                    dependencyId
                )
                // Closes only after both checks pass and the trimmed comment and id are sent.
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.start_stop_task_bottom_dialog, container, false)
    }
}
