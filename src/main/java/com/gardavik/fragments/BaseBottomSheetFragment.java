/*
 * A base class for bottom sheet dialogs that fixes the order of view setup. Once the view exists,
 * it binds views, sets listeners, then runs the title, footer, header and extras hooks, and fills
 * content last. Because of this order, later hooks can rely on bound views. Subclasses must
 * implement binding and listener setup, and the other hooks do nothing unless overridden.
 */
package com.gardavik.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gardavik.util.AnalyticsHelper;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setListeners(view);
        setupTitle(view);
        setupFooter(view);
        setupHeader(view);
        setupExtras(view);
        populateContent(view);
    }

    public void setupHeader(@NonNull View view) {
        // nothing
    }

    public void dismissSheet() {
        // Hands the host activity to AnalyticsHelper. This method does not call dismiss() itself.
        AnalyticsHelper.handleDismiss(getActivity());
    }

    public abstract void bindViews(@NonNull View view);
    public abstract void setListeners(@NonNull View view);

    public void setupExtras(@NonNull View view) {
    }

    public void populateContent(@NonNull View view) {
        // nothing
    }

    @Override
    public void onClick(View v) {
        // nothing to implement
    }

    public void setupTitle(@NonNull View view) {
        // optional
    }

    public void setupFooter(@NonNull View view) {
        // nothing
    }
}
