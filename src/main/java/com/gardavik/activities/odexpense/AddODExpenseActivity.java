/*
 * Screen for composing an expense claim against an OD record: it lists bills, totals their
 * amounts, lets the user add or edit a bill through AddODExpenseFragment, and submits the bills
 * through ExpenseViewModel. Companion.createIntent builds the launching intent. It carries the OD
 * id and, for an existing claim, the ExpenseModel whose status decides whether adding and
 * submitting stay visible. Expense types arrive through the view model's expenses LiveData and are
 * filtered before each add, so flagged or already billed types drop out. addBill either appends or
 * replaces a bill depending on editIndex, so both paths that open the fragment set editIndex
 * first. Attached files either open in an image preview dialog or are downloaded into the public
 * Documents/Expense folder by FileDownloadTask.
 */
package com.gardavik.activities.odexpense;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.ViewIds;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.od2.ExpenseBillAdapter;
import com.gardavik.adapter.FileAdapter;
import com.gardavik.data.repository.ExpenseRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.fragments.odexpense.AddODExpenseFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.reimbursement.BillModel;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.models.expense.ExpenseType;
import com.gardavik.viewmodels.expense.ExpenseViewModel;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.StringUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class AddODExpenseActivity extends BaseActivity {
    /**
     * createIntent writes the four extras under the same keys that loadIntentExtras reads back.
     */
    public static final AddODExpenseActivity.Companion companion = new AddODExpenseActivity.Companion(null);
    private MaterialButton btnAddDetails;
    private ImageView ivAddNewExpense;
    private LoadingHelper loader;
    private TextView tvApprovedAmount;
    private TextView tvFromDate;
    private TextView tvTotalAmount;
    private TextView tvToDate;
    private RecyclerView rvExpense;
    /**
     * Filled wholesale in onBillsLoaded; onClick filters a copy for each add, so this list itself
     * keeps every delivered type.
     */
    private ArrayList<ExpenseType> expenseTypes = new ArrayList();
    /**
     * expenseAdapter is constructed over this same list, so changes here show after
     * notifyDataSetChanged; the total and hasFlaggedBill are recomputed from it.
     */
    private ArrayList<BillModel> bills = new ArrayList();
    private ExpenseBillAdapter expenseAdapter;
    /**
     * Only ever set to true in this class; while true, onClick drops flagged expense types from
     * the list it offers.
     */
    private boolean hasFlaggedBill;
    /**
     * From IS_DATA_AVAILABLE: true means an existing claim was passed in the intent; it is also
     * the first argument to saveExpense.
     */
    private boolean isDataAvailable;
    private ExpenseViewModel viewModel;
    private ExpenseModel expenseModel;
    private Dialog filesDialog;
    private String odId = "";
    private String expenseId = "";
    /**
     * -1 makes addBill append; any other value is the position addBill overwrites. onClick resets
     * it to -1 and onEditBill sets it to the tapped position.
     */
    private int editIndex = -1;
    /**
     * Request code 1 identifies the storage permission request in the permission result callback.
     */
    private final int permissionRequestCode = 1;
    /**
     * Checked by index 0 to 3 in showFilesDialog, each as a case-sensitive path suffix without a
     * dot.
     */
    private final String[] imageExtensions = new String[]{"jpg", "png", "gif", "jpeg"};
    /**
     * Only successful lookups are stored here by findCachedViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Resolves a folder under the shared Documents directory, creating it if needed. If mkdirs
     * fails the reference is nulled and requireNonNull throws NullPointerException, so callers get
     * either an existing directory or an exception.
     */
    private final File getExpenseDirectory(String folderName) {
        File expenseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + folderName);
        if (!expenseDir.exists()) {
            if (!expenseDir.mkdirs()) {
                expenseDir = null;
            }
        }

        Objects.requireNonNull(expenseDir);
        return expenseDir;
    }

    /**
     * Maps an attachment to a file in Documents/Expense named after its file name. Returns null
     * when that name resolves outside the folder. An existing file is replaced by an empty one; an
     * IOException there is only printed and the file is still returned.
     */
    private final File createExpenseFile(AttachedFile attachedFile) {
        File expenseDir = this.getExpenseDirectory("Expense");
        String name = attachedFile.getFileName();
        File expenseFile = new File(expenseDir.getAbsolutePath(), name);
        // A name such as ../x.pdf canonicalises to the Documents folder itself, fails this check
        // and yields null, so showFilesDialog starts no download.
        if (!isInsideDirectory(expenseDir, expenseFile)) {
            return null;
        }
        if (expenseFile.exists()) {
            try {
                expenseFile.delete();
                expenseFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return expenseFile;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended so a sibling such as Expense2/x does not pass merely because its path
     * starts with Expense; the directory itself also fails. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Must run after setContentView, because bindExpense and the else branch look up views from
     * the inflated layout.
     */
    private final void loadIntentExtras() {
        // String.valueOf turns an absent extra into the text "null", so odId is never a null
        // reference.
        this.odId = String.valueOf(this.getIntent().getStringExtra("OD_ID"));
        this.isDataAvailable = this.getIntent().getBooleanExtra("IS_DATA_AVAILABLE", false);
        String odStatus = this.getIntent().getStringExtra("OD_STATUS");
        // OD_STATUS must be present in the intent; a missing one throws NullPointerException here
        // before anything is bound.
        Objects.requireNonNull(odStatus);
        if (this.isDataAvailable){
            this.expenseModel = (ExpenseModel)this.getIntent().getParcelableExtra("EXPENSE_MODEL");
            // Same pattern as odId: a missing model or id gives the text "null" rather than a null
            // reference.
            this.expenseId = String.valueOf(this.expenseModel==null ?null:this.expenseModel.getId());
            this.bindExpense();
        } else {
            ((TextView)this.findCachedViewById(ViewIds.tvStatus)).setVisibility(View.GONE);
            ((LinearLayout)this.findCachedViewById(ViewIds.layoutApproval)).setVisibility(View.GONE);
        }

        Log.d("AddExpenseActivity", "OD Id "+(this.odId));
    }

    private final boolean ensureStoragePermission() {
        // After requesting, this returns false, so the current download is not started and the
        // file must be tapped again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.permissionRequestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scans bills in order and stops at the first flagged one; a bill whose flag is null throws
     * NullPointerException. It can raise hasFlaggedBill but never lowers it.
     */
    private final void updateFlaggedState() {
        if (this.bills.size() > 0) {
            int size = this.bills.size();

            for(int i = 0; i < size; ++i) {
                Boolean flagged = this.bills.get(i).getIsFlagged();
                Objects.requireNonNull(flagged);
                if (!StringUtils.nullToEmpty(String.valueOf(flagged.booleanValue())).equals("")) {
                    Boolean isFlagged = this.bills.get(i).getIsFlagged();
                    Objects.requireNonNull(isFlagged);
                    if (isFlagged) {
                        this.hasFlaggedBill = true;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Observer body for the expenses LiveData. It replaces expenseTypes with the delivered list
     * and refreshes the total from the current bills; for example, bills of 150.0 and 250.5 show
     * Rs. 400.5. A null delivery leaves both untouched, and a bill with a null amount throws.
     */
    private static final void onBillsLoaded(AddODExpenseActivity activity, ArrayList types) {
        if (types != null) {
            activity.expenseTypes.clear();
            activity.expenseTypes.addAll(types);

            double totalAmount = 0.0;

            Iterator<BillModel> iterator = activity.bills.iterator();
            while(iterator.hasNext()) {
                Double amount = iterator.next().getAmount();
                Objects.requireNonNull(amount);
                totalAmount += amount;
            }

            if (activity.tvTotalAmount != null) {
                activity.tvTotalAmount.setText("Rs. " + totalAmount);
            }
        }
    }
    /**
     * Always hides the loader and re-enables the submit button that onClick disabled. The activity
     * finishes only when the text is exactly Success, case included; any other text keeps the
     * screen open with a Failed! message.
     */
    private static final void onSaveResult(AddODExpenseActivity activity, String result) {
        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        if (activity.loader != null) {
            activity.loader.hide();
        }

        if (activity.btnAddDetails != null) {
            activity.btnAddDetails.setEnabled(true);
        }

        if (!result.equals("Success")) {
            DialogUtils.showMessage(activity, "Failed!");
        } else {
            Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();
            activity.finish();
        }

    }
    /**
     * Applies the intent's ExpenseModel: the status chip and its colour, the approved amount,
     * which controls are shown, and its bills.
     */
    private final void bindExpense() {
        if (this.expenseModel != null) {
            TextView statusView = (TextView)this.findCachedViewById(ViewIds.tvStatus);
            statusView.setText(this.expenseModel.getStatus());
            // mutate gives this view its own drawable state, so the colour filter does not tint
            // other views using bg_round_curve.
            Drawable background = this.getResources().getDrawable(R.drawable.bg_round_curve).mutate();
            String statusColor = this.expenseModel.getStatusColor();
            Objects.requireNonNull(statusColor);
            String color = StringsKt.trim(statusColor).toString();
            // The colour is trimmed and given a leading # when missing, so " ff8800 " becomes
            // #ff8800; Color.parseColor throws IllegalArgumentException for text it cannot parse.
            background.setColorFilter(Color.parseColor(!StringsKt.startsWith(color, "#", false) ? "#" + color : color), PorterDuff.Mode.SRC_ATOP);
            ((TextView)this.findCachedViewById(ViewIds.tvStatus)).setBackground(background);

            // A NaN approved amount is printed as Rs. 0.0 instead of Rs. NaN.
            if (StringsKt.equals(String.valueOf(this.expenseModel.getApprovedAmount()), "NaN", true)) {
                if (this.tvApprovedAmount != null) {
                    this.tvApprovedAmount.setText("Rs. 0.0");
                }
            } else if (this.tvApprovedAmount != null) {
                this.tvApprovedAmount.setText("Rs. " + this.expenseModel.getApprovedAmount());
            }

            String status = this.expenseModel.getStatus();
            // Status names are compared ignoring case, so pending and Created count as open too.
            if (StringsKt.equals(status, "Pending", true) || StringsKt.equals(status, "CREATED", true)) {
                // Open expenses stay editable only while online
                if (NetworkUtils.isConnected(this)) {
                    ((LinearLayout)this.findCachedViewById(ViewIds.layoutApproval)).setVisibility(View.GONE);
                    if (this.btnAddDetails != null) {
                        this.btnAddDetails.setVisibility(View.VISIBLE);
                    }
                    if (this.ivAddNewExpense != null) {
                        this.ivAddNewExpense.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((LinearLayout)this.findCachedViewById(ViewIds.layoutApproval)).setVisibility(View.GONE);
                    if (this.btnAddDetails != null) {
                        this.btnAddDetails.setVisibility(View.GONE);
                    }
                    if (this.ivAddNewExpense != null) {
                        this.ivAddNewExpense.setVisibility(View.GONE);
                    }
                }
            } else {
                // Approval details are shown only for Approved and Rejected; other closed statuses
                // leave layoutApproval as it was. INVISIBLE, unlike GONE, keeps the hidden
                // controls' space in the layout.
                if (StringsKt.equals(status, "Approved", true) || StringsKt.equals(status, "Rejected", true)) {
                    ((LinearLayout)this.findCachedViewById(ViewIds.layoutApproval)).setVisibility(View.VISIBLE);
                }
                if (this.btnAddDetails != null) {
                    this.btnAddDetails.setVisibility(View.INVISIBLE);
                }
                if (this.ivAddNewExpense != null) {
                    this.ivAddNewExpense.setVisibility(View.INVISIBLE);
                }
            }

            ArrayList<BillModel> billList = this.expenseModel.getBills();
            if (billList != null) {
                // Appended into the shared list. If the adapter does not exist yet, setupAdapter
                // later builds it over this already filled list.
                this.bills.addAll(billList);
                if (this.expenseAdapter != null) {
                    this.expenseAdapter.notifyDataSetChanged();
                }
                this.updateFlaggedState();
            }
        }
    }

    private static final void onBackClicked(AddODExpenseActivity activity, View view) {
        activity.onBackPressed();
    }

    /**
     * A caller of 1 fills the from date; any other value fills the to date.
     */
    private final void showDatePicker(int caller) {
        // The picker opens on today, and setMaxDate below caps it at the current moment, so future
        // dates cannot be picked.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months run 0 to 11, hence the +1. Day 5 with month index 2 builds
                // 5/3/ followed by the year, which DateUtils.formatDate then rewrites using the
                // same dd/MM/yyyy pattern.
                int adjustedMonth = month + 1;
                String date = dayOfMonth + "/" + adjustedMonth + "/" + year;
                if (caller == 1) {
                    if (AddODExpenseActivity.this.tvFromDate == null) {
                        return;
                    }

                    AddODExpenseActivity.this.tvFromDate.setText(DateUtils.formatDate(date, "dd/MM/yyyy", "dd/MM/yyyy"));
                } else {
                    if (AddODExpenseActivity.this.tvToDate == null) {
                        return;
                    }

                    AddODExpenseActivity.this.tvToDate.setText(DateUtils.formatDate(date, "dd/MM/yyyy", "dd/MM/yyyy"));
                }

            }
        }, currentYear, currentMonth, currentDay);
        dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dateDialog.show();
    }

    /**
     * Builds a cancelable dialog listing the attachments and keeps it in filesDialog; tapping an
     * entry either previews it or downloads it.
     */
    private final void showFilesDialog(ArrayList<AttachedFile> fileList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.setTitle("Files");
        builder.setCancelable(true);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_files_dialog, null);
        builder.setView(dialogView);
        RecyclerView recyclerFiles = (RecyclerView)dialogView.findViewById(R.id.recycler_files);
        recyclerFiles.setLayoutManager(new LinearLayoutManager(this));
        recyclerFiles.setAdapter(new FileAdapter(3, fileList, new FileAdapter.FileClickListener() {
            @Override
            public void onFileSelected(AttachedFile attachedFile) {
                try {
                    String path;
                    if (attachedFile == null) {
                        path = null;
                    } else {
                        path = attachedFile.getPath();
                    }

                    // A null attachment or path throws here and is caught at the end, so the tap
                    // only prints a stack trace.
                    Objects.requireNonNull(path);
                    File pdfFile;
                    // Images open in the preview dialog, other files are downloaded
                    if (!StringsKt.endsWith(path, getImageExtensions(AddODExpenseActivity.this)[0], false)) {
                        path = attachedFile.getPath();
                        Objects.requireNonNull(path);
                        if (!StringsKt.endsWith(path, getImageExtensions(AddODExpenseActivity.this)[1], false)) {
                            path = attachedFile.getPath();
                            Objects.requireNonNull(path);
                            if (!StringsKt.endsWith(path, getImageExtensions(AddODExpenseActivity.this)[2], false)) {
                                path = attachedFile.getPath();
                                Objects.requireNonNull(path);
                                if (!StringsKt.endsWith(path, getImageExtensions(AddODExpenseActivity.this)[3],
                                    false)) {

                                    // When the permission is missing, the request is raised and
                                    // this tap ends without a download. A null target, from a name
                                    // outside Documents/Expense, also skips it.
                                    if (hasStoragePermission(AddODExpenseActivity.this)) {
                                        pdfFile = getExpenseFile(AddODExpenseActivity.this, attachedFile);
                                        if (pdfFile != null) {
                                            // The attachment path itself is the URL, so a path
                                            // that is not a valid URL fails inside the task and is
                                            // reported as a failed download.
                                            new FileDownloadTask(AddODExpenseActivity.this, pdfFile)
                                                .execute(new String[]{attachedFile.getPath()});
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }

                    PhotoDialogFragment photoDialog = new PhotoDialogFragment();
                    Bundle args = new Bundle();
                    String filePath = attachedFile.getPath();
                    Boolean isRemote = null;
                    if (filePath != null) {
                        // Paths starting with http go to PhotoDialogFragment as TYPE 1 and all
                        // others as TYPE 2, with the path under PATH.
                        isRemote = StringsKt.startsWith(filePath, "http", false);
                    }

                    Objects.requireNonNull(isRemote);
                    args.putString("TYPE", isRemote.booleanValue() ? "1" : "2");
                    args.putString("PATH", filePath);
                    photoDialog.setArguments(args);
                    photoDialog.show(AddODExpenseActivity.this.getSupportFragmentManager(), "ImagePewview");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
        this.filesDialog = builder.create();
        if (this.filesDialog != null) {
            this.filesDialog.show();
        }

    }

    @Override
    public void loadData() {
        if (this.viewModel != null) {
            LiveData expenses = this.viewModel.getExpenses();
            if (expenses != null) {
                // Each delivery, including a value already held when observing starts, goes to
                // onBillsLoaded.
                expenses.observe(this, new Observer<ArrayList>() {
                    @Override
                    public final void onChanged(ArrayList list) {
                        onBillsLoaded(AddODExpenseActivity.this, list);
                    }
                });
            }
        }

        if (this.viewModel != null) {
            LiveData saveResult = this.viewModel.getSaveResult();
            if (saveResult != null) {
                saveResult.observe(this, new Observer<String>() {
                    @Override
                    public final void onChanged(String result) {
                        onSaveResult(AddODExpenseActivity.this, result);
                    }
                });
            }
        }

    }

    @Override
    public void setupAdapter() {
        // File taps go to showFilesDialog, and edit taps open AddODExpenseFragment prefilled with
        // the tapped bill.
        this.expenseAdapter = new ExpenseBillAdapter(this.bills, new ExpenseBillAdapter.BillActionListener() {
            @Override
            public void onViewFiles(ArrayList<AttachedFile> fileList) {
                showFiles(AddODExpenseActivity.this, fileList);
            }

            @Override
            public void onEditBill(int position, BillModel billModel) {
                // editIndex is recorded so the bill handed back replaces this entry. Unlike
                // onClick, the full unfiltered type list is passed, with CALLER 2.
                AddODExpenseFragment addODExpenseFragment = new AddODExpenseFragment();
                Bundle bundle = new Bundle();
                setEditIndex(AddODExpenseActivity.this, position);
                bundle.putParcelableArrayList("EXPENSE_TYPE_LIST", getExpenseTypes(AddODExpenseActivity.this));
                bundle.putInt("CALLER", 2);
                bundle.putBoolean("IS_DATA_AVAILABLE", true);
                bundle.putParcelable("DATA", billModel);
                ExpenseModel model = getExpenseModel(AddODExpenseActivity.this);
                String status;
                // IS_EDITABLE is false when the claim status is APPROVED or PARTIALLY APPROVED in
                // any case, and true otherwise, including when no model was passed; the labelled
                // break skips the false assignment.
                editableCheck: {

                    status = model==null ?  null:model.getStatus();

                    if (!StringsKt.equals(status,"APPROVED",true))
                    {
                        ExpenseModel sameModel = getExpenseModel(AddODExpenseActivity.this);

                        status = sameModel==null?null:sameModel.getStatus();

                        if (!StringsKt.equals(status,"PARTIALLY APPROVED",true))
                        {
                            bundle.putBoolean("IS_EDITABLE", true);
                            break editableCheck;
                        }
                    }

                    bundle.putBoolean("IS_EDITABLE", false);
                }

                addODExpenseFragment.setArguments(bundle);
                addODExpenseFragment.show(AddODExpenseActivity.this.getSupportFragmentManager(), "Add Expense");
            }
        });
        if (this.rvExpense != null) {
            this.rvExpense.setLayoutManager(new LinearLayoutManager(this));
        }

        if (this.rvExpense != null) {
            this.rvExpense.setAdapter(this.expenseAdapter);
        }

    }

    @Override
    public void setupToolbar() {
        // The layout must contain toolbar_, or the listener call below throws. Navigation taps
        // reach onBackPressed through onBackClicked.
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar_);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddODExpenseActivity.onBackClicked(AddODExpenseActivity.this,view);
            }

        });
    }

    /**
     * Looks a view up once and caches it by id. Misses are not cached, so a view that appears
     * later is still found, and null is returned until then.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view == null) {
                return null;
            }

            cache.put(id, view);
        }

        return view;
    }

    /**
     * Appends when editIndex is -1, otherwise overwrites that position, then redraws, totals every
     * bill and rechecks flags. editIndex is not reset here; it stays on the edited slot until
     * onClick sets -1 again.
     */
    public final void addBill(BillModel billModel) {
        if (this.editIndex == -1) {
            this.bills.add(billModel);
        } else {
            this.bills.set(this.editIndex, billModel);
        }

        if (this.expenseAdapter != null) {
            this.expenseAdapter.notifyDataSetChanged();
        }

        double totalAmount = 0.0;

        Iterator<BillModel> iterator = this.bills.iterator();
        while(iterator.hasNext()) {
            Double amount = iterator.next().getAmount();
            Objects.requireNonNull(amount);
            totalAmount += amount;
        }

        if (this.tvTotalAmount != null) {
            this.tvTotalAmount.setText("Rs. " + totalAmount);
        }

        this.updateFlaggedState();
    }

    @Override
    public void onClick(View view) {
        // Add and submit both need a connection; when offline they fall through to the No Internet
        // Connection message. The date fields open pickers, and any other view or a null view
        // returns silently.
        if (view != null && view.getId() == R.id.iv_add_new_expense) {
            if (NetworkUtils.isConnected(this)) {
                // Marks the coming bill as new, so addBill appends it instead of overwriting an
                // edited slot.
                this.editIndex = -1;
                AddODExpenseFragment addODExpenseFragment = new AddODExpenseFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_EDITABLE", true);
                // Filtering works on a copy, so expenseTypes keeps every type for later adds and
                // for edits.
                ArrayList expenseTypeList = new ArrayList();
                expenseTypeList.addAll(this.expenseTypes);
                if (this.hasFlaggedBill) {
                    // Once a flagged bill exists, flagged expense types are no longer offered
                    ArrayList newList = new ArrayList();
                    for (ExpenseType expenseType : (ArrayList<ExpenseType>) expenseTypeList) {
                        // Types whose flag is null are kept; only those flagged true are dropped.
                        if (expenseType.getIsFlagged() != null) {
                            Boolean isFlagged = expenseType.getIsFlagged();
                            Objects.requireNonNull(isFlagged);
                            if (StringUtils.nullToEmpty(String.valueOf(isFlagged.booleanValue())).equals("")) {
                                continue;
                            }
                            isFlagged = expenseType.getIsFlagged();
                            Objects.requireNonNull(isFlagged);
                            if (isFlagged) {
                                continue;
                            }
                        }

                        newList.add(expenseType);
                    }

                    expenseTypeList.clear();
                    expenseTypeList.addAll(newList);
                }

                // Expense types that already have a bill are not offered again
                Iterator<BillModel> billIterator = this.bills.iterator();
                while(billIterator.hasNext()) {
                    String typeName = billIterator.next().getExpenseTypeName();
                    int size = expenseTypeList.size();

                    // Removes at most one type per bill: the first whose name equals the bill's
                    // type name, ignoring case. With types Travel, Food and Hotel and one Food
                    // bill, Travel and Hotel remain. The break also stops the loop before the
                    // shortened list is indexed with the old size. A type with a null name throws.
                    for(int i = 0; i < size; ++i) {
                        String name = ((ExpenseType) expenseTypeList.get(i)).getName();
                        Boolean matches;
                        if (name == null) {
                            matches = null;
                        } else {
                            matches = StringsKt.equals(name, typeName, true);
                        }

                        Objects.requireNonNull(matches);
                        if (matches) {
                            expenseTypeList.remove(i);
                            break;
                        }
                    }
                }

                bundle.putParcelableArrayList("EXPENSE_TYPE_LIST", expenseTypeList);
                // CALLER 1 marks a new bill, as opposed to 2 from onEditBill.
                bundle.putInt("CALLER", 1);
                addODExpenseFragment.setArguments(bundle);
                addODExpenseFragment.show(this.getSupportFragmentManager(), "Add Expense");
                return;
            }
        }else {

            if(view == null || view.getId() != R.id.btn_add_details)
            {
                if(view != null && view.getId() == R.id.tv_from_date)
                {
                    showDatePicker(1);
                    return;
                }
                if(view != null && view.getId() == R.id.tv_to_date){
                    showDatePicker(2);
                }
                return;
            }

            if (NetworkUtils.isConnected(this)) {
                // Submitting needs at least one bill; an empty list only shows a toast.
                if (this.bills.size() <= 0) {
                    Toast.makeText(this, "Please add Expense", Toast.LENGTH_SHORT).show();
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String startDate = simpleDateFormat.format(calendar.getTime());
                simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Today's date as yyyy-MM-dd in the default locale is passed for all three date
                // arguments of saveExpense.
                String currentDate = simpleDateFormat.format(new Date());
                if (this.btnAddDetails != null) {
                    // The button stays disabled and the loader shown until onSaveResult runs, so
                    // repeat taps cannot submit again in the meantime.
                    this.btnAddDetails.setEnabled(false);
                }

                if (this.loader != null) {
                    this.loader.show();
                }

                if (this.viewModel == null) {
                    return;
                }

                this.viewModel.saveExpense(this.isDataAvailable, this.bills, currentDate, currentDate, currentDate, this.odId, this.expenseId);
                return;
            }

        }

        DialogUtils.showMessage(this, "No Internet Connection");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view model is obtained before the layout and extras so it exists for fetchExpense;
        // ViewModelProviders returns the same instance across configuration changes.
        super.onCreate(savedInstanceState);
        this.viewModel = ViewModelProviders.of(this, new ExpenseViewModel.ViewModelFactory(new ExpenseRepository(this))).get(ExpenseViewModel.class);
        this.setContentView(R.layout.activity_add_od_expense);
        this.loadIntentExtras();
        Log.d("activity created is ", "AddODExpenseActivity");
        if (this.viewModel != null) {
            // Results for this OD arrive through the expenses LiveData that loadData observes.
            this.viewModel.fetchExpense(this.odId,1);
        }

    }

    @Override
    public void bindViews() {
        // The loader is hidden at once; only a submission shows it.
        this.loader = new LoadingHelper(this.findViewById(R.id.root));
        if (this.loader != null) {
            this.loader.hide();
        }

        this.tvFromDate = (TextView)this.findViewById(R.id.tv_from_date);
        this.tvToDate = (TextView)this.findViewById(R.id.tv_to_date);
        this.ivAddNewExpense = (ImageView)this.findViewById(R.id.iv_add_new_expense);
        this.rvExpense = (RecyclerView)this.findViewById(R.id.rv_expense);
        this.btnAddDetails = (MaterialButton)this.findViewById(R.id.btn_add_details);
        this.tvTotalAmount = (TextView)this.findViewById(R.id.tv_total_amount);
        this.tvApprovedAmount = (TextView)this.findViewById(R.id.tv_approved_amount);
    }

    @Override
    public void setListeners() {
        // This activity is the click handler for all four views, and onClick tells them apart by
        // id.
        if (this.ivAddNewExpense != null) {
            this.ivAddNewExpense.setOnClickListener(this);
        }

        if (this.btnAddDetails != null) {
            this.btnAddDetails.setOnClickListener(this);
        }

        if (this.tvFromDate != null) {
            this.tvFromDate.setOnClickListener(this);
        }

        if (this.tvToDate != null) {
            this.tvToDate.setOnClickListener(this);
        }

    }

    /**
     * These static accessors let the anonymous listeners and FileDownloadTask reach private
     * members.
     */
    public static final File getExpenseFile(AddODExpenseActivity activity, AttachedFile attachedFile) {
        return activity.createExpenseFile(attachedFile);
    }

    public static final LoadingHelper getLoader(AddODExpenseActivity activity) {
        return activity.loader;
    }
    public static final ExpenseModel getExpenseModel(AddODExpenseActivity activity) {
        return activity.expenseModel;
    }

    public static final ArrayList getExpenseTypes(AddODExpenseActivity activity) {
        return activity.expenseTypes;
    }

    public static final String[] getImageExtensions(AddODExpenseActivity activity) {
        return activity.imageExtensions;
    }

    /**
     * Delegates to ensureStoragePermission, so a false result also means a permission request has
     * just been raised.
     */
    public static final boolean hasStoragePermission(AddODExpenseActivity activity) {
        return activity.ensureStoragePermission();
    }

    public static final void setEditIndex(AddODExpenseActivity activity, int index) {
        activity.editIndex = index;
    }

    public static final void showFiles(AddODExpenseActivity activity, ArrayList fileList) {
        activity.showFilesDialog(fileList);
    }



    public static final class Companion {
        private Companion() {
        }

        /**
         * expenseModel is read back only when isDataAvailable is true.
         */
        public final Intent createIntent(Context context, String odId, ExpenseModel expenseModel, boolean isDataAvailable, String odStatus) {
            Intent intent = new Intent(context, AddODExpenseActivity.class);
            intent.putExtra("OD_ID", odId);
            intent.putExtra("EXPENSE_MODEL", expenseModel);
            intent.putExtra("IS_DATA_AVAILABLE", isDataAvailable);
            intent.putExtra("OD_STATUS", odStatus);
            return intent;
        }

        /**
         * Delegates to the private constructor; the static companion field is built through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Downloads one URL into a given file off the main thread and toasts the outcome. As an inner
     * class it holds the activity, which it uses to reach the loader.
     */
    public final class FileDownloadTask extends AsyncTask<String, Void, Boolean> {
        private final Context context;
        private final File file;

        public FileDownloadTask(Context context, File file) {
            super();
            this.context = context;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Only the first argument is used, as the URL.
            String url = args[0];
            InputStream inputStream = null;
            FileOutputStream output = null;

            try {
                URL downloadUrl = new URL(url);
                URLConnection connection = downloadUrl.openConnection();
                // Read timeout 5 s and connect timeout 10 s; hitting either throws, and the task
                // returns false.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(10000);
                inputStream = connection.getInputStream();
                BufferedInputStream bin = new BufferedInputStream(inputStream, 5120);
                // Existing content is discarded before writing, so a download that fails midway
                // can leave an empty or partial file.
                if (this.file.exists()) {
                    this.file.delete();
                }

                this.file.createNewFile();
                output = new FileOutputStream(this.file);
                byte[] data = new byte[5120];

                // Copies in 5120-byte chunks until read returns -1 at end of stream, writing only
                // the bytes actually read each time.
                for(int read = bin.read(data); read != -1; read = bin.read(data)) {
                    output.write(data, 0, read);
                }

                output.flush();
                output.close();
                bin.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on both the success and failure paths; closing a stream that is already
                // closed is harmless, and close errors are ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Called on the main thread from onPostExecute. The loader must be set, or requireNonNull
         * throws; the toast reports failure or success, and the success text names the
         * Documents/Expense folder.
         */
        protected void handleResult(boolean result) {
            super.onPostExecute(result);
            LoadingHelper loadingHelper = AddODExpenseActivity.getLoader(AddODExpenseActivity.this);
            Objects.requireNonNull(loadingHelper);
            loadingHelper.hide();
            if (!result) {
                Toast.makeText(this.context, "File Download Failed!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.context, "File Downloaded at Storage/Documents/Expense!", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }
}
