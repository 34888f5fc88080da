package com.gardavik.taskmanagement;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A task's details and what its assignee does there: comments, time logs, pause and resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TaskDetailsTest {
    private TaskDetailsActivity activity;

    @Before
    public void setUp() {
        freshBackend();
    }

    /** Opens the task as a task list row does. */
    private void open(String user, String password, String callerType) throws Exception {
        signIn(user, password);
        activity = Robolectric.buildActivity(TaskDetailsActivity.class, TaskDetailsActivity.createIntent(context(), "1", "1",
                null, "River Bridge Deck", "Piling", false, callerType)).setup().get();
        waitFor(() -> text(root(), R.id.tv_task_name).equals("Drive test piles"));
    }

    private View root() {
        return activity.findViewById(R.id.root);
    }

    private int rows(int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void showsTheTaskWithItsTimeLogs() throws Exception {
        open("user", "user123", "USER");
        assertEquals("TK-1", text(root(), R.id.tv_code));
        assertEquals("River Bridge Deck / Piling", text(root(), R.id.tv_project_name));
        assertEquals("Assigned", text(root(), R.id.tv_status));
        assertEquals("High", text(root(), R.id.tv_priority));
        assertEquals("20%", text(root(), R.id.tv_progress));
        assertEquals(1, rows(R.id.rv_time_logs));
        assertEquals("Meena Das", text(row(activity.findViewById(R.id.rv_time_logs), 0), R.id.tv_who_name));
        assertEquals("Pause", text(root(), R.id.btn_pause_resume));
    }

    @Test
    public void commentsWithAPhoto() throws Exception {
        allowCamera();
        open("user", "user123", "USER");
        activity.findViewById(R.id.btn_add_comment).performClick();
        View sheet = dialog(activity, "Comment");
        sheet.findViewById(R.id.btn_choose_file).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        type(sheet, R.id.et_comment, "Piles 1 and 2 driven");
        sheet.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> rows(R.id.rv_comments) == 1);
        View comment = row(activity.findViewById(R.id.rv_comments), 0);
        assertEquals("You", text(comment, R.id.tv_user_name));
        assertEquals("Piles 1 and 2 driven", text(comment, R.id.tv_comment));
        JsonObject stored = task(1).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals(text(comment, R.id.btn_download_file), stored.getAsJsonArray("files").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void logsTimeAndTheProgressOfTheWorkUnitsDone() throws Exception {
        open("user", "user123", "USER");
        activity.findViewById(R.id.btn_add_time_log).performClick();
        View sheet = dialog(activity, "Time Log");
        assertEquals("Work Unit Done (2/10)", text(sheet, R.id.et_work_unit_label));
        type(sheet, R.id.tv_start_time, "05/03/2025 11:00");
        type(sheet, R.id.tv_end_time, "05/03/2025 12:30");
        type(sheet, R.id.et_work_unit_done, "3");
        assertEquals(50, ((SeekBar) sheet.findViewById(R.id.task_progress_seekbar)).getProgress());
        type(sheet, R.id.et_comment, "Pile 3 driven");
        sheet.findViewById(R.id.btn_add_time_log).performClick();

        waitFor(() -> rows(R.id.rv_time_logs) == 2);
        assertEquals("50%", text(root(), R.id.tv_progress));
        assertEquals("In Progress", text(root(), R.id.tv_status));
        JsonObject task = task(1);
        assertEquals(5.0, task.get("workUnitDone").getAsDouble(), 0);
        assertEquals(7200 + 5400, task.get("loggedSeconds").getAsInt());
    }

    @Test
    public void aLoneDecimalPointAsTheWorkUnitsDoneLeavesTheProgress() throws Exception {
        open("user", "user123", "USER");
        activity.findViewById(R.id.btn_add_time_log).performClick();
        View sheet = dialog(activity, "Time Log");
        type(sheet, R.id.et_work_unit_done, ".");
        assertEquals(20, ((SeekBar) sheet.findViewById(R.id.task_progress_seekbar)).getProgress());
    }

    @Test
    public void pausesAndResumesNamingWhatItWaitsOn() throws Exception {
        open("user", "user123", "USER");
        activity.findViewById(R.id.btn_pause_resume).performClick();
        View sheet = dialog(activity, "Pause");
        type(sheet, R.id.et_comment, "No cement");
        sheet.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select dependency!", ShadowToast.getTextOfLatestToast());
        pick(sheet.findViewById(R.id.tv_auto_complete_dependency), 0);
        sheet.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> text(root(), R.id.btn_pause_resume).equals("Resume"));
        assertEquals("Pause", text(root(), R.id.tv_status));
        JsonArray trail = task(1).getAsJsonArray("trail");
        assertEquals("Material shortage: No cement", trail.get(trail.size() - 1).getAsJsonObject().get("remarks").getAsString());
    }

    @Test
    public void onlyTheAssigneeLogsTimeAndAnEndBeforeTheStartIsRefused() throws Exception {
        open("admin", "admin123", "APPROVER");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_time_log).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pause_resume).getVisibility());
        activity.submitTaskUpdate("", "30", "2025-03-05T12:00:00.000+0000", "2025-03-05T13:00:00.000+0000", "1");
        waitFor(() -> "Only an assignee can log time".equals(dialogMessage()));

        signIn("user", "user123");
        activity.submitTaskUpdate("", "30", "2025-03-05T12:00:00.000+0000", "2025-03-05T11:00:00.000+0000", "1");
        waitFor(() -> "End time must be after start time".equals(dialogMessage()));
        assertEquals(1, task(1).getAsJsonArray("timeLogs").size());
    }
}
