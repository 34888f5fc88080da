package com.gardavik.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the search, the three selection lists and the chainage details of the MRN suppliers
 * screen.
 */
public abstract class ActivityMrnSuppliersBinding extends ViewDataBinding {
  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivChainagesDropdown;

  @NonNull
  public final ImageView ivPosDropdown;

  @NonNull
  public final ImageView ivSuppliersDropdown;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final RecyclerView rvChainages;

  @NonNull
  public final RecyclerView rvPos;

  @NonNull
  public final RecyclerView rvSuppliers;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvChainageDetails;

  @NonNull
  public final TextView tvChainagesSelection;

  @NonNull
  public final TextView tvPosSelection;

  @NonNull
  public final TextView tvSuppliersSelection;

  protected ActivityMrnSuppliersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull EditText etSearch, @NonNull ImageView ivChainagesDropdown,
      @NonNull ImageView ivPosDropdown, @NonNull ImageView ivSuppliersDropdown,
      @NonNull LinearLayout layoutRoot, @NonNull RecyclerView rvChainages,
      @NonNull RecyclerView rvPos, @NonNull RecyclerView rvSuppliers,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvChainageDetails,
      @NonNull TextView tvChainagesSelection, @NonNull TextView tvPosSelection,
      @NonNull TextView tvSuppliersSelection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.ivChainagesDropdown = ivChainagesDropdown;
    this.ivPosDropdown = ivPosDropdown;
    this.ivSuppliersDropdown = ivSuppliersDropdown;
    this.layoutRoot = layoutRoot;
    this.rvChainages = rvChainages;
    this.rvPos = rvPos;
    this.rvSuppliers = rvSuppliers;
    this.swipeRefresh = swipeRefresh;
    this.tvChainageDetails = tvChainageDetails;
    this.tvChainagesSelection = tvChainagesSelection;
    this.tvPosSelection = tvPosSelection;
    this.tvSuppliersSelection = tvSuppliersSelection;
  }
}
