package com.gardavik.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the image of one login slide.
 */
public abstract class RowLoginImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  protected RowLoginImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }
}
