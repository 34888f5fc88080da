package com.gardavik.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the toolbar controls of the attendance list screen.
 */
public abstract class ActivityViewAttendanceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView selectedMonthText;

  @NonNull
  public final SwitchCompat viewSwitch;

  protected ActivityViewAttendanceListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, @NonNull ImageView backButton, @NonNull TextView selectedMonthText,
      @NonNull SwitchCompat viewSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.selectedMonthText = selectedMonthText;
    this.viewSwitch = viewSwitch;
  }
}
