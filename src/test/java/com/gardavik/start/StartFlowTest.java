package com.gardavik.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gardavik.activities.HomeActivity;
import com.gardavik.activities.LoginActivity;
import com.gardavik.activities.SitesActivity;
import com.gardavik.activities.SplashActivity;
import com.gardavik.activities.WebViewActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash's routing, signing in, the privacy policy, the site picker,
 * logging out from it, and a session the server has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Before
    public void setUp() {
        freshBackend();
        PrefUtils.clear(context());
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent nextStarted(Activity from) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static String splashRoute(int state, boolean sameVersion) {
        PrefUtils.putInt(context(), PrefUtils.KEY_STATE, state);
        PrefUtils.putInt(context(), PrefUtils.KEY_APP_VERSION, sameVersion ? 1 : 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return started(splash);
    }

    @Test
    public void theSplashRoutesByTheStoredStateAndANewVersionSignsOut() {
        assertEquals(LoginActivity.class.getName(), splashRoute(0, true));
        assertEquals(SitesActivity.class.getName(), splashRoute(1, true));
        assertEquals(HomeActivity.class.getName(), splashRoute(2, true));
        assertEquals(LoginActivity.class.getName(), splashRoute(2, false));
    }

    private LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signingInStoresTheSessionAndOpensHomeAndTheNextStartGoesHome() {
        LoginActivity login = login("supervisor", "super123");
        Intent home = nextStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(102, PrefUtils.getEmployeeDetails(context()).getEmpId());
        assertFalse(StringUtils.authToken.isEmpty());
        assertEquals(2, PrefUtils.getInt(context(), PrefUtils.KEY_STATE));
        assertTrue(Backend.state().hasActiveSession(2));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheLogin() {
        LoginActivity login = login("supervisor", "wrong");
        waitFor(() -> "Invalid username or password".equals(dialogMessage()));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(Backend.state().hasActiveSession(2));

        login = login("", "x");
        assertEquals("Please enter username!", String.valueOf(((EditText) login.findViewById(R.id.et_user_id)).getError()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theSlidesAdvanceAndThePasswordToggleShowsAndHidesThePassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager2 slides = login.findViewById(R.id.viewPager2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, slides.getCurrentItem());
        EditText password = login.findViewById(R.id.et_password);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        login.findViewById(R.id.ib_showPassword).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.ib_showPassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void thePrivacyLinkOpensThePolicyPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_privacy_policy).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.example:81/privacy-policy.html", page.getStringExtra("FILE_PATH"));
    }

    private SitesActivity sites() throws Exception {
        signIn("admin", "admin123");
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class).setup().get();
        RecyclerView list = sites.findViewById(R.id.recycler_select_site);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return sites;
    }

    @Test
    public void aPickedSiteIsSavedAndHomeOpens() throws Exception {
        SitesActivity sites = sites();
        RecyclerView list = sites.findViewById(R.id.recycler_select_site);
        assertFalse(sites.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) sites.findViewById(R.id.et_searchbar_search)).setText("river");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getItemCount());
        listRow(list, 0).performClick();
        sites.findViewById(R.id.btn_submit).performClick();
        assertEquals(HomeActivity.class.getName(), started(sites));
        assertEquals(3, PrefUtils.getEmployeeDetails(context()).getSiteId());
        assertEquals("River Bridge", PrefUtils.getEmployeeDetails(context()).getSiteName());
    }

    @Test
    public void loggingOutFromTheSitesEndsTheSessionAndShowsTheLogin() throws Exception {
        SitesActivity sites = sites();
        sites.findViewById(R.id.btn_logout).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(sites);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(Backend.state().hasActiveSession(1));
        assertEquals(0, PrefUtils.getInt(context(), PrefUtils.KEY_STATE));
    }

    @Test
    public void anEndedSessionSendsTheSitesScreenBackToTheLogin() throws Exception {
        signIn("admin", "admin123");
        Backend.state().endSessions(1);
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(sites).getComponent().getClassName());
        assertTrue(SessionManager.getAuthToken().isEmpty());
    }
}
