package com.gardavik;

import android.content.DialogInterface;
import android.content.Intent;

import com.gardavik.activities.PasswordActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session rules every screen rests on: the token, its renewal, and the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String CHANGE_PASSWORD = "{\"REQUEST_TYPE_SENT\":\"CHANGE_PASSWORD\",\"emp_id\":103,\"old_password\":\"x\",\"new_password\":\"y\"}";

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    private String refresh() {
        AtomicReference<String> result = new AtomicReference<>();
        SessionManager.refreshSession(context(), new SessionManager.SessionCallback() {
            @Override
            public void onSessionSuccess(String token) {
                result.set("token");
            }

            @Override
            public void onSessionError(String error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void endedSessionAnswers161AndCannotBeRenewed() throws Exception {
        assertEquals("token", refresh());

        Backend.state().endSessions(3);

        assertEquals(161, post(com.gardavik.network.ApiClient.DEFAULT_URL, new JSONObject(CHANGE_PASSWORD)).getInt("status"));
        assertEquals("Session expired", refresh());
    }

    @Test
    public void unknownTokenIsRefusedWith401() throws Exception {
        SessionManager.saveToken("forged");

        assertEquals(401, post(com.gardavik.network.ApiClient.DEFAULT_URL, new JSONObject(CHANGE_PASSWORD)).getInt("http"));
    }

    @Test
    public void permissionChangeSignsOutToTheLauncher() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();

        activity.sendBroadcast(new Intent(AppConstants.BroadcastActions.permissionChangedAction));
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.alert_erp_permission_change), dialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !Backend.state().hasActiveSession(3));

        assertEquals("", StringUtils.authToken);
        assertNull(PrefUtils.getEmployeeDetails(context()).getSessionId());
        Intent next = shadowOf((android.app.Application) context()).getNextStartedActivity();
        assertEquals("com.gardavik.activities.SplashActivity", next.getComponent().getClassName());
    }
}
