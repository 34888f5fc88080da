package com.gardavik.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the attendance list and its root.
 */
public abstract class AttendanceBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flRoot;

  @NonNull
  public final RecyclerView rvAttendanceList;

  protected AttendanceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull FrameLayout flRoot, @NonNull RecyclerView rvAttendanceList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flRoot = flRoot;
    this.rvAttendanceList = rvAttendanceList;
  }
}
