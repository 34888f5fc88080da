/*
 * Bottom sheet that lists states from an activity-scoped StateViewModel, remembers the last tapped
 * one and passes it to an optional listener when the update button is pressed. setupTitle builds
 * the list and subscribes to the states, populateContent sets the heading, and setListeners wires
 * the close and update buttons.
 */
package com.gardavik.fragments.pnm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapters.pnm.StateAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.model.pnm.ServiceTypeItem;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.pnm.common.StateViewModel;

import java.util.List;

public class StateSelectSheet extends BaseBottomSheetFragment {
    private StateViewModel viewModel;

    private StateAdapter adapter;

    /**
     * Null until a row is tapped; each tap replaces it.
     */
    private ServiceTypeItem selectedState;

    /**
     * Set through setListener and may stay null, in which case update only dismisses.
     */
    private OnStateSelectedListener listener;

    @Override
    public void bindViews(View root) {

    }

    @Override
    public void setListeners(View root) {
        root.findViewById(R.id.ibtn_close)
            .setOnClickListener(view ->
                onCloseClicked(view)
            );
        root.findViewById(R.id.btn_update_state)
            .setOnClickListener(v ->
                onUpdateClicked(v)
            );
    }

    @Override
    public void populateContent(View root) {
        ((TextView) root.findViewById(R.id.tv_title))
            .setText("Select current state:");
    }

    /**
     * Builds the states list and starts observing the view model; the adapter field is assigned
     * here, so showStates and onStateClicked depend on this having run.
     */
    @Override
    public void setupTitle(View root) {
        RecyclerView rvStates = root.findViewById(R.id.rv_states);
        rvStates.setLayoutManager(new LinearLayoutManager(getContext()));
        rvStates.setAdapter(
            adapter = new StateAdapter(getContext(), (type, position) ->
                onStateClicked(type, position)));
        viewModel.getStates().observe(this,
            stateItems -> showStates(stateItems));
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * With a selection the listener is called before dismiss; without one the sheet stays open and
     * shows a message.
     */
    private void onUpdateClicked(View v) {
        if (selectedState != null) {
            if (listener != null) {
                listener.onStateSelected(selectedState);
            }
            dismiss();
        } else {
            DialogUtils.showMessage(getContext(),
                "Please select a state to continue.");
        }
    }

    /**
     * type is unused; the adapter item at position becomes the pending selection.
     */
    private void onStateClicked(int type, int position) {
        selectedState = adapter.getItem(position);
    }

    private void showStates(List<ServiceTypeItem> stateItems) {
        adapter.setItems(stateItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetTheme);
        // Activity-scoped, so states the activity loads into this view model appear in the sheet.
        viewModel = ViewModelProviders.of(getActivity())
            .get(StateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
            R.layout.layout_possible_states_sheet,
            container,
            false);
    }

    /**
     * Must be set before the update tap for the chosen state to be delivered.
     */
    public void setListener(OnStateSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStateSelectedListener {
        void onStateSelected(ServiceTypeItem state);
    }
}
