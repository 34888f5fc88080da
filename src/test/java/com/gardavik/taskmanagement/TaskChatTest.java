package com.gardavik.taskmanagement;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.taskmanagement.user.TaskChatActivity;
import com.gardavik.activities.taskmanagement.user.UserSelectForChatActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.venue.ChatMessage;
import com.gardavik.viewmodel.task.TaskChatViewModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chatting about a task. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TaskChatTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    private UserSelectForChatActivity openUsers(String user, String password) throws Exception {
        signIn(user, password);
        return Robolectric.buildActivity(UserSelectForChatActivity.class,
                UserSelectForChatActivity.createIntent(context()).putExtra("id", "1")).setup().get();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the chat is not loading an older page (it does when its top row shows). */
    private static void idle(TaskChatActivity chat) {
        waitLater(() -> !(Boolean) field(chat, "isLoadingOlder"));
    }

    @Test
    public void chatsWithAnAssigneeAndGetsTheirAnswerAtTheNextPoll() throws Exception {
        UserSelectForChatActivity users = openUsers("admin", "admin123");
        RecyclerView list = users.findViewById(R.id.user_recycler_view);
        waitFor(() -> count(list) == 3);
        assertEquals("Drive test piles(TK-1)", text(row(list, 0), R.id.tv_name));
        row(list, 1).performClick();
        Intent intent = shadowOf(users).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("RECEIVER_ID", 0));
        assertEquals(0, intent.getIntExtra("GROUP_ID", -1));

        TaskChatActivity chat = Robolectric.buildActivity(TaskChatActivity.class, intent).setup().get();
        assertEquals("Meena Das", text(chat.findViewById(R.id.root), R.id.tv_toolbar_title));
        RecyclerView messages = chat.findViewById(R.id.chat_recycler_view);
        type(chat.findViewById(R.id.root), R.id.et_message, "Start pile 3 at six");
        chat.findViewById(R.id.iv_send_message).performClick();
        waitLater(() -> count(messages) == 2);
        assertEquals("Start pile 3 at six", text(row(messages, 1), R.id.tv_message));
        assertEquals(1, Backend.state().list("chatMessages").size());

        idle(chat);
        postAs("user", "user123", "sendMessage", new JSONObject().put("taskId", "1").put("groupId", 0)
                .put("receiverId", 1).put("message", "On it"));
        postAs("user", "user123", "markRead", new JSONObject().put("taskId", "1").put("groupId", 0).put("receiverId", 1));
        ((Runnable) field(chat, "pollRunnable")).run();
        waitLater(() -> count(messages) == 3);
        assertEquals("On it", text(row(messages, 2), R.id.tv_message));
        List<ChatMessage> shown = field(chat, "messages");
        waitFor(() -> shown.get(1).getSeenStatus() == 1);

        chat.onMenuItemClick(new RoboMenuItem(R.id.item_clear_chat));
        assertEquals(0, count(messages));
        waitFor(() -> Backend.state().find("chatClears", "upTo", 2) != null);
        TaskChatActivity reopened = Robolectric.buildActivity(TaskChatActivity.class, intent).setup().get();
        TaskChatViewModel model = new ViewModelProvider(reopened).get(TaskChatViewModel.class);
        waitFor(() -> model.getMessagesInserted().getValue() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, count(reopened.findViewById(R.id.chat_recycler_view)));
    }

    @Test
    public void theOtherSideSeesTheUnreadMessageAndSearchNarrowsTheList() throws Exception {
        signIn("admin", "admin123");
        post("http://backend.example:81/api/taskmgmt/sendMessage", new JSONObject().put("taskId", "1").put("groupId", 0)
                .put("receiverId", 3).put("message", "Start pile 3 at six"));
        UserSelectForChatActivity users = openUsers("user", "user123");
        RecyclerView list = users.findViewById(R.id.user_recycler_view);
        waitFor(() -> count(list) == 3);
        View admin = row(list, 1);
        assertEquals("Asha Rao", text(admin, R.id.tv_name));
        assertEquals("Start pile 3 at six", text(admin, R.id.tv_message));
        assertEquals("1", text(admin, R.id.tv_unread));

        ((androidx.appcompat.widget.SearchView) users.findViewById(R.id.search_view)).setQuery("ravi", false);
        waitFor(() -> count(list) == 1);
        assertEquals("Ravi Menon", text(row(list, 0), R.id.tv_name));
    }
}
