package com.gardavik.facerecognition.model;

/** Emitted each time a pending face attendance has been sent to the server. */
public class SyncState {
}
