/*
 * Names storage folders by path; only the path is kept, and ROOT's path is the session base URL
 * read once when the enum is initialized.
 */
package com.gardavik.constants;

import com.gardavik.util.SessionManager;

public enum StorageFolder {
    ROOT(0, 0, "App", SessionManager.getBaseUrl()),
    DATABASE(3, 0, "App", "Database"),
    BACK_UP(4, 0, "App", "Backups"),
    BROCHURES(1, NavItem.STORE_REQUISITION.getId(), NavItem.STORE_REQUISITION.getTitle(), "Brochures"),
    DIESEL(2, NavItem.STORE_DIESEL.getId(), NavItem.STORE_DIESEL.getTitle(), "Diesels");
    
    private String path;

    /**
     * id, fileCategoryId and displayName are accepted but not stored.
     */
    private StorageFolder(int id, int fileCategoryId, String displayName, String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
