package com.gardavik.taskmanagement;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.TestSupport;
import com.gardavik.activities.taskmanagement.TaskManagementMainActivity;
import com.gardavik.activities.taskmanagement.admin.AdminTaskListActivity;
import com.gardavik.activities.taskmanagement.admin.AdminViewTaskActivity;
import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.task.viewmodel.TaskRepository;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static com.gardavik.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the task management tests.
 */
final class Tasks {
    private Tasks() {
    }

    static JsonObject task(int id) {
        return Backend.state().find("tasks", "id", id);
    }

    /** A task as the server gives it to the signed-in user. */
    static TaskModel taskModel(int id) throws Exception {
        JSONObject data = TestSupport.post(TaskRepository.BASE_URL + "getTask", new JSONObject().put("id", id)).getJSONObject("data");
        return new Gson().fromJson(data.toString(), TaskModel.class);
    }

    /** The screen the given one started last, set up as the app would show it. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Manage Tasks, opened from the task management tile. */
    static AdminTaskListActivity manageTasks() {
        return fromHub(R.id.btn_manage_tasks, AdminTaskListActivity.class);
    }

    /** The screen a button of the task management hub opens. */
    static <T extends android.app.Activity> T fromHub(int button, Class<T> type) {
        TaskManagementMainActivity hub = Robolectric.buildActivity(TaskManagementMainActivity.class,
                TaskManagementMainActivity.createIntent(TestSupport.context())).setup().get();
        hub.findViewById(button).performClick();
        return next(hub, type);
    }

    /** The approver's review of the first project's first task, reached from Manage Tasks through its details. */
    static AdminViewTaskActivity reviewFirstTask() {
        AdminTaskListActivity list = manageTasks();
        RecyclerView projects = list.findViewById(R.id.recycler_task_header_list);
        row(projects, 0).findViewById(R.id.tv_task_header_name).performClick();
        // Each row is looked up anew: the lists rebind their rows as the answers arrive.
        waitLater(() -> inner(projects.getChildAt(0)).getChildCount() > 0);
        inner(projects.getChildAt(0)).getChildAt(0).findViewById(R.id.tv_task_header_name).performClick();
        waitLater(() -> inner(inner(projects.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        inner(inner(projects.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        TaskDetailsActivity details = next(list, TaskDetailsActivity.class);
        details.findViewById(R.id.btn_review).performClick();
        return next(details, AdminViewTaskActivity.class);
    }

    private static RecyclerView inner(View row) {
        return row.findViewById(R.id.task_sub_header_recycler_view);
    }

    static void allowCamera() {
        shadowOf((Application) TestSupport.context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.resetFileProvider();
    }

    /** Chooses a drop-down entry as a tap on it does. */
    static void pick(AutoCompleteTextView field, int position) {
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > position);
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.setText(field.getAdapter().getItem(position).toString(), false);
        field.getOnItemClickListener().onItemClick(list, field.getAdapter().getView(position, null, list), position, position);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of a dialog or sheet once it shows. */
    static View dialog(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** The row once laid out (a layout pass waits for the next frame). */
    static View row(RecyclerView list, int position) {
        waitLater(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Waits for the condition, letting the screens' delayed reloads (500 ms) run meanwhile. */
    static void waitLater(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    static void confirm() {
        waitFor(() -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing());
        TestSupport.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject http(String url, String token, JSONObject body) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Posts to a task endpoint as another user, in a session of their own. */
    static JSONObject postAs(String user, String password, String endpoint, JSONObject body) throws Exception {
        String token = http(TestSupport.LOGIN_URL, null, new JSONObject().put("username", user).put("password", password)
                .put("deviceId", "other")).getJSONObject("data").getString("token");
        return http(TaskRepository.BASE_URL + endpoint, token, body);
    }
}
