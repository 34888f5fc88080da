package com.gardavik.viewmodel.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.model.ProjectModels.ChatUser;
import com.gardavik.task.viewmodel.TaskRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The people and the group to chat with about a task, with their last message and unread count.
 */
public class ChatViewModel extends ViewModel {
    private final TaskRepository repository;
    private final MutableLiveData<List<ChatUser>> users = new MutableLiveData<>();

    public ChatViewModel(TaskRepository repository) {
        this.repository = repository;
    }

    /** Those whose name holds the search text. */
    public void loadUsers(String taskId, String search) {
        try {
            repository.post("getChatUsers", new JSONObject().put("taskId", taskId).put("search", search),
                    response -> users.setValue(new Gson().fromJson(String.valueOf(response.optJSONArray("data")),
                            new TypeToken<List<ChatUser>>() { }.getType())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public LiveData<List<ChatUser>> getUsers() {
        return users;
    }

    public static class ChatViewModelFactory implements ViewModelProvider.Factory {
        private final TaskRepository repository;

        public ChatViewModelFactory(TaskRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ChatViewModel(repository);
        }
    }
}
