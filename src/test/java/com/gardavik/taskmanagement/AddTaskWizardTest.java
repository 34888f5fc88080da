package com.gardavik.taskmanagement;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.taskmanagement.admin.AdminAddTaskActivity;
import com.gardavik.activities.taskmanagement.admin.AdminTaskListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.models.ProjectModels.TaskAction;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.task.viewmodel.TaskViewModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The task wizard: creating a task, reopening a draft and closing it with its action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddTaskWizardTest {
    private AdminAddTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    /** Opens the wizard as the task lists do, with the actions the server offers. */
    private void open(ArrayList<TaskAction> actions, int draftId, String projectId, String taskListId) throws Exception {
        activity = Robolectric.buildActivity(AdminAddTaskActivity.class, AdminAddTaskActivity.Companion.createIntent(context(),
                actions, draftId == 0 ? null : taskModel(draftId), draftId != 0, projectId, taskListId)).setup().get();
    }

    private static ArrayList<TaskAction> actions(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<TaskAction>>() { }.getType());
    }

    private View step(Class<?> type) {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fl_add_task))
                && activity.getSupportFragmentManager().findFragmentById(R.id.fl_add_task).getView() != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_add_task).requireView();
    }

    private View step1() {
        View step = step(com.gardavik.fragments.addtask.AddTaskFragment3.class);
        waitFor(() -> text(step, R.id.tv_auto_complete_project).equals("River Bridge Deck"));
        return step;
    }

    private void fillStep1(View step) {
        pick(step.findViewById(R.id.tv_auto_complete_priority), 0);
        type(step, R.id.et_task_name, "Cast pile caps");
        type(step, R.id.et_task_description, "Cast the caps of piers 1 to 3");
        step.findViewById(R.id.btn_next).performClick();
    }

    private View step2() {
        View step = step(com.gardavik.fragments.addtask.AddTaskFragment.class);
        pick(step.findViewById(R.id.tv_auto_complete_task_type), 0);
        return step;
    }

    private void fillStep2(View step) {
        type(step, R.id.tv_end_date, "20/12/2030");
        type(step, R.id.tv_end_time, "17:30");
        type(step, R.id.et_hrs, "6");
        type(step, R.id.et_mins, "30");
        step.findViewById(R.id.btn_next).performClick();
    }

    /** Ticks the employee in the employee search the field opens, once the step has the employees. */
    private void chooseEmployee(View field, String name) {
        TaskViewModel model = new ViewModelProvider(activity.getSupportFragmentManager().findFragmentById(R.id.fl_add_task))
                .get(TaskViewModel.class);
        waitFor(() -> model.getEmployeeList().getValue() != null);
        field.performClick();
        RecyclerView list = dialog(activity, "Search Name").findViewById(R.id.rv_employees);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CheckBox box = (CheckBox) row(list, i);
            if (box.getText().toString().startsWith(name)) {
                box.performClick();
            }
        }
        dialog(activity, "Search Name").findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void addsATaskWithADocumentThroughTheFourSteps() throws Exception {
        allowCamera();
        open(actions("[{\"name\":\"Create Task\",\"statusId\":26},{\"name\":\"Save Draft\",\"statusId\":1}]"), 0, "1", "1");
        View step = step1();
        assertEquals("Piling", text(step, R.id.tv_auto_complete_lasklist));
        fillStep1(step);
        fillStep2(step2());

        step = step(com.gardavik.fragments.addtask.TaskAssigneeFragment.class);
        chooseEmployee(step.findViewById(R.id.tv_auto_complete_employees), "Meena Das");
        assertEquals("Meena Das", text(step, R.id.tv_auto_complete_employees));
        type(step, R.id.et_EnterTag, "pier");
        step.findViewById(R.id.iv_AddIcon).performClick();
        step.findViewById(R.id.btn_next).performClick();

        View last = step(com.gardavik.fragments.addtask.AddTaskFragment2.class);
        last.findViewById(R.id.btn_choose_file).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        String fileName = text(last, R.id.et_document_name);
        chooseEmployee(last.findViewById(R.id.tv_auto_complete_visible_to), "Ravi Menon");
        last.findViewById(R.id.btn_add_new).performClick();
        assertEquals(1, ((RecyclerView) last.findViewById(R.id.task_document_recycler_view)).getAdapter().getItemCount());
        last.findViewById(R.id.btn_create_task).performClick();

        waitFor(() -> task(3) != null);
        JsonObject task = task(3);
        assertEquals("Cast pile caps", task.get("name").getAsString());
        assertEquals(26, task.get("stateId").getAsInt());
        assertEquals("[3]", task.get("assignedTo").toString());
        assertEquals("[\"pier\"]", task.get("tags").toString());
        assertEquals("1", task.get("priorityId").getAsString());
        assertTrue(task.get("endDate").getAsString().startsWith("2030-12-20T17:30"));
        JsonObject document = task.getAsJsonArray("documents").get(0).getAsJsonObject();
        assertEquals(fileName, document.get("name").getAsString());
        assertEquals("[2]", document.get("employees").toString());
        confirm();
        assertTrue(activity.isFinishing());
        assertTrue(AppConstants.debugMode);
    }

    /** The top Add Task of Manage Tasks presets no project: the picked project's task lists replace the others. */
    @Test
    public void theTopAddTaskOffersThePickedProjectsTaskLists() throws Exception {
        AdminTaskListActivity list = manageTasks();
        waitFor(() -> list.findViewById(R.id.ll_add_task).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btn_add_task).performClick();
        activity = next(list, AdminAddTaskActivity.class);
        View step = step(com.gardavik.fragments.addtask.AddTaskFragment3.class);
        AutoCompleteTextView taskLists = step.findViewById(R.id.tv_auto_complete_lasklist);
        pick(step.findViewById(R.id.tv_auto_complete_project), 1);
        waitFor(() -> taskLists.getAdapter() != null && taskLists.getAdapter().getCount() == 1);
        pick(step.findViewById(R.id.tv_auto_complete_project), 0);
        waitFor(() -> taskLists.getAdapter().getCount() == 2);
        pick(taskLists, 1);
        assertEquals("Deck casting", text(step, R.id.tv_auto_complete_lasklist));
        fillStep1(step);
        step2();
    }

    @Test
    public void eachStepHoldsUntilItsRequiredFieldsAreFilled() throws Exception {
        open(actions("[{\"name\":\"Create Task\",\"statusId\":26}]"), 0, "1", "1");
        View step = step1();
        step.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter task name!", ShadowToast.getTextOfLatestToast());
        fillStep1(step);

        step = step2();
        step.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select end date!", ShadowToast.getTextOfLatestToast());
        fillStep2(step);

        step = step(com.gardavik.fragments.addtask.TaskAssigneeFragment.class);
        step.findViewById(R.id.btn_next).performClick();
        assertEquals("Please add employee!", ShadowToast.getTextOfLatestToast());
        assertNull(task(3));
    }

    /** In edit mode the assignee added at step 3 is saved after going back to that step from step 4. */
    @Test
    public void anEditedTasksNewAssigneeIsSavedAfterGoingBackToItsStep() throws Exception {
        JSONObject draft = post(TaskRepository.BASE_URL + "getTask", new JSONObject().put("id", 2)).getJSONObject("data");
        open(actions(draft.getJSONArray("actions").toString()), 2, "", "");
        View first = step1();
        waitFor(() -> text(first, R.id.tv_auto_complete_priority).equals("Medium"));
        first.findViewById(R.id.btn_next).performClick();
        View repeat = step(com.gardavik.fragments.addtask.AddTaskFragment.class);
        waitFor(() -> text(repeat, R.id.tv_auto_complete_week_day).equals("Monday"));
        repeat.findViewById(R.id.btn_next).performClick();

        chooseEmployee(step(com.gardavik.fragments.addtask.TaskAssigneeFragment.class).findViewById(R.id.tv_auto_complete_employees), "Meena Das");
        step(com.gardavik.fragments.addtask.TaskAssigneeFragment.class).findViewById(R.id.btn_next).performClick();
        step(com.gardavik.fragments.addtask.AddTaskFragment2.class);
        activity.onBackPressed();
        step(com.gardavik.fragments.addtask.TaskAssigneeFragment.class).findViewById(R.id.btn_next).performClick();
        step(com.gardavik.fragments.addtask.AddTaskFragment2.class).findViewById(R.id.btn_show_actions).performClick();
        dialog(activity, BaseActivity.TAG).findViewById(R.id.btn_action_2).performClick();
        waitFor(() -> "Task saved successfully".equals(dialogMessage()));
        assertEquals("[2,3]", task(2).get("assignedTo").toString());
    }

    @Test
    public void aDraftReopensWithItsValuesAndIsClosedWithItsAction() throws Exception {
        JSONObject draft = post(TaskRepository.BASE_URL + "getTask", new JSONObject().put("id", 2)).getJSONObject("data");
        open(actions(draft.getJSONArray("actions").toString()), 2, "", "");
        View first = step1();
        assertEquals("Order deck steel", text(first, R.id.et_task_name));
        waitFor(() -> text(first, R.id.tv_auto_complete_priority).equals("Medium"));
        first.findViewById(R.id.btn_next).performClick();

        View repeat = step(com.gardavik.fragments.addtask.AddTaskFragment.class);
        waitFor(() -> text(repeat, R.id.tv_auto_complete_week_day).equals("Monday"));
        assertEquals("05/03/2025", text(repeat, R.id.tv_start_date));
        assertTrue(((CheckBox) repeat.findViewById(R.id.checkbox_forever)).isChecked());
        repeat.findViewById(R.id.btn_next).performClick();

        View assignees = step(com.gardavik.fragments.addtask.TaskAssigneeFragment.class);
        assertEquals("Ravi Menon", text(assignees, R.id.tv_auto_complete_employees));
        assignees.findViewById(R.id.btn_next).performClick();

        View last = step(com.gardavik.fragments.addtask.AddTaskFragment2.class);
        assertEquals(View.GONE, last.findViewById(R.id.ll_btn).getVisibility());
        last.findViewById(R.id.btn_show_actions).performClick();
        dialog(activity, BaseActivity.TAG).findViewById(R.id.btn_action_3).performClick();
        confirm();
        waitFor(() -> task(2).get("stateId").getAsInt() == 19);
        assertEquals("Order deck steel", task(2).get("name").getAsString());
        waitFor(() -> "Task saved successfully".equals(dialogMessage()));
    }
}
