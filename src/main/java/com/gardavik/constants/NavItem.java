/*
 * Defines the navigation menu entries, each with a fixed menu id, a title, a version string and an
 * icon resource, and turns an id into a ListItem for the menu. The ids are fixed numbers, not
 * ordinals, and do not follow declaration order, so lookups go by id. StorageFolder reads getId
 * and getTitle of two of these entries.
 */
package com.gardavik.constants;

import com.gardavik.cleardekho.R;
import com.gardavik.model.common.ListItem;

public enum NavItem {
    ERP_SITES(497, "Sites", "1", R.drawable.new_nav_site_change_icon),
    ERP_EMPLOYEE(6, "Employee", "1", R.drawable.baseline_chevron_right_black_36),
    ERP_OTHER_PERMISSIONS(8, "Other Permission", "1", R.drawable.baseline_chevron_right_black_36),
    STORE_REQUISITION(1, "Requisition", "1", R.drawable.new_nav_requisition_icon),
    STORE_INDENT(2, "Indent", "1", R.drawable.new_nav_indent_icon),
    STORE_DIESEL(9, "Diesel", "1", R.drawable.new_nav_requisition_icon),
    STORE_PO(3, "Purchase Order", "1", R.drawable.new_nav_p_o_icon),
    STORE_MRN(4, "Mrn", "1", R.drawable.new_nav_mrn_slip_icon),
    STORE_TRIP(5, "Trip", "1", R.drawable.new_nav_trip_icon),
    STORE_MATERIAL(7, "Material", "1", R.drawable.baseline_chevron_right_black_36),
    STORE_TRANSFERS(13, "Stocks", "1", R.drawable.new_nav_stocks_icon),
    PNM_STATES(14, "PnM - States", "1", R.drawable.new_nav_plant_machinery_icon),
    PNM_SERVICES(15, "PnM - Services", "1", R.drawable.new_nav_plant_machinery_icon),
    PLANNING(495, "Planning", "1", R.drawable.baseline_chevron_right_black_36),
    HR_NOTIFICATION(502, "Notification", "1", R.drawable.notification),
    HR_REQUEST(503, "Requests For Me", "1", R.drawable.request),
    HR_LEAVE_STATUS(504, "Apply", "1", R.drawable.status),
    HR_ATTENDANCE(505, "My Attendance", "1", R.drawable.attendance),
    HR_SALARY_SLIP(506, "Payslip", "1", R.drawable.salary_slip),
    HR_HOLIDAY(507, "Holidays", "1", R.drawable.holiday_dashboard_icon),
    HR_ADVANCED_ATTENDANCE(508, "Advanced Attendance", "1", R.drawable.attendance),
    LOAN(509, "Loan", "1", R.drawable.task_mgmt),
    ADVANCE(578, "Advance", "1", R.drawable.task_mgmt),
    WEEK_OFF(791, "Week Off", "1", R.drawable.task_mgmt),
    FLEET(496, "Fleet", "1", R.drawable.new_nav_fleet_icon),
    MESS_ADMIN(510, "Scan Meal", "1", R.drawable.scan_meal),
    MESS_USER(511, "Mark Meal", "1", R.drawable.mark_meal),
    RECRUITMENT_HR(512, "Recruitment", "1", R.drawable.recruitment),
    TASK_MANAGEMENT_ADMIN(513, "Task Management", "1", R.drawable.task_mgmt),
    REIMBURSEMENT(515, "Reimbursement", "1", R.drawable.reimbursement),
    OD_EXPENSE(516, "Outdoor Duty", "1", R.drawable.od_request_nkc),
    ATTENDANCE(501, "Mark Attendance", "1", R.drawable.mark_attendance),
    ADDRESS_BOOK(498, "Address Book", "1", R.drawable.new_nav_address_book_icon),
    CHANGE_PASSWORD(499, "Change Password", "1", R.drawable.new_nav_change_password_icon),
    LOGOUT(500, "Logout", "1", R.drawable.nav_logout),
    MISSION_VISION(911, "Mission & Vision", "1", R.drawable.mission_icon),
    LEAVE_POLICY(913, "Leave Policy", "1", R.drawable.policy_icon);
    
    private int iconRes;
    private int id;
    private String title;
    /**
     * Set to "1" for every entry and copied into the ListItem unchanged.
     */
    private String version;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Every id given here is distinct among the constants, which toNavItemModel relies on to build
     * at most one item.
     */
    private NavItem(int id, String title, String version, int iconRes) {
        this.id = id;
        this.title = title;
        this.version = version;
        this.iconRes = iconRes;
    }

    /**
     * Returns null when no entry has the id, so callers must check. Otherwise a new ListItem is
     * built with the id turned into text: 501 gives id "501", title "Mark Attendance", version "1"
     * and the attendance icon.
     */
    public static ListItem toNavItemModel(int id) {
        NavItem[] navItems = values();
        // Stays null until a match; the loop runs over all entries, but because ids are distinct
        // at most one ListItem is created.
        ListItem listItem = null;
        for (NavItem navItem : navItems) {
            if (navItem.id == id) {
                listItem = new ListItem();
                listItem.setId(String.valueOf(id));
                listItem.setTitle(navItem.title);
                listItem.setVersion(navItem.version);
                listItem.setIconRes(navItem.iconRes);
            }
        }
        return listItem;
    }
}
