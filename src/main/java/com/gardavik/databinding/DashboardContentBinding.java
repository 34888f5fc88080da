package com.gardavik.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the dashboard sections under the names HomeActivity reads. Each field is set once in the
 * constructor.
 */
public abstract class DashboardContentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout adminCardsLayout;

  @NonNull
  public final View loaderView;

  @NonNull
  public final LinearLayout mainItemsLayout;

  @NonNull
  public final LinearLayout otherItemsLayout;

  @NonNull
  public final LinearLayout roleItemsLayout;

  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final RecyclerView rvAdminCards;

  @NonNull
  public final RecyclerView rvMainItems;

  @NonNull
  public final RecyclerView rvOtherItems;

  @NonNull
  public final RecyclerView rvRoleItems;

  /**
   * Parameter order must match the casts in DashboardContentBindingImpl: the sections come as
   * ll_Dashboard_Admin, ll_hr_modules, ll_pnm_modules, ll_store_modules (admin, main, other, role),
   * then their recyclers in the same order. toolbar is accepted but not kept as a field.
   */
  protected DashboardContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull LinearLayout adminCardsLayout, @NonNull LinearLayout mainItemsLayout,
      @NonNull LinearLayout otherItemsLayout, @NonNull LinearLayout roleItemsLayout,
      @NonNull RecyclerView rvAdminCards, @NonNull RecyclerView rvMainItems,
      @NonNull RecyclerView rvOtherItems, @NonNull RecyclerView rvRoleItems,
      @NonNull CoordinatorLayout rootLayout, @NonNull Toolbar toolbar, @NonNull View loaderView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adminCardsLayout = adminCardsLayout;
    this.loaderView = loaderView;
    this.mainItemsLayout = mainItemsLayout;
    this.otherItemsLayout = otherItemsLayout;
    this.roleItemsLayout = roleItemsLayout;
    this.rootLayout = rootLayout;
    this.rvAdminCards = rvAdminCards;
    this.rvMainItems = rvMainItems;
    this.rvOtherItems = rvOtherItems;
    this.rvRoleItems = rvRoleItems;
  }
}
