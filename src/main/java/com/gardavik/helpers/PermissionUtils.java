package com.gardavik.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardavik.constants.DepartmentType;
import com.gardavik.constants.NavItem;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.model.common.ListItem;
import com.gardavik.models.company.CompanyProfile;
import com.gardavik.models.roles.RoleModel;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the signed-in employee may open: the dashboard tiles and drawer rows (NavItem ids), and
 * the store records, which are guarded by a permission id in a department (see RoleModel for who
 * holds one). The roles are those of the login answer, unless a caller passes them.
 * <p>
 * Tiles: an employee with a role gets the self-service tiles; "Requests For Me" while requests
 * wait for them; the Admin role adds face attendance, meal scanning and recruitment. The ERP
 * (employee, other permission), store, P&amp;M and planning tiles are for employees who hold any
 * store permission; Mrn, Material, Employee and Other Permission only say "Coming Soon".
 */
public class PermissionUtils {
    private static final int[] SELF_SERVICE_TILES = {501, 505, 504, 507, 506, 791, 509, 578, 515, 516, 511, 513, 502};
    private static final int REQUESTS_TILE = 503;
    private static final int[] ADMIN_TILES = {508, 510, 512};
    private static final int[] STORE_TILES = {6, 8, 1, 2, 3, 4, 9, 5, 7, 13, 14, 15, 495};
    private static final PermissionUtils INSTANCE = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return INSTANCE;
    }

    private static List<RoleModel> roles() {
        List<RoleModel> roles = PrefUtils.getEmployeeDetails(SessionManager.getAppContext()).getRoles();
        return roles != null ? roles : new ArrayList<>();
    }

    private static void addTiles(ArrayList<ListItem> items, int... ids) {
        for (int id : ids)
            items.add(NavItem.toNavItemModel(id));
    }

    //region tiles

    public ArrayList<ListItem> getItems(boolean hasOpenRequests, List<RoleModel> roles) {
        ArrayList<ListItem> items = getMainItems(roles != null && !roles.isEmpty());
        if (items.isEmpty())
            return items;
        if (hasOpenRequests)
            addTiles(items, REQUESTS_TILE);
        for (RoleModel role : roles) {
            if (role.isAdmin()) {
                addTiles(items, ADMIN_TILES);
                break;
            }
        }
        return items;
    }

    /** The self-service tiles, for an employee who has a role. */
    public ArrayList<ListItem> getMainItems(boolean roleAvailable) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (roleAvailable)
            addTiles(items, SELF_SERVICE_TILES);
        return items;
    }

    public ArrayList<ListItem> getOtherItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        for (RoleModel role : roles()) {
            if (role.holdsAny()) {
                addTiles(items, STORE_TILES);
                break;
            }
        }
        return items;
    }

    /**
     * The drawer rows: Sites for an employee of several companies, Mission &amp; Vision and Leave
     * Policy once the company profile is known, and always Address Book, Change Password and
     * Logout.
     */
    public ArrayList<ListItem> getMenuItems(boolean hasMultipleCompany, Context context, CompanyProfile company) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (hasMultipleCompany)
            addTiles(items, NavItem.ERP_SITES.getId());
        addTiles(items, NavItem.ADDRESS_BOOK.getId(), NavItem.CHANGE_PASSWORD.getId());
        if (company != null)
            addTiles(items, NavItem.MISSION_VISION.getId(), NavItem.LEAVE_POLICY.getId());
        addTiles(items, NavItem.LOGOUT.getId());
        return items;
    }

    //endregion

    //region store permissions

    /** Whether the employee holds the permission in the department; department 0 means any. */
    public static boolean hasPermission(int department, int permission) {
        for (RoleModel role : roles()) {
            if (role.grants(department, permission))
                return true;
        }
        return false;
    }

    /** As hasPermission; a refusal shows the message. */
    public static boolean checkPermission(Context context, String message, int department, int permission) {
        if (hasPermission(department, permission))
            return true;
        DialogUtils.showMessage(context, message);
        return false;
    }

    public static boolean hasPermission(Context context, String message, int department, int permission) {
        return checkPermission(context, message, department, permission);
    }

    /**
     * The departments in which the employee holds the permission. Every department belongs to
     * the store, so the module is not looked at.
     */
    public ArrayList<DepartmentItem> getDepartments(int module, int permission) {
        return getDepartments(module, permission, new int[0]);
    }

    /** As above, leaving out the departments given. */
    public ArrayList<DepartmentItem> getDepartments(int module, int permission, int[] excluded) {
        ArrayList<DepartmentItem> departments = new ArrayList<>();
        outer:
        for (DepartmentType type : DepartmentType.values()) {
            for (int id : excluded) {
                if (id == type.id)
                    continue outer;
            }
            DepartmentItem item = DepartmentType.toFilterModel(type.id);
            if (type.id != 0 && item.isEnabled() && hasPermission(type.id, permission))
                departments.add(item);
        }
        return departments;
    }

    //endregion

    /**
     * Whether the camera and, before Android 13, storage may be used; if not, asks for them.
     */
    public static boolean checkPermissions(Activity activity) {
        String[] permissions = Build.VERSION.SDK_INT < 33
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 10);
                return false;
            }
        }
        return true;
    }
}
