/*
 * Shows the signed-in employee's name, designation and app version, above a menu list built for
 * the selected company. It gets an AttendanceSyncViewModel scoped to the activity, asks it to
 * fetch the company profile, and observes that profile. Each value is saved to preferences when it
 * is non-null, then the menu list is rebuilt. Tapping the header opens the user profile screen.
 * The name and designation are filled in onActivityCreated from the employee details read in
 * initViews.
 */
package com.gardavik.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.UserProfileActivity;
import com.gardavik.adapters.ItemListAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.leave.CompanyRepository;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.models.company.CompanyProfile;
import com.gardavik.model.common.ListItem;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.AttendanceSyncViewModel;

import java.util.ArrayList;

public class NavigationFragment extends BaseFragment {

    /**
     * Used as the log tag when the version lookup fails.
     */
    public static final String TAG = NavigationFragment.class.getCanonicalName();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<ListItem> items;
    private ItemListAdapter adapter;

    private TextView txtName, txtDesignation;
    private LinearLayout llMainHeader;
    private EmployeeDetails session;

    private AttendanceSyncViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void initViews(View view) {
        try {
            session = PrefUtils.getEmployeeDetails(getActivity());
            // getView() is already set here because the base class calls initViews from
            // onViewCreated.
            recyclerView = (RecyclerView) getView().findViewById(R.id.rv_diesel_list);
            layoutManager = new LinearLayoutManager(getActivity());
            txtName = view.findViewById(R.id.tv_name);
            txtDesignation = view.findViewById(R.id.tv_designation);
            llMainHeader = view.findViewById(R.id.ll_header);
            CompanyRepository repository = new CompanyRepository(requireActivity());
            // Scoping to the activity means fragments of the same activity share this instance and
            // its company profile.
            viewModel = ViewModelProviders.of(requireActivity(), new AttendanceSyncViewModel.DashboardViewModelFactory(repository)).get(AttendanceSyncViewModel.class);
            // The version lookup has its own catch, so a missing package entry only skips the
            // version label and fetchCompanyProfile still runs.
            try {
                PackageInfo pInfo = getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0);
                TextView tvVersion = view.findViewById(R.id.tv_version);
                tvVersion.setText(String.format("Version: %s", pInfo.versionName));
            } catch (PackageManager.NameNotFoundException e){
                Log.e(TAG, "initUi: " + e );
            }
            // The result arrives through the observer that observeData registers later in the same
            // onViewCreated pass.
            viewModel.fetchCompanyProfile(requireActivity());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setupListeners(View view) {
        llMainHeader.setOnClickListener(this);
    }

    private void refreshList(CompanyProfile selectedCompany){
        EmployeeDetails details = PrefUtils.getEmployeeDetails(requireActivity());
        // True when the stored details list at least one company. Null details or a null company
        // list give false.
        boolean hasMultipleCompany = details != null && (details.getCompanies() != null && details.getCompanies().size() > 0);
        PermissionUtils utils = PermissionUtils.getInstance();
        items = null != selectedCompany ? utils.getMenuItems(hasMultipleCompany, requireContext(), selectedCompany) : utils.getMenuItems(hasMultipleCompany, requireContext(), null);
        // A null menu result is replaced with an empty list, so the adapter always gets a list.
        if (null == items) {
            items = new ArrayList<>();
        }
        // A new adapter is built on every refresh, while the same layout manager is reused.
        adapter = new ItemListAdapter(requireActivity(),items, selectedCompany);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void observeData(View view){
        // Tying the observer to the view lifecycle stops delivery when the view is destroyed, and
        // each recreated view registers again.
        viewModel.getCompanyProfile().observe(getViewLifecycleOwner(), this::onSelectionChanged);
    }

    /**
     * Only a non-null profile is saved, but the list is rebuilt for null too, using menu items
     * built with a null company.
     */
    private void onSelectionChanged(CompanyProfile company) {
        if (company != null) {
            PrefUtils.saveCompanyProfile(requireActivity(), company);
        }
        refreshList(company);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_header) {
            // Only the header is handled, and other ids are ignored.
            startActivity(UserProfileActivity.createIntent(getActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onViewCreated, so session and the text views from initViews are already
        // assigned. Any exception is printed and the labels are left as they are.
        super.onActivityCreated(savedInstanceState);
        try {
            txtName.setText(session.getName());
            txtDesignation.setText(StringUtils.formatText(0, session.getDesignation()));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
