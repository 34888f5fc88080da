/*
 * Base binding for the filtered approver screen, exposing the filter icon, back icon, root layout,
 * week-off list and toolbar title as final public fields. The constructor also takes the filter
 * layout view and the toolbar, in alphabetical parameter order, but stores neither. Subclasses
 * must still pass them in position, while callers can't reach them through this binding.
 */
package com.gardavik.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FilterApproverBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivFilter;

  @NonNull
  public final ImageView ivToolbarBackIcon;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvApproverWeekOff;

  @NonNull
  public final TextView tvToolbarTitle;

  protected FilterApproverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull ImageView ivFilter, @NonNull ImageView ivToolbarBackIcon,
      @NonNull View layoutFilter, @NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView rvApproverWeekOff, @NonNull Toolbar toolbar,
      @NonNull TextView tvToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFilter = ivFilter;
    this.ivToolbarBackIcon = ivToolbarBackIcon;
    this.rootLayout = rootLayout;
    this.rvApproverWeekOff = rvApproverWeekOff;
    this.tvToolbarTitle = tvToolbarTitle;
  }
}
