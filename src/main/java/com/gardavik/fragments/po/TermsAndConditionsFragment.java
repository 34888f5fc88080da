/*
 * Shows terms and conditions text in a bottom sheet that has a close button. The text comes from
 * the activity-scoped PoDetailsViewModel, which onCreate obtains before bindViews reads it, so the
 * sheet shows whatever that shared ViewModel currently holds.
 */
package com.gardavik.fragments.po;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.viewmodels.store.po.PoDetailsViewModel;

public class TermsAndConditionsFragment extends BaseBottomSheetFragment {

    private PoDetailsViewModel viewModel;

    @Override
    public void bindViews(View rootView) {
        TextView tvContents = (TextView) rootView.findViewById(R.id.tv_content);
        // Html.fromHtml converts the markup to styled text, but formatting it through %s keeps
        // only its plain characters, so tags disappear and styling such as bold or links is lost.
        tvContents.setText(String.format("%s", Html.fromHtml(viewModel.getTermsAndConditions())));
    }

    @Override
    public void setListeners(View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Dismisses the sheet even when the host's state has already been saved, rather
                // than throwing.
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewModel = ViewModelProviders.of(requireActivity()).get(PoDetailsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }
}
