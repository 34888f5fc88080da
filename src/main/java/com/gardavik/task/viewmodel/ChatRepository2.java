package com.gardavik.task.viewmodel;

import android.content.Context;

/**
 * The task requests under the name the chat's list of people and groups takes them by.
 */
public class ChatRepository2 extends TaskRepository {
    public ChatRepository2(Context context) {
        super(context);
    }
}
