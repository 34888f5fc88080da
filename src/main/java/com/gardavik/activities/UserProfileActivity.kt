/*
 * Shows the employee's profile, week-off schedule and documents, and lets the user attach new
 * document files and upload them. fetchProfile posts the session's company, site and user IDs and
 * parses the JSON reply into an EmployeeDetails, week-off models and FileModel entries;
 * bindProfile then writes the details into the views. Picked or captured files are appended to
 * selectedFiles, which backs the file list. Uploading walks that list one file at a time through
 * uploadFileAt and uploadNextFile, sending each file not already on the server, then hands the
 * whole list to the view model and closes the screen. Document types arrive through a LiveData
 * observer and fill a dropdown whose chosen ID is stamped onto each new file, with shared state
 * kept in fields such as selectedFiles, uploadedFiles, photoPath and selectedDocumentTypeId.
 */
package com.gardavik.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gardavik.cleardekho.R
import com.gardavik.repository.profile.ProfileRepository
import com.gardavik.fragments.PhotoDialogFragment
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.EmployeeDetails
import com.gardavik.models.UserProfileWeekOffModel
import com.gardavik.models.loan.FileModel
import com.gardavik.models.document.DocumentType
import com.gardavik.network.ApiClient
import com.gardavik.network.FileUploader.FileUploadTask
import com.gardavik.loan.adapter.LoanChipActionAdapter
import com.gardavik.viewmodels.profile.UserProfileViewModel
import com.gardavik.util.DateUtils
import com.gardavik.util.DialogUtils
import com.gardavik.util.FileUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.weekoff.WeekOffAdapter
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Hashtable

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds its view references as lateinit fields, so bindViews must run before any method that
 * touches them.
 */
class UserProfileActivity : BaseActivity() {

    /**
     * Builds a plain launch intent with no extras; the IDs this screen sends come from
     * SessionManager instead.
     */
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, UserProfileActivity::class.java)
        }
    }

    private lateinit var viewModel: UserProfileViewModel

    private lateinit var toolbar: Toolbar
    private lateinit var nameText: TextView
    private lateinit var empCodeText: TextView
    private lateinit var joiningDateText: TextView
    private lateinit var designationText: TextView
    private lateinit var departmentText: TextView
    private lateinit var emailText: TextView
    private lateinit var phoneText: TextView
    private lateinit var aadharText: TextView
    private lateinit var addressText: TextView
    private lateinit var uanText: TextView
    private lateinit var insuranceText: TextView
    private lateinit var uanLabelText: TextView

    private lateinit var profileImage: ImageView
    private lateinit var uanDivider: View

    /**
     * Copy of the latest list from the view model observer, cleared and refilled on each emission
     * and passed to the dropdown.
     */
    private lateinit var documentTypes: ArrayList<DocumentType>
    private lateinit var documentTypeInput: AutoCompleteTextView

    private lateinit var chooseFileButton: Button
    private lateinit var uploadButton: Button

    private lateinit var fileRecyclerView: RecyclerView
    /**
     * Backing list of the file adapter, holding both documents already on the server, added by
     * fetchProfile, and files picked in this session with setNewFile(true); the upload walk and
     * the final view-model call both read it.
     */
    private lateinit var selectedFiles: ArrayList<FileModel>
    /**
     * Files parsed from the server reply; fetchProfile uses it to strip its previous entries from
     * selectedFiles before re-adding them, and uploadFileAt skips any entry found here.
     */
    private lateinit var uploadedFiles: ArrayList<FileModel>

    /**
     * Null until a successful profile reply is parsed; bindProfile does nothing while it is null.
     */
    private var profile: EmployeeDetails? = null
    private lateinit var progressHelper: LoadingHelper

    private lateinit var pickerOptions: Array<CharSequence>
    /**
     * photoPath is set by createImageFile before the camera launches and read back when result 41
     * arrives; the gallery and file branches overwrite both fields with the picked item's URI and
     * path.
     */
    private var photoUri: Uri? = null
    private var photoPath: String? = null
    private lateinit var fileAdapter: LoanChipActionAdapter
    /**
     * Null until the user picks an entry from the dropdown; each new FileModel copies whatever
     * value it holds at the moment of the pick.
     */
    private var selectedDocumentTypeId: String? = null

    private lateinit var weekOffRecyclerView: RecyclerView
    private lateinit var weekOffAdapter: WeekOffAdapter
    private lateinit var weekOffLayout: ConstraintLayout
    private lateinit var weekOffs: ArrayList<UserProfileWeekOffModel>
    /**
     * Resolved from the theme's colorPrimary in onCreate before the week-off adapter, which
     * receives it, is built.
     */
    private var primaryColor = 0


    /**
     * Set in bindProfile and passed to the edit screen and the preview dialog; it is still null if
     * no profile has loaded.
     */
    private var profileImageUrl: String? = null

    /**
     * Creates the four lists before anything reads them and looks up each view; the progress
     * helper wraps the root view.
     */
    override fun bindViews() {

        documentTypes = ArrayList()
        uploadedFiles = ArrayList()
        weekOffs = ArrayList()
        selectedFiles = ArrayList()
        weekOffRecyclerView = findViewById(R.id.rvUserProfileWeekOff)
        weekOffLayout = findViewById(R.id.clUserProfileWeekOff)
        progressHelper = LoadingHelper(findViewById<View>(R.id.root))
        toolbar = findViewById(R.id.toolbar)
        nameText = findViewById(R.id.tv_name)
        empCodeText = findViewById(R.id.tv_emp_code)
        joiningDateText = findViewById(R.id.tv_date_of_joining)
        designationText = findViewById(R.id.tv_designation)
        departmentText = findViewById(R.id.tv_department)
        emailText = findViewById(R.id.tv_email)
        phoneText = findViewById(R.id.tv_phone_number)
        aadharText = findViewById(R.id.tv_aadhar_card)
        addressText = findViewById(R.id.tv_address)
        uanText = findViewById(R.id.tv_uan_number)
        insuranceText = findViewById(R.id.tv_insurance_number)
        profileImage = findViewById(R.id.iv_profile)
        uanLabelText = findViewById(R.id.tv_uan_numbertext)
        uanDivider = findViewById(R.id.view_uanNo)
        documentTypeInput = findViewById(R.id.atvDocumentType)
        chooseFileButton = findViewById(R.id.btn_choose_file)
        fileRecyclerView = findViewById(R.id.file_recycler_view)
        uploadButton = findViewById(R.id.btn_Upload_Files)

    }

    /**
     * The activity itself handles the edit icon, photo, choose and upload buttons through onClick,
     * while the toolbar's navigation icon acts as back.
     */
    override fun setListeners() {
        findViewById<View>(R.id.iv_edit).setOnClickListener(this)
        profileImage.setOnClickListener(this)
        chooseFileButton.setOnClickListener(this)
        uploadButton.setOnClickListener(this)
        toolbar.setNavigationOnClickListener { onBackPressed() }

    }

    /**
     * The adapter shares the selectedFiles instance, so a change to that list shows only after
     * notifyDataSetChanged, as done here and in each branch that edits it.
     */
    override fun loadData() {

        fileAdapter =
            LoanChipActionAdapter(
                this,
                selectedFiles,
                object : LoanChipActionAdapter.LoanChipActionListener {
                    // Tapping a file row does nothing.
                    override fun onItemClick(model: FileModel, currentPage: Int) {
                    }

                    // Removing a chip drops the model from the shared list, so it is also left out
                    // of the list that uploadNextFile hands to the view model.
                    override fun onActionClick(model: FileModel, currentPage: Int) {
                        selectedFiles.remove(model)
                        fileAdapter.notifyDataSetChanged()
                    }
                })

        fileRecyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        fileRecyclerView.setAdapter(fileAdapter)
        fileAdapter.notifyDataSetChanged()

        // The profile is fetched after the adapter exists because the success handler notifies
        // fileAdapter.
        fetchProfile()
    }
    override fun setupToolbar() {
    }

    /**
     * Handles the three picker results: 41 for the camera, 42 for the gallery and 43 for the file
     * chooser. Each accepted result becomes a FileModel flagged as new, carrying the typed
     * document name and selectedDocumentTypeId, and is appended to selectedFiles. Cancelled
     * results and other codes fall through with no change.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 42 && resultCode == RESULT_OK && data != null) {
            photoUri = data.getData()
            // The picked content URI is turned into a path by DateUtils.getPath and trimmed before
            // FileUtils.getFile opens it.
            photoPath = DateUtils
                .getPath(photoUri, this)
                .trim()

            val currentfile: File = FileUtils.getFile(this, photoPath)
            // Only this gallery branch checks names: isDuplicateFile returns true when no selected
            // file shares the name, so true means add. Picking photo.jpg while photo.jpg is
            // already listed shows a toast and adds nothing.
            if (isDuplicateFile(currentfile)) {
                val fileLoanModel2 = FileModel()
                fileLoanModel2.setFileName(currentfile.getName())
                fileLoanModel2.setFilePath(currentfile.getAbsolutePath())
                fileLoanModel2.setDocumentName(documentTypeInput.getText().toString())
                fileLoanModel2.setNewFile(true)
                fileLoanModel2.setDocumentTypeId(selectedDocumentTypeId)
                selectedFiles!!.add(fileLoanModel2)
                System.out.println("arrayFileLoanModel" + selectedFiles!!.size)
                fileAdapter.notifyDataSetChanged()
            } else {
                return
            }
        } else if (requestCode == 41 && resultCode == RESULT_OK) {
            // No intent data is read here; the camera wrote into the file whose path
            // createImageFile stored in photoPath before launch.
            println("Camera Image URI :" + photoPath)
            val currentfile: File = FileUtils.getFile(this, photoPath)
            val fileLoanModel1 = FileModel()
            fileLoanModel1.setFileName(currentfile.getName())
            fileLoanModel1.setFilePath(currentfile.getAbsolutePath())
            fileLoanModel1.setDocumentName(documentTypeInput.getText().toString())
            fileLoanModel1.setNewFile(true)
            fileLoanModel1.setDocumentTypeId(selectedDocumentTypeId)

            selectedFiles!!.add(fileLoanModel1)
            System.out.println("arrayFileLoanModel" + selectedFiles!!.size)
            fileAdapter.notifyDataSetChanged()
        } else if (requestCode == 43 && resultCode == RESULT_OK && data != null) {
            // Any file type is accepted here, and no name check is made before adding.
            photoUri = data.getData()
            photoPath = DateUtils
                .getPath(photoUri, this)
                .trim()

            val currentfile: File = FileUtils.getFile(this, photoPath)
            val fileLoanModel1 = FileModel()
            fileLoanModel1.setFileName(currentfile.getName())
            fileLoanModel1.setFilePath(currentfile.getAbsolutePath())
            fileLoanModel1.setDocumentName(documentTypeInput.getText().toString())
            fileLoanModel1.setNewFile(true)
            fileLoanModel1.setDocumentTypeId(selectedDocumentTypeId)

            selectedFiles!!.add(fileLoanModel1)
            System.out.println("arrayFileLoanModel" + selectedFiles!!.size)
            fileAdapter.notifyDataSetChanged()
        }
    }


    override fun onClick(v: View) {
        when {
            // Opens the edit screen with the current image URL, which may still be null if no
            // profile has loaded.
            v.id == R.id.iv_edit -> startActivity(
                EditProfileActivity.createIntent(this, profileImageUrl)
            )

            // Shows the profile picture in a dialog fragment, passing the URL under PATH and TYPE
            // as "1".
            v.id == R.id.iv_profile -> {
                val dialogPhotoFragment =
                    PhotoDialogFragment()
                val bundle = Bundle()
                bundle.putString("PATH", profileImageUrl)
                bundle.putString("TYPE", "1")
                dialogPhotoFragment.arguments = bundle
                dialogPhotoFragment.show(
                    this.supportFragmentManager,
                    "ImagePewview"
                )
            }

            v.id == R.id.btn_choose_file -> {
                // Only checks that the dropdown text is not empty; typed text that matches no
                // entry still passes, with selectedDocumentTypeId left at its last value.
                if (documentTypeInput.getText().toString() != "") {
                    // When permissions are missing, hasRequiredPermissions asks for them and
                    // returns false, so this tap opens no picker.
                    if (hasRequiredPermissions(this)) {
                        showImageOptions()
                    }
                } else {
                    Toast.makeText(
                        this, "Please Select Document Type", Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            v.id == R.id.btn_Upload_Files -> {
                // Starts the sequential upload at index zero; with an empty list it only shows a
                // warning.
                if (selectedFiles!!.size != 0) {
                    uploadNextFile(
                        selectedFiles!!
                        , 0
                    )
                } else {
                    Toast.makeText(
                        this, "Please select atleast one Document", Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // Resolves colorPrimary before setupWeekOffRecycler, which needs it; that call also reads
        // weekOffs and weekOffRecyclerView, so bindViews must already have assigned them.
        val outTypedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, outTypedValue, true)
        primaryColor = outTypedValue.data

        setupWeekOffRecycler()

        // The factory supplies a ProfileRepository built on this activity.
        viewModel = ViewModelProviders.of(
            this,
            UserProfileViewModel.UserProfileViewModelFactory(ProfileRepository(this))
        )
            .get(UserProfileViewModel::class.java)

        // With no stored token, a token is fetched first and the view model is refreshed only on
        // success; on failure an alert shows the error and no refresh happens.
        val token = StringUtils.token
        if (token == null || token.isEmpty()) {
            progressHelper!!.show()
            SessionManager.fetchToken(this, object : SessionManager.SessionCallback {
                override fun onSuccess(message: String) {
                    progressHelper!!.hide()
                    viewModel.refreshUserProfiles(this@UserProfileActivity)
                }

                override fun onFailure(error: String) {
                    progressHelper!!.hide()
                    DialogUtils.showAlertDialog(
                        this@UserProfileActivity, "Failed", error, "Ok", null, true, false
                    )
                }
            })
        } else {
            viewModel.refreshUserProfiles(this)
        }
        // The document-type observer is attached on both token paths, so the dropdown fills
        // whenever the view model emits.
        loadDocumentTypes()


    }

    /**
     * Re-fetches the profile whenever the user returns to this screen, so changes made elsewhere
     * show.
     */
    override fun onRestart() {
        super.onRestart()
        fetchProfile()
    }

    /**
     * Posts the company, site and user IDs with miniProfile false, using the session token. A JSON
     * error while building the body is only logged, so the request still goes out with whatever
     * fields were set.
     */
    fun fetchProfile() {
        progressHelper!!.show()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId())
            jsonObject.put("miniProfile", false)
            jsonObject.put("siteId", SessionManager.getSiteId())
            jsonObject.put("userId", SessionManager.getUserId())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        SessionManager.getApiClient().sendRequest(
            SessionManager.getAppContext(), "http://api.example:81/api/employee/v1/employee/profile", StringUtils.token,
            jsonObject, object : ApiClient.ResponseListener {
                override fun onError(networkError: com.android.volley.VolleyError?) {
                    progressHelper!!.hide()
                    // A 401 status gets its own message; any other failure, including one with no
                    // network response, gets a generic one.
                    if (networkError != null && networkError.networkResponse != null && networkError.networkResponse!!.statusCode == 401) {
                        DialogUtils.showAlertDialog(
                            this@UserProfileActivity, "Failed", "Unauthorized", "Ok", null, true, false
                        )
                    } else {
                        DialogUtils.showAlertDialog(
                            this@UserProfileActivity, "Failed", "Something went wrong!", "Ok", null, true, false
                        )
                    }
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    progressHelper!!.hide()
                    // Drops the server files added by the previous fetch before parsing, so a
                    // repeat fetch does not list them twice. Example: two server files plus one
                    // new pick become just the pick, and the two re-parsed server files are then
                    // added after it.
                    selectedFiles.removeAll(uploadedFiles)
                    uploadedFiles.clear()
                    Log.d("Response", jsonObject.toString())
                    // Success is judged by responseCode in the body, not by the HTTP status; a
                    // non-200 code shows responseDescription, and a 200 without a data object
                    // changes nothing on screen.
                    if (jsonObject.optInt("responseCode") == 200) {
                        val jsonObject1 = jsonObject.optJSONObject("data")
                        if (jsonObject1 != null) {
                            profile = EmployeeDetails()
                            val firstName = jsonObject1.optString("firstName")
                            val middleName = jsonObject1.optString("middleName")
                            val lastName = jsonObject1.optString("lastName")
                            val weekOffsObj = jsonObject1.optJSONObject("weekOffs")
                            val weekOffs = weekOffsObj?.optJSONArray("weekOffs")
                            // The week-off section shows only when the nested weekOffs object
                            // holds a non-empty weekOffs array; otherwise it is hidden and the
                            // adapter keeps its old rows.
                            if (weekOffsObj != null && weekOffs != null && weekOffs.length() > 0) {
                                weekOffLayout.setVisibility(View.VISIBLE)
                                parseWeekOffs(weekOffs)
                            } else {
                                weekOffLayout.setVisibility(View.GONE)

                            }


                            // Each name part goes through StringUtils.formatPart before the three
                            // are joined.
                            profile?.setName(StringUtils.formatPart(firstName) + StringUtils.formatPart(middleName) + StringUtils.formatPart(lastName))

                            // Builds one FileModel per entry but keeps only those with an
                            // uploadedFile; entries with only a document are dropped. imageName
                            // serves as both name and path, and the entry's own id becomes the
                            // employee-document ID.
                            val jsonArray1 = jsonObject1.optJSONArray("empDocumentList")
                            if (jsonArray1 != null) {
                                for (j in 0 until jsonArray1.length()) {
                                    val jsonObject1 = jsonArray1.optJSONObject(j)
                                    val documentJsonObject = jsonObject1.optJSONObject("document")
                                    val uploadedFileJsonObject = jsonObject1.optJSONObject("uploadedFile")
                                    val fileModel = FileModel()
                                    if (uploadedFileJsonObject != null) {
                                        fileModel.setFileName((uploadedFileJsonObject.optString("imageName")))
                                        fileModel.setFileId((uploadedFileJsonObject.optString("id")))
                                        fileModel.setFilePath((uploadedFileJsonObject.optString("imageName")))
                                    }
                                    if (documentJsonObject != null) {
                                        fileModel.setDocumentName(documentJsonObject.optString("name"))
                                        fileModel.setDocumentTypeId(documentJsonObject.optString("id"))
                                    }
                                    fileModel.setEmpDocumentId(jsonObject1.optString("id"))

                                    if (uploadedFileJsonObject != null) {
                                        uploadedFiles.add(fileModel)
                                    }
                                }

                                // Server files are appended after the local picks that survived
                                // the earlier removeAll.
                                selectedFiles.addAll(uploadedFiles)
                                fileAdapter.notifyDataSetChanged()
                            }
                            val designationObject = jsonObject1.optJSONObject("designation")
                            if (designationObject != null) {
                                profile?.setDesignation((designationObject.optString("name")))
                            }
                            val departmentObject = jsonObject1.optJSONObject("department")
                            if (departmentObject != null) {
                                profile?.setDepartment((departmentObject.optString("name")))
                            }
                            profile?.setImageUrl((jsonObject1.optString("imageUrl")))
                            profile?.setJoiningDate((jsonObject1.optString("joiningDate")))
                            profile?.setEmployeeCode((jsonObject1.optString("employeeCode")))
                            profile?.setMobileNo((jsonObject1.optString("mobileNo")))
                            profile?.setEmail((jsonObject1.optString("email")))
                            profile?.setAadharNumber((jsonObject1.optString("aadharNumber")))
                            profile?.setUanNumber((jsonObject1.optString("uanNumber")))
                            profile?.setInsuranceNo((jsonObject1.optString("insuranceNo")))
                            val employeeAddressArray = jsonObject1.optJSONArray("employeeAddress")
                            // Only the first address in the array is used; city and state stay
                            // empty strings when the city object is missing, and the pincode is
                            // appended without formatPart.
                            if (employeeAddressArray != null && employeeAddressArray.length() > 0) {
                                val employeeAddress = employeeAddressArray.optJSONObject(0)
                                if (employeeAddress != null) {
                                    val address = employeeAddress.optString("address")
                                    val cityObject = employeeAddress.optJSONObject("city")
                                    var city = ""
                                    var state = ""
                                    if (cityObject != null) {
                                        city = cityObject.optString("name")
                                        state = cityObject.optString("stateName")
                                    }
                                    val pincode = employeeAddress.optString("pincode")
                                    profile?.setAddress((StringUtils.formatPart(address) + StringUtils.formatPart(city) + StringUtils.formatPart(state) + pincode))
                                }
                            }
                            // bindProfile runs only on this path, after every field of profile has
                            // been set.
                            bindProfile()
                        }
                    } else {
                        DialogUtils.showAlertDialog(
                            this@UserProfileActivity, "Failed", jsonObject.optString("responseDescription"), "Ok", null, true, false
                        )
                    }
                }
            }, false
        )
    }

    /**
     * Binds the adapter to the weekOffs instance, which updateWeekOffs later edits in place.
     */
    private fun setupWeekOffRecycler() {
        weekOffAdapter = WeekOffAdapter(this, weekOffs, primaryColor)
        weekOffRecyclerView.setLayoutManager(LinearLayoutManager(this))
        weekOffRecyclerView.setAdapter(weekOffAdapter)
        weekOffAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the rows only when the new list is non-empty, so an empty list leaves the previous
     * rows; the non-null assertion throws on null, though parseWeekOffs, the caller here, always
     * passes a list.
     */
    private fun updateWeekOffs(updatedList: ArrayList<UserProfileWeekOffModel>?) {
        if (updatedList!!.size > 0) {
            weekOffs.clear()
            weekOffs.addAll(updatedList)
            weekOffAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Fills the dropdown with document-type names in list order and records the picked type's ID;
     * a null list gives an empty dropdown.
     */
    private fun setupDocumentTypeDropdown(
        documentTypeModels: ArrayList<DocumentType>?,
        atvDocumentType: AutoCompleteTextView
    ) {
        val siteListArrayList: MutableList<String?> =
            ArrayList<String?>()

        if (documentTypeModels != null) {
            for (i in documentTypeModels.indices) {
                siteListArrayList.add(documentTypeModels[i].getName())
            }
        }
        val adapter = ArrayAdapter<String?>(
            this, android.R.layout.simple_dropdown_item_1line,
            siteListArrayList
        )

        atvDocumentType.setAdapter(adapter)
        // Suggestions start after one typed character, and gaining focus opens the full list at
        // once.
        atvDocumentType.setThreshold(1)
        atvDocumentType.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean -> atvDocumentType.showDropDown() }

        atvDocumentType.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                val index = siteListArrayList.indexOf(adapter.getItem(position))
                println(
                    "siteListName" + documentTypeModels!![index].getName()
                )
                println("siteListId" + documentTypeModels[index].getId())
                selectedDocumentTypeId = documentTypeModels[index].getId().toString()

            }
    }

    /**
     * Observes the view model's LiveData for this activity's lifecycle; each emission replaces
     * documentTypes and rebuilds the dropdown adapter, and a null emission throws at the non-null
     * assertion.
     */
    private fun loadDocumentTypes() {

        viewModel.getUserProfiles()

            .observe(

                this, Observer<ArrayList<DocumentType>?> { documentTypeModels: ArrayList<DocumentType>? ->
                    println("documentTypeModels: " + documentTypeModels!!.size)
                    documentTypes.clear()
                    documentTypes.addAll(documentTypeModels)
                    setupDocumentTypeDropdown(documentTypes, documentTypeInput)
                })
    }

    /**
     * Uploads the file at index and continues with index + 1 from the upload callback, so files go
     * one at a time. Entries already in uploadedFiles are skipped without a request, and past the
     * end control passes to uploadNextFile. Example: with two server files then one new pick,
     * indices 0 and 1 are skipped and only index 2 is sent.
     */
    private fun uploadFileAt(list: ArrayList<FileModel>, index: Int) {
        if (list!!.size > index) {
            val loanModel = list[index]
            if (uploadedFiles.contains(loanModel)) {
                uploadFileAt(list, index + 1)
                return
            }
            // Form fields sent with the multipart upload; the file goes under the part name "file"
            // with the session token.
            val params = Hashtable<String?, String?>()
            params["companyId"] = SessionManager.getCompanyId().toString()
            params["createdBy"] = SessionManager.getUserId().toString()
            params["name"] = loanModel!!.getFileName()
            params["siteId"] = SessionManager.getSiteId().toString()

            FileUploadTask(
                this, "http://api.example:81/api/hrm_master/files", loanModel!!.getFilePath(), params, "file", StringUtils.token, false,
                object : FileUploadTask.UploadCallback {
                    override fun onUploaded(response: String?) {
                        println("Response is $response")
                        if (response != null) {
                            try {
                                val responseJson = JSONObject(response)
                                // The reply's data string becomes the file ID on the list entry; a
                                // missing data key or invalid JSON throws, is caught, shows an
                                // alert and stops the walk, leaving later files unsent and the
                                // activity open.
                                list[index]!!.setFileId(responseJson.getString("data"))
                                println("File List after Adding Id is" + list[index].toString())
                            } catch (e: Exception) {
                                e.printStackTrace()
                                DialogUtils.showAlertDialog(
                                    this@UserProfileActivity, "Failed", "Something went wrong!", "Ok", null, true, false
                                )
                                return
                            }
                        } else {
                            DialogUtils.showAlertDialog(
                                this@UserProfileActivity, "Failed", "Something went wrong!", "Ok", null, true, false
                            )
                            return
                        }
                        // Recursing only after a successful reply keeps the uploads strictly
                        // ordered.
                        uploadFileAt(list, index + 1)
                    }
                }).execute()
        } else {
            uploadNextFile(list, index)
        }
    }

    /**
     * Reaching the list size means every pending upload returned an ID, so the full selectedFiles
     * list, server and new files alike, goes to the view model and the activity closes.
     */
    private fun uploadNextFile(files: ArrayList<FileModel>, index: Int) {
        if (files.size > index) {
            uploadFileAt(files, index)
        } else {
            viewModel.uploadFileModels(this, selectedFiles)
            finish()
        }
    }
    /**
     * Returns true only when camera, write-storage and read-storage permissions are all granted.
     * Otherwise, on API 23 and up it requests all three under code 232 and returns false; below 23
     * it returns false without asking.
     */
    private fun hasRequiredPermissions(activity: Context?): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity!!, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(
                (activity as Activity?)!!, arrayOf<String?>(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 232
            )

            return false
        } else {
            return false
        }
    }

    /**
     * Returns true when no entry in selectedFiles has the same file name, and false, with a toast,
     * on the first match. Only names are compared, so two different files both called scan.pdf
     * count as the same; an empty list returns true.
     */
    private fun isDuplicateFile(currentfile: File): Boolean {
        var status = true
        if (selectedFiles!!.size > 0) {
            for (i in 0 until selectedFiles!!.size) {
                if (selectedFiles!![i]!!.getFileName().equals(currentfile.getName())) {
                    Toast.makeText(
                        this, "Same File Cannot Be Added Twice", Toast.LENGTH_SHORT
                    )
                        .show()
                    status = false
                    break
                } else {
                    continue
                }
            }
        }
        return status
    }

    /**
     * Creates an empty jpg in the app's external pictures folder and stores its path in photoPath
     * for the camera result. createTempFile adds its own random part to the prefix so names do not
     * collide, and a null folder makes it fall back to the system temp folder.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp: String = java.lang.String.valueOf(System.currentTimeMillis()) + "_ta"
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image: File = File.createTempFile("PHOTO_$timeStamp", ".jpg", storageDir)
        photoPath = image.getAbsolutePath()
        return image
    }



    /**
     * Turns each JSON entry into a UserProfileWeekOffModel, copying its fields as strings and its
     * day array as integers; an entry with a missing or empty day array gets no days set. The
     * result replaces the adapter's rows through updateWeekOffs.
     */
    private fun parseWeekOffs(weekOffs: JSONArray) {

        val updatedList = ArrayList<UserProfileWeekOffModel>()

        if (weekOffs != null && weekOffs.length() > 0) {
            for (i in 0 until weekOffs.length()) {

                val weekOffObj = weekOffs.optJSONObject(i)

                val weekOffModel = UserProfileWeekOffModel()
                weekOffModel.setWeek(weekOffObj.optString("week"))
                weekOffModel.setId(weekOffObj.optString("id"))
                weekOffModel.setEmpId(weekOffObj.optString("empId"))
                weekOffModel.setIsAlternate(weekOffObj.optString("isAlternate"))
                weekOffModel.setApplicableFrom(weekOffObj.optString("applicableFrom"))
                weekOffModel.setHolidayTypeId(weekOffObj.optString("holidayTypeId"))

                val dayArr = weekOffObj.optJSONArray("day")
                if (dayArr != null && dayArr.length() > 0) {
                    val dayList = ArrayList<Int>()
                    for (j in 0 until dayArr.length()) {
                        dayList.add(dayArr.optInt(j))
                    }
                    weekOffModel.setDays(dayList)
                }
                updatedList.add(weekOffModel)
            }
        }

        // Adapter refresh
        updateWeekOffs(updatedList)
    }

    /**
     * Labels come from string resources, and showImageSourceDialog matches the tapped label
     * against the same strings to choose the action.
     */
    private fun showImageOptions() {
        pickerOptions = arrayOf<CharSequence>(
            this.getResources().getString(R.string.takePhoto),
            this.getResources().getString(R.string.chooseFromGalary),
            this.getResources().getString(R.string.choose_from_files),
            this.getResources().getString(R.string.cancelOnSelectingImage)
        )

        showImageSourceDialog(pickerOptions)


    }

    /**
     * Each option launches a different intent with its own request code, which onActivityResult
     * uses to pick the branch.
     */
    @SuppressLint("IntentReset")
    private fun showImageSourceDialog(options: Array<CharSequence>) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Add photo")
        builder.setItems(options, DialogInterface.OnClickListener { dialog: DialogInterface, item: Int ->
            if (options[item] == getString(R.string.takePhoto)) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    Toast.makeText(this, "Unable to create image file", Toast.LENGTH_SHORT).show()
                }

                // If the file could not be created, the camera is not launched.
                if (photoFile == null) {
                    return@OnClickListener
                }

                // The camera app gets a content URI from the FileProvider authority, and
                // EXTRA_OUTPUT makes it write the full image into that file instead of returning a
                // thumbnail.
                photoUri = FileProvider.getUriForFile(
                    this,
                    "com.gardavik.cleardekho.provider",
                    photoFile
                )

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, 41)
            } else if (options[item] == getString(R.string.chooseFromGalary)) {
                val photoPickerIntent2 = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                photoPickerIntent2.setType("image/*")
                startActivityForResult(photoPickerIntent2, 42)
            } else if (options[item] == getString(R.string.choose_from_files)) {
                val photoPickerIntent3 = Intent(Intent.ACTION_GET_CONTENT)
                photoPickerIntent3.setType("*/*")
                startActivityForResult(photoPickerIntent3, 43)
            } else if (options[item] == getString(R.string.cancelOnSelectingImage)) {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    /**
     * Writes each profile field through StringUtils.formatForDisplay, except the joining date,
     * which is reformatted from the server's timestamp pattern to day, month name and year.
     */
    private fun bindProfile() {
        profile?.let {
            nameText.text = StringUtils.formatForDisplay(it.getName())
            empCodeText.text = StringUtils.formatForDisplay(it.getEmployeeCode())

            val joiningDate = DateUtils.formatDate(it.getJoiningDate(),
                "yyyy-MM-dd'T'HH:mm:ss.SSSz",
                "dd MMMM, yyyy")
            joiningDateText.text = joiningDate
            designationText.text = StringUtils.formatForDisplay(it.getDesignation())
            departmentText.text = StringUtils.formatForDisplay(it.getDepartment())
            emailText.text = StringUtils.formatForDisplay(it.getEmail())
            phoneText.text = StringUtils.formatForDisplay(it.getMobileNo())
            aadharText.text = StringUtils.formatForDisplay(it.getAadharNumber())
            addressText.text = StringUtils.formatForDisplay(it.getAddress())

            val uanNo = it.getUanNumber()
            uanText.text = StringUtils.formatForDisplay(uanNo)

            val insuranceNo = it.getInsuranceNo()
            insuranceText.text = StringUtils.formatForDisplay(insuranceNo)
            // Keeps the image URL for the edit and preview actions and loads it with Picasso,
            // showing profile_pic until it arrives; an exception while building the request is
            // logged, leaving the text fields already set.
            try {
                profileImageUrl = it.getImageUrl()
                val picasso = Picasso.get()
                val requestCreator: RequestCreator = picasso.load(it.getImageUrl())
                requestCreator.placeholder(R.drawable.profile_pic)
                requestCreator.into(profileImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



}
