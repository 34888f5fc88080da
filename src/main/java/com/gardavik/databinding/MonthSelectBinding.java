/*
 * Base binding for a month selection screen. It exposes the apply and cancel buttons, back icon,
 * root layout, week-off list, selected-month text and toolbar title as final public fields. The
 * constructor's ten view parameters follow alphabetical name order. The button row, the
 * select-month label and the toolbar are accepted but not stored, so they are reachable only by
 * searching the view tree.
 */
package com.gardavik.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public abstract class MonthSelectBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final ImageView ivToolbarBackIcon;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvApplyWeekOff;

  @NonNull
  public final TextView tvMonthSelect;

  @NonNull
  public final TextView tvToolbarTitle;

  /**
   * selectMonthText, tvMonthSelect and tvToolbarTitle are all TextViews, so a subclass passing
   * them out of order would still compile and bind the wrong text.
   */
  protected MonthSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull MaterialButton btnApply, @NonNull MaterialButton btnCancel,
      @NonNull ImageView ivToolbarBackIcon, @NonNull LinearLayout llSubmitCancelButtons,
      @NonNull ConstraintLayout rootLayout, @NonNull RecyclerView rvApplyWeekOff,
      @NonNull TextView selectMonthText, @NonNull Toolbar toolbar, @NonNull TextView tvMonthSelect,
      @NonNull TextView tvToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.ivToolbarBackIcon = ivToolbarBackIcon;
    this.rootLayout = rootLayout;
    this.rvApplyWeekOff = rvApplyWeekOff;
    this.tvMonthSelect = tvMonthSelect;
    this.tvToolbarTitle = tvToolbarTitle;
  }
}
