/*
 * Base binding for the approver screen, holding the approve and reject buttons, back icon, root
 * layout, list and toolbar title as final public fields for callers to reach directly. The
 * constructor also receives the button row and the toolbar but keeps no field for them, so those
 * two are reachable only through the view tree.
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

public abstract class ApproverBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnApprove;

  @NonNull
  public final MaterialButton btnReject;

  @NonNull
  public final ImageView ivToolbarBackIcon;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvApprover;

  @NonNull
  public final TextView tvToolbarTitle;

  /**
   * Parameters arrive in alphabetical name order. A subclass must pass each view in exactly this
   * order, since several parameters share a type and a swap would still compile.
   */
  protected ApproverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull MaterialButton btnApprove, @NonNull MaterialButton btnReject,
      @NonNull ImageView ivToolbarBackIcon, @NonNull LinearLayout llApproveCanceButtons,
      @NonNull ConstraintLayout rootLayout, @NonNull RecyclerView rvApprover,
      @NonNull Toolbar toolbar, @NonNull TextView tvToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApprove = btnApprove;
    this.btnReject = btnReject;
    this.ivToolbarBackIcon = ivToolbarBackIcon;
    this.rootLayout = rootLayout;
    this.rvApprover = rvApprover;
    this.tvToolbarTitle = tvToolbarTitle;
  }
}
