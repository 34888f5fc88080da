package com.gardavik.taskmanagement;

import android.content.Intent;
import android.view.View;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.taskmanagement.admin.AdminEditTaskActivity;
import com.gardavik.activities.taskmanagement.admin.AdminViewTaskActivity;
import com.gardavik.cleardekho.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin's task view and its workflow actions (nothing in the app opens it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AdminTaskViewTest {
    private AdminViewTaskActivity activity;

    @Before
    public void setUp() {
        freshBackend();
    }

    private void open(String user, String password) throws Exception {
        signIn(user, password);
        activity = Robolectric.buildActivity(AdminViewTaskActivity.class,
                new Intent(context(), AdminViewTaskActivity.class).putExtra("TASK_ID", "1")).setup().get();
        waitFor(() -> text(activity.findViewById(R.id.root), R.id.tv_task_code).equals("TK-1"));
    }

    private View action(int button) {
        activity.findViewById(R.id.btn_show_actions).performClick();
        return dialog(activity, BaseActivity.TAG).findViewById(button);
    }

    @Test
    public void approvesATaskFromItsActions() throws Exception {
        open("admin", "admin123");
        assertEquals("Drive test piles", text(activity.findViewById(R.id.root), R.id.tv_task_name));
        assertEquals("2 Hrs 0 mins", text(activity.findViewById(R.id.root), R.id.tv_total_time_log));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_time_log_trail).getVisibility());
        action(R.id.btn_action_1).performClick();
        confirm();
        waitFor(() -> task(1).get("stateId").getAsInt() == 3);
        waitFor(() -> "Task status updated".equals(dialogMessage()));
    }

    private void reject(String reason) {
        action(R.id.btn_action_2).performClick();
        View reject = dialog(activity, "Reject");
        type(reject, R.id.et_remark, reason);
        reject.findViewById(R.id.tv_reject).performClick();
    }

    @Test
    public void aFollowerCannotRejectButTheAdminRejectsWithAReason() throws Exception {
        open("supervisor", "super123");
        reject("Not mine to reject");
        waitFor(() -> "Task not found".equals(dialogMessage()));

        open("admin", "admin123");
        reject("Wrong pile positions");
        waitFor(() -> task(1).get("stateId").getAsInt() == 9);
        assertTrue(task(1).getAsJsonArray("trail").toString().contains("Wrong pile positions"));
    }

    @Test
    public void theEditActionOpensTheTaskForEditing() throws Exception {
        open("admin", "admin123");
        action(R.id.btn_action_3).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminEditTaskActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(22, edit.getIntExtra("NEXT_STATE_ID", 0));
    }
}
