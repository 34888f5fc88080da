package com.gardavik.activities.planning.dpr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.planning.dpr.ResourceAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.models.planning.dpr.DprResource;
import com.gardavik.models.planning.dpr.MixedDesignResource;
import com.gardavik.models.planning.dpr.ResourceRepository;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the resources used for the work being reported: a type, one of the BoQ's resources of that
 * type, and the quantity. Done hands them over through ResourceRepository.
 */
public class DprAddResourceActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String EXTRA_NEW_BATCH = "extra_new_batch";

    private Spinner typeSpinner, resourceSpinner;
    private EditText quantityInput;
    private final ArrayList<DprResource> added = new ArrayList<>();
    private final List<MixedDesignResource> choices = new ArrayList<>();
    private ResourceAdapter adapter;

    /** newBatch starts from no resources; otherwise those added on the last visit stay. */
    public static Intent createIntent(Context context, boolean newBatch) {
        return new Intent(context, DprAddResourceActivity.class).putExtra(EXTRA_NEW_BATCH, newBatch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_NEW_BATCH, true))
            ResourceRepository.getInstance().getAddedResources().clear();
        added.addAll(ResourceRepository.getInstance().getAddedResources());
        setContentView(R.layout.activity_dpr_add_resource);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleWithSubtitle("Add Resources", ResourceRepository.getInstance().getBoqDetails().getBoqName());
    }

    @Override
    public void bindViews() {
        typeSpinner = findViewById(R.id.spinner_resource_type);
        resourceSpinner = findViewById(R.id.spinner_resource);
        quantityInput = findViewById(R.id.et_resource_quantity);
    }

    @Override
    public void setListeners() {
        typeSpinner.setOnItemSelectedListener(this);
        findViewById(R.id.btn_add_resource).setOnClickListener(this);
        findViewById(R.id.btn_done_resources).setOnClickListener(this);
    }

    @Override
    public void setupAdapter() {
        adapter = new ResourceAdapter(this, added, new ResourceAdapter.ResourceActionListener() {
            @Override
            public void onItemDelete(int position) {
                added.remove(position);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onQuantityChange(int position, double quantity) {
            }

            @Override
            public void onItemClick(int position) {
            }
        }, true, false);
        RecyclerView addedView = findViewById(R.id.rv_added_resources);
        addedView.setLayoutManager(new LinearLayoutManager(this));
        addedView.setAdapter(adapter);
    }

    /** Lists the BoQ's resources of the type chosen. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        choices.clear();
        for (MixedDesignResource resource : ResourceRepository.getInstance().getBoqDetails().getResources()) {
            if (resource.getResourceType() == position)
                choices.add(resource);
        }
        resourceSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choices));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_resource) {
            double quantity = CommonUtils.parseDouble(quantityInput.getText().toString());
            if (choices.isEmpty()) {
                ViewUtils.showMessage(this, "No resource of this type for the BoQ.");
            } else if (quantity <= 0) {
                quantityInput.setError("Please enter the quantity used");
            } else {
                added.add(new DprResource(choices.get(resourceSpinner.getSelectedItemPosition()), quantity));
                adapter.notifyItemInserted(added.size() - 1);
                quantityInput.setText("");
            }
        } else if (v.getId() == R.id.btn_done_resources) {
            if (added.isEmpty()) {
                ViewUtils.showMessage(this, "Please add the resources used.");
                return;
            }
            ResourceRepository.getInstance().getAddedResources().clear();
            ResourceRepository.getInstance().getAddedResources().addAll(added);
            setResult(RESULT_OK);
            finish();
        } else {
            super.onClick(v);
        }
    }
}
