package com.gardavik.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of one applier card under the names ApproverWeekOffAdapter reads. Each field is
 * set once in the constructor.
 */
public abstract class ApplierItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final TextView tvEmployeeName;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvRemarks;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvStatus;

  /**
   * Parameter order must match the casts in ApplierItemBindingImpl, whose views are ivApplierImage,
   * the card, tvAppliedDateTitle, tvAppliedDateValue, tvApplierName, tvApproveDateTitle,
   * tvApproveDateValue, tvDepartment, tvDesignation and tvStatus. The two titles are not kept.
   */
  protected ApplierItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull ImageView ivProfile, @NonNull MaterialCardView cardView,
      @NonNull TextView tvAppliedDateTitle, @NonNull TextView tvStartDate,
      @NonNull TextView tvEmployeeName, @NonNull TextView tvApproveDateTitle,
      @NonNull TextView tvEndDate, @NonNull TextView tvLocation, @NonNull TextView tvRemarks,
      @NonNull TextView tvStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.ivProfile = ivProfile;
    this.tvEmployeeName = tvEmployeeName;
    this.tvEndDate = tvEndDate;
    this.tvLocation = tvLocation;
    this.tvRemarks = tvRemarks;
    this.tvStartDate = tvStartDate;
    this.tvStatus = tvStatus;
  }
}
