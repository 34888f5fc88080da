/*
 * Base binding for a title bar that keeps only the root ConstraintLayout as a public field. The
 * title TextView is taken by the constructor but not stored, so it can be found only through the
 * view tree.
 */
package com.gardavik.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  protected TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull TextView tvToolbarTitle, @NonNull ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
  }
}
