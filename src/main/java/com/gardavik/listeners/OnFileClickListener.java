package com.gardavik.listeners;

/**
 * Hears a tap on a file of a list.
 */
public interface OnFileClickListener {
    void onFileClick(int position);
}
