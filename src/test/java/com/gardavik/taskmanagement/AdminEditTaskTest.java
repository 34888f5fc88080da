package com.gardavik.taskmanagement;

import android.widget.Spinner;

import com.gardavik.activities.taskmanagement.admin.AdminEditTaskActivity;
import com.gardavik.cleardekho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdminEditTaskTest {

    /** The screen fills the task's fields and priorities, and its update sends nothing. */
    @Test
    public void fillsTheTaskAndItsUpdateSendsNothing() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
        AdminEditTaskActivity activity = Robolectric.buildActivity(AdminEditTaskActivity.class,
                AdminEditTaskActivity.createIntent(context(), taskModel(1), 22)).setup().get();
        assertEquals("TK-1", text(activity.findViewById(R.id.root), R.id.tv_code));
        assertEquals("8", text(activity.findViewById(R.id.root), R.id.et_hour));
        Spinner priorities = activity.findViewById(R.id.spinner_priority);
        waitFor(() -> priorities.getCount() == 4);
        assertEquals("High", priorities.getSelectedItem());

        type(activity.findViewById(R.id.root), R.id.et_task_name, "Drive the test piles");
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals("Please Select Employee", ShadowToast.getTextOfLatestToast());
        assertEquals("Drive test piles", task(1).get("name").getAsString());
    }
}
