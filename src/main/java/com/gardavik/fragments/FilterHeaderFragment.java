/*
 * An abstract base for fragments with a filter header. It binds a scrollable summary text and a
 * filter icon, and passes icon taps to the subclass's onFilterClicked. bindFilter writes to those
 * views, so it must run after initViews.
 */
package com.gardavik.fragments;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.FilterParams;

public abstract class FilterHeaderFragment extends BaseFragment {

    private TextView filterTextView;

    private ImageView filterIcon;

    @Override
    public void initViews(View view) {
        filterTextView = view.findViewById(R.id.tv_filter_names);
        // Lets a long filter summary scroll inside its text view.
        filterTextView.setMovementMethod(new ScrollingMovementMethod());
        filterIcon = view.findViewById(R.id.iv_filter);
    }

    @Override
    public void setupListeners(View view) {
        filterIcon.setOnClickListener(this);
    }

    public abstract void onFilterClicked();

    public void bindFilter(FilterParams params, int totalData, int filteredCount) {
        filterTextView.setText(params.getFilterSummary(totalData, filteredCount));
        // Shows the red-dot icon while a filter is applied and the plain icon otherwise.
        filterIcon.setImageResource(params.isFilterApplied() ? R.drawable.filter_with_red_dot : R.drawable.filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_filter) {
            onFilterClicked();
        } else {
            // Other ids fall through to the base handler, which does nothing.
            super.onClick(v);
        }
    }
}
