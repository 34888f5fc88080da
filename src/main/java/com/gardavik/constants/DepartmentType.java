/*
 * Lists the departments a user can filter by, each with a numeric id, display name, icon and
 * colour resource and an enabled flag, and looks them up by id. The last five constants take their
 * icon from SessionManager.getPlaceholderIcon(), which is called once while the enum is
 * initialized. Each lookup scans every constant in declaration order.
 */
package com.gardavik.constants;

import com.gardavik.cleardekho.R;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.util.SessionManager;

public enum DepartmentType {
    ALL(0, "Any", R.drawable.ic_launcher_foreground, R.color.colorPrimary_alpha22, true),
    CIVIL(1, "Civil", R.drawable.new_icon_dept_civil, R.color.colorPrimary_alpha22, true),
    MECHANICAL(2, "Parts (Mech.)", R.drawable.new_icon_dept_mechanical, R.color.colorPrimary_alpha22, true),
    H_E_AND_A(3, "Hardware, Elec. & Admin", R.drawable.new_icon_dept_hrandadmin, R.color.colorPrimary_alpha22, true),
    DIESEL(4, "Diesel (Mech.)", R.drawable.new_icon_dept_diesel, R.color.colorPrimary_alpha22, true),
    EQUIPMENT(5, "Equipment (Mech.)", R.drawable.new_icon_dept_equipments, R.color.colorPrimary_alpha22, true),
    LUBRICANT(6, "Lubricant (Mech.)", R.drawable.new_icon_dept_lubricant, R.color.colorPrimary_alpha22, true),
    CRUSHER(7, "Crusher (Civil)", SessionManager.getPlaceholderIcon(), R.color.colorPrimary_alpha22, false),
    RMC(8, "RMC (Civil)", SessionManager.getPlaceholderIcon(), R.color.colorPrimary_alpha22, false),
    HMP(9, "HMP", SessionManager.getPlaceholderIcon(), R.color.colorPrimary_alpha22, false),
    WMM(10, "WMM", SessionManager.getPlaceholderIcon(), R.color.colorPrimary_alpha22, false),
    DPR(11, "Daily Progress", SessionManager.getPlaceholderIcon(), R.color.colorPrimary_alpha22, false);
    
    private int colorRes;
    public int id;
    private int iconRes;
    private boolean isEnabled;
    private String name;

    private DepartmentType(int id, String name, int iconRes, int colorRes, boolean isEnabled) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.isEnabled = isEnabled;
    }

    /**
     * Starts with id -1 so a caller can tell a miss: an unknown id returns an item with id -1 and
     * the other fields left at DepartmentItem defaults. The loop does not stop at a match, but ids
     * are distinct, so at most one constant fills the item.
     */
    public static DepartmentItem toFilterModel(int id) {
        DepartmentItem departmentItem = new DepartmentItem();
        departmentItem.setId(-1);
        for (DepartmentType departmentType : values()) {
            if (departmentType.id == id) {
                departmentItem.setId(id);
                departmentItem.setName(departmentType.name);
                departmentItem.setIconRes(departmentType.iconRes);
                departmentItem.setColorRes(departmentType.colorRes);
                departmentItem.setEnabled(departmentType.isEnabled);
            }
        }
        return departmentItem;
    }

    /**
     * An id no constant has, such as 99, gives -1 instead of a resource.
     */
    public static int iconFor(int id) {
        for (DepartmentType departmentType : values()) {
            if (departmentType.id == id) {
                return departmentType.iconRes;
            }
        }
        return -1;
    }

    /**
     * An unknown id falls back to ALL's name, so nameFor(4) gives "Diesel (Mech.)" and nameFor(99)
     * gives "Any".
     */
    public static String nameFor(int id) {
        for (DepartmentType departmentType : values()) {
            if (departmentType.id == id) {
                return departmentType.name;
            }
        }
        return ALL.name;
    }
}
