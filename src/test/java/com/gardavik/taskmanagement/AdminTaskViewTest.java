package com.gardavik.taskmanagement;

import android.view.View;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.taskmanagement.admin.AdminViewTaskActivity;
import com.gardavik.cleardekho.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;

/**
 * The admin's review of a task, opened from Manage Tasks through the task's details, and its
 * workflow actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AdminTaskViewTest {
    private AdminViewTaskActivity activity;

    @Before
    public void setUp() {
        freshBackend();
    }

    private void open() throws Exception {
        signIn("admin", "admin123");
        activity = reviewFirstTask();
        waitFor(() -> text(activity.findViewById(R.id.root), R.id.tv_task_code).equals("TK-1"));
    }

    private View action(int button) {
        activity.findViewById(R.id.btn_show_actions).performClick();
        return dialog(activity, BaseActivity.TAG).findViewById(button);
    }

    @Test
    public void approvesATaskFromItsActions() throws Exception {
        open();
        assertEquals("Drive test piles", text(activity.findViewById(R.id.root), R.id.tv_task_name));
        assertEquals("2 Hrs 0 mins", text(activity.findViewById(R.id.root), R.id.tv_total_time_log));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_time_log_trail).getVisibility());
        action(R.id.btn_action_1).performClick();
        confirm();
        waitFor(() -> task(1).get("stateId").getAsInt() == 3);
        waitFor(() -> "Task status updated".equals(dialogMessage()));
        assertEquals("Approved", task(1).getAsJsonArray("trail").get(1).getAsJsonObject().get("remarks").getAsString());
    }

    private void reject(String reason) {
        action(R.id.btn_action_2).performClick();
        View reject = dialog(activity, "Reject");
        type(reject, R.id.et_remark, reason);
        reject.findViewById(R.id.tv_reject).performClick();
    }

    @Test
    public void theAdminRejectsATaskWithAReason() throws Exception {
        open();
        reject("Wrong pile positions");
        waitFor(() -> task(1).get("stateId").getAsInt() == 9);
        assertTrue(task(1).getAsJsonArray("trail").toString().contains("Wrong pile positions"));
    }
}
