/*
 * Gives empty bodies for the FileTaskListener callbacks on top of the toolbar activity base, so
 * subclasses override only the file events they need.
 */
package com.gardavik.activities;

import com.gardavik.listeners.FileTaskListener;

import java.io.File;

public abstract class BaseCallbackActivity extends BaseToolbarActivity implements FileTaskListener {
    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemChanged(int position) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onFileReady(String mimeType, File file) {
    }

}
