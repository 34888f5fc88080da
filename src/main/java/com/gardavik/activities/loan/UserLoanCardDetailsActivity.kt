/*
 * Displays one loan or advance record with its repayment table, and can export the scrolled
 * content to a PDF in app storage. The record id comes from the launching Intent and the
 * loan-or-advance mode from preferences. bindViews turns these into loanId, loanTypeCode and the
 * mode-specific labels, and onCreate then has UserLoanViewModel fetch the details and the table,
 * refreshing the session token first when none is held. Results arrive through LiveData observers
 * that fill the header views and the two RecyclerView adapters created in loadData. Export runs
 * from the show-all button through a permission check to takeSreenshot, createBitmapFromView and
 * saveButton, which share the path and bitmap fields.
 */
package com.gardavik.activities.loan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.gardavik.activities.BaseActivity
import com.gardavik.loan.adapter.LoanChipAdapter
import com.gardavik.loan.adapter.LoanTableAdapter
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.fragments.PhotoDialogFragment
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.loan.FileModel
import com.gardavik.models.loan.LoanDetails
import com.gardavik.models.loan.LoanTableModel
import com.gardavik.loan.LoanViewModel as UserLoanRepository
import com.gardavik.util.DateUtils
import com.gardavik.util.DialogUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.viewmodels.loan.UserLoanViewModel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * onClick, bindViews, setListeners, loadData and setupToolbar are overrides reached through
 * BaseActivity. The lateinit fields they set must be ready before onCreate reads contentManager
 * and the fetch inputs.
 */
class UserLoanCardDetailsActivity : BaseActivity() {

    companion object IntentFactory {

        /**
         * The id is stored under the key "id", which readIntentExtras reads back as loanId.
         */
        fun createIntent(context: Context, id: String): Intent {
            val intent = Intent(context, UserLoanCardDetailsActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }


    private lateinit var toolbar: Toolbar
    private lateinit var userLoanViewModel: UserLoanViewModel
    private lateinit var contentManager: LoadingHelper
    /**
     * Compared case-insensitively with "LOAN"; any other value puts the screen in advance mode.
     */
    private lateinit var loanOrAdvanceType: String
    /**
     * Stays empty until bindViews fills it with the loan or advance entity id as text; both fetch
     * calls send it.
     */
    private var loanTypeCode = ""

    /**
     * Set by readIntentExtras. Kotlin's toString on a null extra gives the text "null", so a
     * missing "id" yields "null" here, not an empty string.
     */
    private var loanId: String = ""
    private var loanUserType: String = ""


    /**
     * The same instance is handed to LoanChipAdapter in loadData, so setApplierFiles edits it in
     * place instead of reassigning it.
     */
    private lateinit var applierFilesList: ArrayList<FileModel>
    private lateinit var applierFilesRecyclerAdapter: LoanChipAdapter

    /**
     * Handed to LoanTableAdapter in loadData; onTableRowsChanged clears and refills this instance
     * so the adapter sees the new rows.
     */
    private var loanTableRows = ArrayList<LoanTableModel>()
    private lateinit var loanTableViewAdapter: LoanTableAdapter

    /**
     * Full file path of the latest export, set by takeSreenshot and read by saveButton.
     */
    private var path: String? = null
    /**
     * saveButton dereferences this with !!, so takeSreenshot must assign it before calling
     * saveButton.
     */
    private var bitmap: Bitmap? = null
    private var height = 0
    private var width = 0
    private val REQUEST_CODE = 110
    /**
     * A file-name prefix, not a folder; takeSreenshot appends a millisecond timestamp and ".pdf".
     */
    private var SCREENSHOT_PATH = "Screenshot"

    /**
     * Writes the captured bitmap as a one-page PDF whose page size in points equals the bitmap's
     * pixel size, so a 1080 x 3000 bitmap gives a 1080 x 3000 page. The page is painted white
     * first, so transparent pixels come out white.
     */
    private fun saveButton() {
        val bitmap = bitmap
        val document = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(bitmap!!.width,bitmap!!.height,1).create()

        val page = document.startPage(pageInfo)
        val canvas = page.canvas
        val paint = Paint()
        paint.color = Color.parseColor("#ffffff")
        canvas.drawPaint(paint)

        // Scaling to the bitmap's own width and height keeps its pixel size, so drawn at 0,0 it
        // covers the page exactly.
        val newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true)
        paint.color = Color.BLUE
        canvas.drawBitmap(newBitmap, 0F, 0F, null)
        // The page must be finished before writeTo is called on the document.
        document?.finishPage(page)

        val file = File(path)
        try{
            // use closes the stream even when writeTo throws; the IOException branch only logs the
            // error and shows it in a toast.
            FileOutputStream(file).use { fileOutputStream ->
                document.writeTo(fileOutputStream)
            }
            Toast.makeText(this, "File stored at $path", Toast.LENGTH_SHORT).show()
        }catch(e: IOException){
            e.printStackTrace()
            Toast.makeText(this, "Something Wrong: $e", Toast.LENGTH_SHORT).show()
        }
        document.close()
    }

    /**
     * v is matched by comparing it with the views looked up by id, so any other view does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.imageViewBackButton) -> {
                onBackPressed()
            }
            findViewById<MaterialButton>(R.id.buttonShowAll) -> {
                // Below API 23 no branch runs, so the button does nothing there. From 23 on,
                // capture runs only when camera and both storage permissions are already granted;
                // otherwise this click only shows the request.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        takeSreenshot()
                    } else {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ),
                            REQUEST_CODE
                        )
                    }
                }
            }
        }
    }

    /**
     * Expects bindViews to have run first: contentManager is lateinit, and the fetch calls read
     * loanId, loanTypeCode and loanUserType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_loan_card_details)
        val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        // The factory wraps LoanViewModel, imported as UserLoanRepository. ViewModelProvider keeps
        // the same view model for this activity across configuration changes.
        userLoanViewModel = ViewModelProvider(
            this,
            UserLoanViewModel.ViewModelFactory(UserLoanRepository(this))
        )
            .get(UserLoanViewModel::class.java)

        // With no bearer token, the session is refreshed first and both fetches run only in
        // onSuccess. On failure the loader is hidden and the message shown, with nothing fetched.
        if (StringUtils.bearerToken.isNullOrEmpty()) {
            contentManager.showLoading()
            SessionManager.refreshToken(this, object : SessionManager.SessionCallback {
                override fun onSuccess(response: String) {
                    contentManager.hideLoading()
                    userLoanViewModel.fetchLoanDetails(this@UserLoanCardDetailsActivity, loanTypeCode, loanId, loanUserType)
                    userLoanViewModel.fetchLoanTable(this@UserLoanCardDetailsActivity, loanId, loanTypeCode)
                }

                override fun onFailure(message: String) {
                    contentManager.hideLoading()
                    DialogUtils.showMessage(this@UserLoanCardDetailsActivity, message)
                }
            })
            // Observers are registered at once, before the refresh completes, so they are in place
            // when the fetches publish.
            observeViewModel()
        } else {
            contentManager.hideLoading()
            userLoanViewModel.fetchLoanDetails(this, loanTypeCode, loanId, loanUserType)
            userLoanViewModel.fetchLoanTable(this, loanId, loanTypeCode)
            observeViewModel()
        }
    }

    /**
     * Both observers are tied to this activity's lifecycle, so they receive values only while it
     * is started and are removed when it is destroyed.
     */
    private fun observeViewModel() {
        //observe loan details.
        userLoanViewModel.getLoanDetails().observe(this, Observer {
            onDetailsChanged(it)
        })
        //observe loan table data.
        userLoanViewModel.getLoanTableRows().observe(this, Observer {
            onTableRowsChanged(it)
        })
    }

    /**
     * Every delivery hides the loader; a null value leaves the previous details on screen.
     */
    private fun onDetailsChanged(details: LoanDetails?) {
        contentManager.hideLoading()
        if (details != null) {
            bindLoanDetails(details)
        }
    }

    /**
     * A null value only hides the loader. Otherwise the rows replace the shared list's contents
     * and the adapter rebinds every item.
     */
    private fun onTableRowsChanged(rows: ArrayList<LoanTableModel>?) {
        contentManager.hideLoading()
        if (rows != null) {
            // Only an empty list touches checkNoDataFound, setting it to GONE; nothing here makes
            // it visible again.
            if (rows.size == 0) {
                findViewById<LinearLayout>(R.id.checkNoDataFound).visibility = View.GONE
            }
            loanTableRows.clear()
            loanTableRows.addAll(rows)
            loanTableViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The whole body is one try block, so an exception at any step stops the remaining views from
     * being set and is only printed. For example, Color.parseColor throws on a colour it cannot
     * parse.
     */
    private fun bindLoanDetails(details: LoanDetails) {
        try {
            // Repeats the EMI visibility rule from bindViews so each bind follows the current
            // mode.
            if (loanOrAdvanceType.equals("LOAN", ignoreCase = true))
                findViewById<RelativeLayout>(R.id.relativeLayoutEmiHolder).visibility = View.VISIBLE
            else
                findViewById<RelativeLayout>(R.id.relativeLayoutEmiHolder).visibility = View.GONE

            findViewById<TextView>(R.id.textViewUserLoanId).text = "ID : " + details.loanId
            val createdDate: String = DateUtils.formatDate(details.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy")
            findViewById<TextView>(R.id.textViewUserLoanCreateDate).text = createdDate

            findViewById<TextView>(R.id.textViewLoanRequest).text = StringUtils.getHyphenString(details.requestedAmount)
            val loanApprovalAmount = details.approvedAmount
            findViewById<TextView>(R.id.textViewLoanApproved).text = StringUtils.getHyphenString(loanApprovalAmount)
            findViewById<TextView>(R.id.textViewLoanUsed).text = StringUtils.getHyphenString(details.usedAmount)
            findViewById<TextView>(R.id.textViewLoanTerm).text = StringUtils.getHyphenString(details.term) + " (" + StringUtils.getHyphenString(details.termInMonths) + " Month)"

            findViewById<TextView>(R.id.textViewPurposeOfLoan).text = StringUtils.getHyphenString(details.purpose)
            val loanStatus = StringUtils.getHyphenString(details.status)
            val statusView = findViewById<TextView>(R.id.textViewLoanStatus)
            statusView.text = loanStatus
            findViewById<TextView>(R.id.textViewEmi).text = details.interestRate.toString() + "%"

            // mutate gives this drawable its own state, so the colour filter does not tint other
            // views using the same resource.
            val unwrappedDrawable = resources.getDrawable(R.drawable.bg_left_curve_pending)
            val wrappedDrawable = unwrappedDrawable.mutate()
            var statusColor = details.statusColor
            statusColor = statusColor.trim()

            // Whitespace is trimmed first, then a missing hash is added, so " ff9800" becomes
            // "#ff9800" and parseColor accepts it.
            if (!statusColor.startsWith("#"))
                statusColor = "#$statusColor"
            wrappedDrawable.setColorFilter(Color.parseColor(statusColor), PorterDuff.Mode.SRC_ATOP)
            statusView.background = wrappedDrawable

            val start: String = DateUtils.formatDate(details.requestStartDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MMMM yyyy")
            findViewById<TextView>(R.id.textViewLoanRequestStart).text = start
            val approved: String = DateUtils.formatDate(details.approvedDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MMMM yyyy")
            findViewById<TextView>(R.id.textViewLoanApprovedStart).text = approved

            // An empty file list leaves the attachment chips unchanged.
            if (details.files.size > 0)
                setApplierFiles(details.files)


            // Null is detected through the string form of interest. With principal 1000 and
            // interest 50 the text is "Total Amount: 1050.0". A null interest shows the principal
            // alone, "Total Amount: 1000.0".
            if (details.interest.toString() != "null") {
                findViewById<TextView>(R.id.textViewNetPayment).text = "Total Amount: " + (details.principalAmount.toDouble() + details.interest.toDouble())
            } else {
                findViewById<TextView>(R.id.textViewNetPayment).text = "Total Amount: " + details.principalAmount.toDouble()
            }
            if (loanOrAdvanceType.equals("LOAN", ignoreCase = true)){
                findViewById<TextView>(R.id.textViewRemainingAmount).text = "LOAN Approved: " + StringUtils.getHyphenString(loanApprovalAmount)
            }else{
                findViewById<TextView>(R.id.textViewRemainingAmount).text = "Advance Approved: " + StringUtils.getHyphenString(loanApprovalAmount)
            }


            findViewById<TextView>(R.id.textViewTotalReYear).text = "Interest: " + StringUtils.getHyphenString(details.interest)
            val paidAmount = StringUtils.getHyphenString(details.paidByRequester.toString())

            findViewById<TextView>(R.id.textViewPaidAmount).text = "Paid: $paidAmount"
            // Amount still owed is principal plus interest minus what the requester paid. If
            // getDoubleValue yields 1000, 50 and 300, the text is "Pending: 750.0".
            val pendingAmount: Double = StringUtils.getDoubleValue(details.principalAmount) + StringUtils.getDoubleValue(details.interest) - StringUtils.getDoubleValue(details.paidByRequester)
            findViewById<TextView>(R.id.textViewPendingAmount).text = "Pending: $pendingAmount"

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun setApplierFiles(list: ArrayList<FileModel>) {
        applierFilesList.clear()
        applierFilesList.addAll(list)
        applierFilesRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * Reads only the id; mode and user type come from preferences in bindViews.
     */
    fun readIntentExtras() {
        intent?.let {
            loanId = it.getStringExtra("id").toString()
        }
    }

    /**
     * Gathers the inputs the fetches need and sets mode-dependent labels; the edit icon is always
     * hidden on this screen.
     */
    override fun bindViews() {
        findViewById<ImageView>(R.id.imageViewLoanEdit).visibility = View.GONE
        readIntentExtras()
        contentManager = LoadingHelper(findViewById<View>(R.id.root))
        loanOrAdvanceType = PrefUtils.getLoanOrAdvance(this, PrefUtils.KEY_LOAN_OR_ADVANCE)
        applierFilesList = ArrayList()
        loanUserType = PrefUtils.getLoanUserType(this, PrefUtils.KEY_LOAN_USER_TYPE)


        if (loanOrAdvanceType.equals("LOAN", ignoreCase = true)) {
            loanTypeCode = AppConstants.loanEntityId.toString()
            findViewById<TextView>(R.id.textViewLoanHeader).text = "Loan Details"
            findViewById<RelativeLayout>(R.id.relativeLayoutEmiHolder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEmiCalculator).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewLoanRequestTitle).text = "Loan Amount"


        } else {
            // Advance mode hides the interest line, although bindLoanDetails still sets its text.
            findViewById<TextView>(R.id.textViewTotalReYear).visibility = View.GONE
            findViewById<TextView>(R.id.textViewEmiCalculator).visibility = View.GONE
            findViewById<TextView>(R.id.textViewLoanHeader).text = "Advance Details"
            loanTypeCode = AppConstants.advanceEntityId.toString()
            findViewById<RelativeLayout>(R.id.relativeLayoutEmiHolder).visibility = View.GONE
            findViewById<TextView>(R.id.textViewLoanRequestTitle).text = "Advance Amount"
        }
    }

    /**
     * Both clickable views route through onClick.
     */
    override fun setListeners() {
        findViewById<ImageView>(R.id.imageViewBackButton).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.buttonShowAll).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshUserLoanDetails).setOnRefreshListener {
            onRefresh()
        }
    }

    /**
     * The pull indicator is dismissed at once and the LoadingHelper overlay shows progress
     * instead. Only fetchLoanDetails runs, so the table keeps its rows. With no token nothing is
     * fetched.
     */
    private fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshUserLoanDetails).isRefreshing = false
        contentManager.showLoading()
        if (!StringUtils.bearerToken.isNullOrEmpty()) {
            userLoanViewModel.fetchLoanDetails(this, loanTypeCode, loanId, loanUserType)
        } else {
            contentManager.hideLoading()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshUserLoanDetails).isRefreshing = false
        }
    }

    /**
     * Must run before any observer delivery, because onTableRowsChanged and setApplierFiles notify
     * these adapters.
     */
    override fun loadData() {
        applierFilesRecyclerAdapter = LoanChipAdapter(this, applierFilesList, object : LoanChipAdapter.LoanChipListener {
            override fun onChipClick(fileModel: FileModel, position: Int) {
                try {
                    val photoFragment = PhotoDialogFragment()
                    val args = Bundle()
                    val path = fileModel.filePath
                    // Paths starting with "http" (including https) get TYPE "1"; any other path,
                    // such as a local file, gets "2". Both are passed to PhotoDialogFragment with
                    // PATH.
                    val startWith = path.startsWith("http")
                    var type = "2"
                    if (startWith)
                        type = "1"
                    args.putString("TYPE", type)
                    args.putString("PATH", path)
                    photoFragment.arguments = args
                    photoFragment.show(supportFragmentManager, "ImagePreview")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        loanTableViewAdapter = LoanTableAdapter(this, loanTableRows)
        findViewById<RecyclerView>(R.id.recyclerViewApplierAttachments).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recyclerViewLoanDetails).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recyclerViewApplierAttachments).adapter = applierFilesRecyclerAdapter
        findViewById<RecyclerView>(R.id.recyclerViewLoanDetails).adapter = loanTableViewAdapter

    }

    /**
     * Toolbar navigation leads to onBackPressed, like the back image in onClick.
     */
    override fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar_)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { v -> onNavigationClick(v) }
    }

    private fun onNavigationClick(v: View) {
        onBackPressed()
    }


    /**
     * The name uses the current time in milliseconds, so each export gets a new file. mkdir
     * creates only the last folder level, under the app's external documents directory.
     */
    private fun takeSreenshot() {

        //Folder to store screenshot inside
        val folderPath = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + "/" + "screenshot")
        if (!folderPath.exists()) {
            folderPath.mkdir()
        }

        path = folderPath.absolutePath
        path = "$path/$SCREENSHOT_PATH${System.currentTimeMillis()}.pdf"

        val view = findViewById<View>(R.id.nestedScrollView)
        // Size comes from the scroll view's first child, which is the full scrollable content
        // rather than the visible area.
        height = findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(0).height
        width = findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(0).width

        // Arguments go in height-then-width order, matching createBitmapFromView's parameter
        // order.
        bitmap = createBitmapFromView(view, height, width)


        try {
            // PNG bytes are written to the .pdf path first; saveButton then opens the same path,
            // so the file ends up holding the PDF output.
            val fileOutputStream = FileOutputStream(path)
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        saveButton()
    }

    /**
     * Takes height before width, while Bitmap.createBitmap takes width first. The view's
     * background, or plain white when it has none, is drawn first, then the view itself. ARGB_8888
     * uses 4 bytes per pixel, so 1080 x 3000 needs about 13 MB.
     */
    fun createBitmapFromView(view: View, height: Int, width: Int): Bitmap {


        //bitmap object with proper dimension
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        //canvas
        val canvas = Canvas(bitmap)

        // get bckground from view
        val bgDrawable = view.background

        if (bgDrawable != null)
            bgDrawable.draw(canvas) // to has bg drawable
        else
            canvas.drawColor(Color.WHITE) // default color white
        view.draw(canvas)

        return bitmap
    }
}
