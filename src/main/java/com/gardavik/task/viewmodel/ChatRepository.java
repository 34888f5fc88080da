package com.gardavik.task.viewmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardavik.venue.ChatMessage;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A task's chat: the messages are kept in a local store per conversation (task, group and
 * receiver; a group chat has receiver 0) and fetched from, sent to and cleared on the server.
 */
public class ChatRepository extends TaskRepository {
    /** How many older messages one scroll to the top brings. */
    public static final int PAGE_SIZE = 20;

    private final SQLiteOpenHelper store;

    public ChatRepository(Context context) {
        super(context);
        store = new SQLiteOpenHelper(context, "task_chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY, conversation TEXT NOT NULL, json TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String key(String taskId, long groupId, long receiverId) {
        return taskId + "/" + groupId + "/" + receiverId;
    }

    /** The request body that names the conversation. */
    public static JSONObject conversation(String taskId, long groupId, long receiverId) {
        try {
            return new JSONObject().put("taskId", taskId).put("groupId", groupId).put("receiverId", receiverId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest stored message's id, 0 when none is stored. */
    public long lastMessageId(String taskId, long groupId, long receiverId) {
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT MAX(id) FROM message WHERE conversation = ?",
                new String[]{key(taskId, groupId, receiverId)})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private List<ChatMessage> query(String sql, String... args) {
        List<ChatMessage> messages = new ArrayList<>();
        try (Cursor cursor = store.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                messages.add(new Gson().fromJson(cursor.getString(0), ChatMessage.class));
            }
        }
        return messages;
    }

    /** The stored messages after the id, oldest first. */
    public List<ChatMessage> messagesAfter(String taskId, long groupId, long receiverId, long afterId) {
        return query("SELECT json FROM message WHERE conversation = ? AND id > ? ORDER BY id",
                key(taskId, groupId, receiverId), String.valueOf(afterId));
    }

    /** The page of stored messages before the id, oldest first. */
    public List<ChatMessage> messagesBefore(String taskId, long groupId, long receiverId, long beforeId) {
        List<ChatMessage> messages = query("SELECT json FROM message WHERE conversation = ? AND id < ? ORDER BY id DESC LIMIT " + PAGE_SIZE,
                key(taskId, groupId, receiverId), String.valueOf(beforeId));
        Collections.reverse(messages);
        return messages;
    }

    public void save(String taskId, long groupId, long receiverId, JSONArray messages) {
        SQLiteDatabase db = store.getWritableDatabase();
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", message.optLong("messageId"));
            values.put("conversation", key(taskId, groupId, receiverId));
            values.put("json", message.toString());
            db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void clear(String taskId, long groupId, long receiverId) {
        store.getWritableDatabase().delete("message", "conversation = ?", new String[]{key(taskId, groupId, receiverId)});
    }
}
