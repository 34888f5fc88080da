/*
 * Shows one section of filter choices at a time, driven by a FilterViewModel shared with the
 * hosting activity. observeData uses the module and sub-module values to pick which FilterParams
 * to edit and which option lists to observe. Each list arrives in a show method that builds a
 * radio group with a leading "None" button of id 0 and checks the button whose id matches the
 * saved selection. The selected-tab LiveData drives focusGroup, which swaps the visible section.
 * Checked changes and picked dates are written back to the view model, and setupListeners
 * registers only the groups that belong to the current module.
 */
package com.gardavik.fragments;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.cleardekho.R;
import com.gardavik.models.FilterParams;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.model.pnm.ServiceTypeItem;
import com.gardavik.model.pnm.SiteItem;
import com.gardavik.model.pnm.service.ServiceRequestItem;
import com.gardavik.model.pnm.service.ServiceStateItem;
import com.gardavik.model.pnm.service.ServiceTypeOption;
import com.gardavik.model.pnm.PnmStateItem;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodel.FilterViewModel;

import java.util.Calendar;
import java.util.List;

public class FilterValuesFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreate from the activity scope, so it must exist before the view setup methods run
     * and holds the same values for every fragment of that activity that asks for it.
     */
    private FilterViewModel viewModel;
    /**
     * The FilterParams chosen in observeData for the current module; the show methods read its
     * saved ids to decide which button starts checked.
     */
    private FilterParams filterSelection;

    private RadioGroup siteGroup, departmentGroup, serviceRequestGroup, serviceTypeGroup,
            serviceStateGroup, pnmStateGroup, pnmCategoryGroup;

    private TextView fromDateText, toDateText;

    /**
     * View id of the section currently shown, or -1 before any tab has been focused; focusGroup
     * hides this view before showing the next one.
     */
    private int pendingCheckId = -1;

    private boolean suppressCheckEvent = false;

    /**
     * Builds one full-width radio button and appends it to the group; the button's view id is the
     * item id, so that id is also the value passed to the view model when the button is checked.
     */
    private void addRadio(RadioGroup radioGroup, int id, String value) {
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        // These margins are in pixels: 12 on the left and right, 6 on the top and bottom.
        newParams.setMargins(12, 6, 12, 6);

        RadioButton radioButton = new RadioButton(getContext());

        radioButton.setLayoutParams(newParams);

        radioButton.setId(id);

        radioButton.setText(value);

        // setTextAppearance(int) exists only from API 23, so older devices fall back to a plain 14
        // sp text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            radioButton.setTextAppearance(R.style.AppTextAppearance_Priority2);
        } else {
            radioButton.setTextSize(14);
        }

        radioGroup.addView(radioButton);
    }

    // The hint keeps the item's code, which is read back when the button gets checked
    private void addRadioWithHint(RadioGroup radioGroup, int id, String hint, String value) {
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        newParams.setMargins(12, 6, 12, 6);

        RadioButton radioButton = new RadioButton(getContext());

        radioButton.setLayoutParams(newParams);

        radioButton.setId(id);

        // A null or empty hint is not set, so onCheckedChanged later finds no hint and passes an
        // empty code.
        if (!StringUtils.isEmpty(hint)) {
            radioButton.setHint(hint);
        }

        radioButton.setText(value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            radioButton.setTextAppearance(R.style.AppTextAppearance_Priority2);
        } else {
            radioButton.setTextSize(14);
        }

        radioGroup.addView(radioButton);
    }

    /**
     * The calendar was created when the picker opened, so only year, month and day change and the
     * current time of day is kept; month is zero-based in both DatePicker and Calendar, so
     * choosing 5 March arrives as month 2.
     */
    private void onDateSet(Calendar calendar, boolean isFromDate, DatePicker view,
                           int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);

        calendar.set(Calendar.MONTH, month);

        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        TextView tv;

        if (isFromDate) {
            viewModel.setFromDate(calendar.getTimeInMillis());
            tv = fromDateText;
        } else {
            viewModel.setToDate(calendar.getTimeInMillis());
            tv = toDateText;
        }

        // The label shows the formatted date, while the view model keeps the millisecond
        // timestamp.
        tv.setText(DateUtils.formatDate(calendar.getTime()));
    }

    // Shows the section of the selected filter tab and hides the previously shown one
    private void focusGroup(int tabId) {
        // On the first call there is no earlier section to hide.
        if (pendingCheckId != -1) {
            ViewUtils.hide(getView().findViewById(pendingCheckId));
        }

        // Each listed tab id maps to one section; an id not listed hides the previous section and
        // shows nothing.
        switch (tabId) {
            case 2560:
                pendingCheckId = R.id.rg_site;

                ViewUtils.show(siteGroup);
                break;
            case 2561:
                pendingCheckId = R.id.rg_department;

                ViewUtils.show(departmentGroup);
                break;
            case 2576:
                pendingCheckId = R.id.rg_service_type;

                ViewUtils.show(serviceTypeGroup);
                break;
            case 2578:
                pendingCheckId = R.id.rg_service_request;

                ViewUtils.show(serviceRequestGroup);
                break;
            case 2577:
                pendingCheckId = R.id.rg_service_state;

                ViewUtils.show(serviceStateGroup);
                break;
            case 2592:
                pendingCheckId = R.id.rg_pnm_state;

                ViewUtils.show(pnmStateGroup);
                break;
            case 2593:
                pendingCheckId = R.id.rg_pnm_category;

                ViewUtils.show(pnmCategoryGroup);
                break;
            case 2562:
                // The date tabs show row layouts instead of radio groups, and the row id is stored
                // so the next tab switch can hide it.
                pendingCheckId = R.id.ll_from_date;

                ViewUtils.show(getView().findViewById(R.id.ll_from_date));
                break;
            case 2563:
                pendingCheckId = R.id.ll_to_date;

                ViewUtils.show(getView().findViewById(R.id.ll_to_date));
        }
    }

    private void showDepartments(List<DepartmentItem> departments) {
        // The "None" button takes id 0, so a saved department id of 0 checks it and means no
        // department is chosen.
        addRadio(departmentGroup, 0, "None");

        for (int i = 0; i < departments.size(); i++) {
            addRadio(departmentGroup, departments.get(i).getId(), departments.get(i).getName());
        }

        ((RadioButton) departmentGroup.findViewById(filterSelection.getDepartmentId())).setChecked(true);
    }

    private void showPnmCategories(List<SiteItem> subStates) {
        addRadio(pnmCategoryGroup, 0, "None");

        for (int i = 0; i < subStates.size(); i++) {
            // Only sub-states whose category flag equals the filter's flag are listed. With the
            // flag set, two flagged and three unflagged items give "None" plus two buttons.
            if ((filterSelection.isCategoryFlag() && subStates.get(i).hasCategoryFlag())
                    || (!filterSelection.isCategoryFlag() && !subStates.get(i).hasCategoryFlag())) {
                addRadio(pnmCategoryGroup, subStates.get(i).getId(), subStates.get(i).getName());
            }
        }

        ((RadioButton) pnmCategoryGroup.findViewById(filterSelection.getPnmCategoryId())).setChecked(true);
    }

    private void showPnmStates(List<ServiceTypeItem> states) {
        addRadio(pnmStateGroup, 0, "None");

        for (int i = 0; i < states.size(); i++) {
            addRadio(pnmStateGroup, states.get(i).getId(), states.get(i).getName());
        }

        ((RadioButton) pnmStateGroup.findViewById(filterSelection.getPnmStateId())).setChecked(true);
    }

    private void showServiceRequests(List<ServiceRequestItem> serviceRequests) {
        // Service requests and states store each item's code as the button hint; the "None" entry
        // gets "None" as both hint and text.
        addRadioWithHint(serviceRequestGroup, 0, "None", "None");

        for (int i = 0; i < serviceRequests.size(); i++) {
            addRadioWithHint(serviceRequestGroup, serviceRequests.get(i).getId(),
                    serviceRequests.get(i).getCode(), serviceRequests.get(i).getName());
        }

        ((RadioButton) serviceRequestGroup.findViewById(filterSelection.getServiceRequestId())).setChecked(true);
    }

    private void showServiceStates(List<ServiceStateItem> serviceStates) {
        addRadioWithHint(serviceStateGroup, 0, "None", "None");

        for (int i = 0; i < serviceStates.size(); i++) {
            addRadioWithHint(serviceStateGroup, serviceStates.get(i).getId(),
                    serviceStates.get(i).getCode(), serviceStates.get(i).getName());
        }

        ((RadioButton) serviceStateGroup.findViewById(filterSelection.getServiceStateId())).setChecked(true);
    }

    private void showServiceTypes(List<ServiceTypeOption> serviceTypes) {
        addRadio(serviceTypeGroup, 0, "None");

        for (int i = 0; i < serviceTypes.size(); i++) {
            addRadio(serviceTypeGroup, serviceTypes.get(i).getId(), serviceTypes.get(i).getName());
        }

        ((RadioButton) serviceTypeGroup.findViewById(filterSelection.getServiceTypeId())).setChecked(true);
    }

    /**
     * Module 1 and sub-module 14 both observe getSites, so both fill this same site group.
     */
    private void showSites(List<PnmStateItem> pnmStateItems) {
        addRadio(siteGroup, 0, "None");

        for (int i = 0; i < pnmStateItems.size(); i++) {
            addRadio(siteGroup, pnmStateItems.get(i).getId(), pnmStateItems.get(i).getName());
        }

        ((RadioButton) siteGroup.findViewById(filterSelection.getSiteId())).setChecked(true);
    }

    private void showDatePicker(boolean isFromDate) {
        // One calendar per dialog: it seeds the picker with today's date and is then updated in
        // place by onDateSet.
        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                (view, year, month, dayOfMonth) ->
                        onDateSet(calendar, isFromDate, view, year, month, dayOfMonth)
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setTitle(isFromDate ? "From: " : "To: ");

        // No date after the current moment can be picked, for either the from date or the to date.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    @Override
    public void initViews(View view) {
        // This only looks views up; the radio groups stay empty until the view model's lists reach
        // the show methods.
        siteGroup = view.findViewById(R.id.rg_site);

        departmentGroup = view.findViewById(R.id.rg_department);

        fromDateText = view.findViewById(R.id.tv_from_date);

        toDateText = view.findViewById(R.id.tv_to_date);

        serviceRequestGroup = view.findViewById(R.id.rg_service_request);

        serviceTypeGroup = view.findViewById(R.id.rg_service_type);

        serviceStateGroup = view.findViewById(R.id.rg_service_state);

        pnmStateGroup = view.findViewById(R.id.rg_pnm_state);

        pnmCategoryGroup = view.findViewById(R.id.rg_pnm_category);
    }

    @Override
    public void setupListeners(View view) {
        // Module 1 uses the date buttons and the site and department groups; module 2 uses the
        // service request, type and state groups, the pnm state group and, for P&M lists, the
        // site and pnm category groups.
        if (viewModel.getModule() == 1) {
            // The fragment handles both date buttons itself in onClick.
            view.findViewById(R.id.btn_from_date).setOnClickListener(this);

            view.findViewById(R.id.btn_to_date).setOnClickListener(this);

            // Buttons that the show methods check programmatically also pass through
            // onCheckedChanged once these listeners are attached.
            siteGroup.setOnCheckedChangeListener(this);

            departmentGroup.setOnCheckedChangeListener(this);
        } else if (viewModel.getModule() == 2) {
            serviceRequestGroup.setOnCheckedChangeListener(this);

            serviceTypeGroup.setOnCheckedChangeListener(this);

            serviceStateGroup.setOnCheckedChangeListener(this);

            pnmStateGroup.setOnCheckedChangeListener(this);

            siteGroup.setOnCheckedChangeListener(this);

            pnmCategoryGroup.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void observeData(View view) {
        // Observed in every module, so any tab change swaps the visible section.
        viewModel.getSelectedTab().observe(this, this::focusGroup);

        if (viewModel.getModule() == 1) {
            // Module 1 edits the general filter. Its stored dates are shown at once when positive,
            // because no LiveData delivers them.
            filterSelection = viewModel.getGeneralFilter();

            viewModel.getSites().observe(this, this::showSites);

            viewModel.getDepartments().observe(this, this::showDepartments);

            if (filterSelection.getFromDate() > 0) {
                fromDateText.setText(DateUtils.formatTimestamp(false, filterSelection.getFromDate()));
            }

            if (filterSelection.getToDate() > 0) {
                toDateText.setText(DateUtils.formatTimestamp(false, filterSelection.getToDate()));
            }
        } else if (viewModel.getModule() == 2) {
            // Sub-module 15 edits the service filter and sub-module 14 the P&M filter; any other
            // sub-module leaves filterSelection unset and observes no lists.
            if (viewModel.getSubModule() == 15) {
                filterSelection = viewModel.getServiceFilter();

                viewModel.getServiceRequests().observe(this, this::showServiceRequests);

                viewModel.getServiceTypes().observe(this, this::showServiceTypes);

                viewModel.getServiceStates().observe(this, this::showServiceStates);

                viewModel.getPnmStates().observe(this, this::showPnmStates);
            } else if (viewModel.getSubModule() == 14) {
                filterSelection = viewModel.getPnmFilter();

                viewModel.getSites().observe(this, this::showSites);

                viewModel.getPnmStates().observe(this, this::showPnmStates);

                viewModel.getPnmCategories().observe(this, this::showPnmCategories);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (suppressCheckEvent) {
            suppressCheckEvent = false;

            return;
        }

        // Groups are matched by view id. Site, department, service type, pnm state and category
        // pass the button text, while service request and state pass the hint, which carries the
        // item code.
        if (group.getId() == siteGroup.getId()) {
            viewModel.selectSite(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getText().toString());
        } else if (group.getId() == departmentGroup.getId()) {
            viewModel.selectDepartment(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getText().toString());
        } else if (group.getId() == serviceRequestGroup.getId()) {
            // A button without a hint yields an empty string instead of null.
            viewModel.selectServiceRequest(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getHint() != null ? ((RadioButton) group.findViewById(checkedId))
                    .getHint().toString() : "");
        } else if (group.getId() == serviceTypeGroup.getId()) {
            viewModel.selectServiceType(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getText().toString());
        } else if (group.getId() == serviceStateGroup.getId()) {
            viewModel.selectServiceState(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getHint() != null ? ((RadioButton) group.findViewById(checkedId))
                    .getHint().toString() : "");
        } else if (group.getId() == pnmStateGroup.getId()) {
            viewModel.selectPnmState(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getText().toString());
        } else if (group.getId() == pnmCategoryGroup.getId()) {
            viewModel.selectPnmCategory(checkedId, ((RadioButton) group.findViewById(checkedId))
                    .getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the two date buttons returns without opening a picker.
        boolean isFromDate = false;

        switch (v.getId()) {
            case R.id.btn_from_date:
                isFromDate = true;

                break;

            case R.id.btn_to_date:
                isFromDate = false;

                break;

            default:
                return;
        }

        showDatePicker(isFromDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, not the fragment, so selections made here outlive this fragment
        // and are visible to the rest of the activity.
        viewModel = ViewModelProviders.of(getActivity()).get(FilterViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_values, container, false);
    }
}
