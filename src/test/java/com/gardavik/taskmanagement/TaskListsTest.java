package com.gardavik.taskmanagement;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.taskmanagement.admin.AdminAddTaskActivity;
import com.gardavik.activities.taskmanagement.admin.AdminTaskListActivity;
import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity;
import com.gardavik.activities.taskmanagement.user.UserSelectForChatActivity;
import com.gardavik.activities.taskmanagement.user.UserTaskListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.viewmodels.task.TaskListViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task lists, opened from the task management tile: the admin's with a task's trail, adding
 * a task list and the ways into the task wizard; the user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TaskListsTest {
    private androidx.fragment.app.FragmentActivity activity;

    @Before
    public void setUp() {
        freshBackend();
    }

    /** Opens the list the tile's button leads to. */
    private void open(String user, String password, int button, Class<? extends androidx.fragment.app.FragmentActivity> list) throws Exception {
        signIn(user, password);
        activity = Tasks.fromHub(button, list);
    }

    private RecyclerView headers() {
        return activity.findViewById(R.id.recycler_task_header_list);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static RecyclerView inner(View row) {
        return row.findViewById(R.id.task_sub_header_recycler_view);
    }

    /** Expands a project and one of its task lists; the task rows of that list. */
    private RecyclerView tasksOf(int project, int taskList, int expected) {
        waitFor(() -> count(headers()) > project);
        row(headers(), project).findViewById(R.id.tv_task_header_name).performClick();
        row(inner(row(headers(), project)), taskList).findViewById(R.id.tv_task_header_name).performClick();
        waitFor(() -> count(inner(row(inner(row(headers(), project)), taskList))) == expected);
        return inner(row(inner(row(headers(), project)), taskList));
    }

    @Test
    public void anAdminSeesEveryProjectAndTaskListAndTheTasksOfOne() throws Exception {
        open("admin", "admin123", R.id.btn_manage_tasks, AdminTaskListActivity.class);
        waitFor(() -> count(headers()) == 2);
        waitFor(() -> activity.findViewById(R.id.ll_add_task).getVisibility() == View.VISIBLE);
        assertEquals("River Bridge Deck", text(row(headers(), 0), R.id.tv_task_header_name));
        RecyclerView tasks = tasksOf(0, 0, 1);
        View task = row(tasks, 0);
        assertEquals("Drive test piles", text(task, R.id.tv_task_name));
        assertEquals("Assigned", text(task, R.id.tv_status));
        assertEquals("Meena Das", text(task, R.id.tv_assigned_by_name));

        task.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("TASK_ID"));
        task.findViewById(R.id.ll_chat).performClick();
        assertEquals(UserSelectForChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFilterAndTheSearchNarrowTheTaskLists() throws Exception {
        open("admin", "admin123", R.id.btn_manage_tasks, AdminTaskListActivity.class);
        waitFor(() -> count(headers()) == 2);
        waitFor(() -> new ViewModelProvider(activity).get(TaskListViewModel.class).getEmployeeFilters().getValue() != null);
        activity.findViewById(R.id.iv_filter).performClick();
        View filter = dialog(activity, "Show Filter");
        pick(filter.findViewById(R.id.tv_auto_complete_employee), 1);
        filter.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> count(headers()) == 1 && count(inner(row(headers(), 0))) == 1);
        row(headers(), 0).findViewById(R.id.tv_task_header_name).performClick();
        assertEquals("Deck casting", text(row(inner(row(headers(), 0)), 0), R.id.tv_task_header_name));

        ((androidx.appcompat.widget.SearchView) activity.findViewById(R.id.search_view)).setQuery("nothing like it", false);
        waitFor(() -> count(headers()) == 0);
    }

    @Test
    public void aTasksTrailShowsInADialog() throws Exception {
        open("admin", "admin123", R.id.btn_manage_tasks, AdminTaskListActivity.class);
        row(tasksOf(0, 0, 1), 0).findViewById(R.id.ll_trail).performClick();
        RecyclerView trail = dialog(activity, "Trail").findViewById(R.id.rv_trail);
        assertEquals(1, count(trail));
        assertEquals("ASSIGNED", text(row(trail, 0), R.id.tv_status));
    }

    @Test
    public void addsATaskListToAProject() throws Exception {
        open("admin", "admin123", R.id.btn_manage_tasks, AdminTaskListActivity.class);
        waitFor(() -> count(headers()) == 2);
        activity.findViewById(R.id.btn_add_task_list).performClick();
        View sheet = dialog(activity, "Add Task List");
        type(sheet, R.id.et_task_list_name, "Pier caps");
        pick(sheet.findViewById(R.id.tv_auto_complete_task_project), 0);
        type(sheet, R.id.et_description, "Caps of the six piers");
        sheet.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Task List added successfully".equals(dialogMessage()));
        confirm();
        assertNotNull(Backend.state().find("taskLists", "name", "Pier caps"));
        row(headers(), 0).findViewById(R.id.tv_task_header_name).performClick();
        waitFor(() -> count(inner(row(headers(), 0))) == 3);

        activity.findViewById(R.id.btn_add_task_list).performClick();
        sheet = dialog(activity, "Add Task List");
        type(sheet, R.id.et_task_list_name, "Piling");
        pick(sheet.findViewById(R.id.tv_auto_complete_task_project), 0);
        type(sheet, R.id.et_description, "Again");
        sheet.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Task list already exists".equals(dialogMessage()));
    }

    @Test
    public void aTaskListAddsATaskToItselfAndADraftRowReopensTheWizard() throws Exception {
        open("admin", "admin123", R.id.btn_manage_tasks, AdminTaskListActivity.class);
        waitFor(() -> count(headers()) == 2 && activity.findViewById(R.id.ll_add_task).getVisibility() == View.VISIBLE);
        // Headers that arrived before the add-task templates show no add button; a search reloads them.
        androidx.appcompat.widget.SearchView search = activity.findViewById(R.id.search_view);
        search.setQuery("x", false);
        waitFor(() -> count(headers()) == 0);
        search.setQuery("", false);
        waitFor(() -> count(headers()) == 2);
        row(tasksOf(0, 1, 1), 0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminAddTaskActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("IS_EDIT", false));

        row(inner(row(headers(), 0)), 1).findViewById(R.id.btn_add_task).performClick();
        wizard = shadowOf(activity).getNextStartedActivity();
        assertFalse(wizard.getBooleanExtra("IS_EDIT", true));
        assertEquals("1", wizard.getStringExtra("PROJECT_ID"));
        assertEquals("2", wizard.getStringExtra("TASK_LIST_ID"));
    }

    @Test
    public void aUserSeesTheTasksAssignedToThem() throws Exception {
        open("user", "user123", R.id.btn_my_tasks, UserTaskListActivity.class);
        waitFor(() -> count(headers()) == 1);
        RecyclerView tasks = tasksOf(0, 0, 1);
        assertEquals(1, count(inner(row(headers(), 0))));
        row(tasks, 0).findViewById(R.id.ll_trail).performClick();
        assertEquals(1, count(dialog(activity, "Trail").findViewById(R.id.rv_trail)));
        row(tasks, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("USER", details.getStringExtra("CALLER_TYPE"));
        assertEquals("Piling", details.getStringExtra("TASK_LIST_NAME"));
    }
}
