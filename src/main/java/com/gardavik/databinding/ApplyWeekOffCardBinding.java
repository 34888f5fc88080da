package com.gardavik.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds a week card: the week title and seven day boxes, each with a weekday and a day text.
 * Each field is set once in the constructor.
 */
public abstract class ApplyWeekOffCardBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rlDay1;

  @NonNull
  public final RelativeLayout rlDay2;

  @NonNull
  public final RelativeLayout rlDay3;

  @NonNull
  public final RelativeLayout rlDay4;

  @NonNull
  public final RelativeLayout rlDay5;

  @NonNull
  public final RelativeLayout rlDay6;

  @NonNull
  public final RelativeLayout rlDay7;

  @NonNull
  public final TextView tvDayText1;

  @NonNull
  public final TextView tvDayText2;

  @NonNull
  public final TextView tvDayText3;

  @NonNull
  public final TextView tvDayText4;

  @NonNull
  public final TextView tvDayText5;

  @NonNull
  public final TextView tvDayText6;

  @NonNull
  public final TextView tvDayText7;

  @NonNull
  public final TextView tvWeekDay1;

  @NonNull
  public final TextView tvWeekDay2;

  @NonNull
  public final TextView tvWeekDay3;

  @NonNull
  public final TextView tvWeekDay4;

  @NonNull
  public final TextView tvWeekDay5;

  @NonNull
  public final TextView tvWeekDay6;

  @NonNull
  public final TextView tvWeekDay7;

  @NonNull
  public final TextView tvWeekTitle;

  /**
   * Parameter order must match the casts in WeekBindingImpl. scrollView is accepted but not kept;
   * the last view, tvWeekLabel in the layout, is kept as tvWeekTitle.
   */
  protected ApplyWeekOffCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull RelativeLayout rlDay1, @NonNull RelativeLayout rlDay2,
      @NonNull RelativeLayout rlDay3, @NonNull RelativeLayout rlDay4,
      @NonNull RelativeLayout rlDay5, @NonNull RelativeLayout rlDay6,
      @NonNull RelativeLayout rlDay7, @NonNull HorizontalScrollView scrollView,
      @NonNull TextView tvDayText1, @NonNull TextView tvDayText2, @NonNull TextView tvDayText3,
      @NonNull TextView tvDayText4, @NonNull TextView tvDayText5, @NonNull TextView tvDayText6,
      @NonNull TextView tvDayText7, @NonNull TextView tvWeekDay1, @NonNull TextView tvWeekDay2,
      @NonNull TextView tvWeekDay3, @NonNull TextView tvWeekDay4, @NonNull TextView tvWeekDay5,
      @NonNull TextView tvWeekDay6, @NonNull TextView tvWeekDay7, @NonNull TextView tvWeekTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rlDay1 = rlDay1;
    this.rlDay2 = rlDay2;
    this.rlDay3 = rlDay3;
    this.rlDay4 = rlDay4;
    this.rlDay5 = rlDay5;
    this.rlDay6 = rlDay6;
    this.rlDay7 = rlDay7;
    this.tvDayText1 = tvDayText1;
    this.tvDayText2 = tvDayText2;
    this.tvDayText3 = tvDayText3;
    this.tvDayText4 = tvDayText4;
    this.tvDayText5 = tvDayText5;
    this.tvDayText6 = tvDayText6;
    this.tvDayText7 = tvDayText7;
    this.tvWeekDay1 = tvWeekDay1;
    this.tvWeekDay2 = tvWeekDay2;
    this.tvWeekDay3 = tvWeekDay3;
    this.tvWeekDay4 = tvWeekDay4;
    this.tvWeekDay5 = tvWeekDay5;
    this.tvWeekDay6 = tvWeekDay6;
    this.tvWeekDay7 = tvWeekDay7;
    this.tvWeekTitle = tvWeekTitle;
  }
}
