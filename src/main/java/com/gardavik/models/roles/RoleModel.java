package com.gardavik.models.roles;

import java.util.List;

/**
 * A role of the signed-in employee, as the login answer lists it. The Admin role holds every
 * store permission; another role holds the permissions it lists, in the departments it lists,
 * or in every department when it lists none.
 */
public class RoleModel {
    private int id;
    private String roleName;
    private List<Integer> permissions;
    private List<Integer> departments;

    public int getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isAdmin() {
        return "Admin".equalsIgnoreCase(roleName);
    }

    /** Whether the role holds any store permission at all. */
    public boolean holdsAny() {
        return isAdmin() || permissions != null && !permissions.isEmpty();
    }

    /** Department 0 asks for the permission in any department. */
    public boolean grants(int department, int permission) {
        return isAdmin() || permissions != null && permissions.contains(permission)
                && (department == 0 || departments == null || departments.isEmpty() || departments.contains(department));
    }
}
