package com.gardavik.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the views of the user's week-off list screen.
 */
public abstract class WeekOffListBinding extends ViewDataBinding {
  @NonNull
  public final Button btnApplyWeekOff;

  @NonNull
  public final ImageView ivToolbarBackIcon;

  @NonNull
  public final RecyclerView rvUserWeekOffList;

  @NonNull
  public final SwipeRefreshLayout srlUserWeekOffList;

  @NonNull
  public final TextView tvCalendarFilter;

  @NonNull
  public final TextView tvToolbarTitle;

  protected WeekOffListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull Button btnApplyWeekOff, @NonNull ImageView ivToolbarBackIcon,
      @NonNull RecyclerView rvUserWeekOffList, @NonNull SwipeRefreshLayout srlUserWeekOffList,
      @NonNull TextView tvCalendarFilter, @NonNull TextView tvToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApplyWeekOff = btnApplyWeekOff;
    this.ivToolbarBackIcon = ivToolbarBackIcon;
    this.rvUserWeekOffList = rvUserWeekOffList;
    this.srlUserWeekOffList = srlUserWeekOffList;
    this.tvCalendarFilter = tvCalendarFilter;
    this.tvToolbarTitle = tvToolbarTitle;
  }
}
