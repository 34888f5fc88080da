package com.gardavik.task.viewmodel;

import android.content.Context;

/**
 * The chat screens' requests; the list of people and groups to chat with about a task goes
 * through it.
 */
public class ChatRepository2 extends TaskRepository {
    public ChatRepository2(Context context) {
        super(context);
    }
}
