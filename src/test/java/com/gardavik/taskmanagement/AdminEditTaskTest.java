package com.gardavik.taskmanagement;

import android.view.View;
import android.widget.Spinner;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.taskmanagement.admin.AdminEditTaskActivity;
import com.gardavik.activities.taskmanagement.admin.AdminViewTaskActivity;
import com.gardavik.cleardekho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AdminEditTaskTest {

    /** The review's Edit fills the form from the task; the edited name, description, time and priority are stored and shown on reopening. */
    @Test
    public void editsATasksNameDescriptionTimeAndPriority() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
        AdminViewTaskActivity review = reviewFirstTask();
        waitFor(() -> text(review.findViewById(R.id.root), R.id.tv_task_code).equals("TK-1"));
        review.findViewById(R.id.btn_show_actions).performClick();
        dialog(review, BaseActivity.TAG).findViewById(R.id.btn_action_3).performClick();
        AdminEditTaskActivity activity = next(review, AdminEditTaskActivity.class);
        View form = activity.findViewById(R.id.root);
        assertEquals("Meena Das", text(form, R.id.tv_interviewer_name));
        assertEquals("8", text(form, R.id.et_hour));
        Spinner priorities = activity.findViewById(R.id.spinner_priority);
        waitFor(() -> priorities.getCount() == 4);
        assertEquals("High", priorities.getSelectedItem());

        type(form, R.id.et_task_name, "Drive the test piles");
        type(form, R.id.et_description, "Drive and test two piles");
        type(form, R.id.et_hour, "9");
        type(form, R.id.et_minut, "45");
        priorities.setSelection(3);
        idle();
        activity.findViewById(R.id.btn_update).performClick();
        waitFor(() -> "Task saved successfully".equals(dialogMessage()));

        AdminViewTaskActivity reopened = reviewFirstTask();
        waitFor(() -> text(reopened.findViewById(R.id.root), R.id.tv_task_name).equals("Drive the test piles"));
        assertEquals("Drive and test two piles", text(reopened.findViewById(R.id.root), R.id.tv_descriptions));
        assertEquals("9 Hrs 45 mins", text(reopened.findViewById(R.id.root), R.id.tv_duration));
        assertEquals("Low", text(reopened.findViewById(R.id.root), R.id.tv_priority));
    }
}
