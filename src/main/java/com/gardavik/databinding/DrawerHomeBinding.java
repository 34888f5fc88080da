/*
 * Base binding for a drawer screen that exposes the DrawerLayout and, as dashboardContent, a
 * nested DashboardContentBinding. Callers reach the dashboard's views through that nested binding
 * rather than through this one.
 */
package com.gardavik.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class DrawerHomeBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final DashboardContentBinding dashboardContent;

  protected DrawerHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull DrawerLayout drawerLayout, @NonNull DashboardContentBinding dashboardContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.dashboardContent = dashboardContent;
  }
}
