/*
 * A dialog form for entering or editing one bill of an OD expense: its expense type, bill number,
 * amount, reason, date, unit and rate, billable flag and attached photos. On view creation,
 * readArguments loads the flags, any existing BillModel and the expense-type list, which
 * setupExpenseTypeSpinner then turns into the spinner and uses to preselect the saved type.
 * Choosing a type fills the rate and unit fields, can compute and lock the amount, and sets the
 * maximum amount. Camera or gallery results are added to the shared photos list shown by
 * PhotoAdapter. Submitting validates the form, writes into the existing or a new BillModel, passes
 * it to AddODExpenseActivity.addBill and dismisses the dialog.
 */
package com.gardavik.fragments.odexpense

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.gardavik.ViewIds
import com.gardavik.activities.odexpense.AddODExpenseActivity
import com.gardavik.adapters2.PhotoAdapter
import com.gardavik.cleardekho.R
import com.gardavik.models.AttachedFile
import com.gardavik.models.expense.ExpenseType
import com.gardavik.models.reimbursement.BillModel
import com.gardavik.util.DateUtils
import com.gardavik.util.FileUtils
import com.gardavik.util.ImageFileUtils
import com.gardavik.util.StringUtils

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

/**
 * Shown as a dialog; the host activity must be AddODExpenseActivity for a submitted bill to be
 * delivered anywhere.
 */
class AddODExpenseFragment : DialogFragment() {

    // ── Views ────────────────────────────────────────────────────────────────
    private var expenseTypeSpinner: Spinner? = null
    private var billNumberInput: EditText? = null
    private var amountInput: EditText? = null
    private var reasonInput: EditText? = null
    private var dateView: TextView? = null
    private var addImageView: ImageView? = null
    /**
     * Bound after the other views but before its click listener is set; the submit button hidden
     * by setFormEnabled is looked up separately through ViewIds.submitButton.
     */
    private var addDetailsButton: MaterialButton? = null
    private var maxAmountView: TextView? = null
    private var photoList: RecyclerView? = null

    // ── State ─────────────────────────────────────────────────────────────────
    private var expenseData: BillModel? = null
    private var photoAdapter: PhotoAdapter? = null
    /**
     * The one list backing the photo strip: PhotoAdapter is built around this instance, and
     * populateFields clears and refills it in place rather than replacing it, so the adapter keeps
     * showing it. On submit the bill receives this same list object.
     */
    private var photos: ArrayList<AttachedFile> = ArrayList()
    /**
     * Spinner position p above 0 maps to expenseTypes[p - 1], because position 0 holds the "Select
     * Type" placeholder.
     */
    private var expenseTypes: MutableList<ExpenseType> = mutableListOf()

    /**
     * Read from the "CALLER" argument; only the value 1 turns on the billable flag, computed
     * amount and maximum-amount handling in the type listener.
     */
    private var caller: Int = 0
    private var hasData: Boolean = false
    /**
     * From "IS_EDITABLE" (default true); when false setFormEnabled locks the inputs, and the unit
     * field stays disabled for non-distance types.
     */
    private var editable: Boolean = true

    private var imageOptions: Array<CharSequence>? = null
    /**
     * Code of the chosen type; empty means nothing chosen, which validateInputs rejects first.
     */
    private var selectedType: String = ""
    /**
     * Filled by populateFields for an existing bill before the spinner is built, so
     * setupExpenseTypeSpinner can find and preselect it by name.
     */
    private var selectedTypeName: String = ""
    /**
     * 0.0 means no limit is enforced in validateInputs; only the type listener sets it, and only
     * when caller is 1.
     */
    private var maxAmount: Double = 0.0
    /**
     * Set by createImageFile just before the camera is launched and read back when the camera
     * result arrives, since that result carries no path.
     */
    private var photoPath: String? = null
    private var photoUri: Uri? = null

    /**
     * The two request codes tell camera and gallery results apart in onActivityResult.
     */
    private val REQUEST_CAMERA = 41
    private val REQUEST_GALLERY = 42

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_add_od_expense, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        expenseTypeSpinner = view.findViewById(R.id.spinner_expense_type)
        billNumberInput = view.findViewById(R.id.et_bill_number)
        amountInput = view.findViewById(R.id.et_amount)
        maxAmountView = view.findViewById(R.id.tv_max_amount)
        reasonInput = view.findViewById(R.id.et_reason)
        addImageView = view.findViewById(R.id.iv_add_image)
        photoList = view.findViewById(R.id.rv_photo)
        dateView = view.findViewById(R.id.tv_select_date)

        // Order matters: readArguments fills expenseTypes and selectedTypeName that the spinner
        // setup needs, and refills photos before setupPhotoRecycler wraps that list in its
        // adapter.
        readArguments()
        setupExpenseTypeSpinner()
        setupPhotoRecycler()

        addImageView?.setOnClickListener { onImageButtonClicked() }
        dateView?.setOnClickListener { onDateFieldClicked() }
        addDetailsButton = view.findViewById(R.id.btn_add_details)
        addDetailsButton?.setOnClickListener { onAddDetailsClicked() }

        // Also fires after setSelection in setupExpenseTypeSpinner, so a preselected type refills
        // the rate and unit fields and locks the amount just as a user choice would.
        expenseTypeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, pos: Int, id: Long) {
                // The placeholder clears the chosen type and drops the maximum, so no limit
                // applies until a real type is picked.
                if (pos == 0) {
                    selectedType = ""
                    selectedTypeName = ""
                    maxAmountView?.text = "Maximum Amount: 0.0"
                    maxAmount = 0.0
                } else {
                    val selected = expenseTypes[pos - 1]
                    // A type with a null code leaves the previous selectedType in place.
                    selected.code?.let { selectedType = it }

                    // set unit rate
                    if (StringUtils.clean(selected.rate) != "") {
                        requireView().findViewById<EditText>(ViewIds.rateInput).setText(selected.rate.toString())

                        if (StringUtils.clean(selected.unitValue) != "") {
                            var amount = 0.0

                            if (caller == 1) {
                                selected.isDistanceBased?.let {
                                    requireView().findViewById<CheckBox>(ViewIds.billableCheckBox).isChecked = it
                                }

                                // A unit value of zero leaves the amount for the user to type;
                                // otherwise the amount is fixed at rate times unit value, e.g.
                                // rate 12 and unit value 10 give 120.0, and the amount field is
                                // locked.
                                if (StringUtils.parseAmount(selected.unitValue) == 0.0) {
                                    amountInput?.isEnabled = true
                                    amountInput?.isFocusable = true
                                    amountInput?.isClickable = true
                                } else {
                                    amount = StringUtils.parseAmount(selected.rate) *
                                            StringUtils.parseAmount(selected.unitValue!!)
                                    amountInput?.isEnabled = false
                                    amountInput?.isFocusable = false
                                    amountInput?.isClickable = false
                                }
                            }

                            // Shows the unit value to two decimals, e.g. 10 becomes "10.00".
                            requireView().findViewById<EditText>(ViewIds.unitInput)
                                .setText(String.format("%.2f", selected.unitValue?.toDouble()))

                            // amount stays 0.0 unless it was computed for caller 1, so in every
                            // other case the amount field keeps its current text.
                            if (amount != 0.0) amountInput!!.setText(amount.toString())
                        }
                    }

                    if (caller == 1) {
                        var max = 0.0
                        // A NaN maximum is shown and stored as 0.0, which validateInputs treats as
                        // no limit.
                        if (!selected.maxAmount!!.isNaN()) {
                            maxAmountView?.text = "Maximum Amount : ${selected.maxAmount}"
                            max = selected.maxAmount!!
                        } else {
                            maxAmountView?.text = "Maximum Amount : 0.0"
                        }
                        maxAmount = max
                    }

                    selectedTypeName = selected.typeName.toString()
                    // Distance or Travel types (compared ignoring case) relabel the unit field and
                    // disable it; the amount is locked unless the rate equals the empty string, in
                    // which case it stays editable.
                    if (selected.category.equals("Distance", true) || selected.typeName.equals("Travel", true)) {
                        requireView().findViewById<TextView>(ViewIds.unitLabel).setText("Distance")
                        requireView().findViewById<EditText>(ViewIds.unitInput).apply {
                            hint = "Enter Distance"
                            isEnabled = false
                        }
                        if (!selected.rate.equals("")) {
                            amountInput?.isEnabled = false
                            amountInput?.isFocusable = false
                            amountInput?.isClickable = false
                        } else {
                            amountInput?.isEnabled = true
                            amountInput?.isFocusable = true
                            amountInput?.isClickable = true
                        }
                    } else {
                        // Other types get the plain unit label, and the unit field is editable
                        // only when the form itself is editable.
                        requireView().findViewById<TextView>(ViewIds.unitLabel).setText("Unit")
                        requireView().findViewById<EditText>(ViewIds.unitInput).apply {
                            hint = "Enter Unit"
                            isEnabled = editable
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A gallery pick arrives as a content URI in the result; FileUtils resolves it to a
            // path before ImageFileUtils turns it into a file for the list.
            requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null -> {
                photoUri = data.data
                photoPath = FileUtils.getFilePath(photoUri, activity)?.trim()
                val f = ImageFileUtils.getFile(activity, photoPath)
                photos.add(AttachedFile().apply { name = f.name; path = f.absolutePath; source = "Camera" })
                photoAdapter?.notifyDataSetChanged()
                println("Camera Image URI : $photoUri")
            }
            // The camera writes to the file handed over as EXTRA_OUTPUT, so the result intent is
            // not read and the path saved by createImageFile is used instead.
            requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK -> {
                println("Alex Camera Image Path : $photoPath")
                val f = ImageFileUtils.getFile(activity, photoPath)
                photos.add(AttachedFile().apply { name = f.name; path = f.absolutePath; source = "Gallery" })
                photoAdapter?.notifyDataSetChanged()
            }
        }
    }

    // ── Setup helpers ─────────────────────────────────────────────────────────
    private fun setupExpenseTypeSpinner() {
        // With no attached activity the adapter is null and the spinner is left without items.
        val adapter = activity?.let {
            ArrayAdapter<String>(it, R.layout.spinner_item_simple)
        }
        expenseTypeSpinner?.adapter = adapter
        // The placeholder goes first, so each type name lands one position after its index in
        // expenseTypes.
        val list = mutableListOf("Select Type")
        expenseTypes.forEach { list.add(it.typeName ?: return@forEach) }
        adapter?.addAll(list)
        // Looks up the saved type name from populateFields; a bill whose type is found past the
        // placeholder is preselected, and the spinner is then disabled so an edited bill keeps its
        // type.
        val position = adapter?.getPosition(selectedTypeName) ?: return
        expenseTypeSpinner?.setSelection(position)
        if (position > 0) {
            expenseTypeSpinner?.isEnabled = false
        }
    }

    private fun setupPhotoRecycler() {
        // Photos scroll sideways in a single row.
        photoList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        photoAdapter = PhotoAdapter(photos)
        photoList?.adapter = photoAdapter
    }

    /**
     * Runs only when "IS_DATA_AVAILABLE" was true and the bill is non-null. The stored yyyy-MM-dd
     * date is shown as dd/MM/yyyy, which onAddDetailsClicked converts back on submit.
     */
    private fun populateFields() {
        val data = expenseData ?: return
        billNumberInput?.setText(StringUtils.clean(data.billNumber?.trim()))
        amountInput?.setText(StringUtils.clean(data.amount.toString().trim()))
        reasonInput?.setText(StringUtils.clean(data.reason?.trim()))
        dateView?.text = DateUtils.convertDate(data.billDate, "yyyy-MM-dd", "dd/MM/yyyy")
        selectedTypeName = data.expenseTypeName.toString()

        // Only the label changes here; the maxAmount field used in validation is set by the type
        // listener alone.
        if (StringUtils.clean(data.maxAmount.toString()) != "") {
            if (!data.maxAmount!!.isNaN()) {
                maxAmountView?.text = data.maxAmount.toString()
            } else {
                maxAmountView?.text = "Maximum Amount - 0.0"
            }
        } else {
            maxAmountView?.text = "Maximum Amount - 0.0"
        }

        // A NaN rate or unit is shown as "0.0" rather than "NaN".
        if (StringUtils.clean(data.rate.toString()) != "") {
            if (!data.rate?.isNaN()!!) {
                requireView().findViewById<EditText>(ViewIds.rateInput).setText(data.rate.toString())
            } else {
                requireView().findViewById<EditText>(ViewIds.rateInput).setText("0.0")
            }
        }
        if (StringUtils.clean(data.unit.toString()) != "") {
            if (!data.unit?.isNaN()!!) {
                requireView().findViewById<EditText>(ViewIds.unitInput).setText(data.unit.toString())
            } else {
                requireView().findViewById<EditText>(ViewIds.unitInput).setText("0.0")
            }
        }
        if (StringUtils.clean(data.isBillable.toString()) != "") {
            requireView().findViewById<CheckBox>(ViewIds.billableCheckBox).isChecked = data.isBillable!!
        }

        // An existing bill opened for editing starts with its saved attachments.
        photos.clear()
        data.photos?.let { photos.addAll(it) }
    }

    /**
     * Locks or unlocks every input at once; the submit button is made INVISIBLE rather than GONE,
     * so it keeps its space in the layout.
     */
    private fun setFormEnabled(enabled: Boolean) {
        expenseTypeSpinner?.isEnabled = enabled
        billNumberInput?.isEnabled = enabled
        amountInput?.isEnabled = enabled
        reasonInput?.isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.unitInput).isEnabled = enabled
        addImageView?.isEnabled = enabled
        requireView().findViewById<MaterialButton?>(ViewIds.submitButton)?.visibility =
            if (enabled) View.VISIBLE else View.INVISIBLE
    }

    // ── Actions ───────────────────────────────────────────────────────────────
    private fun onDateFieldClicked() {
        showDatePicker()
    }

    /**
     * Nothing is written unless every check in validateInputs passes. An existing bill is updated
     * in place and handed back as the same object; otherwise a fresh BillModel is filled with the
     * same fields.
     */
    private fun onAddDetailsClicked() {
        if (!validateInputs()) return
        val activity = activity
        if (expenseData != null) {
            expenseData!!.expenseType = this.selectedType
            expenseData!!.expenseTypeName = this.selectedTypeName
            expenseData!!.billNumber = billNumberInput?.text.toString().trim()
            // Turns the displayed dd/MM/yyyy text back into the yyyy-MM-dd form the bill stores.
            expenseData!!.billDate = DateUtils.convertDate(dateView?.text.toString().trim(), "dd/MM/yyyy", "yyyy-MM-dd")
            // Unit and rate are overwritten only when their fields hold text, so a blank field
            // keeps the bill's earlier value.
            if (StringUtils.clean(requireView().findViewById<EditText>(ViewIds.unitInput).text.toString()) != "") {
                expenseData!!.unit = requireView().findViewById<EditText>(ViewIds.unitInput).text.toString().toDouble()
            }
            if (StringUtils.clean(requireView().findViewById<EditText>(ViewIds.rateInput).text.toString()) != "") {
                expenseData!!.rate = requireView().findViewById<EditText>(ViewIds.rateInput).text.toString().toDouble()
            }
            expenseData!!.isBillable = requireView().findViewById<CheckBox>(ViewIds.billableCheckBox).isChecked
            expenseData!!.amount = amountInput?.text.toString().trim().toDouble()
            expenseData!!.reason = reasonInput?.text.toString().trim()
            // The bill takes the fragment's own photos list, not a copy.
            expenseData!!.photos = photos

            // If the host is not AddODExpenseActivity, the method returns before dismiss, so the
            // dialog stays open.
            activity as? AddODExpenseActivity ?: return
            (activity as AddODExpenseActivity).addBill(expenseData!!)
        } else {
            val bill = BillModel()
            bill.expenseType = this.selectedType
            bill.expenseTypeName = this.selectedTypeName
            bill.billNumber = billNumberInput?.text.toString().trim()
            bill.amount = amountInput?.text.toString().trim().toDouble()
            bill.reason = reasonInput?.text.toString().trim()
            bill.billDate = DateUtils.convertDate(dateView?.text.toString().trim(), "dd/MM/yyyy", "yyyy-MM-dd")
            if (StringUtils.clean(requireView().findViewById<EditText>(ViewIds.unitInput).text.toString()) != "") {
                bill.unit = requireView().findViewById<EditText>(ViewIds.unitInput).text.toString().toDouble()
            }
            if (StringUtils.clean(requireView().findViewById<EditText>(ViewIds.rateInput).text.toString()) != "") {
                bill.rate = requireView().findViewById<EditText>(ViewIds.rateInput).text.toString().toDouble()
            }
            bill.isBillable = requireView().findViewById<CheckBox>(ViewIds.billableCheckBox).isChecked
            bill.photos = photos

            activity as? AddODExpenseActivity ?: return
            (activity as AddODExpenseActivity).addBill(bill)
        }
        dismiss()
    }

    /**
     * When any permission is missing, a request is made and nothing else happens; the user has to
     * tap again once access is granted.
     */
    private fun onImageButtonClicked() {
        if (checkPermissions(requireActivity())) {
            prepareImageOptions()
        }
    }

    private fun showImageOptions(options: Array<CharSequence>?) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Add photo")
        // The chosen row index is passed on along with the same options array, so
        // onImageOptionSelected can read its label.
        builder.setItems(options) { dialog: DialogInterface, position: Int ->
            onImageOptionSelected(options, dialog, position)
        }
        builder.show()
    }

    /**
     * Picks an action by comparing the chosen label with the string resources, so it depends on
     * prepareImageOptions using the same strings.
     */
    private fun onImageOptionSelected(selectImageOptions: Array<CharSequence>?, dialog: DialogInterface, position: Int) {
        var intent: Intent? = null
        var requestCode: Int
        when {
            selectImageOptions!![position] == getString(R.string.takePhoto) -> {
                intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                var photoFile: File? = null
                // A failure to create the file is swallowed, and the method then returns without
                // launching the camera.
                try {
                    photoFile = createImageFile()
                } catch (ignored: IOException) {
                }
                if (photoFile == null) return
                val context = requireActivity()
                // The camera app gets a FileProvider content URI for the new file as EXTRA_OUTPUT
                // and writes the photo there.
                photoUri = FileProvider.getUriForFile(context, "com.gardavik.cleardekho.provider", photoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                requestCode = REQUEST_CAMERA
            }
            selectImageOptions[position] == getString(R.string.chooseFromGalary) -> {
                // Opens the external image store, limited to image types.
                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.type = "image/*"
                requestCode = REQUEST_GALLERY
            }
            selectImageOptions[position] == getString(R.string.cancelOnSelectingImage) -> {
                dialog.dismiss()
                return
            }
            else -> return
        }
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, requestCode)
    }

    // ── Utilities ─────────────────────────────────────────────────────────────
    private fun prepareImageOptions() {
        // Item order here sets the row order in the dialog: camera, gallery, cancel.
        val options = arrayOfNulls<CharSequence>(3)
        options[0] = getString(R.string.takePhoto)
        options[1] = getString(R.string.chooseFromGalary)
        options[2] = getString(R.string.cancelOnSelectingImage)
        // All three slots are filled just above, so the cast to a non-null array holds.
        imageOptions = options as Array<CharSequence>
        showImageOptions(imageOptions!!)
    }

    /**
     * The picker opens on today's date, and maxDate set to the current time blocks future dates.
     */
    private fun showDatePicker() {
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val datePicker = activity?.let {
            return@let DatePickerDialog(it, ::onDateSet, year, month, day)
        }
        datePicker?.datePicker?.maxDate = System.currentTimeMillis()
        datePicker?.show()
    }

    /**
     * DatePicker months run 0–11, so one is added before the text is built; the string then goes
     * through DateUtils.convertDate with dd/MM/yyyy on both sides.
     */
    private fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        dateView?.text = DateUtils.convertDate("$dayOfMonth/${month + 1}/$year", "dd/MM/yyyy", "dd/MM/yyyy")
    }

    /**
     * True only when camera, write and read storage are all granted. Otherwise it asks for all
     * three through the activity on API 23 and above; below that nothing is requested. It returns
     * false either way.
     */
    private fun checkPermissions(context: Context): Boolean {
        val cameraOk = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        val writeOk = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        val readOk = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        if (cameraOk && writeOk && readOk) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_PERMISSION_CODE
            )
        }
        return false
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The millisecond timestamp in the prefix, plus the random part createTempFile adds, gives
        // each photo a distinct name.
        val imageFileName: String = System.currentTimeMillis().toString() + "_ta"
        // Uses the app's own external pictures folder; if that is null, createTempFile falls back
        // to the default temporary directory.
        val storageDir: File? = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image: File = File.createTempFile("PHOTO_$imageFileName", ".jpg", storageDir)
        // Stored before the camera starts, because onActivityResult needs it to locate the
        // captured image.
        photoPath = image.absolutePath
        return image
    }

    /**
     * The !! calls require the fragment to be created with an arguments bundle. Existing data is
     * loaded before setFormEnabled so the lock applies to the filled form.
     */
    private fun readArguments() {
        editable = arguments?.getBoolean("IS_EDITABLE", true)!!
        hasData = arguments?.getBoolean("IS_DATA_AVAILABLE", false)!!
        caller = arguments?.getInt("CALLER", 0)!!
        if (hasData) {
            expenseData = arguments?.getParcelable("DATA")
            populateFields()
        }
        setFormEnabled(editable)
        val types = arguments?.getParcelableArrayList<ExpenseType>("EXPENSE_TYPE_LIST")
        if (types != null) {
            println(expenseTypes.size)
            // The passed list replaces any types held before; when the argument is absent, the
            // current list is kept.
            expenseTypes.clear()
            println(expenseTypes.size)
            expenseTypes.addAll(types)
            println(expenseTypes.size)
        }
    }

    /**
     * Checks run in order and only the first failure shows its toast, so the user sees one problem
     * at a time.
     */
    private fun validateInputs(): Boolean {
        return when {
            selectedType.isEmpty() -> {
                Toast.makeText(activity, "Please select type", Toast.LENGTH_SHORT).show(); false
            }
            billNumberInput?.text.toString().trim().isEmpty() -> {
                Toast.makeText(activity, "Please enter bill number", Toast.LENGTH_SHORT).show(); false
            }
            amountInput?.text.toString().trim().isEmpty() || amountInput?.text.toString().trim() == "." ||
            amountInput?.text.toString().trim() ==","-> {
                Toast.makeText(activity, "Please enter bill amount", Toast.LENGTH_SHORT).show(); false
            }
            // E.g. with a maximum of 500.0, an amount of 600 is rejected and 500 goes on to the next checks.
            maxAmount != 0.0 && amountInput?.text.toString().trim().toDouble() > maxAmount -> {
                Toast.makeText(activity, "Bill Amount Cannot Be Greater than Max. Amount", Toast.LENGTH_SHORT).show(); false
            }
            reasonInput?.text.toString().trim().isEmpty() -> {
                Toast.makeText(activity, "Please enter reason", Toast.LENGTH_SHORT).show(); false
            }
            // Zero and negative amounts are rejected last, after the maximum and reason checks.
            amountInput?.text.toString().trim().isNotEmpty() &&
                    amountInput?.text.toString().trim().toDouble().let { it == 0.0 || it < 0.0 } -> {
                Toast.makeText(activity, "Amount should be greater than 0", Toast.LENGTH_SHORT).show(); false
            }
            else -> true
        }
    }

    companion object {
        /**
         * Request code for the permission request made from checkPermissions.
         */
        private const val REQUEST_PERMISSION_CODE = 232
    }
}
