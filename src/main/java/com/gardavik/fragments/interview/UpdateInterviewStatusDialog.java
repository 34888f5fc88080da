/*
 * Shows a dialog for changing an interview's status. It loads status choices from the recruitment
 * service into a spinner and reveals a date-of-joining picker only when the chosen status has type
 * SELECTED. On update it hands the result to the hosting CandidateDetailsActivity. onViewCreated
 * drives setup in a fixed order: it binds views, reads the arguments built by newInstance, shows
 * the cleared flag, creates the spinner adapter and then requests the options. The selection
 * listener and the network callback share statusOptions and statusAdapter, and the chosen id and
 * type are kept in fields that validateInput and onClick read later.
 */
package com.gardavik.fragments.interview;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;

import com.gardavik.activities.recruitment.CandidateDetailsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.recruitment.Employee;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DateUtils;
import com.gardavik.util.JsonParser;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class UpdateInterviewStatusDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeIcon;
    private TextView dateOfJoiningView;
    private TextView updateButton;
    private LinearLayout dateOfJoiningLayout;
    private ContentLoadingProgressBar progressBar;
    private CheckBox clearedCheckBox;
    private Spinner statusSpinner;
    /**
     * Backs the spinner by position: the selection listener reads the item at the selected index,
     * so its order must match what statusAdapter shows.
     */
    private ArrayList<FilterItem> statusOptions;
    private ArrayAdapter<FilterItem> statusAdapter;
    private String candidateId;
    private String recordId;
    /**
     * Stays empty until the user picks a status; validateInput treats empty, "null" and "0" as no
     * choice.
     */
    private String selectedStatusId = "";
    /**
     * A value of SELECTED (any case) makes the date of joining visible and required.
     */
    private String selectedStatusType = "";

    // interview data
    private Employee interviewData;

    /**
     * Copies the values newInstance packed into the arguments. interviewData from here is read by
     * setClearedState and onClick, so the arguments are expected to carry it; with no bundle every
     * field stays null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            candidateId = bundle.getString("candidate_id");
            recordId = bundle.getString("id");
            bundle.getString("opening_id");
            bundle.getString("status_id");
            // interview data
            interviewData = bundle.getParcelable("interview_data");
        }
    }

    /**
     * Shows a toast and returns false at the first failing rule. A status must be chosen, and a
     * SELECTED status also needs a date of joining. Example: type SELECTED with an empty date
     * field passes the first check and fails the second.
     */
    private boolean validateInput() {
        if (selectedStatusId == null || selectedStatusId.isEmpty() || selectedStatusId.equalsIgnoreCase("null") || selectedStatusId.equalsIgnoreCase("0")) {
            Toast.makeText(getActivity(), "Please select Status Type", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(selectedStatusType.equalsIgnoreCase("SELECTED")) {
            if (dateOfJoiningView.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please select date of joining", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public UpdateInterviewStatusDialog() {

    }

    /**
     * Puts the values in the arguments bundle rather than in fields, so they survive the framework
     * recreating the fragment through the public empty constructor.
     */
    public static UpdateInterviewStatusDialog newInstance(String candidateId, String id, String hiringOpeningId, String selectedStatusId, Employee interviewData) {
        Bundle arguments = new Bundle();
        arguments.putString("candidate_id", candidateId);
        arguments.putString("id", id);
        arguments.putString("opening_id", hiringOpeningId);
        arguments.putString("status_id", selectedStatusId);
        arguments.putParcelable("interview_data", interviewData);

        UpdateInterviewStatusDialog fragment = new UpdateInterviewStatusDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Needs readArguments to have run first, since it reads interviewData.
     */
    private void setClearedState() {
        clearedCheckBox.setChecked(interviewData.isCleared());
    }

    /**
     * The adapter starts empty and is filled by loadStatusOptions. Each selection copies the
     * item's id and type into fields. A SELECTED type shows the date-of-joining row and any other
     * type hides it.
     */
    private void setupStatusSpinner() {
        statusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.d("Spinner Selection", statusOptions.get(pos).getId());
                selectedStatusId = statusOptions.get(pos).getId();
                selectedStatusType = statusOptions.get(pos).getType();
                if(selectedStatusType.equalsIgnoreCase("SELECTED")) {
                    dateOfJoiningLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    dateOfJoiningLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.hide();
        closeIcon = view.findViewById(R.id.iv_cross);
        clearedCheckBox = view.findViewById(R.id.cb_is_cleared);
        dateOfJoiningView = view.findViewById(R.id.tv_date_of_joining);
        statusSpinner = view.findViewById(R.id.spinner_status_type);
        updateButton = view.findViewById(R.id.tv_update);
        dateOfJoiningLayout = view.findViewById(R.id.ll_date_of_joining);
        // Created before loadStatusOptions so the response callback has a list to fill.
        statusOptions = new ArrayList<>();
        closeIcon.setOnClickListener(this);
        dateOfJoiningView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        // Read arguments
        readArguments();
        // Set cleared state
        setClearedState();
        // Setup adapter and listener
        setupStatusSpinner();
        // Runs last because the response appends to statusAdapter, which setupStatusSpinner must
        // already have created.
        loadStatusOptions();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Lets the dialog window resize when the soft keyboard opens. requireDialog throws
        // IllegalStateException if the fragment is not being shown as a dialog.
        requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.dialog_update_status_interview, container, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cross:
                dismiss();
                break;
            case R.id.tv_date_of_joining:
                showDatePicker();
                break;
            case R.id.tv_update:
                if(validateInput()) {
                    // The picker writes day/month/year text, which is converted to a full
                    // timestamp pattern before sending. An empty field, as with a non-SELECTED
                    // status, sends an empty string.
                    String selectedDOJ = "";
                    if(!dateOfJoiningView.getText().toString().trim().isEmpty()) {
                        selectedDOJ = DateUtils.convertDateFormat(dateOfJoiningView.getText().toString().trim(), "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    }

                    dismiss();
                    // The host must be CandidateDetailsActivity, or the cast throws
                    // ClassCastException. Date, times, interviewer, mode and round are passed
                    // unchanged from interviewData, so only the cleared flag, status and joining
                    // date come from this dialog.
                    CandidateDetailsActivity caller = ((CandidateDetailsActivity)getActivity());
                    caller.updateInterviewStatus(candidateId, recordId, interviewData.getInterviewDate(), interviewData.getStartTime(), interviewData.getEndTime(), interviewData.getInterviewerId(), interviewData.getInterviewMode(), clearedCheckBox.isChecked(), selectedStatusId, interviewData.getRoundId(), selectedDOJ);
                }
                break;
        }
    }

    // Load StatusType options
    public void loadStatusOptions() {
        // Company, site and user come from SessionManager as query parameters; the JSON body is
        // empty.
        String targetUrl = "http://services.example:81/api/recruitment/getStates?companyId=" + SessionManager.getCompanyId()+"&entityId=7&siteId="+ SessionManager.getSiteId()+"&userId="+SessionManager.getUserId();
        JSONObject params = new JSONObject();
        SessionManager.getApiClient().postRequest(SessionManager.getAppContext(), targetUrl, StringUtils.authToken,
            params, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    // Uses the application context, which does not depend on the dialog still
                    // being attached when the callback arrives.
                    Toast.makeText(SessionManager.getAppContext(), "Unable to load status options", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(JSONObject data) {
                    // Only a 200 status code in the parsed response updates the spinner; any other
                    // code leaves it as it was, with no message.
                    if (JsonParser.parseResponse(data).getStatusCode() == 200) {
                        ArrayList<FilterItem> newOptions = JsonParser.parseFilterItems(data.optJSONArray("data"));
                        // The backing list is replaced only when the service returns at least one
                        // item, while the adapter always has the new items appended.
                        if (newOptions.size() > 0) {
                            statusOptions.clear();
                            statusOptions.addAll(newOptions);
                        }
                        statusAdapter.addAll(newOptions);
                    }
                }
            }, false
        );
    }

    /**
     * Opens a picker that starts at today and writes the pick into the date field as
     * day/month/year without zero padding. DatePicker months are 0-based, hence the +1 when
     * building the text.
     */
    public void showDatePicker() {
        // Get the current date
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Handle selected date here
                String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
                dateOfJoiningView.setText(selectedDate);
            }
        }, year, month, day);
        // A minimum just under the current time blocks past days while today stays selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        // Show the DatePickerDialog
        datePickerDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, for the theme to apply; 0 is
        // STYLE_NORMAL.
        setStyle(0, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }
}
