package com.gardavik.activities.taskmanagement.user

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.activities.BaseActivity
import com.gardavik.activities.taskmanagement.admin.AdminViewTaskActivity
import com.gardavik.adapter.CommentAdapter
import com.gardavik.adapter.FileAdapter
import com.gardavik.adapter.TimeLogAdapter
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants.StatusType
import com.gardavik.fragments.PhotoDialogFragment
import com.gardavik.fragments.addtask.AddCommentFragment
import com.gardavik.fragments.addtask.DependencyCommentFragment
import com.gardavik.fragments.addtask.TimeLogBottomSheet
import com.gardavik.helpers.LoadingHelper
import com.gardavik.model.ProjectModels.TaskComment
import com.gardavik.model.task.TimeLogEntry
import com.gardavik.models.AttachedFile
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.network.FileUploader.FileUploadTask
import com.gardavik.task.viewmodel.TaskRepository
import com.gardavik.util.DateUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.util.Hashtable

/**
 * One task as its list opened it: the details and documents, the time logged (with voice notes
 * to play) and the comments. Anyone who sees the task comments on it; the one it is assigned to
 * (caller USER) also logs time and progress and pauses or resumes it; the approver (caller APPROVER)
 * opens its review.
 */
class TaskDetailsActivity : BaseActivity(), TimeLogAdapter.AudioClickListener {

    companion object {
        private const val STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        private const val UPLOAD_URL = "http://backend.example:81/api/hrm_master/files"

        /** The project id, trail id and flag the lists pass are not needed here. */
        @JvmStatic
        fun createIntent(
            context: Context, taskId: String?, projectId: String?, trailId: String?, projectName: String?,
            taskListName: String?, fromNotification: Boolean, callerType: String?
        ): Intent = Intent(context, TaskDetailsActivity::class.java).putExtra("TASK_ID", taskId)
            .putExtra("PROJECT_NAME", projectName).putExtra("TASK_LIST_NAME", taskListName)
            .putExtra("CALLER_TYPE", callerType)
    }

    private val repository = TaskRepository(this)
    private lateinit var loader: LoadingHelper
    private var task: TaskModel? = null
    private val documents = ArrayList<AttachedFile>()
    private val timeLogs = ArrayList<TimeLogEntry>()
    private val comments = ArrayList<TaskComment>()
    private lateinit var timeLogAdapter: TimeLogAdapter
    private var player: MediaPlayer? = null
    private var playingPosition = -1
    private var playing = false

    private val taskId get() = intent.getStringExtra("TASK_ID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        loadTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    override fun setupToolbar() {
        setToolbarTitle("Task Details", false)
    }

    override fun bindViews() {
        loader = LoadingHelper(findViewById(R.id.root))
        timeLogAdapter = TimeLogAdapter(this, timeLogs, this)
        list(R.id.rv_documents, FileAdapter(3, documents) { file -> preview(file) })
        list(R.id.rv_time_logs, timeLogAdapter)
        list(R.id.rv_comments, CommentAdapter(comments) { files -> preview(files[0]) })
    }

    private fun list(id: Int, adapter: RecyclerView.Adapter<*>) {
        val recycler = findViewById<RecyclerView>(id)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
    }

    override fun setListeners() {
        findViewById<View>(R.id.btn_add_comment).setOnClickListener(this)
        findViewById<View>(R.id.btn_add_time_log).setOnClickListener(this)
        findViewById<View>(R.id.btn_pause_resume).setOnClickListener(this)
        findViewById<View>(R.id.btn_review).setOnClickListener(this)
        findViewById<View>(R.id.btn_review).visibility = if (intent.getStringExtra("CALLER_TYPE") == "APPROVER") View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        val task = task
        when {
            v.id == R.id.btn_add_comment -> AddCommentFragment.create().show(supportFragmentManager, "Comment")
            v.id == R.id.btn_add_time_log && task != null ->
                TimeLogBottomSheet.newInstance(task.startDate, task.progress, task).show(supportFragmentManager, "Time Log")
            v.id == R.id.btn_pause_resume -> DependencyCommentFragment().show(supportFragmentManager, "Pause")
            v.id == R.id.btn_review -> startActivity(Intent(this, AdminViewTaskActivity::class.java).putExtra("TASK_ID", taskId))
            else -> super.onClick(v)
        }
    }

    private fun preview(file: AttachedFile) {
        PhotoDialogFragment.newInstance(if (file.path.startsWith("http")) "1" else "2", file.path)
            .show(supportFragmentManager, "ImagePreview")
    }

    private fun setText(id: Int, text: String?) {
        findViewById<TextView>(id).text = text
    }

    private fun <T> parse(array: JSONArray?, into: ArrayList<T>, type: TypeToken<ArrayList<T>>) {
        into.clear()
        into.addAll(Gson().fromJson<ArrayList<T>>(array?.toString() ?: "[]", type.type))
    }

    private fun loadTask() {
        loader.show()
        post("getTask", JSONObject()) { response ->
            val data = response.optJSONObject("data")!!
            val task = Gson().fromJson(data.toString(), TaskModel::class.java)
            this.task = task
            setText(R.id.tv_task_name, task.taskName)
            setText(R.id.tv_code, task.code)
            setText(R.id.tv_project_name, "${StringUtils.nullToEmpty(intent.getStringExtra("PROJECT_NAME"))} / " +
                    StringUtils.nullToEmpty(intent.getStringExtra("TASK_LIST_NAME")))
            setText(R.id.tv_status, StatusType.toLabel(task.status))
            setText(R.id.tv_priority, task.priority)
            setText(R.id.tv_descriptions, task.description)
            setText(R.id.tv_start_date, DateUtils.formatDate(task.startDate, STAMP, "dd MMM, yyyy"))
            setText(R.id.tv_end_date, DateUtils.formatDate(task.endDate, STAMP, "dd MMM, yyyy HH:mm"))
            setText(R.id.tv_progress, "${task.progress.toInt()}%")
            documents.clear()
            task.documents?.forEach { documents.add(AttachedFile(it.name, it.url, "1")) }
            parse(data.optJSONArray("timeLogs"), timeLogs, object : TypeToken<ArrayList<TimeLogEntry>>() {})
            parse(data.optJSONArray("comments"), comments, object : TypeToken<ArrayList<TaskComment>>() {})
            listOf(R.id.rv_documents, R.id.rv_time_logs, R.id.rv_comments).forEach {
                findViewById<RecyclerView>(it).adapter?.notifyDataSetChanged()
            }
            val assignee = intent.getStringExtra("CALLER_TYPE") == "USER" && !task.isCompleted
            findViewById<View>(R.id.btn_add_time_log).visibility = if (assignee) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.btn_pause_resume).apply {
                visibility = if (assignee) View.VISIBLE else View.GONE
                text = if (task.status == StatusType.PAUSE.name) "Resume" else "Pause"
            }
        }
    }

    /** Sends a request about this task; a refusal's message is shown. */
    private fun post(endpoint: String, body: JSONObject, then: (JSONObject) -> Unit) {
        repository.post(endpoint, body.put("id", taskId), object : TaskRepository.Answer {
            override fun onData(response: JSONObject) {
                loader.hide()
                then(response)
            }

            override fun onFailure(message: String) {
                loader.hide()
                showDialogMessage(message)
            }
        })
    }

    private fun update(endpoint: String, body: JSONObject) {
        loader.show()
        post(endpoint, body) { loadTask() }
    }

    /** Uploads the images one after the other, then adds the comment with them. */
    fun uploadFiles(files: ArrayList<AttachedFile>?, comment: String) {
        loader.show()
        upload(files ?: ArrayList(), 0, JSONArray(), comment)
    }

    private fun upload(files: ArrayList<AttachedFile>, index: Int, uploaded: JSONArray, comment: String) {
        if (index == files.size) {
            update("addComment", JSONObject().put("comment", comment).put("files", uploaded))
            return
        }
        val params = Hashtable<String, String>()
        params["companyId"] = SessionManager.getCompanyId().toString()
        params["createdBy"] = SessionManager.getUserId().toString()
        params["name"] = files[index].name
        params["siteId"] = SessionManager.getSiteId().toString()
        FileUploadTask(this, UPLOAD_URL, files[index].path, params, "file", StringUtils.authToken, false) { response ->
            if (response == null) {
                loader.hide()
                showDialogMessage("File upload failed")
            } else {
                uploaded.put(JSONObject().put("fileId", JSONObject(response).optString("data")).put("fileName", files[index].name))
                upload(files, index + 1, uploaded, comment)
            }
        }.execute()
    }

    fun submitTaskUpdate(comment: String, progress: String, startDate: String, endDate: String, workUnitDone: String) {
        update("addTimeLog", JSONObject().put("comment", comment).put("progress", progress)
            .put("startDate", startDate).put("endDate", endDate).put("workUnitDone", workUnitDone))
    }

    /** Pauses a running task or resumes a paused one, naming what it waits on. */
    fun submitPauseResume(comment: String, dependencyId: String) {
        update("pauseResumeTask", JSONObject().put("comment", comment).put("dependencyId", dependencyId))
    }

    /** A tap on the playing note pauses it, on a paused one resumes it; another note starts anew. */
    override fun onAudioPlay(audioUrl: String, position: Int) {
        val current = player
        if (current != null && position == playingPosition) {
            if (playing) current.pause() else current.start()
            playing = !playing
        } else {
            current?.release()
            player = MediaPlayer().apply {
                setDataSource(audioUrl)
                setOnPreparedListener { it.start() }
                setOnCompletionListener { playing = false; timeLogAdapter.setSelectedAudio(position, false) }
                prepareAsync()
            }
            playingPosition = position
            playing = true
        }
        timeLogAdapter.setSelectedAudio(position, playing)
    }
}
