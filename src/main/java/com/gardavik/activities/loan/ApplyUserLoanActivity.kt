/*
 * Screen for filling in and sending a new loan application, or for showing and editing an existing
 * loan when it is opened with isFromCard. At start it asks LoanViewModel for interest bands,
 * document types, payment modes and repayment modes, plus either the submit buttons or the
 * existing loan's details, and it refreshes the session token first when none is held.
 * observeViewModel copies each LiveData result into the activity's lists and radio labels. Typing
 * an amount picks the matching interest band, the month pickers and the installment count set the
 * dates as month offsets from today, and Calculate asks the view model for an installment
 * schedule. Photos collect in fileList, and a server-defined button validates the form, uploads
 * new files one at a time while storing each returned id, and then submits the application.
 */
package com.gardavik.activities.loan

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.gardavik.activities.BaseActivity
import com.gardavik.loan.adapter.LoanChipActionAdapter
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.fragments.PhotoDialogFragment
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.ApiResponse
import com.gardavik.models.loan.AdvanceInterest
import com.gardavik.models.loan.ButtonConfig
import com.gardavik.models.loan.FileModel
import com.gardavik.models.filter.FilterListModel
import com.gardavik.models.loan.InstallmentDetail
import com.gardavik.models.loan.LoanDetails
import com.gardavik.models.loan.RepaymentModeItem
import com.gardavik.network.FileUploader.FileUploadTask
import com.gardavik.loan.LoanViewModel as LoanRepository
import com.gardavik.util.DateUtils
import com.gardavik.util.DialogUtils
import com.gardavik.util.FileUtils
import com.gardavik.util.ImageUtils
import com.gardavik.util.PermissionUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.viewmodels.loan.LoanViewModel
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Hashtable

import org.json.JSONObject

/**
 * The activity is itself the View.OnClickListener, so every static control registered in
 * setListeners goes through onClick. Buttons made in addDynamicButtons get their own lambdas
 * instead.
 */
class ApplyUserLoanActivity : BaseActivity(), View.OnClickListener {

    private lateinit var toolbar: Toolbar
    /**
     * Holds everything the attachment list shows: files received with an existing loan plus files
     * added on this screen. The adapter is built over this list. Before submission the received
     * files are taken out of it, so only new files are uploaded.
     */
    private lateinit var fileList: ArrayList<FileModel>
    /**
     * Holds only files added on this screen through the camera or gallery. The duplicate-name
     * check and the document-type rule in validateLoanForm look at this list alone.
     */
    private lateinit var createdFilesList: ArrayList<FileModel>
    /**
     * Holds files that came with the loan details. Deleting one of these goes through the view
     * model rather than only dropping it locally.
     */
    private lateinit var receivedFilesList: ArrayList<FileModel>
    /**
     * Wraps the root view. It is shown during token refresh and calculation and hidden by each
     * observer when data arrives.
     */
    private var loader: LoadingHelper? = null
    /**
     * These request codes are distinct keys. onActivityResult compares against them to tell which
     * picker returned.
     */
    private val requestCodeCamera = 41
    private val requestCodeGallery = 42
    private val requestCodeFile = 43
    /**
     * Path of the file being attached. For the camera, createImageFile sets it before the capture
     * starts, and onActivityResult reads it back when the result arrives.
     */
    private var imagePath: String? = null
    private var imageUri: Uri? = null
    /**
     * Interest bands from the view model. onAdvanceAmountChanged scans them to choose a band for
     * the typed amount and to widen the allowed amount and installment ranges.
     */
    private lateinit var loanInterestList: ArrayList<AdvanceInterest>
    private lateinit var documentTypeList: ArrayList<FilterListModel>
    /**
     * Latest schedule from calculateRepayment. Only the first entry's installmentAmount is read.
     */
    private lateinit var monthlyInstallmentList: ArrayList<InstallmentDetail>
    private lateinit var buttonStateList: ArrayList<ButtonConfig>
    /**
     * Index 0 pairs with rbOnline and index 1 with rbInHandCash, both for the radio labels and for
     * the id stored in paymentModeId.
     */
    private lateinit var paymentModeList: ArrayList<FilterListModel>
    /**
     * Index 0 pairs with rbEmi and index 1 with rbOneTime, both for the radio labels and for the
     * id stored in repaymentModeId.
     */
    private lateinit var repaymentModeList: ArrayList<RepaymentModeItem>
    private var filesAdapter: LoanChipActionAdapter? = null
    private var viewModel: LoanViewModel? = null
    private lateinit var docTypeDropdown: AutoCompleteTextView

    private var monthPickerDialog: MonthPickerDialog? = null

    /**
     * Position in loanInterestList of the band that last matched the typed amount.
     */
    private var selectedInterestIndex = 0
    /**
     * Rate id of the chosen band. It is sent both to the installment calculation and with the
     * application.
     */
    private var selectedRateId = 0
    /**
     * Index at which startLoanApplication begins uploading fileList.
     */
    private var uploadIndex = 0
    /**
     * True when the screen opens an existing loan. In that case loan details are fetched instead
     * of button states, and the mode observers leave the radio labels and default ids alone.
     */
    private var isFromCard = false
    /**
     * Year chosen in the last month picker.
     */
    private var selectedYear = 0
    /**
     * Months from the current month that were chosen in the last picker. It is an offset, not a
     * calendar month index.
     */
    private var selectedMonth = 0
    /**
     * Months from now of the repayment start. setDateField field 2 writes it, and field 3 counts
     * the end date from it.
     */
    private var monthOffset = 0
    /**
     * The limits start inverted (max 0.0, min 1000000.0) so the first band scanned replaces each
     * of them. Until a band has been scanned, every amount fails the range check in
     * validateInputs.
     */
    private var maxAdvanceAmount = 0.0
    private var minAdvanceAmount = 1000000.0
    /**
     * The installment limits also start inverted, 1000 and 0, so the first band's limits replace
     * them.
     */
    private var minInstallments = 1000
    private var maxInstallments = 0
    /**
     * Holds the installment id of the chosen band or loan, not the count of installments. It is
     * sent as the installments argument of applyLoan.
     */
    private var installments = 0
    /**
     * Set from the loan details. It caps how high an APPROVER may edit the amount.
     */
    private var requestedAmount = 0.0

    /* String Variables */
    private var selectedDocTypeId = ""
    /**
     * Id of the chosen payment mode, taken from paymentModeList by radio position.
     */
    private var paymentModeId = ""
    private var repaymentModeId = ""
    /**
     * Comes from the id extra and is passed to fetchLoanDetails and applyLoan.
     */
    private var loanId = ""
    /**
     * Read from preferences in bindViews. The value APPROVER, in any case, turns on the amount cap
     * in onAdvanceAmountChanged.
     */
    private var userType = ""
    private var entityId = ""
    /**
     * Payment, repayment start and end dates kept in dd/MM/yyyy for submission. setDateField
     * fields 1, 2 and 3 write them, while the text fields themselves show MMMM yyyy.
     */
    private var startDateText = ""
    private var repaymentStartDate = ""
    private var paymentDate = ""

    /* Boolean Variables */
    private var docTypeRequired = true
    /**
     * Copied from the loan's isEditAllowed and passed through unchanged when the application is
     * submitted.
     */
    private var allowEdit = true

    private val monthYearFormat = SimpleDateFormat("MMM yyyy")

    /**
     * Handles the static controls only; the dynamic submit buttons are handled in
     * onDynamicButtonClicked.
     */
    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.ivBack -> {
                onBackPressed()
            }

            /*For Calculate The Amount of Repayment*/
            R.id.btn_calculateRe -> {
                // The range checks must pass before a schedule is requested, because
                // calculateRepayment parses the amount and the installment count as numbers.
                if (validateInputs()) {
                    calculateRepayment()
                }
            }

            R.id.ib_uploadImage -> {
                // The picker opens only when checkPermissions returns true and the document type
                // has text. addCapturedFile tags each file with the dropdown's current text.
                if (PermissionUtils.checkPermissions(this)) {
                    if (docTypeDropdown.text.length > 0) {
                        showAddPhotoDialog()
                    } else {
                        Toast.makeText(this, "Please Select Document Type First", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            /*Calendar Date Pickers*/
            R.id.tetPaymentAmountOn -> {
                // Picker 1 resets the payment, repayment start and end dates. Picker 2 moves only
                // the start and end.
                showMonthPicker(1)
            }

            R.id.tetRepaymentStartDate -> {
                showMonthPicker(2)
            }

            /* One time repayment: installments are fixed to 1 */
            R.id.rbOneTime -> {
                // Each radio unchecks its partner itself, so the pair acts as a single choice.
                findViewById<MaterialRadioButton>(R.id.rbEmi).isChecked = false
                // One-time repayment locks the count at 1; see setInstallmentsEditable.
                setInstallmentsEditable(false)
                if (repaymentModeList.size > 0) {
                    // Index 1 is the mode whose name observeViewModel puts on rbOneTime.
                    repaymentModeId = repaymentModeList[1].id
                }
            }

            R.id.rbEmi -> {
                findViewById<MaterialRadioButton>(R.id.rbOneTime).isChecked = false
                setInstallmentsEditable(true)
                if (repaymentModeList.size > 0) {
                    // Index 0 is the mode whose name labels rbEmi.
                    repaymentModeId = repaymentModeList[0].id
                }
            }

            R.id.rbOnline -> {
                findViewById<MaterialRadioButton>(R.id.rbInHandCash).isChecked = false
                if (paymentModeList.size > 0) {
                    // Index 0 is the mode whose name labels rbOnline.
                    paymentModeId = paymentModeList[0].id
                }
            }

            R.id.rbInHandCash -> {
                findViewById<MaterialRadioButton>(R.id.rbOnline).isChecked = false
                // Here the size is checked for two entries before index 1 is read.
                if (paymentModeList.size > 1) {
                    paymentModeId = paymentModeList[1].id
                }
            }
        }
    }

    override fun loadData() {
        // selectedMonth is still 0 at this point. So payment shows next month and the repayment
        // start two months out, which also sets monthOffset to 2. The end date, with no
        // installments typed, falls at monthOffset + 1, three months out.
        setDateField(findViewById<TextInputEditText>(R.id.tetPaymentAmountOn), 1, selectedMonth + 1, selectedYear)
        setDateField(findViewById<TextInputEditText>(R.id.tetRepaymentStartDate), 2, selectedMonth + 2, selectedYear)
        setDateField(findViewById<TextInputEditText>(R.id.tetRepaymentEndDate), 3, selectedMonth + 3, selectedYear)

        // Both callbacks work on the same fileList the adapter displays, and notify the adapter
        // after changing it.
        filesAdapter = LoanChipActionAdapter(this, fileList, object : LoanChipActionAdapter.LoanChipActionListener {
            override fun onActionClick(fileModel: FileModel, position: Int) {
                // A non-empty fileId means the server knows the file, either received with the
                // loan or uploaded earlier. Such a file is deleted through the view model after
                // the user confirms. Files without an id exist only on the device.
                if (fileModel.fileId != "") {
                    DialogUtils.showConfirmDialog(
                        this@ApplyUserLoanActivity,
                        "Are You Sure You Want to Delete File", "Yes", Runnable {
                            // Old observers are dropped and the current value is remembered,
                            // because LiveData hands its latest value to a new observer straight
                            // away. The identity check skips that replay, so only the response to
                            // the delete below is acted on.
                            val deleteResponse = viewModel?.getDeleteFileResponse()
                            deleteResponse?.removeObservers(this@ApplyUserLoanActivity)
                            val staleResponse = deleteResponse?.value
                            deleteResponse?.observe(this@ApplyUserLoanActivity, Observer { data ->
                                if (data != null && data === staleResponse) return@Observer
                                data?.let { response ->
                                    if (response.statusCode == 200) {
                                        // The file leaves both lists, so it is neither shown nor
                                        // removed from fileList again at submit.
                                        fileList.remove(fileModel)
                                        receivedFilesList.remove(fileModel)
                                        filesAdapter?.notifyDataSetChanged()
                                    } else {
                                        // On a non-200 status the file stays in the list and the
                                        // server's message is shown.
                                        DialogUtils.showAlert(this@ApplyUserLoanActivity, response.message, null)
                                    }
                                }
                            })
                            // The request goes out only after the observer is in place.
                            viewModel?.deleteFile(this@ApplyUserLoanActivity, userType, fileModel)
                        },
                        "No", null
                    )
                } else {

                    // Local file: it is dropped from both lists with no server call.
                    createdFilesList.remove(fileModel)
                    fileList.remove(fileModel)
                    filesAdapter?.notifyDataSetChanged()
                }
            }

            override fun onItemClick(fileModel: FileModel, position: Int) {
                try {
                    val fragment = PhotoDialogFragment()
                    val bundle = Bundle()
                    val file = fileModel.filePath
                    // TYPE 1 is used for paths that start with lowercase http, meaning remote
                    // files; TYPE 2 for local paths. The check is case-sensitive because
                    // ignoreCase is false.
                    bundle.putString("TYPE", if (file.startsWith("http", false)) "1" else "2")
                    bundle.putString("PATH", file)
                    fragment.arguments = bundle
                    fragment.show(supportFragmentManager, "ImagePreview")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        findViewById<RecyclerView>(R.id.rv_images).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_images).adapter = filesAdapter
        // Forces a first draw of whatever fileList already holds.
        filesAdapter!!.notifyDataSetChanged()
    }

    override fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar_)
        setSupportActionBar(toolbar)
        // The toolbar's navigation icon and ivBack both lead to onBackPressed.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun bindViews() {
        // Intent extras are read first, so isFromCard is known when the defaults below are chosen.
        readIntentExtras()
        // All the lists are created here. loadData, the observers and onClick read them, so
        // bindViews must run before any of those.
        loanInterestList = ArrayList()
        documentTypeList = ArrayList()
        fileList = ArrayList()
        createdFilesList = ArrayList()
        receivedFilesList = ArrayList()
        monthlyInstallmentList = ArrayList()
        buttonStateList = ArrayList()
        paymentModeList = ArrayList()
        repaymentModeList = ArrayList()
        userType = PrefUtils.getLoanUserType(this, PrefUtils.KEY_LOAN_USER_TYPE)
        loader = LoadingHelper(findViewById<View>(R.id.root))
        // The loader starts hidden. onCreate shows it only while the token is refreshed.
        loader!!.hide()
        docTypeDropdown = findViewById(R.id.atvDocumentType)

        // A new application starts with EMI, online payment and fixed rate checked. For an
        // existing loan, applyLoanDetails sets these instead.
        if (!isFromCard) {
            findViewById<MaterialRadioButton>(R.id.rbEmi).isChecked = true
            findViewById<MaterialRadioButton>(R.id.rbOnline).isChecked = true
            findViewById<MaterialRadioButton>(R.id.rbFixedRate).isChecked = true
        }

        findViewById<TextView>(R.id.toolbar_title).text = "Apply Loan"
        // entityId is sent with every lookup and with the submission.
        entityId = AppConstants.loanEntityId.toString()
        // The static action row is hidden; the submit buttons are added to llDynamicButtons
        // instead.
        findViewById<LinearLayout>(R.id.ll_action_buttons).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_showTable).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_uploadDocBox).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.et_repaymentModeBox).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.et_paymentModeBox).visibility = View.VISIBLE
        findViewById<TextInputEditText>(R.id.tetAdvanceAmount).hint = "Loan Amount"
    }

    override fun setListeners() {
        // Every static control routes through onClick, including the two date fields, which open
        // month pickers.
        findViewById<MaterialButton>(R.id.ib_uploadImage).setOnClickListener(this)
        findViewById<MaterialRadioButton>(R.id.rbOnline).setOnClickListener(this)
        findViewById<MaterialRadioButton>(R.id.rbEmi).setOnClickListener(this)
        findViewById<MaterialRadioButton>(R.id.rbFixedRate).setOnClickListener(this)
        findViewById<MaterialRadioButton>(R.id.rbVariableRate).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<MaterialRadioButton>(R.id.rbInHandCash).setOnClickListener(this)
        findViewById<MaterialRadioButton>(R.id.rbOneTime).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btn_calculateRe).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.tetPaymentAmountOn).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.tetRepaymentStartDate).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.tetInstallments).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Each edit reruns end-date field 3, which counts from monthOffset and the number now
            // typed. For example, monthOffset 2 with 6 installments puts the end 7 months from
            // now. Blank text leaves the end date as it was.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!findViewById<TextInputEditText>(R.id.tetInstallments).text.toString().isBlank()) {
                    setDateField(
                        findViewById<TextInputEditText>(R.id.tetRepaymentEndDate),
                        3,
                        selectedMonth + findViewById<TextInputEditText>(R.id.tetInstallments).text.toString().toInt(),
                        selectedYear
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<TextInputEditText>(R.id.tetAdvanceAmount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke re-evaluates the band and limits for the amount typed so far.
                onAdvanceAmountChanged(charSequence)
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_user_loan)
        // The Factory gets a LoanRepository, the other LoanViewModel class imported under an
        // alias, and the activity's own LoanViewModel is taken from the provider.
        viewModel = ViewModelProviders.of(this, LoanViewModel.Factory(LoanRepository(this)))
            .get(LoanViewModel::class.java)
        // When a bearer token is already held, all lookups are requested at once. Otherwise the
        // token is refreshed first, and the same requests go out from its success callback.
        if (!StringUtils.bearerToken.isNullOrEmpty()) {
            viewModel?.fetchLoanInterests(this, entityId)
            viewModel?.fetchDocumentTypes(this, entityId)
            viewModel?.fetchPaymentModes(this, entityId)
            viewModel?.fetchRepaymentModes(this, entityId)
            // An existing loan brings its own buttons with its details. A new application fetches
            // the button set used to submit.
            if (isFromCard) {
                viewModel?.fetchLoanDetails(this, entityId, loanId, userType)
            } else {
                viewModel?.fetchButtonStates(this, entityId)
            }
            // Observers are attached after the requests; LiveData still delivers a value that is
            // already set.
            observeViewModel()
            return
        }
        // The loader stays up until the refresh succeeds or fails. On failure nothing is fetched
        // and only an error is shown.
        loader?.show()
        SessionManager.refreshToken(this, object : SessionManager.TokenCallback {
            override fun onSuccess(response: String) {
                loader?.hide()
                viewModel?.fetchLoanInterests(this@ApplyUserLoanActivity, entityId)
                viewModel?.fetchPaymentModes(this@ApplyUserLoanActivity, entityId)
                viewModel?.fetchRepaymentModes(this@ApplyUserLoanActivity, entityId)
                viewModel?.fetchDocumentTypes(this@ApplyUserLoanActivity, entityId)
                if (isFromCard) {
                    viewModel?.fetchLoanDetails(this@ApplyUserLoanActivity, entityId, loanId, userType)
                } else {
                    viewModel?.fetchButtonStates(this@ApplyUserLoanActivity, entityId)
                }
            }

            override fun onFailure(message: String) {
                loader?.hide()
                DialogUtils.showError(this@ApplyUserLoanActivity, message)
            }
        })
        // Observers are registered straight away, so results requested from the callback are
        // caught when they arrive.
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file: File
        val list: ArrayList<FileModel>
        // Gallery: the content URI is resolved to a file path, the image is compressed, and the
        // compressed file is what gets attached.
        if (requestCode == requestCodeGallery && resultCode == RESULT_OK && data != null) {
            imageUri = data.data
            val path = FileUtils.getImagePath(imageUri, this)
            imagePath = path.trim()
            file = ImageUtils.compressImage(this, imagePath)
            // A name already present in createdFilesList drops the result here, with a toast.
            if (!isDuplicateFile(createdFilesList, file)) {
                return
            }
            list = createdFilesList
        } else if (requestCode == requestCodeFile && resultCode == RESULT_OK) {
            if (data == null) {
                return
            }
            val uri = data.data
            imageUri = uri
            imagePath = uri?.path
            file = File(imagePath)
            if (!isDuplicateFile(createdFilesList, file)) {
                return
            }
            list = createdFilesList
        } else {
            // Anything that is not a successful camera result ends here, including cancelled picks
            // from any source.
            if (requestCode != requestCodeCamera || resultCode != RESULT_OK) {
                return
            }
            println("Camera Image URI :$imagePath")
            // imagePath still holds the path that createImageFile chose before the camera started.
            file = ImageUtils.compressImage(this, imagePath)
            if (!isDuplicateFile(createdFilesList, file)) {
                return
            }
            list = createdFilesList
        }
        // All three branches attach the file to createdFilesList and fileList.
        addCapturedFile(list, file)
    }

    /**
     * Focusable, clickable and enabled are switched together so a locked radio can neither be
     * tapped nor reached by focus.
     */
    private fun setRadioButtonEnabled(radioButton: RadioButton, enabled: Boolean) {
        radioButton.isFocusable = enabled
        radioButton.isClickable = enabled
        radioButton.isEnabled = enabled
    }

    companion object {
        /**
         * The extra keys match the ones readIntentExtras reads. Passing isCard true opens the
         * screen for the existing loan with this id.
         */
        fun createIntent(context: Context, id: String, isCard: Boolean): Intent {
            val intent = Intent(context, ApplyUserLoanActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isFromCard", isCard)
            return intent
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = System.currentTimeMillis().toString()
        // Uses the app-specific pictures directory. createTempFile adds a unique part between the
        // prefix and the suffix, so captures made in the same millisecond still get distinct
        // names.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile("IMG_" + timeStamp, ".jpg", storageDir)
        // Remembered so the camera branch of onActivityResult can find the image the camera wrote.
        imagePath = image.absolutePath
        return image
    }

    private fun showAddPhotoDialog() {
        showImagePicker(
            arrayOf(
                resources.getString(R.string.takePhoto),
                resources.getString(R.string.chooseFromGalary),
                resources.getString(R.string.cancelOnSelectingImage)
            )
        )
    }

    private fun showImagePicker(options: Array<String>) {

        // The choice is matched by label against the same string resources that built the options.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add photo")
        builder.setItems(options) { dialog, item ->
            if (options[item] == getString(R.string.takePhoto)) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                var photoFile: File? = null
                try {
                    // If the file cannot be created, photoFile stays null and the camera is never
                    // launched. No message is shown.
                    photoFile = createImageFile()
                } catch (ignored: IOException) {

                }
                if (photoFile != null) {
                    // The camera writes to this content URI. The authority must match a
                    // FileProvider declared for the app, or getUriForFile throws.
                    imageUri = FileProvider.getUriForFile(
                        this,
                        "com.gardavik.cleardekho.provider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    startActivityForResult(takePictureIntent, requestCodeCamera)
                }
            } else if (options[item] == getString(R.string.chooseFromGalary)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.type = "image/*"
                startActivityForResult(intent, requestCodeGallery)
            } else if (options[item] == getString(R.string.cancelOnSelectingImage)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Turns a month offset from today into a date. The calendar starts at now and adds months, so
     * the day and time stay today's. The field gets MMMM yyyy, and one of startDateText,
     * repaymentStartDate or paymentDate gets dd/MM/yyyy.
     */
    private fun setDateField(editText: TextInputEditText, dateField: Int, month: Int, year: Int) {
        val calendar: Calendar = Calendar.getInstance()
        when (dateField) {
            1 -> {
                calendar.add(Calendar.MONTH, month)
                startDateText = DateUtils.getFormattedDate(
                    DateUtils.getDateFromMillis(calendar.timeInMillis, "dd/MM/yyyy"),
                    "dd/MM/yyyy",
                    "dd/MM/yyyy"
                )
            }

            2 -> {
                // Recorded so that field 3 can count the end date from the repayment start.
                monthOffset = month
                calendar.add(Calendar.MONTH, month)
                repaymentStartDate = DateUtils.getFormattedDate(
                    DateUtils.getDateFromMillis(calendar.timeInMillis, "dd/MM/yyyy"),
                    "dd/MM/yyyy",
                    "dd/MM/yyyy"
                )
            }

            3 -> {
                // The end offset comes from monthOffset and the installments field: an empty field
                // gives monthOffset + 1, otherwise monthOffset - 1 + count. For example, with a
                // start at 2, 1 installment ends at 2 and 12 installments end at 13.
                if (findViewById<TextInputEditText>(R.id.tetInstallments).text.toString().equals("")) {
                    calendar.add(Calendar.MONTH, (monthOffset + 1))
                } else {
                    calendar.add(Calendar.MONTH, (monthOffset - 1) + (findViewById<TextInputEditText>(R.id.tetInstallments).text.toString().toInt()))
                }
                paymentDate =
                    DateUtils.getFormattedDate(
                        DateUtils.getDateFromMillis(calendar.timeInMillis, "dd/MM/yyyy"),
                        "dd/MM/yyyy",
                        "dd/MM/yyyy"
                    )
            }
        }
        // The field always shows the full month name and year of the computed date.
        editText.setText(DateUtils.getDateFromMillis(calendar.timeInMillis, "MMMM yyyy"))
    }

    fun readIntentExtras() {

        // A missing id becomes the text "null", because toString is called on the nullable result.
        intent?.let {
            loanId = it.getStringExtra("id").toString()
            isFromCard = it.getBooleanExtra("isFromCard", false)
        }
    }

    private fun calculateRepayment() {
        // The loader is hidden only when a new schedule arrives in the observer below.
        loader?.show()
        val isEmi = findViewById<MaterialRadioButton>(R.id.rbEmi).isChecked
        // One-time repayment always sends a single installment, whatever the field holds.
        val installmentCount = if (isEmi) {
            findViewById<TextInputEditText>(R.id.tetInstallments).text?.trim().toString().toInt()
        } else {
            1
        }
        // Old observers are removed and the current value remembered, because LiveData replays it
        // to a new observer. The identity check below ignores that replay, so only the schedule
        // for this request fills the fields.
        val installmentLiveData = viewModel?.getMonthlyInstallmentList()
        installmentLiveData?.removeObservers(this)
        val staleDetails = installmentLiveData?.value
        // Commas are stripped from the amount before parsing, so 25,000 is sent as 25000.0.
        viewModel?.calculateInstallments(
            this,
            StringUtils.removeCommas(findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text?.trim().toString()).toDouble(),
            installmentCount,
            findViewById<TextInputEditText>(R.id.tetInterestRate).text?.trim().toString(),
            selectedRateId
        )
        installmentLiveData?.observe(this, Observer { installmentDetails ->
            if (installmentDetails != null && installmentDetails === staleDetails) return@Observer

            loader?.hide()
            // The total is the first installment's amount times the installments field. For
            // example, 1500.00 × 6 gives 9000.0. For one-time repayment the field holds 1, set by
            // setInstallmentsEditable.
            if (installmentDetails != null) {
                monthlyInstallmentList.clear()
                monthlyInstallmentList.addAll(installmentDetails)
                findViewById<TextInputEditText>(R.id.tetTotalRepayAmount).setText(
                    (monthlyInstallmentList[0].installmentAmount
                        .trim()
                        .toDouble() * findViewById<TextInputEditText>(R.id.tetInstallments).text?.trim()
                        .toString()
                        .toDouble()).toString()
                )
                // The monthly amount is shown with two decimals, such as 1500.00.
                findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).setText(
                    String.format("%.2f", monthlyInstallmentList[0].installmentAmount.toDouble())
                )
            }
        })
    }

    /**
     * Entry point of the submit chain. While index is inside the list a file is uploaded; once it
     * passes the end, the application itself is sent.
     */
    private fun startLoanApplication(
        files: ArrayList<FileModel>,
        index: Int,
        buttonId: String,
        isUpdate: Boolean
    ) {
        if (files.size > index) {
            uploadFileAt(files, index, buttonId, isUpdate)
        } else {
            submitLoanRequest(files, buttonId, isUpdate)
        }
    }

    private fun uploadFileAt(
        files: ArrayList<FileModel>,
        index: Int,
        buttonId: String,
        isUpdate: Boolean
    ) {
        // Upload parameters come from SessionManager plus the file's own name.
        if (files.size > index) {
            val file = files[index]
            val params = Hashtable<String, String>()
            params["companyId"] = SessionManager.getCompanyId().toString()
            params["createdBy"] = SessionManager.getUserId().toString()
            params["name"] = file.fileName
            params["siteId"] = SessionManager.getSiteId().toString()

            // The upload runs asynchronously, and this callback is where the next step starts.
            // Files therefore go up strictly one at a time, in list order.
            FileUploadTask(
                this, "http://api.example:81/api/hrm_master/files", file.filePath, params, "file",
                StringUtils.bearerToken, false
            ) {
                println("Response is $it")
                var uploaded = false
                it?.let {
                    try {
                        // The new server id is written into the FileModel itself, so the list
                        // handed on to submitLoanRequest carries the ids. optString yields an
                        // empty string when data is absent, and that counts as a failed upload, as
                        // does unparsable JSON.
                        files[index].fileId = JSONObject(it).optString("data")
                        println("File List after Adding Id is" + files[index])
                        uploaded = files[index].fileId != ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Success moves to the next index. When that index passes the end, the else branch
                // below calls startLoanApplication, which then submits.
                if (uploaded) {
                    uploadFileAt(
                        files,
                        index + 1,
                        buttonId,
                        isUpdate
                    )
                } else {
                    // On failure the chain stops, and every button in the dynamic row is enabled
                    // again so the user can retry. Files uploaded before the failure keep their
                    // ids.
                    val buttons = findViewById<LinearLayout>(R.id.llDynamicButtons)
                    for (i in 0 until buttons.childCount) {
                        buttons.getChildAt(i).isEnabled = true
                        buttons.getChildAt(i).isClickable = true
                        buttons.getChildAt(i).isFocusable = true
                    }
                    DialogUtils.showError(this@ApplyUserLoanActivity, "File upload failed")
                }
            }.execute()
        } else
            startLoanApplication(files, index, buttonId, isUpdate)
    }

    private fun submitLoanRequest(
        files: ArrayList<FileModel>,
        buttonId: String,
        isUpdate: Boolean
    ) {

        // The form is read when every upload has finished, so edits made while files were
        // uploading are included.
        val interestRate = findViewById<TextInputEditText>(R.id.tetInterestRate).text.toString().trim()
        val monthlyRepayAmount = findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).text.toString().trim()
        val advanceAmountText = findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text?.toString()?.trim()
        val reason = findViewById<TextInputEditText>(R.id.tetReason).text.toString().trim()
        val noOfInstallments = findViewById<TextInputEditText>(R.id.tetInstallments).text.toString().trim()
        // The dates come from setDateField in dd/MM/yyyy. buttonId identifies the pressed dynamic
        // button, and isUpdate is true only for buttons that came with an existing loan. The !! on
        // the amount relies on validateLoanForm having required it.
        viewModel?.applyLoan(
            this,
            startDateText,
            interestRate,
            monthlyRepayAmount,
            advanceAmountText!!,
            repaymentStartDate,
            paymentDate,
            reason,
            files,
            entityId,
            noOfInstallments,
            selectedDocTypeId,
            paymentModeId,
            buttonId,
            repaymentModeId,
            loanId,
            isUpdate,
            selectedRateId.toString(),
            installments.toString(),
            SessionManager.getUserId().toString(),
            userType,
            requestedAmount.toString(),
            allowEdit
        )
        // The observer is attached after the request, and the result is handled in
        // onLoanSubmitResult.
        viewModel?.getApplyLoanResponse()?.observe(this, Observer { data ->
            onLoanSubmitResult(data)
        })
    }

    /**
     * A null response is ignored. Both outcomes show a status dialog whose Ok closes the screen;
     * status 200 uses the server message as both title and body.
     */
    private fun onLoanSubmitResult(data: ApiResponse?) {
        data?.let {
            if (it.statusCode == 200) {
                DialogUtils.showStatusDialog(
                    this,
                    it.message,
                    it.message,
                    "Ok",
                    Runnable {
                        finish()
                    },
                    false, true, R.drawable.applied
                )
            } else {
                DialogUtils.showStatusDialog(
                    this,
                    "Failed",
                    it.message,
                    "Ok",
                    Runnable {
                        finish()
                    },
                    false,
                    true,
                    R.drawable.rejected
                )
            }
            // The btn_apply control is made clickable again whatever the outcome.
            findViewById<Button>(R.id.btn_apply).isClickable = true
            findViewById<Button>(R.id.btn_apply).isFocusable = true
        }
    }

    /**
     * Fills the form from an existing loan. isEditable decides whether the inputs stay usable.
     * When it is false the document type is no longer required either, because the upload button
     * is disabled.
     */
    private fun applyLoanDetails(item: LoanDetails) {
        if (item.isEditable) {
            docTypeRequired = true
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetInstallments), true)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetPaymentAmountOn), true)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetRepaymentStartDate), true)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetAdvanceAmount), true)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetReason), true)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbOneTime), true)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbEmi), true)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbOnline), true)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbInHandCash), true)
            findViewById<MaterialButton>(R.id.btn_calculateRe).isClickable = true
            findViewById<MaterialButton>(R.id.btn_calculateRe).isFocusable = true
            findViewById<MaterialButton>(R.id.btn_calculateRe).isEnabled = true
            findViewById<MaterialButton>(R.id.ib_uploadImage).isClickable = true
            findViewById<MaterialButton>(R.id.ib_uploadImage).isFocusable = true
            findViewById<MaterialButton>(R.id.ib_uploadImage).isEnabled = true

            docTypeDropdown.isClickable = true
            docTypeDropdown.isFocusable = true
            docTypeDropdown.isEnabled = true
        } else {
            docTypeRequired = false
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetInstallments), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetInterestRate), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetPaymentAmountOn), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetRepaymentStartDate), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetRepaymentEndDate), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetAdvanceAmount), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetReason), false)
            setFieldEnabled(findViewById<TextInputEditText>(R.id.tetInstallmentAmount), false)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbOneTime), false)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbEmi), false)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbOnline), false)
            setRadioButtonEnabled(findViewById<MaterialRadioButton>(R.id.rbInHandCash), false)
            findViewById<MaterialButton>(R.id.btn_calculateRe).isClickable = false
            findViewById<MaterialButton>(R.id.btn_calculateRe).isFocusable = false
            findViewById<MaterialButton>(R.id.btn_calculateRe).isEnabled = false
            findViewById<MaterialButton>(R.id.ib_uploadImage).isClickable = false
            findViewById<MaterialButton>(R.id.ib_uploadImage).isFocusable = false
            findViewById<MaterialButton>(R.id.ib_uploadImage).isEnabled = false
            docTypeDropdown.isClickable = false
            docTypeDropdown.isFocusable = false
            docTypeDropdown.isEnabled = false
        }
        // The ids are taken from the loan so a resubmission sends the same rate and installment
        // ids without retyping the amount.
        allowEdit = item.isEditAllowed
        this.installments = item.installmentId.toInt()
        this.selectedRateId = item.rateId.toInt()
        repaymentModeId = item.repaymentModeId
        paymentModeId = item.paymentModeId
        findViewById<TextInputEditText>(R.id.tetInstallments).setText(item.noOfInstallments)
        findViewById<TextInputEditText>(R.id.tetInterestRate).setText(item.interestRate)
        // Server dates in yyyy-MM-dd'T'HH:mm:ss.SSSZ are shown as month and year. monthOffset is
        // not updated from them.
        findViewById<TextInputEditText>(R.id.tetPaymentAmountOn).setText(
            DateUtils.convertDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "MMMM yyyy",
                item.paymentAmountOn
            )
        )
        findViewById<TextInputEditText>(R.id.tetRepaymentStartDate).setText(
            DateUtils.convertDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "MMMM yyyy",
                item.repaymentStartDate
            )
        )
        findViewById<TextInputEditText>(R.id.tetRepaymentEndDate).setText(
            DateUtils.convertDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "MMMM yyyy",
                item.repaymentEndDate
            )
        )
        // Stored before the amount text is set, so the APPROVER cap in the watcher compares
        // against this loan's requested amount.
        requestedAmount = item.requestedAmount.toDouble()
        // The approved amount is shown when it still has text after commas are removed, and the
        // requested amount otherwise. Setting the text fires the amount watcher. If bands are
        // loaded and the amount falls inside one, the watcher replaces selectedRateId,
        // installments and the rate text set above.
        findViewById<TextInputEditText>(R.id.tetAdvanceAmount).setText(
            StringUtils.formatAmount(
                if (StringUtils.removeCommas(item.approvedAmount) == "") item.requestedAmount else item.approvedAmount
            )
        )
        findViewById<TextInputEditText>(R.id.tetReason).setText(item.reason)
        // The loan's own buttons are added with isUpdate true, so pressing one resubmits this
        // loan.
        item.buttons?.let {
            if (it.size > 0) {
                addDynamicButtons(item.buttons, true)
            }
        }

        // The payment radio is chosen by comparing the loan's mode name with the first two entries
        // of paymentModeList, and that radio is relabelled with the name.
        if (paymentModeList.size > 0) {
            if (paymentModeList[0].name == item.paymentMode) {
                findViewById<MaterialRadioButton>(R.id.rbOnline).text = item.paymentMode
                findViewById<MaterialRadioButton>(R.id.rbOnline).isChecked = true
            } else if (paymentModeList[1].name == item.paymentMode) {
                findViewById<MaterialRadioButton>(R.id.rbInHandCash).text = item.paymentMode
                findViewById<MaterialRadioButton>(R.id.rbInHandCash).isChecked = true
            }
        }

        // Repayment mode and interest type are matched against the radios' current labels. For an
        // existing loan these are the layout's own labels, because the mode observers relabel
        // radios only for new applications.
        if (item.repaymentMode == findViewById<MaterialRadioButton>(R.id.rbEmi).text) {

            findViewById<MaterialRadioButton>(R.id.rbEmi).text = item.repaymentMode
            findViewById<MaterialRadioButton>(R.id.rbEmi).isChecked = true
        } else if (item.repaymentMode == findViewById<MaterialRadioButton>(R.id.rbOneTime).text) {
            findViewById<MaterialRadioButton>(R.id.rbOneTime).text = item.repaymentMode
            findViewById<MaterialRadioButton>(R.id.rbOneTime).isChecked = true
            // One-time means a single installment, so the count stays locked even when the loan is
            // editable.
            if (item.isEditable) {
                setFieldEnabled(findViewById<TextInputEditText>(R.id.tetInstallments), false)
            }
        }
        if (item.interestType == findViewById<MaterialRadioButton>(R.id.rbFixedRate).text) {
            findViewById<MaterialRadioButton>(R.id.rbFixedRate).text = item.interestType
            findViewById<MaterialRadioButton>(R.id.rbFixedRate).isChecked = true
        } else if (item.interestType == findViewById<MaterialRadioButton>(R.id.rbVariableRate).text) {
            findViewById<MaterialRadioButton>(R.id.rbVariableRate).text = item.interestType
            findViewById<MaterialRadioButton>(R.id.rbVariableRate).isChecked = true
        }

        findViewById<TextInputEditText>(R.id.tetInstallmentAmount).setText(item.installmentAmount.toString())
        findViewById<TextInputEditText>(R.id.tetRepaymentStartDate).setText(DateUtils.getFormattedDate(item.repaymentStartDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MMMM yyyy"))
        // The total is principal plus interest, and the monthly amount is that total over the
        // installment count. For example, 10000 + 600 = 10600 over 4 installments shows 2650.00.
        val installmentsPay = item.totalAmount.toDouble() + item.totalInterest.toDouble()
        findViewById<TextInputEditText>(R.id.tetTotalRepayAmount).setText(installmentsPay.toString())
        findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).setText(String.format("%.2f", installmentsPay / item.noOfInstallments.toDouble()))
        // receivedFilesList is replaced, but the received files are appended to fileList alongside
        // any files already added on this screen.
        item.files.let {
            if (it.size > 0) {
                receivedFilesList.clear()
                receivedFilesList.addAll(it)
                fileList.addAll(receivedFilesList)
                filesAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * All three flags change together, so a locked field can neither be typed in nor open its
     * month picker through onClick.
     */
    private fun setFieldEnabled(editText: TextInputEditText, enabled: Boolean) {
        editText.isFocusable = enabled
        editText.isClickable = enabled
        editText.isEnabled = enabled
    }

    /**
     * Sets the installments field's enabled, focusable, clickable and touch-focus flags together
     * from editable.
     */
    private fun setInstallmentsEditable(editable: Boolean) {
        findViewById<TextInputEditText>(R.id.tetInstallments).isEnabled = editable
        findViewById<TextInputEditText>(R.id.tetInstallments).isFocusable = editable
        findViewById<TextInputEditText>(R.id.tetInstallments).isClickable = editable
        findViewById<TextInputEditText>(R.id.tetInstallments).isFocusableInTouchMode = editable
        // Setting 1 fires the installments watcher, so the end date becomes monthOffset - 1 + 1,
        // the start month itself. The installment amount field gets the whole loan amount text.
        if (!editable) {
            findViewById<TextInputEditText>(R.id.tetInstallments).setText("1")
            findViewById<TextInputEditText>(R.id.tetInstallmentAmount)
                .setText(findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text.toString())
        }
    }

    /**
     * Registers one observer per LiveData. Each observer hides the loader, so whichever response
     * arrives first removes it.
     */
    fun observeViewModel() {
        viewModel?.getLoanInterestList()?.observe(this, Observer { data ->
            loader?.hide()
            Log.d("ApplyUserLoanActivity ", "OnSuccess=> $data")
            data?.let {
                // Bands are only stored here; they take effect the next time the amount text
                // changes.
                loanInterestList.addAll(it)
                println("loan interest list" + loanInterestList.size)
            }
        })

        viewModel?.getDocumentTypeList()?.observe(this, Observer { data ->
            loader?.hide()
            data?.let {
                Log.d("ApplyUserLoanActivity ", "OnSuccess=> $it")
                documentTypeList.addAll(it)
                println("Doc list" + documentTypeList.size)
                // The dropdown is rebuilt from the whole list each time document types arrive.
                setupDocTypeDropdown(documentTypeList, docTypeDropdown)
            }
        })

        viewModel?.getButtonStateList()?.observe(this, Observer { data ->
            loader?.hide()
            data?.let {
                // The list is replaced, not appended, so a repeated delivery leaves no duplicate
                // entries.
                if (buttonStateList.size > 0) {
                    buttonStateList.clear()
                }
                buttonStateList.addAll(it)
                // isUpdate false: these buttons submit a new application.
                addDynamicButtons(buttonStateList, false)
            }
        })

        viewModel?.getPaymentModeList()?.observe(this, Observer { data ->
            loader?.hide()
            data?.let {
                if (paymentModeList.size > 0) {
                    paymentModeList.clear()
                }
                paymentModeList.addAll(it)
                // For a new application the two radios take the names of the first two modes, and
                // the first mode is preselected.
                if (paymentModeList.size > 0 && !isFromCard) {
                    findViewById<MaterialRadioButton>(R.id.rbOnline).text = paymentModeList[0].name
                    paymentModeId = paymentModeList[0].id
                    findViewById<MaterialRadioButton>(R.id.rbInHandCash).text = paymentModeList[1].name
                } else if (paymentModeList.size == 0) {
                    findViewById<TextInputEditText>(R.id.tetInstallments).isFocusableInTouchMode = false
                    findViewById<LinearLayout>(R.id.ll_paymentMode).visibility = View.INVISIBLE
                }
            }
        })

        viewModel?.getRepaymentModeList()?.observe(this, Observer { data ->
            loader?.hide()
            data?.let {
                if (repaymentModeList.size > 0) {
                    repaymentModeList.clear()
                }
                repaymentModeList.addAll(it)
                // For a new application EMI and one-time take the names of the first two repayment
                // modes, and EMI's id is preselected.
                if (repaymentModeList.size > 0 && !isFromCard) {
                    findViewById<MaterialRadioButton>(R.id.rbEmi).text = repaymentModeList[0].name
                    repaymentModeId = repaymentModeList[0].id
                    findViewById<MaterialRadioButton>(R.id.rbOneTime).text = repaymentModeList[1].name
                } else if (repaymentModeList.size == 0) {
                    findViewById<TextInputEditText>(R.id.tetInstallments).isFocusableInTouchMode = false
                    findViewById<LinearLayout>(R.id.ll_repaymentMode).visibility = View.INVISIBLE
                }
            }
        })

        viewModel?.getLoanDetails()?.observe(this, Observer { data ->
            loader?.hide()
            data?.let {
                // Details fill the form only when non-null.
                applyLoanDetails(it)
            }
        })
    }

    /**
     * Stops at the first failing rule, shows its message as a toast and returns false. The rules
     * run in the order the fields appear on the form. If none fails, it returns true.
     */
    private fun validateLoanForm(): Boolean {
        val msg = when {
            findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text!!.isEmpty() -> {
                "Please Enter Advance Amount"
            }

            findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text!!.isBlank() -> {
                "Please Enter Advance Amount"
            }

            findViewById<TextInputEditText>(R.id.tetPaymentAmountOn).text!!.isEmpty() -> {
                "Please Select Payment Amount Required Date"
            }

            findViewById<TextInputEditText>(R.id.tetPaymentAmountOn).text!!.isBlank() -> {
                "Please Select Payment Amount Required Date"
            }

            findViewById<TextInputEditText>(R.id.tetInstallments).text!!.isEmpty() -> {
                "Please Enter No. Of Installments"
            }

            findViewById<TextInputEditText>(R.id.tetInstallments).text!!.isBlank() -> {
                "Please Enter No. Of Installments"
            }

            findViewById<TextInputEditText>(R.id.tetRepaymentStartDate).text!!.isEmpty() -> {
                "Please Select Repayment Start Date"
            }

            findViewById<TextInputEditText>(R.id.tetRepaymentStartDate).text!!.isBlank() -> {
                "Please Select Repayment Start Date"
            }

            findViewById<TextInputEditText>(R.id.tetInterestRate).text!!.isEmpty() -> {
                "Interest Rate Cannot be Empty"
            }

            findViewById<TextInputEditText>(R.id.tetInterestRate).text!!.isBlank() -> {
                "Interest Rate Cannot be Empty"
            }

            // A document type is demanded only when new files were added and docTypeRequired is
            // true, which applyLoanDetails clears for a loan that cannot be edited.
            createdFilesList.size > 0 &&
                    docTypeDropdown.text.isEmpty() && docTypeRequired -> {
                "Please Select Document Type"
            }

            findViewById<TextInputEditText>(R.id.tetTotalRepayAmount).text!!.isEmpty() -> {
                "Total Repay Amount Cannot be Empty"
            }

            findViewById<TextInputEditText>(R.id.tetTotalRepayAmount).text!!.isBlank() -> {
                "Total Repay Amount Cannot be Empty"
            }

            findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).text!!.isEmpty() -> {
                "Monthly Repay Amount Cannot be Empty"
            }

            findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).text!!.isBlank() -> {
                "Monthly Repay Amount Cannot be Empty"
            }

            (findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).text.toString().length > 0)
            -> {
                if (findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).text.toString().toDouble() < loanInterestList[selectedInterestIndex].minInstallments.toDouble() &&
                    findViewById<TextInputEditText>(R.id.tetMonthlyRepayAmount).text.toString().toDouble() > loanInterestList[selectedInterestIndex].maxInstallments.toDouble()
                )
                    "Invalid Monthly Installments"
                else
                    return true
            }

            else -> {
                return true
            }
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * Pre-check for Calculate. The amount must lie between the widest limits
     * onAdvanceAmountChanged has gathered; for example, bands 1000–5000 and 5001–20000 allow 1000
     * to 20000. The installment range is checked only when EMI is selected.
     */
    private fun validateInputs(): Boolean {

        if (findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text.toString().length == 0) {
            Log.i("minimumAmountValue", minAdvanceAmount.toString())
            Log.i("maximumAmountValue", maxAdvanceAmount.toString())
            Toast.makeText(this, "Please Enter Advance Amount", Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (StringUtils.removeCommas(findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text.toString()).toDouble() < minAdvanceAmount) {
            DialogUtils.showMessage(
                this,
                "Please Select Amount between $minAdvanceAmount & $maxAdvanceAmount"
            )
            return false
        } else if (StringUtils.removeCommas(findViewById<TextInputEditText>(R.id.tetAdvanceAmount).text.toString()).toDouble() > maxAdvanceAmount) {
            DialogUtils.showMessage(
                this,
                "Please Select Amount between $minAdvanceAmount & $maxAdvanceAmount"
            )
            return false
        } else if (findViewById<TextInputEditText>(R.id.tetInstallments).text.toString().length == 0) {
            Log.i("minInstallmentValue", " $minInstallments")
            Log.i("maxInstallmentValue", " $maxInstallments")
            Toast.makeText(this, "Please Enter No. of Installments", Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<MaterialRadioButton>(R.id.rbEmi).isChecked && (findViewById<TextInputEditText>(R.id.tetInstallments).text.toString()
                .toDouble() < minInstallments || findViewById<TextInputEditText>(R.id.tetInstallments).text.toString()
                .toDouble() > maxInstallments)
        ) {
            DialogUtils.showMessage(
                this,
                "Please Choose Installments between $minInstallments & $maxInstallments"
            )
            return false
        }
        return true
    }

    /**
     * An APPROVER, in any case, may not raise the amount above requestedAmount. The text is reset
     * to that amount, which fires this watcher again; the else branch then runs because the amount
     * is no longer greater.
     */
    private fun onAdvanceAmountChanged(s: CharSequence?) {
        if (userType.equals(
                "APPROVER",
                true
            ) && StringUtils.parseAmount(s) > requestedAmount
        ) {
            Toast.makeText(
                this,
                "Approved Amount can't be greater than Requested Amount",
                Toast.LENGTH_SHORT
            )
                .show()
            findViewById<TextInputEditText>(R.id.tetAdvanceAmount).setText(requestedAmount.toString())
        } else {
            val amountText = StringUtils.removeCommas(s?.trim().toString())
            if (amountText.trim() != "") {
                // Every band is visited, and the amount and installment limits only widen across
                // bands, never shrink. A band containing the amount sets the rate text, rate id
                // and installment id, and when bands overlap the last match wins. For example,
                // 7000 with bands 1000–5000 and 5001–20000 selects the second.
                for (i in loanInterestList.indices) {
                    val minAmount = loanInterestList[i].minAmount.toDouble()
                    val maxAmount = loanInterestList[i].maxAmount.toDouble()
                    val minInstallment = loanInterestList[i].minInstallments.toInt()
                    val maxInstallment = loanInterestList[i].maxInstallments.toInt()
                    if (minAdvanceAmount > minAmount) {
                        minAdvanceAmount = minAmount
                    }
                    if (maxAdvanceAmount < maxAmount) {
                        maxAdvanceAmount = maxAmount
                    }
                    if (minInstallments > minInstallment) {
                        minInstallments = minInstallment
                    }
                    if (maxInstallments < maxInstallment) {
                        maxInstallments = maxInstallment
                    }
                    // An amount outside every band leaves the previous band's values in place.
                    if (amountText.toDouble() >= loanInterestList[i].minAmount
                            .toDouble() && amountText.toDouble() <= loanInterestList[i].maxAmount.toDouble()
                    ) {
                        selectedInterestIndex = i
                        selectedRateId = loanInterestList[i].rateId.toInt()
                        findViewById<TextInputEditText>(R.id.tetInterestRate).setText(loanInterestList[i].interestRate)
                        installments = loanInterestList[i].installmentId.toInt()
                        val otherRateButton: Int
                        // Only the exact text Fixed selects the fixed rate; any other type selects
                        // variable. The other radio is then unchecked and disabled, so the user
                        // cannot change the band's type.
                        if (loanInterestList[i].interestType == ("Fixed")) {
                            findViewById<MaterialRadioButton>(R.id.rbFixedRate).isChecked = true
                            otherRateButton = R.id.rbVariableRate
                        } else {
                            findViewById<MaterialRadioButton>(R.id.rbVariableRate).isChecked = true
                            otherRateButton = R.id.rbFixedRate
                        }
                        findViewById<MaterialRadioButton>(otherRateButton).isChecked = false
                        findViewById<MaterialRadioButton>(otherRateButton).isEnabled = false
                        findViewById<MaterialRadioButton>(otherRateButton).isClickable = false
                        findViewById<MaterialRadioButton>(otherRateButton).isFocusable = false
                    }
                }
            }
        }

    }

    private fun setupDocTypeDropdown(
        items: ArrayList<FilterListModel>,
        docTypeDropdown: AutoCompleteTextView
    ) {
        // Names are listed in the same order as items, so a name maps back to its entry.
        val names = ArrayList<String>()
        if (items.size > 0) {
            for (i in 0 until items.size) {
                names.add(items[i].name)
            }
            println("stringArrayList Size " + names.size)
        }

        val docTypeAdapter =
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, names)

        docTypeDropdown.setAdapter(docTypeAdapter)

        // Suggestions start after one typed character.
        docTypeDropdown.threshold = 1

        docTypeDropdown.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val pickedName = docTypeDropdown.text.toString()
                // The id is looked up by the chosen name. When two entries share a name, the first
                // entry's id is used.
                selectedDocTypeId = items.first { it.name == pickedName }.id
                println("docId $selectedDocTypeId")
            }

        // Focus alone opens the full list, so the user can pick without typing.
        docTypeDropdown.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) docTypeDropdown.showDropDown()
        }
    }

    // Returns false (after a toast) when a file with the same name is already in the list.
    private fun isDuplicateFile(list: ArrayList<FileModel>, file: File): Boolean {
        // Only names are compared, so different files that share a name count as the same. An
        // empty list always passes.
        if (list.size > 0) {
            for (i in list.indices) {
                if (list[i].fileName == file.name) {
                    Toast.makeText(this, "Same File Cannot Be Added Twice", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Tags the file with the document type chosen at this moment. Changing the dropdown later does
     * not affect files already added.
     */
    private fun addCapturedFile(list: ArrayList<FileModel>, file: File) {
        val fileModel = FileModel()
        fileModel.fileName = file.name
        fileModel.filePath = file.absolutePath
        fileModel.documentType = docTypeDropdown.text.toString()
        fileModel.documentTypeId = selectedDocTypeId
        // Marks the file as added on this screen; such files have no fileId until they are
        // uploaded.
        fileModel.isNewFile = true

        list.add(fileModel)
        fileList.add(fileModel)
        filesAdapter!!.notifyDataSetChanged()
    }

    /**
     * The dialog opens on the current month and is limited to months 0–11 from the current year
     * through three years ahead.
     */
    private fun showMonthPicker(dateId: Int) {
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_MONTH]
        val month = calendar[Calendar.MONTH]
        val year = calendar[Calendar.YEAR]
        monthPickerDialog = MonthPickerDialog(
            this,
            { pickedMonth, selectedYear ->
                // setDateField takes months from now
                val selectedMonth = (selectedYear - year) * 12 + pickedMonth - month
                Log.d("Selected Year and Month", "$selectedYear $selectedMonth")

                calendar[Calendar.YEAR] = selectedYear
                calendar[Calendar.MONTH] = selectedMonth + 1
                calendar[Calendar.DAY_OF_MONTH] = 0
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0

                // The picked month is stored as an offset from today. With the current month at
                // index 2, picking index 4 one year ahead gives 12 + 4 - 2 = 14.
                this.selectedYear = selectedYear
                this.selectedMonth = selectedMonth

                when (dateId) {
                    // Payment goes to the picked offset, the repayment start one month later, and
                    // the end is counted from that start. For example, offset 2 gives a start at
                    // 3, which sets monthOffset to 3, and an end at 4 with no installments typed
                    // or at 8 with 6.
                    1 -> {
                        setDateField(
                            findViewById<TextInputEditText>(R.id.tetPaymentAmountOn),
                            1,
                            selectedMonth,
                            this.selectedYear
                        )
                        setDateField(
                            findViewById<TextInputEditText>(R.id.tetRepaymentStartDate),
                            2,
                            selectedMonth + 1,
                            this.selectedYear
                        )
                        setDateField(
                            findViewById<TextInputEditText>(R.id.tetRepaymentEndDate),
                            3,
                            selectedMonth + 2,
                            this.selectedYear
                        )
                    }

                    // Only the repayment start and end move; the payment date stays as it was.
                    2 -> {
                        setDateField(
                            findViewById<TextInputEditText>(R.id.tetRepaymentStartDate),
                            2,
                            selectedMonth,
                            this.selectedYear
                        )
                        setDateField(
                            findViewById<TextInputEditText>(R.id.tetRepaymentEndDate),
                            3,
                            selectedMonth + 1,
                            this.selectedYear
                        )
                    }
                }
            }, year, month
        )
        (monthPickerDialog as MonthPickerDialog).setActivatedMonth(month)
        (monthPickerDialog as MonthPickerDialog).setMinMonth(0)
        (monthPickerDialog as MonthPickerDialog).setMaxMonth(11)
        (monthPickerDialog as MonthPickerDialog).setMinYear(year)
        (monthPickerDialog as MonthPickerDialog).setMaxYear(year + 3)
        (monthPickerDialog as MonthPickerDialog).setTitle("Select month")
        (monthPickerDialog as MonthPickerDialog).setOnMonthChangedListener { selectedMonth ->
            Log.d("Month Selected", "" + selectedMonth)
        }
        (monthPickerDialog as MonthPickerDialog).setOnYearChangedListener { }
        (monthPickerDialog as MonthPickerDialog).build().show()
    }

    /**
     * Appends one button per config to llDynamicButtons. With weight 1 each and weightSum equal to
     * the count, the buttons share the row equally.
     */
    private fun addDynamicButtons(buttonStateList: ArrayList<ButtonConfig>?, isUpdate: Boolean) {
        val layout: LinearLayout = findViewById(R.id.llDynamicButtons)
        buttonStateList?.let {
            if (it.size > 0) {

                for (buttonConfig in it) {
                    val button = Button(this)
                    layout.weightSum = buttonStateList.size.toFloat()
                    val shape = GradientDrawable()
                    shape.cornerRadius = 10f
                    // A # is added when the code lacks one. Color.parseColor throws
                    // IllegalArgumentException if the result is not a valid color.
                    val color = if (buttonConfig.colorCode.startsWith("#")) buttonConfig.colorCode.trim()
                    else "#" + buttonConfig.colorCode.trim()
                    shape.setColor(Color.parseColor(color))

                    button.text = buttonConfig.label
                    button.background = shape
                    val params =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1f
                        )
                    // The margins are in pixels, not dp.
                    params.setMargins(25, 10, 25, 40)

                    layout.addView(button, params)
                    button.isFocusable = true
                    button.isEnabled = true
                    button.isClickable = true
                    // Each button keeps its own config and isUpdate flag for the click.
                    button.setOnClickListener {
                        onDynamicButtonClicked(buttonConfig, isUpdate, it)
                    }
                }
            }
        }
    }

    /**
     * Runs only once validateLoanForm passes.
     */
    private fun onDynamicButtonClicked(
        item: ButtonConfig,
        isUpdate: Boolean,
        view: View
    ) {
        if (validateLoanForm()) {
            // The pressed button is disabled to block repeated taps. uploadFileAt enables the row
            // again only if an upload fails.
            view.isClickable = false
            view.isEnabled = false
            view.isFocusable = false
            if (receivedFilesList.size > 0) {
                // Received files are taken out, so only files added on this screen are uploaded
                // and submitted.
                fileList.removeAll(receivedFilesList)
            }
            // Starts the upload chain from uploadIndex with the pressed button's id.
            startLoanApplication(fileList, uploadIndex, item.buttonId, isUpdate)
        }

    }

}
