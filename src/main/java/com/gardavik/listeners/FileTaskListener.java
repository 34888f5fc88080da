package com.gardavik.listeners;

import java.io.File;

public interface FileTaskListener {
    void onItemSelected(int position);

    void onItemChanged(int position);

    void onCompleted();

    void onFileReady(String mimeType, File file);
}
