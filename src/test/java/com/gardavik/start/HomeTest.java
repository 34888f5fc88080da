package com.gardavik.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.HRMNotificationActivity;
import com.gardavik.activities.HomeActivity;
import com.gardavik.activities.LoginActivity;
import com.gardavik.activities.UserProfileActivity;
import com.gardavik.activities.SitesActivity;
import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.activities.hr.attendance.MarkAttendanceActivity;
import com.gardavik.activities.store.indent.IndentDetailsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.PrefUtils;
import com.gardavik.widgets.BadgeDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What opens from the home screen; every tile opens its
 * screen or says "Coming Soon".
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        freshBackend();
    }

    private static HomeActivity home(String user, String password) throws Exception {
        return home(user, password, new Intent(context(), HomeActivity.class));
    }

    private static HomeActivity home(String user, String password, Intent intent) throws Exception {
        signIn(user, password);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        controller.get().onCreateOptionsMenu(shadowOf(controller.get()).getOptionsMenu());
        return controller.get();
    }

    /** The next screen the activity started, past permission requests. */
    private static Intent nextScreen(Activity activity) {
        waitFor(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null && intent.getComponent() == null)
                shadowOf(activity).getNextStartedActivity();
            return intent != null && intent.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView tiles(HomeActivity home) {
        RecyclerView tiles = home.findViewById(R.id.recycler_store_modules);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return tiles;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) listRow(list, i).findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    private static Intent tap(HomeActivity home, RecyclerView list, String title) {
        listRow(list, titles(list).indexOf(title)).performClick();
        return nextScreen(home);
    }

    @Test
    public void theTilesFollowTheRolesAndEachOpensItsScreen() throws Exception {
        HomeActivity home = home("user", "user123");
        RecyclerView tiles = tiles(home);
        List<String> titles = titles(tiles);
        assertTrue(titles.contains("Mark Attendance"));
        assertFalse(titles.contains("Requests For Me"));
        for (String title : titles) {
            if (title.equals("Mark Attendance"))
                continue;
            Intent opened = tap(home, tiles, title);
            assertNotNull(title, opened);
        }
        assertEquals("com.gardavik.activities.HolidayListMainActivity", tap(home, tiles, "Holidays").getComponent().getClassName());
        assertEquals(HRMNotificationActivity.class.getName(), tap(home, tiles, "Notification").getComponent().getClassName());

        home = home("supervisor", "super123");
        RecyclerView supervisorTiles = home.findViewById(R.id.recycler_store_modules);
        waitFor(() -> titles(supervisorTiles).contains("Requests For Me"));
    }

    @Test
    public void everyTileOfAnAdminOpensItsScreen() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home("admin", "admin123");
        RecyclerView roleTiles = tiles(home);
        RecyclerView storeTiles = home.findViewById(R.id.recycler_pnm_modules);
        waitFor(() -> titles(roleTiles).contains("Recruitment") && titles(roleTiles).contains("Requests For Me"));
        List<String> comingSoon = List.of("Mrn", "Employee", "Material", "Other Permission");
        assertTrue(titles(storeTiles).containsAll(comingSoon));
        for (RecyclerView grid : List.of(roleTiles, storeTiles)) {
            for (String title : titles(grid)) {
                listRow(grid, titles(grid).indexOf(title)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                if (comingSoon.contains(title)) {
                    assertEquals(title, "Coming Soon", ShadowToast.getTextOfLatestToast());
                    ShadowToast.reset();
                    continue;
                }
                if (latestDialog() != null && latestDialog().isShowing() && latestDialog().getListView() != null) {
                    latestDialog().getListView().performItemClick(null, 0, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertNotNull(title, nextScreen(home).getComponent());
            }
        }
    }

    @Test
    public void anAdminSwitchesTheAdminCardsOn() throws Exception {
        Backend.state().list("attendance").add(Backend.obj("empId", 103, "checkIn", LocalDate.now(ZoneOffset.UTC) + "T08:00:00Z"));
        HomeActivity home = home("admin", "admin123");
        tiles(home);
        RecyclerView cards = home.findViewById(R.id.recycler_dashboard_Admin);
        waitFor(() -> cards.getAdapter().getItemCount() == 4);
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.item_switcher_admin_cards).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.ll_Dashboard_Admin).getVisibility());
        shadowOf(home).clickMenuItem(R.id.item_switcher_admin_cards);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_Dashboard_Admin).getVisibility());
        assertEquals("Attendance today", ((TextView) listRow(cards, 0).findViewById(R.id.tv_dashboard_title)).getText().toString());
        assertEquals("1 of 3", ((TextView) listRow(cards, 0).findViewById(R.id.tv_dashboard_description)).getText().toString());
        assertEquals("1", ((TextView) listRow(cards, 2).findViewById(R.id.tv_dashboard_description)).getText().toString());
    }

    @Test
    public void theDrawerShowsTheEmployeeAndItsMenu() throws Exception {
        HomeActivity home = home("user", "user123");
        tiles(home);
        assertEquals("Meena Das", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());
        RecyclerView menu = home.findViewById(R.id.rv_diesel_list);
        waitFor(() -> menu.getAdapter() != null && titles(menu).contains("Leave Policy"));
        assertTrue(titles(menu).containsAll(List.of("Address Book", "Change Password", "Logout")));
        resetFileProvider();
        assertEquals("Leave Policy", document(home, menu, "Leave Policy"));
        listRow(menu, titles(menu).indexOf("Mission & Vision")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("Mission", document(home, menu, null));
        home.findViewById(R.id.ll_header).performClick();
        assertEquals(UserProfileActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    /** Taps the drawer row (none: the row is already tapped); the name of the PDF the viewer then opens, once it holds the stand-in's file. */
    private static String document(HomeActivity home, RecyclerView menu, String row) throws Exception {
        if (row != null)
            listRow(menu, titles(menu).indexOf(row)).performClick();
        waitFor(() -> {
            Intent intent = shadowOf(home).peekNextStartedActivity();
            if (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()))
                shadowOf(home).getNextStartedActivity();
            return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
        });
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        File file = new File(home.getExternalFilesDir("PDFs"), viewer.getData().getLastPathSegment());
        String served = viewer.getData().getLastPathSegment().equals("Mission") ? "mission.pdf" : "leave-policy.pdf";
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "backend", "files", served)), Files.readAllBytes(file.toPath()));
        return file.getName();
    }

    /** An employee of several companies opens the site picker from the drawer and picks a site of the second company. */
    @Test
    public void anEmployeeOfSeveralCompaniesPicksASiteFromTheDrawer() throws Exception {
        HomeActivity home = home("supervisor", "super123");
        tiles(home);
        RecyclerView menu = home.findViewById(R.id.rv_diesel_list);
        waitFor(() -> menu.getAdapter() != null && titles(menu).contains("Sites"));
        Intent picker = tap(home, menu, "Sites");
        assertEquals(SitesActivity.class.getName(), picker.getComponent().getClassName());
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class, picker).setup().get();
        RecyclerView list = sites.findViewById(R.id.recycler_select_site);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        listRow(list, 3).performClick();
        sites.findViewById(R.id.btn_submit).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(sites).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Coastal Highway", PrefUtils.getEmployeeDetails(context()).getSiteName());
    }

    @Test
    public void theBellShowsTheUnreadCountOpensTheNotificationsAndRecountsOnReturn() throws Exception {
        HomeActivity home = home("user", "user123");
        tiles(home);
        LayerDrawable bell = (LayerDrawable) shadowOf(home).getOptionsMenu().findItem(R.id.item_notifications).getIcon();
        waitFor(() -> bell.findDrawableByLayerId(R.id.ic_notification_count) instanceof BadgeDrawable);
        assertEquals("2", ((BadgeDrawable) bell.findDrawableByLayerId(R.id.ic_notification_count)).getCount());
        shadowOf(home).clickMenuItem(R.id.item_notifications);
        assertEquals(HRMNotificationActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        Backend.state().find("hrNotifications", "id", 901).addProperty("isUnread", false);
        controller.pause().stop().restart().start().resume();
        waitFor(() -> "1".equals(((BadgeDrawable) bell.findDrawableByLayerId(R.id.ic_notification_count)).getCount()));
    }

    @Test
    public void anIndentLinkOpensTheIndent() throws Exception {
        HomeActivity home = home("supervisor", "super123", new Intent(context(), HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_CALLED_FROM, 2466).putExtra(HomeActivity.EXTRA_INT_1, 31).putExtra(HomeActivity.EXTRA_INT_2, 0));
        assertEquals(IndentDetailsActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void loggingOutUnregistersThePushTokenAndEndsTheSession() throws Exception {
        HomeActivity home = home("user", "user123");
        Backend.state().employee(3).addProperty("deviceToken", "device-1");
        PrefUtils.putInt(context(), PrefUtils.KEY_USER_ID, 3);
        RecyclerView tiles = tiles(home);
        RecyclerView menu = home.findViewById(R.id.rv_diesel_list);
        waitFor(() -> menu.getAdapter() != null && titles(menu).contains("Logout"));
        listRow(menu, titles(menu).indexOf("Logout")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        waitFor(() -> "".equals(Backend.text(Backend.state().employee(3), "deviceToken")));
        assertEquals(0, PrefUtils.getInt(context(), PrefUtils.KEY_STATE));
    }

    @Test
    public void anEndedSessionSignsOutToTheLogin() throws Exception {
        signIn("user", "user123");
        Backend.state().endSessions(3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void anOfficeCheckInFromTheMarkAttendanceTileIsRecorded() throws Exception {
        HomeActivity home = home("user", "user123");
        Intent markIntent = tap(home, tiles(home), "Mark Attendance");
        assertEquals(MarkAttendanceActivity.class.getName(), markIntent.getComponent().getClassName());
        MarkAttendanceActivity mark = Robolectric.buildActivity(MarkAttendanceActivity.class, markIntent).setup().get();
        waitFor(() -> ((TextView) mark.findViewById(R.id.btn_office)).getText().toString().startsWith("Check In"));
        resetFileProvider();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mark.findViewById(R.id.btn_office).performClick();
        takePhoto(mark);
        Intent confirmIntent = nextScreen(mark);
        assertEquals(ConfirmCheckInCheckOutActivity.class.getName(), confirmIntent.getComponent().getClassName());

        PrefUtils.saveBoolean(context(), PrefUtils.attendanceCheckKey, false);
        ConfirmCheckInCheckOutActivity confirm = Robolectric.buildActivity(ConfirmCheckInCheckOutActivity.class, confirmIntent).setup().get();
        waitFor(() -> PrefUtils.getBoolean(context(), PrefUtils.attendanceCheckKey));
        fixAt(12.9716, 77.5946);
        ((EditText) confirm.findViewById(R.id.et_reason)).setText("Office day");
        confirm.findViewById(R.id.tv_confirm_checkin_checkout).performClick();
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("Successfully"));
        int last = Backend.state().list("attendance").size() - 1;
        assertEquals(103, Backend.state().list("attendance").get(last).getAsJsonObject().get("empId").getAsInt());
    }
}
