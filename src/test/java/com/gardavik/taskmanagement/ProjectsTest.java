package com.gardavik.taskmanagement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.taskmanagement.AddProjectActivity;
import com.gardavik.activities.taskmanagement.ProjectListActivity;
import com.gardavik.activities.taskmanagement.TaskManagementMainActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.SessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.taskmanagement.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The projects, opened from the task management tile: their list and search, adding one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ProjectsTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    private ProjectListActivity openList() {
        TaskManagementMainActivity hub = Robolectric.buildActivity(TaskManagementMainActivity.class,
                TaskManagementMainActivity.createIntent(context())).setup().get();
        hub.findViewById(R.id.btn_projects).performClick();
        return Robolectric.buildActivity(ProjectListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void listsTheProjectsOfTheUsersSiteAndSearchesThem() throws Exception {
        signIn("user", "user123");
        ProjectListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_project_list);
        waitFor(() -> count(list) == 2);
        View first = row(list, 0);
        assertEquals("River Bridge Deck", text(first, R.id.tv_project_name));
        assertEquals("RB-DECK", text(first, R.id.tv_project_code));
        assertEquals("(No)", text(first, R.id.tv_is_global));
        assertEquals("01 Jan, 2025", text(first, R.id.tv_start_date));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("network", false);
        waitFor(() -> count(list) == 1);
        assertEquals("Office Network", text(row(list, 0), R.id.tv_project_name));
    }

    @Test
    public void anotherSiteSeesOnlyGlobalProjectsAndAnUnknownTokenIsUnauthorized() throws Exception {
        signIn("supervisor", "super123");
        ProjectListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_project_list);
        waitFor(() -> count(list) == 1);
        assertEquals("Office Network", text(row(list, 0), R.id.tv_project_name));

        SessionManager.saveToken("unknown");
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("o", false);
        waitFor(() -> "Unauthorized".equals(dialogMessage()));
    }

    private AddProjectActivity openForm() throws Exception {
        signIn("admin", "admin123");
        ProjectListActivity list = openList();
        list.findViewById(R.id.btn_add_project).performClick();
        return Robolectric.buildActivity(AddProjectActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void pickDate(Activity activity, int field) {
        activity.findViewById(field).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(Activity activity, String code) {
        type(activity.getWindow().getDecorView(), R.id.et_code, code);
        type(activity.getWindow().getDecorView(), R.id.et_project_name, "Pier caps");
        type(activity.getWindow().getDecorView(), R.id.et_project_description, "Caps of the six piers");
        pickDate(activity, R.id.tv_start_date);
        pickDate(activity, R.id.tv_end_date);
    }

    @Test
    public void createsAProjectWithAPhoto() throws Exception {
        allowCamera();
        AddProjectActivity activity = openForm();
        fill(activity, "RB-PIER");
        activity.findViewById(R.id.btn_choose_file).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(1, count(activity.findViewById(R.id.rvFiles)));

        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> Backend.state().find("taskProjects", "code", "RB-PIER") != null);
        JsonObject project = Backend.state().find("taskProjects", "code", "RB-PIER");
        assertEquals("Pier caps", project.get("name").getAsString());
        JsonArray documents = project.getAsJsonArray("projectDoc");
        assertEquals(1, documents.size());
        JsonObject file = Backend.state().find("uploadedFiles", "id", documents.get(0).getAsJsonObject().get("fileId").getAsString());
        assertEquals(file.get("name").getAsString(), documents.get(0).getAsJsonObject().get("fileName").getAsString());
        waitFor(() -> "Project created successfully".equals(dialogMessage()));
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingFieldOrATakenCodeIsRefused() throws Exception {
        AddProjectActivity activity = openForm();
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());

        fill(activity, "RB-DECK");
        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "Project code already exists".equals(dialogMessage()));
        assertEquals(2, Backend.state().list("taskProjects").size());
    }
}
