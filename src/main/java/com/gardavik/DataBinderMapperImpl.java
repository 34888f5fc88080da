package com.gardavik;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardavik.databinding.ActivityHomeBinding;
import com.gardavik.databinding.ActivityHrViewAttendanceListBinding;
import com.gardavik.databinding.ActivityMrnAddQrTripBinding;
import com.gardavik.databinding.ActivityMrnAddSupplierTripBinding;
import com.gardavik.databinding.ActivityMrnSuppliersBindingImpl;
import com.gardavik.databinding.ApplierItemBindingImpl;
import com.gardavik.databinding.AttendanceBindingImpl;
import com.gardavik.databinding.DashboardContentBindingImpl;
import com.gardavik.databinding.FilterApproverBindingImpl;
import com.gardavik.databinding.LeaveStatusBindingImpl;
import com.gardavik.databinding.RowCalendarCellBinding;
import com.gardavik.databinding.RowLivetrackTimelineBinding;
import com.gardavik.databinding.RowLoginImageBindingImpl;
import com.gardavik.databinding.RowStockGatepassesBinding;
import com.gardavik.databinding.SimpleFrameBindingImpl;
import com.gardavik.databinding.TimelineBindingImpl;
import com.gardavik.databinding.UserWeekOffBindingImpl;
import com.gardavik.databinding.WeekBindingImpl;
import com.gardavik.databinding.WeekDaysBindingImpl;
import com.gardavik.databinding.WeekOffListBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the cleardekho layout resource ids to their binding classes. A layout is identified twice:
 * by its R.layout id and by the tag on its root view. Both must agree, or binding fails with an
 * exception.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run densely from 1 to 22. SparseIntArray.get returns 0 for a key it does not hold,
   * so 0 must never be used as a local id.
   */
  private static final int LAYOUT_ACTIVITYAPPLYFORAPPROVEWEEKOFFMAIN = 1;

  private static final int LAYOUT_ACTIVITYAPPLYWEEKOFF = 2;

  private static final int LAYOUT_ACTIVITYAPPROVERWEEKOFFMAIN = 3;

  private static final int LAYOUT_ACTIVITYHOME = 4;

  private static final int LAYOUT_ACTIVITYHRVIEWATTENDANCELIST = 5;

  private static final int LAYOUT_ACTIVITYMRNADDQRTRIP = 6;

  private static final int LAYOUT_ACTIVITYMRNADDSUPPLIERTRIP = 7;

  private static final int LAYOUT_ACTIVITYMRNSUPPLIERS = 8;

  private static final int LAYOUT_ACTIVITYUSERWEEKOFFMAIN = 9;

  private static final int LAYOUT_ACTIVITYWEEKOFFMAINSELECTION = 10;

  private static final int LAYOUT_FRAGMENTLIVETRACKMAP = 11;

  private static final int LAYOUT_FRAGMENTLIVETRACKTIMELINE = 12;

  private static final int LAYOUT_FRAGMENTVIEWATTENDANCELIST = 13;

  private static final int LAYOUT_LAYOUTCONTENTHOME = 14;

  private static final int LAYOUT_ROWAPPLYWEEKOFFCARD = 15;

  private static final int LAYOUT_ROWAPPROVERWEEKOFFCARD = 16;

  private static final int LAYOUT_ROWCALENDARCELL = 17;

  private static final int LAYOUT_ROWLIVETRACKTIMELINE = 18;

  private static final int LAYOUT_ROWLOGINIMAGE = 19;

  private static final int LAYOUT_ROWSTOCKGATEPASSES = 20;

  private static final int LAYOUT_ROWUSERPROFILEWEEKOFF = 21;

  private static final int LAYOUT_ROWUSERWEEKOFFCARD = 22;

  /**
   * The capacity of 22 equals the number of local ids. Adding a layout needs a new constant, a put
   * below and a matching case in the switch.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Each R.layout id must map to one local id. A second put with the same key silently replaces
    // the earlier entry.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_apply_for_approve_week_off_main, LAYOUT_ACTIVITYAPPLYFORAPPROVEWEEKOFFMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_apply_week_off, LAYOUT_ACTIVITYAPPLYWEEKOFF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_approver_week_off_main, LAYOUT_ACTIVITYAPPROVERWEEKOFFMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_hr_view_attendance_list, LAYOUT_ACTIVITYHRVIEWATTENDANCELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_mrn_add_qr_trip, LAYOUT_ACTIVITYMRNADDQRTRIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_mrn_add_supplier_trip, LAYOUT_ACTIVITYMRNADDSUPPLIERTRIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_mrn_suppliers, LAYOUT_ACTIVITYMRNSUPPLIERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_user_week_off_main, LAYOUT_ACTIVITYUSERWEEKOFFMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.activity_week_off_main_selection, LAYOUT_ACTIVITYWEEKOFFMAINSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.fragment_live_track_map, LAYOUT_FRAGMENTLIVETRACKMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.fragment_live_track_timeline, LAYOUT_FRAGMENTLIVETRACKTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.fragment_view_attendance_list, LAYOUT_FRAGMENTVIEWATTENDANCELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.layout_content_home, LAYOUT_LAYOUTCONTENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_apply_weekoff_card, LAYOUT_ROWAPPLYWEEKOFFCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_approver_weekoff_card, LAYOUT_ROWAPPROVERWEEKOFFCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_calendar_cell, LAYOUT_ROWCALENDARCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_livetrack_timeline, LAYOUT_ROWLIVETRACKTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_login_image, LAYOUT_ROWLOGINIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_stock_gatepasses, LAYOUT_ROWSTOCKGATEPASSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_user_profile_week_off, LAYOUT_ROWUSERPROFILEWEEKOFF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gardavik.cleardekho.R.layout.row_user_week_off_card, LAYOUT_ROWUSERWEEKOFFCARD);
  }

  /**
   * Also returns the base adapters mapper, so bindings from that library resolve alongside the
   * layouts listed here.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns null for a layout id not in the table. For a known id, the root view must carry the
   * tag "layout/<name>_0", or this method throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means layoutId is not in the table, so the call falls through to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched to a binding. It throws here rather
      // than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAPPLYFORAPPROVEWEEKOFFMAIN: {
          // Only the "_0" tag of this layout is accepted. A view tagged for another layout, for
          // example "layout/activity_home_0", reaching this case throws below.
          if ("layout/activity_apply_for_approve_week_off_main_0".equals(tag)) {
            return new com.gardavik.databinding.ApproverBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_apply_for_approve_week_off_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPLYWEEKOFF: {
          if ("layout/activity_apply_week_off_0".equals(tag)) {
            return new com.gardavik.databinding.MonthSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_apply_week_off is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPROVERWEEKOFFMAIN: {
          if ("layout/activity_approver_week_off_main_0".equals(tag)) {
            return new FilterApproverBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_approver_week_off_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHRVIEWATTENDANCELIST: {
          if ("layout/activity_hr_view_attendance_list_0".equals(tag)) {
            return new ActivityHrViewAttendanceListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_hr_view_attendance_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMRNADDQRTRIP: {
          if ("layout/activity_mrn_add_qr_trip_0".equals(tag)) {
            return new ActivityMrnAddQrTripBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mrn_add_qr_trip is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMRNADDSUPPLIERTRIP: {
          if ("layout/activity_mrn_add_supplier_trip_0".equals(tag)) {
            return new ActivityMrnAddSupplierTripBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mrn_add_supplier_trip is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMRNSUPPLIERS: {
          if ("layout/activity_mrn_suppliers_0".equals(tag)) {
            return new ActivityMrnSuppliersBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mrn_suppliers is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERWEEKOFFMAIN: {
          if ("layout/activity_user_week_off_main_0".equals(tag)) {
            return new WeekOffListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_week_off_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEEKOFFMAINSELECTION: {
          if ("layout/activity_week_off_main_selection_0".equals(tag)) {
            return new UserWeekOffBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_week_off_main_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIVETRACKMAP: {
          if ("layout/fragment_live_track_map_0".equals(tag)) {
            return new SimpleFrameBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_live_track_map is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIVETRACKTIMELINE: {
          if ("layout/fragment_live_track_timeline_0".equals(tag)) {
            return new TimelineBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_live_track_timeline is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIEWATTENDANCELIST: {
          if ("layout/fragment_view_attendance_list_0".equals(tag)) {
            return new AttendanceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_view_attendance_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCONTENTHOME: {
          if ("layout/layout_content_home_0".equals(tag)) {
            return new DashboardContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_content_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWAPPLYWEEKOFFCARD: {
          if ("layout/row_apply_weekoff_card_0".equals(tag)) {
            return new WeekBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_apply_weekoff_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWAPPROVERWEEKOFFCARD: {
          if ("layout/row_approver_weekoff_card_0".equals(tag)) {
            return new ApplierItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_approver_weekoff_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWCALENDARCELL: {
          if ("layout/row_calendar_cell_0".equals(tag)) {
            return new RowCalendarCellBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_calendar_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWLIVETRACKTIMELINE: {
          if ("layout/row_livetrack_timeline_0".equals(tag)) {
            return new RowLivetrackTimelineBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_livetrack_timeline is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWLOGINIMAGE: {
          if ("layout/row_login_image_0".equals(tag)) {
            return new RowLoginImageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_login_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSTOCKGATEPASSES: {
          if ("layout/row_stock_gatepasses_0".equals(tag)) {
            return new RowStockGatepassesBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_stock_gatepasses is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWUSERPROFILEWEEKOFF: {
          if ("layout/row_user_profile_week_off_0".equals(tag)) {
            return new WeekDaysBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_user_profile_week_off is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWUSERWEEKOFFCARD: {
          if ("layout/row_user_week_off_card_0".equals(tag)) {
            return new LeaveStatusBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for row_user_week_off_card is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not own layoutId.
    return null;
  }

  /**
   * This overload never builds a binding. A known id with a tagged first view still returns null,
   * and only a missing tag on views[0] throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Checked first so that views[0] is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
