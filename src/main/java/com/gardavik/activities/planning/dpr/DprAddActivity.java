/*
 * Screen for filing a DPR entry for one site: the user picks a chainage, then a BoQ item, enters a
 * work-done quantity, attaches resources and saves. Each spinner choice sends a POST whose
 * response fills the next step. Chainages load on start, a chainage loads its BoQ list, and a BoQ
 * loads its work totals into the summary panel. Resources are added in DprAddResourceActivity
 * (request code 193) and come back through the ResourceRepository singleton, which also supplies
 * the site through the static selectedSite set in createIntent. Once any resource is listed, the
 * spinners and quantity are locked and the date, description and save button appear; saving posts
 * everything as one JSON request and finishes with RESULT_OK.
 */
package com.gardavik.activities.planning.dpr;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.planning.dpr.ResourceAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.planning.dpr.BoqItem;
import com.gardavik.models.planning.dpr.ChainageBoqDetails;
import com.gardavik.models.planning.dpr.ChainageBoqResource;
import com.gardavik.models.planning.dpr.ChainageItem;
import com.gardavik.models.planning.dpr.DprResource;
import com.gardavik.models.planning.dpr.MixedDesignResource;
import com.gardavik.models.planning.dpr.ResourceRepository;
import com.gardavik.models.planning.dpr.SiteItem;
import com.gardavik.network.ApiClient;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.JsonParser;
import com.gardavik.util.SessionManager;
import com.gardavik.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BaseActivity hooks below (bindViews, setupAdapter, setListeners, loadData) all use views
 * found in bindViews, so bindViews must run before the others.
 */
public class DprAddActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Call this before the activity starts. It copies the site at the repository's selected index
     * into the static selectedSite, and every request below reads that site's id.
     */
    public static Intent createIntent(Context context) {
        selectedSite = ResourceRepository.getInstance().getSites().get(ResourceRepository.getInstance().getSelectedSiteIndex());
        Intent intent = new Intent(context, DprAddActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_toolbar_back_icon) {
            onBackPressed();
        } else if (id == R.id.fab_add_resource_used) {
            // The resource picker opens only when a quantity is entered and stays within the
            // remaining work; request code 193 is matched again in onActivityResult.
            if (validateWorkDone()) {
                startActivityForResult(DprAddResourceActivity.createIntent(this, true), 193);
            }
        } else if (id == R.id.tv_dpr_filing_date) {
            showDatePicker();
        } else if (id == R.id.fab_save_resource_used) {
            // saveDpr checks only the description, because the quantity was already checked before
            // any resource could be added.
            saveDpr();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpr_add);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the resource picker launched with code 193 and confirmed with
        // RESULT_OK are taken.
        if (requestCode == 193 && resultCode == RESULT_OK) {
            // The repository's added resources are appended rather than replacing the list, so
            // earlier rows stay. Visibility is updated before the insert notification, so the
            // resource section is shown when the rows appear.
            resourceList.addAll(ResourceRepository.getInstance().getAddedResources());
            updateResourcesVisibility();
            // The insert start is computed after the append. With 2 rows and 3 added, size is 5,
            // so the notified range is positions 2 to 4.
            resourceAdapter.notifyItemRangeInserted(resourceList.size() - ResourceRepository.getInstance().getAddedResources().size(), ResourceRepository.getInstance().getAddedResources().size());
        }
    }

    @Override
    public void bindViews() {
        resourcesContainer = findViewById(R.id.ll_resources_used);
        descriptionContainer = findViewById(R.id.ll_desc_cont);
        descriptionEdit = descriptionContainer.findViewById(R.id.et_description);
        dateContainer = findViewById(R.id.ll_date_cont);
        addResourceFab = findViewById(R.id.fab_add_resource_used);
        saveResourceFab = findViewById(R.id.fab_save_resource_used);
        // Save stays hidden until at least one resource is listed; updateResourcesVisibility shows
        // it.
        saveResourceFab.hide();

        filingDateText = findViewById(R.id.tv_dpr_filing_date);
        boqNameText = findViewById(R.id.tv_boq_name);
        boqUnitText = findViewById(R.id.tv_boq_unit);
        workApprovedText = findViewById(R.id.tv_work_approved);
        workDoneText = findViewById(R.id.tv_work_done);
        workTotalText = findViewById(R.id.tv_work_total);
        quantityEdit = findViewById(R.id.et_quantity);
        progressBar = findViewById(R.id.pb_work_progress);
        addDprLayout = findViewById(R.id.ll_layout_add_dpr);
        workErrorText = findViewById(R.id.tv_work_complete_error);
        workRemainingText = findViewById(R.id.tv_work_remaining);
        chainageApprovedImage = findViewById(R.id.civ_chainage_approved);
        boqSpinner = findViewById(R.id.spinner_select_boq);
        chainageSpinner = findViewById(R.id.spinner_select_chainage);

        // The entry form and add button stay hidden until a BoQ's details arrive and
        // populateBoqInfo calls showContent.
        hideContent();
    }

    @Override
    public void loadData() {
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("Add DPR");
        // Building the spinners also starts the chainage request.
        setupSpinners();
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupAdapter() {
        resourceRecycler = findViewById(R.id.recycler_add_resource);
        // The adapter holds this same list instance, so every add or remove on resourceList must
        // be followed by the matching notify call.
        resourceList = new ArrayList<>();
        resourceAdapter = new ResourceAdapter(
                this,
                resourceList,
                new ResourceAdapter.ResourceActionListener() {
                    @Override
                    public void onItemDelete(final int position) {
                        // Only the most recently deleted resource is kept for undo, in the
                        // removedResource field.
                        removedResource = resourceList.get(position);
                        resourceList.remove(position);
                        resourceAdapter.notifyItemRemoved(position);
                        // Deleting the last row clears hasResources, which hides save again,
                        // unlocks quantity and allows spinner changes.
                        updateResourcesVisibility();
                        ViewUtils.showActionSnackbar(addResourceFab, "Resource deleted!", "UNDO", new Runnable() {
                            @Override
                            public void run() {
                                // The undo work is posted to the UI thread before it touches the
                                // list and adapter. The row goes back at its old position and is
                                // scrolled into view.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resourceList.add(position, removedResource);
                                        resourceAdapter.notifyItemInserted(position);
                                        resourceRecycler.scrollToPosition(position);
                                        updateResourcesVisibility();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onQuantityChange(int position, double newVal) {

                    }

                    @Override
                    public void onItemClick(int position) {
                    }
                }, true, true);
        resourceRecycler.setAdapter(resourceAdapter);

    }

    @Override
    public void setListeners() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        addResourceFab.setOnClickListener(this);
        saveResourceFab.setOnClickListener(this);
        filingDateText.setOnClickListener(this);
        // The keyboard action on the quantity field works like the add button, with clearSession
        // run first.
        quantityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearSession();
                if (validateWorkDone()) {
                    startActivityForResult(DprAddResourceActivity.createIntent(DprAddActivity.this, true), 193);
                }
                // Returning true consumes the action in every case, including when validation
                // fails.
                return true;
            }
        });
    }

    /**
     * Switches the form between its two phases. With resources listed, quantity is set to
     * TYPE_NULL so the value every resource was added against can't be edited from the keyboard,
     * and the date, description and resource sections and the save button appear. With none,
     * quantity becomes an editable decimal number again and those sections are hidden.
     */
    void updateResourcesVisibility() {
        if (resourceList.size() > 0) {
            // Both spinner listeners read hasResources and refuse any change of selection while it
            // is true.
            hasResources = true;
            saveResourceFab.show();
            quantityEdit.setInputType(InputType.TYPE_NULL);
            dateContainer.setVisibility(View.VISIBLE);
            descriptionContainer.setVisibility(View.VISIBLE);
            resourcesContainer.setVisibility(View.VISIBLE);
        } else {
            hasResources = false;
            saveResourceFab.hide();
            quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            dateContainer.setVisibility(View.GONE);
            descriptionContainer.setVisibility(View.GONE);
            resourcesContainer.setVisibility(View.GONE);
        }
    }

    private View resourcesContainer;
    private View descriptionContainer;
    private View dateContainer;

    private EditText descriptionEdit;
    private CircleImageView chainageApprovedImage;
    private TextView filingDateText, boqNameText, boqUnitText,
            workApprovedText, workDoneText, workTotalText, workRemainingText;
    private TextView workErrorText;
    private EditText quantityEdit;
    private ProgressBar progressBar;
    private View addDprLayout;
    private FloatingActionButton addResourceFab, saveResourceFab;

    private Spinner chainageSpinner, boqSpinner;
    private ArrayList<String> chainageLabels, boqLabels;
    private ArrayAdapter<String> chainageAdapter, boqAdapter;
    private ArrayList<ChainageItem> chainageList;
    private ArrayList<BoqItem> boqList;
    private ChainageItem selectedChainage;
    private BoqItem selectedBoq;
    private ChainageBoqDetails boqDetails;
    /**
     * Each FirstSelect flag swallows exactly one listener callback. boqFirstSelect is set again
     * when the BoQ list is cleared while a real BoQ was chosen.
     */
    private boolean chainageFirstSelect = true, boqFirstSelect = true, hasResources = false;
    /**
     * Indexes into chainageList and boqList, -1 until a choice is made. The matching spinner
     * position is index + 1, because position 0 holds the placeholder label.
     */
    private int chainageIndex = -1, boqIndex = -1;
    /**
     * Filled from the BoQ details in populateBoqInfo. remainingWork is the upper bound
     * validateWorkDone accepts for the quantity.
     */
    private double totalWorkApproved = 0, totalWorkDone = 0, remainingWork = 0;

    /**
     * Epoch milliseconds sent as dprFilingDate. resetForm sets it to now on every BoQ choice, and
     * the date picker replaces it.
     */
    private long filingDate;

    RecyclerView resourceRecycler;
    ArrayList<DprResource> resourceList;
    ResourceAdapter resourceAdapter;
    DprResource removedResource;

    /**
     * Static, so all instances share it, and createIntent sets it before onCreate runs.
     */
    private static SiteItem selectedSite;

    /**
     * true means no more work can be logged: the add button is hidden and quantity is locked.
     * false restores both and hides the error text.
     */
    private void updateWorkErrorState(boolean show) {
        if (show) {
            addResourceFab.hide();
            quantityEdit.setInputType(InputType.TYPE_NULL);
        } else {
            addResourceFab.show();
            quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        workErrorText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Anchors the add button to the nsv view so it sits with the visible form. hideContent clears
     * the anchor with NO_ID before hiding the form.
     */
    private void showContent() {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) addResourceFab.getLayoutParams();
        params.setAnchorId(R.id.nsv);
        addResourceFab.setLayoutParams(params);
        addResourceFab.show();
        addDprLayout.setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) addResourceFab.getLayoutParams();
        params.setAnchorId(View.NO_ID);
        addResourceFab.setLayoutParams(params);
        addResourceFab.hide();
        addDprLayout.setVisibility(View.GONE);
    }

    /**
     * Runs when a BoQ's details arrive. showContent runs before the null check, so the form is
     * shown even when boqDetails is null. Work figures are parsed from their string form, and each
     * percentage is cut toward zero by the int cast. For example, total 200, done 150 and approved
     * 100 give remaining 50 (25%), done 75% and approved 50%.
     */
    private void populateBoqInfo() {
        showContent();
        if (boqDetails == null) {
            return;
        }

        boqNameText.setText(boqDetails.getBoqName());
        boqUnitText.setText(String.format(Locale.getDefault(), "(%s)", boqDetails.getUnit()));
        progressBar.setMax(100);

        double total = CommonUtils.parseDouble(String.valueOf(boqDetails.getTotalWork()));
        totalWorkDone = CommonUtils.parseDouble(String.valueOf(boqDetails.getTotalWorkDone()));
        totalWorkApproved = CommonUtils.parseDouble(String.valueOf(boqDetails.getTotalWorkApproved()));
        remainingWork = (total - totalWorkDone); // remaining work

        int totalPercent = 100;
        int remainingPercent, workDonePercent, workApprovedPercent;
        // A zero total would divide by zero, so all three percentages fall back to 0 and the bars
        // stay empty.
        if (total != 0) {
            remainingPercent = (int) ((remainingWork / total) * 100);
            workApprovedPercent = (int) ((totalWorkApproved / total) * 100);
            workDonePercent = (int) ((totalWorkDone / total) * 100);
        } else {
            remainingPercent = workApprovedPercent = workDonePercent = 0;
        }

        workRemainingText.setText(String.format(Locale.getDefault(), "%.3f (%s%s)", remainingWork, remainingPercent, "%"));
        workDoneText.setText(String.format(Locale.getDefault(), "%.3f (%s%s)", totalWorkDone, workDonePercent, "%"));
        workApprovedText.setText(String.format(Locale.getDefault(), "%.3f (%s%s)", totalWorkApproved, workApprovedPercent, "%"));
        workTotalText.setText(String.format(Locale.getDefault(), "%.3f (%s%s)", total, totalPercent, "%"));
        // The primary bar shows approved work and the secondary bar shows done work, both out of
        // the max of 100.
        progressBar.setProgress(workApprovedPercent);
        progressBar.setSecondaryProgress(workDonePercent);

        // Only the label is set to today here; filingDate itself was already set by resetForm.
        filingDateText.setText(DateUtils.formatDate(new Date()));
        // Only the first chainage BoQ entry is read, so the details must hold at least one. Green
        // marks it approved and grey marks it not approved.
        if (boqDetails.getChainageBoqs().get(0).isApproved()) {
            chainageApprovedImage.setCircleBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
        } else {
            chainageApprovedImage.setCircleBackgroundColor(getResources().getColor(R.color.colorLightGray));
        }
        // Work already fully done: block further entries
        updateWorkErrorState((totalPercent - workDonePercent) <= 0);
    }


    /**
     * Both spinners start with only a placeholder at position 0 and wrap the label lists directly.
     * The fetch callbacks therefore refill those lists in place and call notifyDataSetChanged.
     */
    private void setupSpinners() {
        chainageList = new ArrayList<>();
        boqList = new ArrayList<>();
        chainageLabels = new ArrayList<>();
        chainageLabels.add(0, "-- Select Chainage --");
        boqLabels = new ArrayList<>();
        boqLabels.add(0, "-- Select BoQ --");
        chainageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, chainageLabels);
        boqAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, boqLabels);
        chainageSpinner.setAdapter(chainageAdapter);
        boqSpinner.setAdapter(boqAdapter);

        chainageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the spinner setup, not from the user
                if (chainageFirstSelect) {
                    chainageFirstSelect = false;
                } else {
                    // Once resources exist, any other choice is undone by reselecting
                    // chainageIndex + 1. That reselection comes back here with the matching
                    // position and falls through to the return.
                    if (hasResources) {
                        if (position != chainageIndex + 1) {
                            showSwitchBlocked();
                            chainageSpinner.setSelection(chainageIndex + 1);
                        }
                        return;
                    }
                    // Choosing the placeholder clears the BoQ spinner and hides the form.
                    if (position == 0) {
                        ViewUtils.showMessage(DprAddActivity.this, "Please select a Chainage to continue!");

                        // If a real BoQ was selected, shrinking the list to the placeholder moves
                        // the BoQ spinner to position 0. The flag makes that selection callback
                        // get skipped instead of showing the BoQ prompt.
                        boqFirstSelect = boqSpinner.getSelectedItemPosition() > 0;
                        boqLabels.clear();
                        boqLabels.add(0, "-- Select BoQ --");
                        boqAdapter.notifyDataSetChanged();
                        // boqIndex is left at 0, not -1, so the next chainage choice takes the
                        // reset branch below.
                        boqIndex = 0;
                        selectedBoq = null;
                        resetForm(true);
                    } else {
                        // boqIndex is -1 only before any BoQ list change, so the first chainage
                        // choice skips this reset.
                        if (boqIndex >= 0) {
                            boqLabels.clear();
                            boqLabels.add(0, "-- Select BoQ --");
                            boqAdapter.notifyDataSetChanged();
                            boqIndex = 0;
                            selectedBoq = null;
                            resetForm(true);
                        }
                        // Position 3 maps to chainageList index 2, skipping the placeholder.
                        chainageIndex = position - 1;
                        selectedChainage = chainageList.get(chainageIndex);
                        fetchBoqsByChainage();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        boqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (boqFirstSelect) {
                    boqFirstSelect = false;
                } else {
                    // Same lock as the chainage spinner, restoring position boqIndex + 1.
                    if (hasResources) {
                        if (position != boqIndex + 1) {
                            showSwitchBlocked();
                            boqSpinner.setSelection(boqIndex + 1);
                        }
                        return;
                    }
                    if (position == 0) {
                        ViewUtils.showMessage(DprAddActivity.this, "Please select a BoQ to continue!");
                        resetForm(true);
                    } else {
                        // The details request is sent before resetForm(false), which puts
                        // placeholders and today's date in place while keeping the form visible.
                        // populateBoqInfo overwrites them when the response arrives.
                        boqIndex = position - 1;
                        selectedBoq = boqList.get(boqIndex);
                        fetchBoqResources();
                        resetForm(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Chainages load once both spinners and their listeners exist; a BoQ list is fetched only
        // after a chainage is picked.
        fetchChainages();
    }

    private void showSwitchBlocked() {
        DialogUtils.showAlert(this, "Switching choices has been prohibited after adding resources!\nTo switch choice, go BACK and START_LATLNG again!");
    }

    /**
     * removeAll true also hides the form and add button, which is used when no chainage or BoQ is
     * chosen. false keeps the form shown while new BoQ details load. In both cases focus leaves
     * the two inputs, clearSession runs, and filingDate is reset to the current time along with
     * its label.
     */
    private void resetForm(boolean removeAll) {
        if (quantityEdit.hasFocus()) {
            quantityEdit.clearFocus();
        }
        if (descriptionEdit.hasFocus()) {
            descriptionEdit.clearFocus();
        }
        clearSession();
        filingDateText.setText(DateUtils.formatDate(new Date()));
        filingDate = new Date().getTime();
        boqNameText.setText(R.string.str_boq_name_hint);
        boqUnitText.setText("(Hac)");
        progressBar.setMax(100);
        workDoneText.setText(String.format(Locale.getDefault(), "%s", getResources().getString(R.string.str_work_done_hint)));
        workApprovedText.setText(String.format(Locale.getDefault(), "%s", getResources().getString(R.string.str_work_approve_hint)));
        workTotalText.setText(String.format(Locale.getDefault(), "%s", getResources().getString(R.string.str_total_work_hint)));
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        if (removeAll) {
            hideContent();
        }
    }

    /**
     * Posts the site id and user id. On status 200 the chainage list and its labels are rebuilt
     * together, placeholder first, so label i + 1 names chainageList item i. Any other status, or
     * a network error, shows an alert with the message.
     */
    private void fetchChainages() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", selectedSite.getId());
            json.put("userLoginId", SessionManager.getUserId());


        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }


        ApiClient.getInstance(this).postRequest(this, "http://erp.example:8080/planning/v1/planning/fetchSiteAndSiteChainageBySiteId", json, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                String err = error.getMessage();
                DialogUtils.showAlert(DprAddActivity.this, err);
            }

            @Override
            public void onResponse(JSONObject response) {

                ApiResponse apiResponse = JsonParser.parseApiResponse(response);
                if (apiResponse.getStatusCode() == 200) {
                    ArrayList<ChainageItem> _chainageList = JsonParser.parseChainages(response);
                    chainageLabels.clear();
                    chainageLabels.add(0, "-- Select Chainage --");
                    chainageList.clear();
                    chainageList.addAll(_chainageList);
                    for (int i = 0; i < chainageList.size(); i++) {
                        chainageLabels.add(chainageList.get(i).getName());
                    }
                    chainageAdapter.notifyDataSetChanged();
                } else {
                    DialogUtils.showAlert(DprAddActivity.this, apiResponse.getMessage());
                }
            }
        }, false);
    }

    /**
     * Same pattern for the chosen chainage: the site and chainage ids go in. On status 200 the BoQ
     * labels and boqList are rebuilt in step, keeping the label offset of one.
     */
    private void fetchBoqsByChainage() {

        JSONObject json = new JSONObject();
        try {
            json.put("id", selectedSite.getId());
            json.put("chainageId", selectedChainage.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(DprAddActivity.this).postRequest(this, "http://erp.example:8080/planning/v1/planning/fetchBoqsByChainageAndSite", json, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                String err = error.getMessage();
                DialogUtils.showAlert(DprAddActivity.this, err);
            }

            @Override
            public void onResponse(JSONObject response) {
                ApiResponse apiResponse = JsonParser.parseApiResponse(response);
                if (apiResponse.getStatusCode() == 200) {
                    ArrayList<BoqItem> _boqList = JsonParser.parseBoqs(response);
                    boqLabels.clear();
                    boqLabels.add(0, "-- Select BOQ --");
                    boqList.clear();
                    boqList.addAll(_boqList);
                    for (int i = 0; i < boqList.size(); i++) {
                        boqLabels.add(boqList.get(i).getName());
                    }
                    boqAdapter.notifyDataSetChanged();
                } else {
                    DialogUtils.showAlert(DprAddActivity.this, apiResponse.getMessage());
                }
            }
        }, false);
    }

    /**
     * Needs selectedSite, selectedChainage and selectedBoq to be set. On status 200 the parsed
     * details are kept in boqDetails for the summary and the save request, and published to the
     * ResourceRepository singleton before the panel is filled.
     */
    private void fetchBoqResources() {

        JSONObject json=new JSONObject();
        try {
            json.put("id", selectedSite.getId());
            json.put("chainageId", selectedChainage.getId());
            json.put("boqId", selectedBoq.getId());
            json.put("userLoginId", SessionManager.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance(DprAddActivity.this).postRequest(this, "http://erp.example:8080/planning/v1/planning/findBoqResourcesForSite", json, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                String err = error.getMessage();
                DialogUtils.showAlert(DprAddActivity.this, err);
            }

            @Override
            public void onResponse(JSONObject response) {
                ApiResponse apiResponse = JsonParser.parseApiResponse(response);
                if (apiResponse.getStatusCode() == 200) {
                    boqDetails = JsonParser.parseBoqDetails(response, true);
                    ResourceRepository.getInstance().setBoqDetails(boqDetails);
                    populateBoqInfo();
                } else {
                    DialogUtils.showAlert(DprAddActivity.this, apiResponse.getMessage());
                }
            }
        }, false);
    }

    /**
     * The picker opens on today's date, and its max date is now, so a future filing date can't be
     * chosen.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                DprAddActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Starts from the current time, so only year, month and day change and the
                        // time of day at picking is kept. Month is zero-based in both DatePicker
                        // and Calendar, so it passes through unchanged.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.YEAR, year);
                        filingDate = c.getTimeInMillis();
                        filingDateText.setText(DateUtils.formatDate(c.getTime()));
                    }
                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        );

        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(System.currentTimeMillis());
        datePickerDialog.setTitle("Select Date:");
        datePickerDialog.show();
    }

    /**
     * Checks the typed quantity against remainingWork from populateBoqInfo, and an equal value is
     * allowed. With 50 remaining, 50 passes and 50.5 is refused. An empty field is refused first.
     * On failure a message is shown and false is returned.
     */
    private boolean validateWorkDone() {
        String error = null;
        if (quantityEdit.getText().toString().equals("")) {
            error = "Please enter work done before adding resource!";
        } else if (CommonUtils.parseDouble(quantityEdit.getText().toString()) > remainingWork) {
            error = "Work done for this chainage exceeds remaining limit!";
        }
        if (error != null) {
            ViewUtils.showMessage(DprAddActivity.this, error);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the description is checked here, since the quantity and resources were already gated
     * when resources were added. On status 200 the repository is cleared, the server message is
     * shown and the activity finishes with RESULT_OK. Otherwise an alert is shown and the screen
     * stays open.
     */
    private void saveDpr() {
        String errorMsg = null;
        if (descriptionEdit.getText().toString().equals("")) {
            errorMsg = "Please enter description!";
        }

        if (errorMsg != null) {
            ViewUtils.showMessage(this, errorMsg);
            return;
        }
        JSONObject json = buildSaveJson();
        ApiClient.getInstance(DprAddActivity.this).postRequest(this, "http://erp.example:8080/planning/v1/planning/saveSiteBoqDpr", json, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                String err = error.getMessage();
                DialogUtils.showAlert(DprAddActivity.this, err);
            }

            @Override
            public void onResponse(JSONObject response) {
                ApiResponse apiResponse = JsonParser.parseApiResponse(response);
                if (apiResponse.getStatusCode() == 200) {
                    ResourceRepository.getInstance().clear();
                    // Concatenating with an empty string turns the message into a String, which
                    // shows "null" when there is no message.
                    ViewUtils.showMessage(DprAddActivity.this, "" + apiResponse.getMessage());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils.showAlert(DprAddActivity.this, apiResponse.getMessage());
                }
            }
        }, false);
    }

    /**
     * Builds one request holding the site id, the user id and a one-element siteBoqDprs array.
     * That element carries the first chainage BoQ entry's id, the selected BoQ, the work totals,
     * the quantity text as typed, filingDate, the description and one entry per listed resource. A
     * JSONException stops building at that point, and the partly filled object is still returned.
     */
    private JSONObject buildSaveJson() {
        JSONObject request = new JSONObject();
        try {
            request.put("id", selectedSite.getId());
            request.put("userLoginId", SessionManager.getUserId());
            JSONArray dpr = new JSONArray();
            JSONObject d = new JSONObject();
            // The first chainage BoQ entry is cast to ChainageBoqResource for its id;
            // populateBoqInfo reads the same entry.
            d.put("siteChainageBoqId", ((ChainageBoqResource) boqDetails.getChainageBoqs().get(0)).getId());
            d.put("boqId", selectedBoq.getId());
            d.put("totalWorkDone", totalWorkDone);
            d.put("totalWorkApproved", totalWorkApproved);
            d.put("quantity", quantityEdit.getText().toString());
            d.put("dprFilingDate", filingDate);
            d.put("description", descriptionEdit.getText().toString());
            JSONArray siteBoqDprResources = new JSONArray();
            // Each resource sends its quantity, its type code, and the id of the sub-object that
            // the type code selects.
            for (int q = 0; q < resourceList.size(); q++) {
                DprResource resource = resourceList.get(q);
                JSONObject r = new JSONObject();
                // Stays -1 for a type code outside 0 to 5.
                int resourceId = -1;
                switch (resource.getResourceType()) {
                    case 0: {
                        resourceId = resource.getManpower().getId();
                        break;
                    }

                    case 1: {
                        resourceId = resource.getMechanical().getId();
                        break;
                    }

                    case 2: {
                        resourceId = resource.getMaterial().getId();
                        break;
                    }

                    case 3: {
                        resourceId = resource.getOther().getId();
                        break;
                    }

                    // Type 4 also nests its mixed design with each composite's material id and
                    // quantity, and uses the mixed design's own id as the resource id.
                    case 4: {
                        MixedDesignResource s = resource.getMixedDesign();
                        JSONObject mdResource = new JSONObject();
                        JSONArray mixedDesignComposites = new JSONArray();
                        for (int i = 0; i < s.getComposites().size(); i++) {
                            JSONObject composite = new JSONObject();
                            composite.put("quantity", s.getComposites().get(i).getQuantity());
                            composite.put("materialId", s.getComposites().get(i).getMaterialId());
                            mixedDesignComposites.put(composite);
                        }
                        mdResource.put("mixedDesignComposites", mixedDesignComposites);
                        r.put("mixedDesign", mdResource);
                        resourceId = s.getId();
                        break;
                    }

                    case 5: {
                        resourceId = resource.getConveyance().getId();
                        break;
                    }
                }

                r.put("quantity", resource.getQuantity());
                r.put("resourceType", resource.getResourceType());
                r.put("resourceId", resourceId);

                siteBoqDprResources.put(r);
            }
            d.put("siteBoqDprResources", siteBoqDprResources);
            dpr.put(d);
            request.put("siteBoqDprs", dpr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }


}
