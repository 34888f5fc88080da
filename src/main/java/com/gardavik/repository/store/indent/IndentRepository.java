package com.gardavik.repository.store.indent;

import android.content.Context;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.models.store.indent.IndentEntity;

import org.json.JSONObject;

/**
 * The indent operations of the services endpoint: an indent's details and the actions on it
 * (forward, local purchase, reject, force close, item changes).
 */
public class IndentRepository {

    public interface IndentCallback {
        /** indent is null when it could not be loaded. */
        void onLoaded(IndentEntity indent, String message);
    }

    public IndentRepository(Context context) {
    }

    /** open tells which list the indent was opened from. */
    public void loadIndent(int id, boolean open, IndentCallback callback) {
        StoreRequest.send("GET_INDENT_DETAILS", StoreRequest.params("indent_id", id, "type", open ? 0 : 1),
                (success, message, answer) ->
                        callback.onLoaded(success ? StoreRequest.parse(answer.optJSONObject("data"), IndentEntity.class) : null, message));
    }

    /** An action on the indent: FORWARD_INDENT, SEND_TO_LOCAL_PURCHASE, REJECT_INDENT, ... */
    public void act(String requestType, int indentId, JSONObject params, StoreRequest.Callback callback) {
        try {
            params.put("indent_id", indentId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        StoreRequest.send(requestType, params, callback);
    }
}
