/*
 * Shows one service's details from the activity-scoped ServiceDetailsViewModel and embeds a chat
 * child fragment beneath them. observeData fills each TextView from viewModel.getItem() and
 * getStateName, passing N/A as the fallback. setupObservers picks the chat fragment by
 * viewModel.isCompleted() and hands it the item. Both read the view model obtained in onCreate, so
 * it must already hold an item when the view is built.
 */
package com.gardavik.fragments.jobservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseFragment;
import com.gardavik.fragments.pnm.CompletedServiceChatFragment;
import com.gardavik.fragments.pnm.ServiceChatFragment;
import com.gardavik.models.pnm.PnmItem;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.pnm.services.ServiceDetailsViewModel;

public class ServiceDetailsFragment extends BaseFragment {
    public final static String TAG = ServiceDetailsFragment.class.getCanonicalName();

    private ServiceDetailsViewModel viewModel;

    @Override
    public void initViews(View viewGroup) {

    }

    @Override
    public void setupListeners(View viewGroup) {

    }

    @Override
    public void observeData(View viewGroup) {
        TextView stateChangedBy = viewGroup.findViewById(R.id.tv_state_changed_by);
        // getItem is read afresh for each field, and the service rows below also need
        // getServiceInfo to return an object.
        StringUtils.setText(stateChangedBy, viewModel.getItem().getStateChangedBy(), "N/A");

        TextView stateChangeRemark = viewGroup.findViewById(R.id.tv_state_change_remark);
        StringUtils.setText(stateChangeRemark, viewModel.getItem().getStateChangeRemark(), "N/A");

        TextView jobcardNumber = viewGroup.findViewById(R.id.tv_jobcard_no);
        StringUtils.setNumber(jobcardNumber, viewModel.getItem().getJobcardNo(), "N/A");

        TextView serviceType = viewGroup.findViewById(R.id.tv_service_type);
        StringUtils.setText(serviceType, viewModel.getItem().getServiceInfo().getServiceType(), "N/A");

        TextView serviceName = viewGroup.findViewById(R.id.tv_service_name);
        StringUtils.setText(serviceName, viewModel.getItem().getServiceInfo().getServiceName(), "N/A");

        TextView serviceState = viewGroup.findViewById(R.id.tv_service_state);
        StringUtils.setTextColor(serviceState, getResources().getColor(R.color.colorPrimaryDark));
        StringUtils.setText(serviceState, viewModel.getStateName(), "N/A");

        TextView recoveryDate = viewGroup.findViewById(R.id.tv_recovery_date);
        StringUtils.setDate(recoveryDate, viewModel.getItem().getServiceInfo().getRecoveryDate(), "N/A");

        TextView lastRemark = viewGroup.findViewById(R.id.tv_last_remark);
        StringUtils.setText(lastRemark, viewModel.getItem().getLastRemark(), "N/A");
    }

    @Override
    public void setupObservers() {
        // Builds the chat child rather than observers. It uses CompletedServiceChatFragment or
        // ServiceChatFragment according to isCompleted, each with its own ARG_ITEM key, so the
        // child finds the item under the key it reads.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment serviceChat;
        Bundle args = new Bundle();
        String key;
        if (viewModel.isCompleted()) {
            serviceChat = new CompletedServiceChatFragment();
            key = CompletedServiceChatFragment.ARG_ITEM;
        } else {
            serviceChat = new ServiceChatFragment();
            key = ServiceChatFragment.ARG_ITEM;
        }
        PnmItem item = viewModel.getItem();
        // Unread is cleared before the item is parcelled, so the chat child receives it already
        // marked read.
        item.setUnread(false);
        args.putParcelable(key, item);
        serviceChat.setArguments(args);
        // replace swaps out any chat already in ll_container, so calling this again still leaves a
        // single child.
        transaction.replace(R.id.ll_container, serviceChat);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment reads whatever item that activity's view model
        // already holds.
        viewModel = ViewModelProviders.of(getActivity()).get(ServiceDetailsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_details, container, false);
    }
}
