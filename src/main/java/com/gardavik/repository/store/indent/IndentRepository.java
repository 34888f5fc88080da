package com.gardavik.repository.store.indent;

import android.content.Context;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.models.store.indent.IndentEntity;
import com.gardavik.models.store.indent.IndentSummary;

import org.json.JSONObject;

import java.util.List;

/**
 * The indent operations of the services endpoint: the open and closed lists, an indent's
 * details, and the actions on it (forward, local purchase, reject, force close, item changes).
 */
public class IndentRepository {

    public interface ListCallback {
        /** indents is null when the list could not be loaded. */
        void onLoaded(List<IndentSummary> indents, String message);
    }

    public interface IndentCallback {
        /** indent is null when it could not be loaded. */
        void onLoaded(IndentEntity indent, String message);
    }

    public IndentRepository(Context context) {
    }

    /**
     * query holds the type (0 open, 1 closed), search and filter; its page is the offset: 0 for
     * the first page, else the index of the last indent the list holds.
     */
    public void loadIndents(JSONObject query, ListCallback callback) {
        StoreRequest.send("GET_INDENT_LIST", query, (success, message, answer) ->
                callback.onLoaded(success ? StoreRequest.parseList(answer.optJSONArray("data"), IndentSummary.class) : null, message));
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
