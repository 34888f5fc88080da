package com.gardavik.viewmodels.pnm.services;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.managers.pnm.services.ServiceHolder;
import com.gardavik.models.pnm.PnmItem;
import com.gardavik.models.pnm.services.ChatMessage;
import com.gardavik.viewmodels.RecordsViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The job service on the details screen (from ServiceHolder) and its messages. */
public class ServiceDetailsViewModel extends RecordsViewModel {
    private static final String URL = "http://erp.example/api/planForService/v1/";
    private final MutableLiveData<List<ChatMessage>> chat = new MutableLiveData<>();
    private boolean changed;

    public PnmItem getItem() {
        return ServiceHolder.getInstance().getService();
    }

    public String getStateName() {
        return getItem().getStateName();
    }

    public boolean isCompleted() {
        return ServiceHolder.getInstance().getService().isCompleted();
    }

    /** Whether a message was sent, which the services list shows. */
    public boolean isChanged() {
        return changed;
    }

    public LiveData<List<ChatMessage>> getChat() {
        return chat;
    }

    private static JSONObject body(int serviceId, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("service_id", serviceId).put("message", message);
        } catch (JSONException ignored) {
        }
        return body;
    }

    public void loadChat(int serviceId) {
        fetchList(URL + "service_chat", body(serviceId, null), ChatMessage.class, false, chat, 0);
    }

    public void sendMessage(int serviceId, String message) {
        post(URL + "add_service_chat", body(serviceId, message), 0, data -> {
            changed = true;
            loadChat(serviceId);
        }, () -> {
        });
    }
}
