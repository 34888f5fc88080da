package com.gardavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.SplashActivity;
import com.gardavik.cleardekho.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.gardavik.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the backend stand-in, then the app's launcher activity under
 * Robolectric, and follows it to the login and, signed in as a seeded user (START_USER /
 * START_PASSWORD, default user/user123), to home, printing each screen reached with its visible
 * texts. Run with {@code mvn -q -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        texts(root, out);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", out));
    }

    private static Intent next(Activity from) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Builds the activity the intent names, as Android would start it, and prints it. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        print(activity);
        return activity;
    }

    @Test
    public void start() throws Exception {
        Backend.start();
        Backend.reset();
        String user = System.getProperty("START_USER", "user");
        String password = System.getProperty("START_PASSWORD", "user123");

        Activity splash = open(new Intent(TestSupport.context(), SplashActivity.class));
        Activity login = open(next(splash));
        ((EditText) login.findViewById(R.id.et_user_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();

        Intent toHome = next(login);
        Activity home = Robolectric.buildActivity(Class.forName(toHome.getComponent().getClassName())
                .asSubclass(Activity.class), toHome).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recycler_store_modules);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        print(home);
    }
}
