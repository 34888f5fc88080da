package com.gardavik.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the week-off menu: the user and approver entries and the toolbar.
 */
public abstract class UserWeekOffBinding extends ViewDataBinding {
  @NonNull
  public final TextView approverWeekOffMain;

  @NonNull
  public final ImageView ivToolbarBackIcon;

  @NonNull
  public final TextView tvToolbarTitle;

  @NonNull
  public final TextView userWeekOffMain;

  protected UserWeekOffBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull TextView approverWeekOffMain, @NonNull ImageView ivToolbarBackIcon,
      @NonNull TextView tvToolbarTitle, @NonNull TextView userWeekOffMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.approverWeekOffMain = approverWeekOffMain;
    this.ivToolbarBackIcon = ivToolbarBackIcon;
    this.tvToolbarTitle = tvToolbarTitle;
    this.userWeekOffMain = userWeekOffMain;
  }
}
