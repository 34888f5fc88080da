/*
 * Launch screen that picks the next screen. After the theme is set, setContentView runs the base
 * hooks, and loadData checks the app version and then routes on the stored state value.
 */
package com.gardavik.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gardavik.cleardekho.R;
import com.gardavik.util.AppExecutors;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for it to apply to this
        // screen.
        setTheme(R.style.MaterialAppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    private void routeNextScreen() {
        // Runs first so a version change resets the session before the state is read.
        checkAppVersion();

        // State 0 opens login and state 2 opens home, each after 3000 ms. State 1 opens the site
        // picker at once and marks it as coming from login. Any other value starts nothing.
        int state = PrefUtils.getInt(this, PrefUtils.KEY_STATE);
        switch (state) {
            case 0:
                AppExecutors.getInstance().postDelayed(this::openLoginScreen, 3000L);
                break;
            case 2:
                AppExecutors.getInstance().postDelayed(this::openHomeScreen, 3000L);
                break;
            case 1:
                Intent intent = new Intent(this, SitesActivity.class);
                intent.putExtra(SitesActivity.EXTRA_FROM_LOGIN, true);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void openHomeScreen() {
        // Clears the session flag that SitesActivity sets on code 161.
        PrefUtils.putBoolean(this, PrefUtils.KEY_SESSION_FLAG, false);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void openLoginScreen() {

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * loadData is the last base hook, so routing starts once the layout is set.
     */
    @Override
    public void loadData() {
        routeNextScreen();
    }

    @Override
    public void setupToolbar() {

    }
    public void checkAppVersion() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            System.out.println("versionCode" + versionCode);
            int appVersion = PrefUtils.getInt(SplashActivity.this, PrefUtils.KEY_APP_VERSION);
            System.out.println("versionCode" + appVersion);
            // Any mismatch with the stored code resets the session. The current code is then
            // saved, so the next launch of the same build matches.
            if (versionCode != appVersion) {
                SessionManager.setSession(false, false);
            }
            PrefUtils.putInt(SplashActivity.this, PrefUtils.KEY_APP_VERSION, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void bindViews() {

    }

    @Override
    public void setListeners() {

    }
}
