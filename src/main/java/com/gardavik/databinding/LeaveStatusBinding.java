package com.gardavik.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the texts of one week-off request card.
 */
public abstract class LeaveStatusBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvWeek;

  protected LeaveStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull TextView tvEndDate, @NonNull TextView tvStartDate, @NonNull TextView tvStatus,
      @NonNull TextView tvWeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvEndDate = tvEndDate;
    this.tvStartDate = tvStartDate;
    this.tvStatus = tvStatus;
    this.tvWeek = tvWeek;
  }
}
