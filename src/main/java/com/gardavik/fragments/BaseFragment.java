package com.gardavik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardavik.util.NetworkUtils;

/*
   * Base class for fragments
   */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the last flag passed to setMenuVisibility.
     */
    private boolean menuVisible = false;
    private boolean hasPendingResult = false;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses rely on this order: views and listeners first, then data and observers, then
        // observeData last.
        initViews(view);
        setupListeners(view);
        prepareData();
        setupObservers();
        onViewPrepared(view);
        onInitData(view);
        observeData(view);
    }

    public boolean isAwaitingResult() {
        return hasPendingResult;
    }

    public void clearPendingResult() {
        hasPendingResult = false;
    }

    public void prepareData() {
        // implement for preparing data, e.g. with a viewModel
    }

    public void onViewPrepared(@NonNull View view) {
        // nothing to do here yet
    }

    public void onInitData(@NonNull View view) {
        // nothing to do here yet
    }

    public void setupObservers() {
        // implement observers
    }

    public void observeData(@NonNull View view) {
        // implement observers
    }

    public abstract void initViews(View view);

    public abstract void setupListeners(View view);

    @Override
    public void onClick(View v) {
        // nothing to implement
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(getActivity());
    }

    public boolean isMenuShown() {
        return menuVisible;
    }

    // a request code of -1 starts the activity without expecting a result
    public void launchActivity(Intent intent, int requestCode) {
        // Set even when requestCode is -1, when no result will come back; it is cleared only by
        // clearPendingResult.
        hasPendingResult = true;
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
}
