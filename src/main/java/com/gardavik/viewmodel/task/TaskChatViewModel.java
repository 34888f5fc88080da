package com.gardavik.viewmodel.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.ReadReceipt;
import com.gardavik.task.viewmodel.ChatRepository;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.venue.ChatMessage;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One chat about a task: the messages come from the local store, which fetches from the server
 * fill; sending, marking as read, the other side's read receipt and clearing go to the server.
 */
public class TaskChatViewModel extends ViewModel {
    private final ChatRepository repository;
    private final MutableLiveData<Long> lastMessageId = new MutableLiveData<>();
    private final MutableLiveData<List<ChatMessage>> messages = new MutableLiveData<>();
    private final MutableLiveData<Boolean> messagesInserted = new MutableLiveData<>();
    private final MutableLiveData<String> sendMessageStatus = new MutableLiveData<>();
    private final MutableLiveData<ReadReceipt> readReceipt = new MutableLiveData<>();

    public TaskChatViewModel(ChatRepository repository) {
        this.repository = repository;
    }

    public void loadLastMessageId(String taskId, long groupId, long receiverId) {
        lastMessageId.setValue(repository.lastMessageId(taskId, groupId, receiverId));
    }

    public void loadMessagesFromDb(String taskId, long groupId, long receiverId, long afterId) {
        messages.setValue(repository.messagesAfter(taskId, groupId, receiverId, afterId));
    }

    public void loadOlderMessagesFromDb(String taskId, long groupId, long receiverId, long beforeId) {
        messages.setValue(repository.messagesBefore(taskId, groupId, receiverId, beforeId));
    }

    /**
     * Stores the server's messages after the id, or the page before it when older is set. The
     * page argument is not used.
     */
    public void fetchMessagesFromApi(String taskId, long groupId, long receiverId, int page, boolean older, long messageId) {
        JSONObject body = ChatRepository.conversation(taskId, groupId, receiverId);
        try {
            body.put("messageId", messageId).put("older", older).put("pageSize", ChatRepository.PAGE_SIZE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        repository.post("getMessages", body, response -> {
            repository.save(taskId, groupId, receiverId, response.optJSONArray("data"));
            messagesInserted.setValue(true);
        });
    }

    public void sendMessage(String taskId, long groupId, long receiverId, String message) {
        JSONObject body = ChatRepository.conversation(taskId, groupId, receiverId);
        try {
            body.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        repository.post("sendMessage", body, new TaskRepository.Answer() {
            @Override
            public void onData(JSONObject response) {
                sendMessageStatus.setValue(String.valueOf(response.optInt("status")));
            }

            @Override
            public void onFailure(String message) {
                sendMessageStatus.setValue(message);
            }
        });
    }

    public void markMessagesAsRead(String taskId, long groupId, long receiverId) {
        repository.post("markRead", ChatRepository.conversation(taskId, groupId, receiverId), response -> {
        });
    }

    public void fetchReadReceipt(String taskId, long groupId, long receiverId) {
        repository.post("getReadReceipt", ChatRepository.conversation(taskId, groupId, receiverId), response -> {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                readReceipt.setValue(new Gson().fromJson(data.toString(), ReadReceipt.class));
            }
        });
    }

    public void clearChat(String taskId, long groupId, long receiverId) {
        repository.clear(taskId, groupId, receiverId);
        repository.post("clearChat", ChatRepository.conversation(taskId, groupId, receiverId), response -> {
        });
    }

    public LiveData<Long> getLastMessageId() {
        return lastMessageId;
    }

    public LiveData<List<ChatMessage>> getMessages() {
        return messages;
    }

    public LiveData<Boolean> getMessagesInserted() {
        return messagesInserted;
    }

    public LiveData<String> getSendMessageStatus() {
        return sendMessageStatus;
    }

    public LiveData<ReadReceipt> getReadReceipt() {
        return readReceipt;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final ChatRepository repository;

        public Factory(ChatRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TaskChatViewModel(repository);
        }
    }
}
