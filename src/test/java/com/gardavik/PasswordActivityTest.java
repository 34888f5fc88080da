package com.gardavik;

import android.widget.EditText;

import com.gardavik.activities.PasswordActivity;
import com.gardavik.cleardekho.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;

/**
 * Changing the password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    private PasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
    }

    private void submit(String oldPassword, String newPassword, String confirmPassword) {
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText(confirmPassword);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    private String storedPassword() {
        return Backend.state().employee(3).get("password").getAsString();
    }

    @Test
    public void rightOldPasswordChangesItForTheNextLogin() throws Exception {
        submit("user123", "fresh456", "fresh456");
        waitFor(activity::isFinishing);

        assertEquals("fresh456", storedPassword());
        assertEquals(200, loginAnswer("user", "fresh456").getInt("responseCode"));
        assertEquals(401, loginAnswer("user", "user123").getInt("responseCode"));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        submit("nope", "fresh456", "fresh456");
        waitFor(() -> dialogMessage() != null);

        assertEquals("Old password is incorrect", dialogMessage());
        assertFalse(activity.isFinishing());
        assertEquals("user123", storedPassword());
    }

    @Test
    public void emptyOrMismatchedFieldsAreFlaggedWithoutARequest() {
        submit("", "fresh456", "fresh456");
        assertEquals("Invalid old password", ((EditText) activity.findViewById(R.id.et_old_password)).getError().toString());

        submit("user123", "fresh456", "other");
        assertEquals("Password don't match", ((EditText) activity.findViewById(R.id.et_confirm_password)).getError().toString());

        assertNull(latestDialog());
        assertEquals("user123", storedPassword());
    }
}
