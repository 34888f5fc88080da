/*
 * Builds the attachment, voice-note and submit step of task creation for a screen hosted by
 * AdminAddTaskActivity. Images picked from the camera or gallery go into a one-item pending list.
 * The "add new" button checks the document name, the chosen employees and that pending file, then
 * copies them into a TaskDocument appended to taskDocuments. Press-and-hold on the record icon
 * writes an m4a file to the cache directory; sending it uploads it and stores the returned URL in
 * documentUrl. Each submit path writes documents, status and audio fields into the host's shared
 * createTaskModel and calls TaskViewModel, whose LiveData results arrive through observeViewModel.
 */
package com.gardavik.fragments.addtask

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.gardavik.activities.BaseActivity
import com.gardavik.activities.taskmanagement.admin.AdminAddTaskActivity
import com.gardavik.adapter.DocumentAdapter
import com.gardavik.adapter.FileAdapter
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.constants.AppConstants.StatusType
import com.gardavik.fragments.ActionButtonsFragment
import com.gardavik.fragments.BaseFragment
import com.gardavik.fragments.PhotoDialogFragment as ImageDialogFragment
import com.gardavik.helpers.LoadingHelper
import com.gardavik.listeners.ActionListener
import com.gardavik.listeners.EmployeeSelectListener
import com.gardavik.listeners.OnLocationSelectedListener
import com.gardavik.models.ApiResponse
import com.gardavik.models.AttachedFile
import com.gardavik.model.employee.Employee
import com.gardavik.models.ProjectModels.CreateTaskModel
import com.gardavik.models.ProjectModels.TaskAction
import com.gardavik.model.ProjectModels.TaskDocument
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.task.viewmodel.TaskRepository
import com.gardavik.task.viewmodel.TaskViewModel
import com.gardavik.util.DateUtils
import com.gardavik.util.DialogUtils
import com.gardavik.util.FileUtils
import com.gardavik.util.StringUtils
import com.gardavik.util.ViewUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Every path that reads host state casts activity to AdminAddTaskActivity without a check, so this
 * fragment must only be attached to that activity.
 */
class AddTaskFragment2 : BaseFragment(), OnLocationSelectedListener,
    ActionListener, EmployeeSelectListener {
    /**
     * Created in onCreateView before inflation, so it already exists when initViews calls
     * observeViewModel.
     */
    private var viewModel: TaskViewModel? = null
    private var filesRecycler: RecyclerView? = null
    private var fileAdapter: FileAdapter? = null
    /**
     * Shared by reference with fileAdapter, so clearing or adding here and then calling
     * notifyDataSetChanged updates the list. onActivityResult clears it before each add, so it
     * holds at most one file.
     */
    private var selectedFiles: ArrayList<AttachedFile> = arrayListOf()
    /**
     * Set as a side effect of createImageFile before the camera starts, then read in
     * onActivityResult to find the captured photo; a gallery pick overwrites it with the resolved
     * path.
     */
    private var cameraImagePath: String? = null
    private var imageOptions: Array<CharSequence>? = null
    private var imageUri: Uri? = null
    private var chooseFileButton: MaterialButton? = null
    private var taskDocumentRecycler: RecyclerView? = null
    private var documentAdapter: DocumentAdapter? = null
    /**
     * Request codes match the launched intent in onActivityResult; the audio permission request
     * uses code 45, while hasCameraPermissions passes its own literal code.
     */
    private val CAMERA_REQUEST = 41
    private val GALLERY_REQUEST = 42
    private val AUDIO_REQUEST_PERMISSION_CODE = 45
    private var loader: LoadingHelper? = null
    /**
     * Filled by onEmployeesLoaded with clear plus addAll, so this same list object is what each
     * EmployeeSearchFragment receives.
     */
    private val employeeList = ArrayList<Employee>()
    /**
     * The selection for the document being composed; it is copied into each new TaskDocument and
     * then cleared, so each document keeps its own list.
     */
    private val selectedEmployees = ArrayList<Employee>()
    /**
     * The same list object feeds documentAdapter and is assigned directly to model.documents on
     * every submit.
     */
    private val taskDocuments = ArrayList<TaskDocument>()
    private var addNewButton: MaterialButton? = null
    private var visibleToInput: TextInputEditText? = null
    private var documentNameInput: TextInputEditText? = null
    private var createTaskButton: MaterialButton? = null
    private var saveDraftButton: MaterialButton? = null
    private var addAudioLayout: RelativeLayout? = null
    private var sendAudioLayout: LinearLayout? = null
    private var viewAudioLayout: RelativeLayout? = null
    private var recordAudioImage: ImageView? = null
    private var recordingTimeText: TextView? = null
    /**
     * Assigned in setupListeners; onRecordTouch uses it without a null check, so touches must not
     * be handled before that runs.
     */
    private lateinit var vibrator: Vibrator
    private var mediaRecorder: MediaRecorder? = null
    private var audioFile: File? = null
    /**
     * Taken from elapsedRealtime right after recording starts and reset to 0 after stop; the timer
     * measures the distance from it.
     */
    private var recordStartTime: Long = 0
    /**
     * Ring buffer of the last 100 amplitude samples; at one sample per 100 ms tick it covers about
     * the last 10 seconds.
     */
    private val amplitudes = IntArray(100)
    private var amplitudeIndex = 0
    private var recordTimeText: TextView? = null
    private var audioCancelText: TextView? = null
    private var sendAudioImage: ImageView? = null
    private var audioNameText: TextView? = null
    private var audioTimeText: TextView? = null
    private var deleteAudioImage: ImageView? = null
    /**
     * audioPath and audioFileName describe the local recording; documentUrl holds the uploaded URL
     * and is what gets submitted as audioUrl.
     */
    private var audioPath = ""
    private var audioFileName = ""
    private var documentUrl: String? = ""
    private var actionsFragment: ActionButtonsFragment? = null
    private var isEditMode = false
    private var taskActions: ArrayList<TaskAction>? = null
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment, and
     * amplitudeRunnable is posted to it.
     */
    private val handler = Handler()
    /**
     * Reposts itself every 100 ms, updating the timer and sampling amplitude on each tick, until
     * stopRecording removes it; ten ticks make roughly one second.
     */
    private val amplitudeRunnable = object : Runnable {
        override fun run() {
            updateRecordingTimer()
            handler.postDelayed(this, 100)
        }
    }

    /**
     * The host's edit flag is read first so bindTaskDetails and updateActionButtons both see it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isEditMode = (activity as AdminAddTaskActivity).isEditTask
        if (isEditMode) {
            bindTaskDetails((activity as AdminAddTaskActivity).taskDetails)
        }
        // The employee result comes back through the employeeList observer, which fills
        // employeeList for the search dialog.
        viewModel?.fetchEmployees("")
        // Passing this as listener routes the sheet's buttons to onFirstAction through
        // onFourthAction. The sheet must exist before updateActionButtons, which calls setOptions
        // on it.
        actionsFragment = ActionButtonsFragment(this)
        updateActionButtons()
    }

    override fun setupListeners(view: View?) {
        chooseFileButton?.setOnClickListener(this)
        addNewButton?.setOnClickListener(this)
        visibleToInput?.setOnClickListener(this)
        createTaskButton?.setOnClickListener(this)
        saveDraftButton?.setOnClickListener(this)
        audioCancelText?.setOnClickListener(this)
        sendAudioImage?.setOnClickListener(this)
        deleteAudioImage?.setOnClickListener(this)
        view?.findViewById<MaterialButton>(R.id.btn_show_actions)?.setOnClickListener(this)
        // The cast is non-null, so this requires the fragment to be attached to an activity when
        // listeners are set.
        vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // onRecordTouch always returns true, so the image keeps receiving the gesture and gets the
        // UP or CANCEL that stops recording.
        recordAudioImage?.setOnTouchListener { view, event ->
            return@setOnTouchListener onRecordTouch(view, event)
        }
    }

    /**
     * observeViewModel runs last and registers against viewLifecycleOwner, so this must run after
     * the view has been created.
     */
    override fun initViews(view: View?) {
        loader = LoadingHelper(view?.findViewById(R.id.root))
        filesRecycler = view?.findViewById(R.id.file_recycler_view)
        chooseFileButton = view?.findViewById(R.id.btn_choose_file)
        taskDocumentRecycler = view?.findViewById(R.id.task_document_recycler_view)
        addNewButton = view?.findViewById(R.id.btn_add_new)
        visibleToInput = view?.findViewById(R.id.tv_auto_complete_visible_to)
        documentNameInput = view?.findViewById(R.id.et_document_name)
        createTaskButton = view?.findViewById(R.id.btn_create_task)
        saveDraftButton = view?.findViewById(R.id.btn_save_draft)
        addAudioLayout = view?.findViewById(R.id.ll_add_audio)
        sendAudioLayout = view?.findViewById(R.id.ll_send_audio)
        viewAudioLayout = view?.findViewById(R.id.ll_view_audio)
        recordAudioImage = view?.findViewById(R.id.iv_record_audio)
        recordingTimeText = view?.findViewById(R.id.tv_recording_time)
        recordTimeText = view?.findViewById(R.id.tv_record_time)
        audioCancelText = view?.findViewById(R.id.tv_audio_cancel)
        sendAudioImage = view?.findViewById(R.id.iv_send_audio)
        audioNameText = view?.findViewById(R.id.tv_audio_name)
        audioTimeText = view?.findViewById(R.id.tv_audio_time)
        deleteAudioImage = view?.findViewById(R.id.iv_delete_audio)
        observeViewModel()
    }

    /**
     * Both adapters wrap the fragment's own lists, so later list changes only need a notify call.
     */
    override fun observeData(view: View) {
        setupFileList()
        setupDocumentList()
    }

    override fun onActionsDismissed() {

    }

    override fun onLocationSelected(type: Int, address: String?, locationId: String?) {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_auto_complete_visible_to -> {
                // The search dialog gets the full list and the current selection; this fragment
                // implements EmployeeSelectListener, whose callbacks below rewrite
                // selectedEmployees.
                val searchFragment = EmployeeSearchFragment.newInstance(employeeList, selectedEmployees, 1)
                searchFragment.setTargetFragment(this, 1)
                searchFragment.show(requireActivity().supportFragmentManager, "Search Name")
                return
            }

            R.id.btn_choose_file -> {
                // If any of the three permissions is missing, hasCameraPermissions requests them
                // and returns false, so the user has to tap again after granting.
                if (hasCameraPermissions(requireActivity())) {
                    showImageOptions()
                }
            }

            R.id.btn_add_new -> {
                // Validation guarantees a name, at least one employee and at least one file, so
                // selectedFiles[0] below exists.
                val isValid = validateTaskInput()
                if (isValid){
                    val documentName = documentNameInput?.text.toString().trim()
                    // The employees and files are copied into new lists because the pending lists
                    // are cleared a few lines down; without the copies the stored document would
                    // lose them.
                    val selectedEmployeeList = ArrayList<Employee>()
                    selectedEmployeeList.addAll(selectedEmployees)
                    val selectedFileList = ArrayList<AttachedFile>()
                    selectedFileList.addAll(selectedFiles)
                    val documentItem = TaskDocument()
                    documentItem.name = documentName
                    documentItem.employees = selectedEmployeeList
                    // Only the first file's path becomes the document URL; with onActivityResult
                    // keeping one file, that is the only one.
                    documentItem.url = selectedFileList[0].filePath
                    taskDocuments.add(documentItem)
                    documentAdapter?.notifyDataSetChanged()
                    // Resetting the name, employees and file prepares the form for the next
                    // document; updateVisibleToText then blanks the visible-to field.
                    documentNameInput?.setText("")
                    selectedEmployees.clear()
                    selectedFiles.clear()
                    updateVisibleToText()
                    fileAdapter?.notifyDataSetChanged()
                }
            }

            // Submits with ASSIGNED status. The loader stays visible until onTaskSaveResponse
            // switches it to success or error.
            R.id.btn_create_task -> {
                loader?.showLoading()
                // The host's model is mutated in place, so fields set by earlier steps on it are
                // kept and only these four are overwritten.
                val model = (activity as AdminAddTaskActivity).createTaskModel
                model.documents = taskDocuments
                model.status = StatusType.ASSIGNED.order
                model.audioUrl = documentUrl
                model.audioName = audioFileName
                viewModel?.createTask(model, isEditMode)
            }

            // Same flow as create, but the status is DRAFT.
            R.id.btn_save_draft -> {
                loader?.showLoading()
                val model = (activity as AdminAddTaskActivity).createTaskModel
                model.documents = taskDocuments
                model.status = StatusType.DRAFT.order
                model.audioUrl = documentUrl
                model.audioName = audioFileName
                viewModel?.createTask(model, isEditMode)
            }

            // Only the references are cleared and the add layout restored; the recorded file
            // itself is not touched here.
            R.id.tv_audio_cancel -> {
                audioPath = ""
                audioFileName = ""
                addAudioLayout?.visibility = View.VISIBLE
                sendAudioLayout?.visibility = View.GONE
            }

            // Upload happens only when a recording exists; the result reaches onFileUploadResult
            // through the uploadResult observer.
            R.id.iv_send_audio -> {
                if (audioPath.isNotEmpty()) {
                    loader?.showLoading()
                    viewModel?.uploadAudio(audioFileName, audioPath)
                }
            }

            // Resets all audio state locally, including the uploaded URL, so the next submit sends
            // an empty audioUrl. This branch does not call the view model.
            R.id.iv_delete_audio -> {
                audioPath = ""
                audioFileName = ""
                documentUrl = ""
                addAudioLayout?.visibility = View.VISIBLE
                sendAudioLayout?.visibility = View.GONE
                viewAudioLayout?.visibility = View.GONE
            }

            R.id.btn_show_actions -> {
                // Shows the sheet whose option labels were set in updateActionButtons.
                fragmentManager?.let {
                    actionsFragment?.show(it, BaseActivity.TAG)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The factory is needed because TaskViewModel takes a TaskRepository. Scoping the provider to
     * this fragment gives each fragment instance its own view model.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dataRepository = TaskRepository(requireActivity())
        val viewModelFactory = TaskViewModel.TaskViewModelFactory(dataRepository)
        viewModel = ViewModelProvider(this, viewModelFactory)[TaskViewModel::class.java]
        return inflater.inflate(R.layout.fragment_add_task_4, container, false)
    }

    /**
     * Replaces the contents rather than the reference, so the list shared with the search dialog
     * stays the same object.
     */
    private fun onEmployeesLoaded(employees: ArrayList<Employee>) {
        loader?.hideLoading()
        employeeList.clear()
        employeeList.addAll(employees)
    }

    /**
     * Only code 200 counts as success. The success dialog's callback finishes the host activity;
     * any other code shows the server message in an error dialog.
     */
    private fun onTaskSaveResponse(response: ApiResponse) {
        ViewUtils.dismissProgress()
        if (response.code == 200) {
            AppConstants.debugMode = true
            loader?.showSuccess()
            DialogUtils.showSuccessDialog(
                activity,
                false,
                response.message
            ) { finishHostActivity() }
        } else {
            loader?.showError()
            DialogUtils.showErrorDialog(activity, response.message)
        }
    }

    private fun finishHostActivity() {
        activity?.finish()
    }

    /**
     * Treats null, empty, the literal "Failed" and the literal "null" as failure; anything else
     * becomes documentUrl and switches to the view layout.
     */
    private fun onFileUploadResult(audioUrl: String?) {
        loader?.hideLoading()
        if (audioUrl != null && audioUrl.isNotEmpty() && audioUrl != "Failed" && audioUrl != "null") {
            documentUrl = audioUrl
            sendAudioLayout?.visibility = View.GONE
            viewAudioLayout?.visibility = View.VISIBLE
            audioNameText?.text = audioFileName
            // recordingTimeText was only hidden by stopRecording, so it still holds the final
            // timer text, for example "00:07".
            audioTimeText?.text = recordingTimeText?.text.toString().trim()
        } else {
            documentUrl = ""
            Toast.makeText(activity, "File upload failed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On code 200, clears local path, name and URL and returns to the add layout; otherwise all
     * audio state is left as it was.
     */
    private fun onAudioDeleteResponse(response: ApiResponse) {
        loader?.hideLoading()
        if (response.code == 200) {
            audioPath = ""
            audioFileName = ""
            documentUrl = ""
            addAudioLayout?.visibility = View.VISIBLE
            sendAudioLayout?.visibility = View.GONE
            viewAudioLayout?.visibility = View.GONE
        } else {
            Toast.makeText(activity, "File not deleted due to server error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * FileAdapter shows selectedFiles in a horizontal row; a tap opens a preview of that file.
     */
    private fun setupFileList() {
        filesRecycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        fileAdapter = FileAdapter(1, selectedFiles,
            object : FileAdapter.FileClickListener {
                override fun onFileSelected(file: AttachedFile?) {
                    file?.let { showFilePreview(it) }
                }
            })
        filesRecycler?.adapter = fileAdapter
    }

    /**
     * The documents are copied into taskDocuments so the adapter's list object is kept.
     */
    private fun bindTaskDetails(model: TaskModel?) {
        if (model != null) {
            taskDocuments.clear()
            if (model.documents != null) taskDocuments.addAll(model.documents!!)
            documentAdapter?.notifyDataSetChanged()
        }
        // A null model or null audioUrl becomes the string "null" through Kotlin's nullable
        // toString, which the check below filters out together with the empty string.
        documentUrl = model?.audioUrl.toString()
        if (documentUrl?.isNotEmpty()!! && !documentUrl.equals("null", true)) {
            // Keeps the text after the first slash, e.g. "audio/Recording101530.m4a" gives
            // "Recording101530.m4a". With no slash indexOf is -1, so the whole path is kept; a
            // null path gives "null".
            audioFileName = model?.audioFilePath?.substring(model.audioFilePath!!.indexOf("/") + 1).toString()
            addAudioLayout?.visibility = View.GONE
            sendAudioLayout?.visibility = View.GONE
            viewAudioLayout?.visibility = View.VISIBLE
            audioNameText?.text = audioFileName
            // No duration is known for an existing recording, so the time field is left blank.
            audioTimeText?.text = ""
        }
    }

    /**
     * Documents are listed vertically; a tap opens the document preview.
     */
    private fun setupDocumentList() {
        taskDocumentRecycler?.layoutManager = LinearLayoutManager(activity)
        documentAdapter = DocumentAdapter(taskDocuments,
            object : DocumentAdapter.DocumentClickListener {
                override fun onDocumentSelected(documentModel: TaskDocument) {
                    showDocumentPreview(documentModel)
                }
            })
        taskDocumentRecycler?.adapter = documentAdapter
    }

    /**
     * Passes "1" when the URL starts with "http" and "2" otherwise, such as a local absolute path
     * from the camera. A null URL throws at the non-null assertion.
     */
    private fun showDocumentPreview(documentItem: TaskDocument) {
        val doc = documentItem.url
        val fragment =
            ImageDialogFragment.newInstance(if (doc?.startsWith("http")!!) "1" else "2",
                documentItem.url)
        fragment.show(requireActivity().supportFragmentManager, "ImagePreview")
    }

    /**
     * The normalized path only decides between "1" and "2"; the raw filePath is what the dialog
     * receives.
     */
    private fun showFilePreview(filePreview: AttachedFile) {
        val doc = StringUtils.normalize(filePreview.filePath)
        val fragment =
            ImageDialogFragment.newInstance(if (doc?.startsWith("http")!!) "1" else "2",
                filePreview.filePath)
        fragment.show(requireActivity().supportFragmentManager, "ImagePreview")
    }

    /**
     * Both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE must already be granted. Otherwise it requests
     * them with code 45 and records nothing. The finger release then reaches stopRecording with a
     * null recorder, which does nothing.
     */
    private fun startRecording() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then the output file, and prepare last.
            mediaRecorder = MediaRecorder()
            mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Encodes HE-AAC at 48 kbps with a 16 kHz sample rate; the plain AAC branch uses
                // 64 kbps.
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
                mediaRecorder?.setAudioEncodingBitRate(48000)
            } else {
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                mediaRecorder?.setAudioEncodingBitRate(64000)
            }
            mediaRecorder?.setAudioSamplingRate(16000)
            // Named by the hour, minute and second, e.g. 14:05:09 gives Recording140509.m4a in the
            // cache directory; two recordings started within the same second share that name.
            audioFile = createAudioFile()
            audioFile?.parentFile?.mkdirs()
            mediaRecorder?.setOutputFile(audioFile?.absolutePath)

            try {
                mediaRecorder?.prepare()
                mediaRecorder?.start()
                // The start time is taken only after start succeeds, and the first timer tick
                // comes 100 ms later.
                recordStartTime = SystemClock.elapsedRealtime()
                handler.postDelayed(amplitudeRunnable, 100)
                Log.d("Voice Recorder", "started recording to ${audioFile?.absolutePath}")
                recordingTimeText?.visibility = View.VISIBLE
            } catch (e: IOException) {
                Log.e("Voice Recorder", "prepare() failed ${e.message}")
                mediaRecorder?.release()
                mediaRecorder = null
                Toast.makeText(activity, "Unable to start recording", Toast.LENGTH_SHORT).show()
            }
        } else {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                AUDIO_REQUEST_PERMISSION_CODE
            )
        }
    }

    /**
     * stop sits in try/finally so the recorder is always released and nulled. MediaRecorder.stop
     * throws a RuntimeException when too little was recorded, for example on a very short tap. The
     * outer catch then swallows it and the send layout is never shown.
     */
    private fun stopRecording() {
        try {
            if (mediaRecorder != null) {
                recordingTimeText?.visibility = View.GONE
                handler.removeCallbacks(amplitudeRunnable)
                try {
                    mediaRecorder?.stop()
                } finally {
                    mediaRecorder?.release()
                    mediaRecorder = null
                }
                recordStartTime = 0
                // Only an existing output file becomes the pending recording and switches the
                // screen from the add layout to the send layout.
                if (audioFile != null && audioFile!!.exists()) {
                    audioPath = audioFile?.absolutePath.toString()
                    audioFileName = audioFile?.name.toString()
                    sendAudioLayout?.visibility = View.VISIBLE
                    addAudioLayout?.visibility = View.GONE
                    // The last timer value is copied into the send layout's time label.
                    recordTimeText?.text = recordingTimeText?.text.toString().trim()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Worked example: 125,300 ms elapsed gives 125300 / 60000 = 2 minutes and 125 % 60 = 5
     * seconds, shown as "02:05". Past 99 minutes the minutes show three digits.
     */
    private fun updateRecordingTimer() {
        val elapsedMillis =
            if (recordStartTime < 0) 0 else SystemClock.elapsedRealtime() - recordStartTime
        val minutes = (elapsedMillis / (60 * 1000)).toInt()
        val seconds = (elapsedMillis / 1000).toInt() % 60
        val minutesString = if (minutes < 10) "0$minutes" else minutes.toString()
        val secondsString = if (seconds < 10) "0$seconds" else seconds.toString()
        recordingTimeText?.text = "$minutesString:$secondsString"

        // Keep the latest amplitudes in a ring buffer
        mediaRecorder?.let {
            val amplitude = it.maxAmplitude
            amplitudes[amplitudeIndex] = amplitude
            // The index wraps to 0 once it would reach 100, e.g. after writing slot 99, so the
            // newest sample always replaces the oldest.
            amplitudeIndex = (amplitudeIndex + 1).takeIf { idx -> idx < amplitudes.size } ?: 0
        }
    }

    /**
     * Returns true only when camera, write and read storage are all granted. Otherwise it requests
     * them on Android M and later and returns false; before M it returns false without requesting.
     */
    private fun hasCameraPermissions(context: Context): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        )
        val writePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val readPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )


        return if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
            writePermission == PackageManager.PERMISSION_GRANTED &&
            readPermission == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    context as Activity, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                    ), 232
                )
            }
            false
        }
    }

    /**
     * createTempFile adds a unique run of digits between prefix and suffix, giving a name like
     * PHOTO_<millis>_ta<digits>.jpg in the app's external pictures directory. The path is saved in
     * cameraImagePath for onActivityResult.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val now: Long = System.currentTimeMillis()
        val timeStamp = now.toString() + "_ta"
        val storageDir = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFileName = "PHOTO_" + timeStamp
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        cameraImagePath = imageFile.absolutePath
        return imageFile
    }

    private fun createAudioFile(): File {
        val currentTime = SimpleDateFormat("HHmmss", Locale.US).format(Date())
        return File(activity?.cacheDir, "Recording$currentTime.m4a")
    }

    /**
     * On press, any running vibration is cancelled and a 200 ms pulse plays before recording
     * starts; on release or cancel, a 50 ms pulse plays before stopping. Passing -1 selects the
     * platform's default amplitude.
     */
    private fun onRecordTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.cancel()
                    vibrator.vibrate(VibrationEffect.createOneShot(200, -1))
                } else {
                    vibrator.vibrate(200)
                }
                startRecording()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.cancel()
                    vibrator.vibrate(VibrationEffect.createOneShot(50, -1))
                } else {
                    vibrator.vibrate(50)
                }
                stopRecording()
            }
        }
        // Consuming every event keeps later events of the gesture coming to this listener, and no
        // click fires on the image.
        return true
    }

    /**
     * Maps an action's status id to a submit. ASSIGNED, Updated and DRAFT fill the shared model
     * and call createTask; CLOSED asks for confirmation first; any other id does nothing.
     */
    private fun submitTask(actionId: Int) {
        val model = (activity as AdminAddTaskActivity).createTaskModel
        if (actionId == StatusType.ASSIGNED.order) {
            loader?.showLoading()
            model.documents = taskDocuments
            model.status = StatusType.ASSIGNED.order
            model.audioUrl = documentUrl
            model.audioName = audioFileName
            viewModel?.createTask(model, isEditMode)
        } else if (actionId == StatusType.Updated.order) {
            loader?.showLoading()
            model.documents = taskDocuments
            model.status = StatusType.Updated.order
            model.audioUrl = documentUrl
            model.audioName = audioFileName
            viewModel?.createTask(model, isEditMode)
        } else if (actionId == StatusType.CLOSED.order) {
            DialogUtils.showConfirmationDialog(activity, "Confirmation",
                "Do you want to close task?",
                "Yes",
                { updateTaskStatus(model, actionId) },
                "No", null,
                false)
        } else if (actionId == StatusType.DRAFT.order) {
            loader?.showLoading()
            model.documents = taskDocuments
            model.status = StatusType.DRAFT.order
            model.audioUrl = documentUrl
            model.audioName = audioFileName
            viewModel?.createTask(model, isEditMode)
        }
    }

    /**
     * model.taskId is asserted non-null, so closing requires a model that already has a task id.
     * The action id and priority are sent as strings.
     */
    private fun updateTaskStatus(
        model: CreateTaskModel,
        actionId: Int
    ) {
        loader?.showLoading()
        viewModel.let {
            it?.updateTaskStatus(
                model.taskId!!, model.title, actionId.toString(),
                model.description, model.priority.toString()
            )
        }
    }

    private fun showImageSourceDialog(listItems: Array<CharSequence>) {
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle("Add photo")
        alertDialog.setItems(listItems) { dialog, position ->
            onImageSourceSelected(listItems, dialog, position)
        }
        alertDialog.show()
    }

    /**
     * The branch is chosen by comparing the tapped label with the same string resources used in
     * showImageOptions, so both must stay in step. If the photo file cannot be created, it returns
     * without launching the camera.
     */
    private fun onImageSourceSelected(
        selectImageOptions: Array<CharSequence>,
        dialog: DialogInterface,
        which: Int
    ) {
        var intent = Intent()
        val requestCode: Int
        if (selectImageOptions[which] == getString(R.string.takePhoto)) {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
            if (photoFile == null) {
                return
            }
            // The authority string must match a FileProvider declared for the app; the camera
            // writes the full-size photo to this URI instead of returning it in the result intent.
            imageUri =
                FileProvider.getUriForFile(requireActivity(), "com.gardavik.cleardekho.provider", photoFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            requestCode = CAMERA_REQUEST
        } else if (selectImageOptions[which] == getString(R.string.chooseFromGalary)) {
            intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            intent.type = "image/*"
            requestCode = GALLERY_REQUEST
        } else if (selectImageOptions[which] == getString(R.string.cancelOnSelectingImage)) {
            dialog.dismiss()
            return
        } else {
            return
        }
        startActivityForResult(intent, requestCode)
    }

    private fun showImageOptions() {
        val options =
            arrayOf<CharSequence>(
                getString(R.string.takePhoto),
                getString(R.string.chooseFromGalary),
                getString(R.string.cancelOnSelectingImage)
            )
        imageOptions = options
        showImageSourceDialog(options)
    }

    /**
     * Gallery results need a data URI, which is resolved to a file path. Camera results ignore
     * data and read the file at cameraImagePath written through EXTRA_OUTPUT. Either way the file
     * replaces selectedFiles and prefills the document name with the file name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            imageUri = data.data
            cameraImagePath =
                DateUtils.getPathFromUri(imageUri, requireActivity())?.trim()
            val file = FileUtils.getFile(activity, cameraImagePath)
            selectedFiles.clear()
            selectedFiles.add(AttachedFile(file.name, file.absolutePath, "1"))
            documentNameInput?.setText(file.name)
            fileAdapter?.notifyDataSetChanged()
            println("Camera Image URI : $imageUri")
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            println("Robin Camera Image Path : $cameraImagePath")
            val file = FileUtils.getFile(activity, cameraImagePath)
            selectedFiles.clear()
            selectedFiles.add(AttachedFile(file.name, file.absolutePath, "1"))
            documentNameInput?.setText(file.name)
            fileAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * In edit mode the create and draft row is hidden, and the host's actions become option labels
     * for the sheet. The sheet's container is shown only if there is at least one option.
     */
    private fun updateActionButtons() {
        taskActions = (activity as AdminAddTaskActivity).taskActions

        if (isEditMode) {
            view?.findViewById<LinearLayout>(R.id.ll_btn)?.visibility = View.GONE

            try {
                val optionsList = ArrayList<String>()
                taskActions?.let {
                    // Labels keep the order of taskActions, which is the index order onFirstAction
                    // through onFourthAction read back.
                    for (taskAction in it) {
                        optionsList.add(
                            taskAction.name
                        )
                    }
                }
                if (optionsList.size > 0) {
                    view?.findViewById<LinearLayout>(R.id.cl_buttons)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<LinearLayout>(R.id.cl_buttons)?.visibility =
                        View.GONE
                }
                actionsFragment?.setOptions(optionsList,false)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            // In create mode each button appears only if the host's actions contain its status;
            // with no actions both stay hidden.
            view?.findViewById<LinearLayout>(R.id.cl_buttons)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_btn)?.visibility = View.VISIBLE

            createTaskButton?.visibility = View.GONE
            saveDraftButton?.visibility = View.GONE

            if (taskActions != null) {
                for (i in 0 until taskActions!!.size) {
                    if (taskActions?.get(i)?.statusId == StatusType.ASSIGNED.order) {
                        createTaskButton?.visibility = View.VISIBLE
                    } else if (taskActions?.get(i)?.statusId == StatusType.DRAFT.order) {
                        saveDraftButton?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Each sheet callback submits the action at its own index (0 to 3); get throws if the list is
     * shorter than that index.
     */
    override fun onFirstAction(actionSlug: String?) {
        taskActions?.get(0)?.let { submitTask(it.statusId) }
    }

    override fun onSecondAction(actionSlug: String?) {
        taskActions?.get(1)?.let { submitTask(it.statusId) }
    }

    override fun onThirdAction(actionSlug: String?) {
        taskActions?.get(2)?.let { submitTask(it.statusId) }
    }

    override fun onFourthAction(actionSlug: String?) {
        taskActions?.get(3)?.let { submitTask(it.statusId) }
    }

    /**
     * Replaces the whole pending selection with the dialog's result; a null result leaves it
     * empty.
     */
    override fun onEmployeesSelected(
        selectedCount: Int,
        selectedItems: ArrayList<Employee>?
    ) {
        selectedEmployees.clear()
        if (selectedItems != null) {
            selectedEmployees.addAll(selectedItems)
        }
        updateVisibleToText()
    }

    /**
     * With one employee the field shows that name. With three it shows the first name followed by
     * a blue " +2 more"; with none it is cleared.
     */
    private fun updateVisibleToText() {
        if (selectedEmployees.size > 0) {
            if (selectedEmployees.size == 1) {
                visibleToInput?.setText(selectedEmployees[0].name)
            } else {
                val html =
                    "${selectedEmployees[0].name}<font color=\'#0A8BFA\'> +${selectedEmployees.size - 1} more</font>"
                visibleToInput?.setText(HtmlCompat.fromHtml(
                    html, HtmlCompat.FROM_HTML_MODE_LEGACY
                ))
            }
        } else {
            visibleToInput?.setText("")
        }
    }

    /**
     * Adds an employee only when no selected entry has the same id, so repeated calls for one id
     * add it once. The new entry carries only id and email.
     */
    override fun onEmployeeAdded(
        isRemoved: Int,
        employeeId: String,
        email: String
    ) {
        Log.d("SearchFragment", email + " " + employeeId)
        var isFound = false
        for (i in 0 until selectedEmployees.size) {
            // An employee counts as already selected when the incoming id equals a selected id.
            // The isRemoved flag is not read here.
            if (employeeId == selectedEmployees[i].id) {
                isFound = true
                break
            }
        }
        if (!isFound) {
            val employeeItem = Employee()
            employeeItem.id = employeeId
            employeeItem.email = email
            selectedEmployees.add(employeeItem)
        }
        updateVisibleToText()
    }

    /**
     * Cleared in onDestroyView so no View from a destroyed layout stays referenced here.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Checks run in order (name, employees, file), and only the first failure shows a toast.
     */
    fun validateTaskInput() : Boolean {
        if (documentNameInput?.text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Please enter document name!", Toast.LENGTH_SHORT).show()
            return false
        } else if (selectedEmployees.size <= 0) {
            Toast.makeText(activity, "Please select employee to visible!", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (selectedFiles.size <= 0) {
            Toast.makeText(activity, "Please add file!", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * registered again from initViews on the next view.
     */
    fun observeViewModel() {
        viewModel?.employeeList?.observe(viewLifecycleOwner) {
            onEmployeesLoaded(it)
        }
        viewModel?.taskResponse?.observe(viewLifecycleOwner) {
            onTaskSaveResponse(it)
        }
        viewModel?.uploadResult?.observe(viewLifecycleOwner) {
            onFileUploadResult(it)
        }
        viewModel?.deleteResponse?.observe(viewLifecycleOwner) {
            onAudioDeleteResponse(it)
        }
    }
}
