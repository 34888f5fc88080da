/*
 * Lets the user pick a supplier, a purchase order and a chainage from three collapsible lists,
 * then opens AddSupplierTripActivity. Loads go through MrnSuppliersViewModel, and LiveData
 * observers push the supplier, PO and chainage lists into their adapters and toggle each list's
 * visibility. A shared FilterParams.Builder carries the user id and search text. The user id is
 * set by onRefresh, which swipe refresh and setupExtras call, and the search box refreshes after a
 * debounce delay. Supplier and PO taps are sent to the view model by id. The chainage tap only
 * updates the views, and its adapter position is handed over when the user proceeds.
 */
package com.gardavik.activities.store.mrn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.activities.BaseToolbarActivity;
import com.gardavik.activities.store.trip.AddSupplierTripActivity;
import com.gardavik.adapters.store.mrn.ChainageListAdapter;
import com.gardavik.adapters.store.mrn.PoListAdapter;
import com.gardavik.adapters.store.mrn.SupplierListAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.mrn.MrnSupplierRepository;
import com.gardavik.databinding.ActivityMrnSuppliersBinding;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.FilterParams;
import com.gardavik.util.SessionManager;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.mrn.MrnSuppliersViewModel;

import java.util.ArrayList;
import java.util.List;

public class SuppliersActivity extends BaseToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private MrnSuppliersViewModel viewModel;
    private ActivityMrnSuppliersBinding binding;
    private LoadingHelper progressHelper;
    /**
     * Labels for the action list, filled and passed to updateList in initPresenter.
     */
    private List<String> actionItems;
    private SupplierListAdapter supplierAdapter;
    private PoListAdapter poAdapter;
    private ChainageListAdapter chainageAdapter;
    private FilterParams.Builder filterBuilder;
    /**
     * Latest search box text, stored on each edit and read when the delayed search runs.
     */
    private String searchText;
    private Handler handler;
    /**
     * Kept as one field so removeCallbacks can match and cancel a pending search; a fresh lambda
     * each time would never match.
     */
    private final Runnable searchRunnable = this::searchSuppliers;

    public static Intent createIntent(Context context) {
        return new Intent(context, SuppliersActivity.class);
    }

    /**
     * Checks in order: supplier, then PO, then chainage. Only the first missing choice is shown in
     * the snackbar; -1 is the adapters' value for no selection.
     */
    private boolean validateSelection() {
        String msg = "";
        if (supplierAdapter.getSelectedPosition() == -1) {
            msg = "Choose supplier!";
        } else if (poAdapter.getSelectedPosition() == -1) {
            msg = "Choose po!";
        } else if (chainageAdapter.getSelectedPosition() == -1) {
            msg = "Choose chainage!";
        } else {
            return true;
        }
        showSnackbarMessage(msg);
        return false;
    }

    /**
     * The swipe spinner stops for every response. Only code 161 counts as success here; any other
     * code shows the response message.
     */
    private void handleApiResponse(ApiResponse response) {
        binding.swipeRefresh.setRefreshing(false);
        if (response.getCode() == 161) {
            progressHelper.onSuccess();
        } else {
            progressHelper.onFailure();
            showSnackbarMessage(response.getMessage());
        }
    }

    /**
     * An arrow at rotation 0 marks an open list and -90 a closed one, animated over 500 ms; an
     * empty list is hidden.
     */
    private void updateSupplierList(ArrayList mrnSuppliers) {
        supplierAdapter.setItems(mrnSuppliers);
        if (mrnSuppliers.size() > 0) {
            binding.ivSuppliersDropdown.animate().rotation(0).setDuration(500).start();
            ViewUtils.show(binding.rvSuppliers);
        } else {
            binding.ivSuppliersDropdown.animate().rotation(-90).setDuration(500).start();
            ViewUtils.hide(binding.rvSuppliers);
        }
    }

    /**
     * Same open or closed handling as updateSupplierList, for the PO list and arrow.
     */
    private void updatePoList(ArrayList mrnPoList) {
        poAdapter.setItems(mrnPoList);
        if (mrnPoList.size() > 0) {
            binding.ivPosDropdown.animate().rotation(0).setDuration(500).start();
            ViewUtils.show(binding.rvPos);
        } else {
            binding.ivPosDropdown.animate().rotation(-90).setDuration(500).start();
            ViewUtils.hide(binding.rvPos);
        }
    }

    /**
     * Same open or closed handling as updateSupplierList, for the chainage list and arrow.
     */
    private void updateChainageList(ArrayList mrnSuppliers) {
        chainageAdapter.setItems(mrnSuppliers);
        if (mrnSuppliers.size() > 0) {
            binding.ivChainagesDropdown.animate().rotation(0).setDuration(500).start();
            ViewUtils.show(binding.rvChainages);
        } else {
            binding.ivChainagesDropdown.animate().rotation(-90).setDuration(500).start();
            ViewUtils.hide(binding.rvChainages);
        }
    }

    /**
     * Only the search text changes here; the user id stays whatever onRefresh last put into the
     * shared builder.
     */
    private void searchSuppliers() {
        filterBuilder.setSearch(searchText);
        viewModel.loadSuppliers(filterBuilder.build());
    }

    /**
     * The item is shown from its position and picked in the view model by its id. A tap needs
     * the list to be open, so the toggle below collapses it.
     */
    private void onSupplierSelected(int position, int itemId) {
        binding.tvSuppliersSelection.setText(supplierAdapter.getItem(position).getName());
        viewModel.selectSupplier(itemId);
        // The toggle shows a GONE list with its arrow at 0, and hides a visible one with the arrow
        // at -90.
        binding.ivSuppliersDropdown.setRotation((binding.rvSuppliers.getVisibility() == View.GONE) ? 0 : -90);
        ViewUtils.setVisible(binding.rvSuppliers.getVisibility() == View.GONE,
                binding.rvSuppliers);
    }

    /**
     * Mirrors onSupplierSelected: the PO number is shown, the id goes to the view model, and the
     * PO list is toggled.
     */
    private void onPoSelected(int position, int itemId) {
        binding.tvPosSelection.setText(poAdapter.getItem(position).getPoNumber());
        viewModel.selectPo(itemId);
        binding.ivPosDropdown.setRotation((binding.rvPos.getVisibility() == View.GONE) ? 0 : -90);
        ViewUtils.setVisible(binding.rvPos.getVisibility() == View.GONE,
                binding.rvPos);
    }

    /**
     * Only the views are updated here. The chosen chainage is read from the adapter's selected
     * position in onFirstAction.
     */
    private void onChainageSelected(int position, int itemId) {
        binding.tvChainagesSelection.setText(chainageAdapter.getItem(position).getName());
        binding.tvChainageDetails.setText(chainageAdapter.getItem(position).getDescription());
        // Same visibility toggle as the supplier list, so a tap closes the open chainage list.
        binding.ivChainagesDropdown.setRotation((binding.rvChainages.getVisibility() == View.GONE) ? 0 : -90);
        ViewUtils.setVisible(binding.rvChainages.getVisibility() == View.GONE,
                binding.rvChainages);
    }

    @Override
    public void setupExtras() {
        // Runs the first load through the same path as a swipe refresh, so the user id is set
        // before any search.
        onRefresh();
    }

    @Override
    public void onNegativeAction() {
    }

    @Override
    public void onInitLayout() {
        // Each adapter reports a tap as position plus item id; position reads the shown item and
        // id goes to the view model.
        supplierAdapter = new SupplierListAdapter(this,
                (position, itemId) -> onSupplierSelected(position, itemId));
        binding.rvSuppliers.setLayoutManager(new LinearLayoutManager(this));
        binding.rvSuppliers.setAdapter(supplierAdapter);
        // AdapterDataObserver.onChanged fires on a whole-set change. When that leaves the list
        // empty, the label and arrow go back to the unselected state.
        supplierAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (supplierAdapter.getItemCount() == 0) {
                    binding.tvSuppliersSelection.setText("No supplier selected");
                    binding.ivSuppliersDropdown.setRotation(-90);
                }
            }
        });
        poAdapter = new PoListAdapter(this,
                (position, itemId) -> onPoSelected(position, itemId));
        binding.rvPos.setLayoutManager(new LinearLayoutManager(this));
        binding.rvPos.setAdapter(poAdapter);
        poAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (poAdapter.getItemCount() == 0) {
                    binding.tvPosSelection.setText("No po selected");
                    binding.ivPosDropdown.setRotation(-90);
                }
            }
        });
        chainageAdapter = new ChainageListAdapter(this,
                (position, itemId) -> onChainageSelected(position, itemId));
        binding.rvChainages.setLayoutManager(new LinearLayoutManager(this));
        binding.rvChainages.setAdapter(chainageAdapter);
        chainageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (chainageAdapter.getItemCount() == 0) {
                    binding.tvChainagesSelection.setText("No chainage selected");
                    binding.ivChainagesDropdown.setRotation(-90);
                }
            }
        });
    }

    @Override
    public void setupContent() {
        setTitle("Suppliers", true);
    }

    @Override
    public void onClick(View view) {
        // The label and the arrow of a list share one case, so either view toggles that list.
        // Other ids go to the base class.
        switch (view.getId()) {
            case R.id.tv_suppliers_selection:
            case R.id.iv_suppliers_dropdown:
                binding.ivSuppliersDropdown.setRotation((binding.rvSuppliers.getVisibility() == View.GONE) ? 0 : -90);
                ViewUtils.setVisible(binding.rvSuppliers.getVisibility() == View.GONE,
                        binding.rvSuppliers);
                break;
            case R.id.tv_pos_selection:
            case R.id.iv_pos_dropdown:
                binding.ivPosDropdown.setRotation((binding.rvPos.getVisibility() == View.GONE) ? 0 : -90);
                ViewUtils.setVisible(binding.rvPos.getVisibility() == View.GONE,
                        binding.rvPos);
                break;
            case R.id.tv_chainages_selection:
            case R.id.iv_chainages_dropdown:
                binding.ivChainagesDropdown.setRotation((binding.rvChainages.getVisibility() == View.GONE) ? 0 : -90);
                ViewUtils.setVisible(binding.rvChainages.getVisibility() == View.GONE,
                        binding.rvChainages);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory lets the view model be built with a new MrnSupplierRepository;
        // ViewModelProviders returns the existing one after a recreate.
        viewModel = ViewModelProviders.of(this,
                new MrnSuppliersViewModel.MrnSuppliersViewModelFactory(new MrnSupplierRepository()))
                .get(MrnSuppliersViewModel.class);
        filterBuilder = new FilterParams.Builder();
        actionItems = new ArrayList<>();
        // The no-argument Handler uses the current thread's looper, which is the main thread in
        // onCreate, so the delayed search runs on the UI thread.
        handler = new Handler();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_mrn_suppliers);
        // binding, filterBuilder and handler are assigned before setupViews, so any hook it runs
        // finds them set.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending search so it does not fire after the activity is gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        filterBuilder.setUserId(SessionManager.getUserId());
        // Reads the field directly rather than searchText, so a refresh during the debounce uses
        // the text as typed so far.
        filterBuilder.setSearch(binding.etSearch.getText().toString());
        viewModel.loadSuppliers(filterBuilder.build());
    }

    @Override
    public void onInitData() {
        // Each LiveData feeds one handler. Response drives the loading state, and the three lists
        // feed their adapters.
        viewModel.getResponse().observe(this, response -> handleApiResponse(response));
        viewModel.getSuppliers().observe(this, mrnSuppliers -> updateSupplierList(mrnSuppliers));
        viewModel.getPos().observe(this, mrnPoList -> updatePoList(mrnPoList));
        viewModel.getChainages().observe(this, mrnSuppliers -> updateChainageList(mrnSuppliers));
    }

    @Override
    public void initPresenter() {
        progressHelper = new LoadingHelper(binding.layoutRoot);
        actionItems.add("Proceed");
        actionItems.add("Cancel");
        // The second argument to updateList is true for the Proceed and Cancel labels.
        updateList(actionItems, true);
    }

    @Override
    public void onFirstAction(String msg) {
        if (validateSelection()) {
            // Adapter positions, not item ids, are handed to the view model for the PO and
            // chainage.
            viewModel.setSelection(poAdapter.getSelectedPosition(), chainageAdapter.getSelectedPosition());
            startActivity(new Intent(SuppliersActivity.this, AddSupplierTripActivity.class));
        }
    }

    @Override
    public void bindViews() {
        binding.swipeRefresh.setOnRefreshListener(this);
        binding.etSearch.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: search only after typing pauses
                searchText = editable.toString();
                handler.removeCallbacks(searchRunnable);
                // Each keystroke cancels and reposts the search with a 2000 ms delay. For example,
                // edits at 0 s and 1.5 s give one search at 3.5 s.
                handler.postDelayed(searchRunnable, 2000);
            }
        });
        // Both views of each list route to onClick, which toggles that list.
        binding.tvSuppliersSelection.setOnClickListener(this);
        binding.ivSuppliersDropdown.setOnClickListener(this);
        binding.tvPosSelection.setOnClickListener(this);
        binding.ivPosDropdown.setOnClickListener(this);
        binding.tvChainagesSelection.setOnClickListener(this);
        binding.ivChainagesDropdown.setOnClickListener(this);
    }
}
