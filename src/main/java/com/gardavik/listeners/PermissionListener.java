package com.gardavik.listeners;

public interface PermissionListener {
    void onPermissionDenied(String[] deniedPermissions);
}
