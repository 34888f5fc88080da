/*
 * Shows the sign-in screen: a carousel of company slides or bundled splash images above user ID
 * and password fields, a password visibility toggle, a version label and a privacy policy link.
 * onCreate gets the SiteViewModel, sets the layout and calls loadSlides, which needs viewPager and
 * splashImages to have been created by bindViews. A login tap checks the network and the inputs,
 * locks the form through setBackEnabled, and passes the trimmed credentials to
 * SiteViewModel.login. Every listener outcome unlocks the form again. Each page selection
 * reschedules autoScrollRunnable on the shared handler, so the carousel moves on one page every
 * three seconds until onDestroy removes the pending post.
 */
package com.gardavik.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;

import com.google.android.material.button.MaterialButton;
import com.gardavik.adapters.SplashAdapter;
import com.gardavik.images.ImageAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.LoginListener;
import com.gardavik.models.company.CompanyProfile;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.SiteViewModel;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG2 = LoginActivity.class.getCanonicalName();

    private LoadingHelper presenter;
    private EditText userIdEditText;
    private EditText passwordEditText;
    private CheckBox rememberMeCheckBox;
    private MaterialButton loginButton;
    private MaterialButton forgotPasswordButton;
    private ViewPager2 viewPager;
    private ImageButton showPasswordButton;
    private ArrayList<Integer> splashImages;
    private SplashAdapter splashAdapter;
    private ImageAdapter slideAdapter;
    private ArrayList<IdNamePathModel> slides;
    private TextView versionText;
    private TextView privacyPolicyText;
    private SiteViewModel viewModel;
    private Handler autoScrollHandler = new Handler();
    /**
     * Together with autoScrollHandler this drives auto-scrolling: the runnable moves one page
     * forward, the new selection reaches onPageSelected, and that posts the runnable again.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    /**
     * Uses the saved company profile's slides when the profile exists and holds at least one
     * slide. A missing profile, a null list or an empty list falls back to the three bundled
     * splash drawables.
     */
    private void loadSlides() {
        CompanyProfile companyProfile = PrefUtils.getCompanyProfile(LoginActivity.this);
        if (companyProfile != null) {
            slides = companyProfile.getSlides();
            if (slides != null && slides.size() > 0) {
                setupSlideAdapter();
                return;
            }
        }
        setupSplashAdapter();
    }

    @Override
    public void loadData() {
        presenter.start();
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void setupAdapter() {

    }

    @Override
    public void setBackEnabled(boolean backEnabled) {
        // Locks or unlocks every form control together and shows the loading indicator exactly
        // while the form is locked, so passing false means a request is in flight.
        super.setBackEnabled(backEnabled);
        userIdEditText.setEnabled(backEnabled);
        passwordEditText.setEnabled(backEnabled);
        rememberMeCheckBox.setEnabled(backEnabled);
        loginButton.setEnabled(backEnabled);
        forgotPasswordButton.setEnabled(backEnabled);
        presenter.setLoading(!backEnabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The network check runs first, so with no connection there is no validation and
                // no request, only the error dialog.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (validateInputs()) {
                        // The form is locked before the request, and each of onError, onSuccess
                        // and onFailure unlocks it, so a second tap cannot send another login
                        // while one is pending.
                        setBackEnabled(false);
                        viewModel.login(
                                this,
                                userIdEditText.getText().toString().trim(),
                                passwordEditText.getText().toString().trim(),
                                new LoginListener() {
                                    @Override
                                    public void onError(VolleyError error) {
                                        setBackEnabled(true);
                                    }

                                    @Override
                                    public void onSuccess(boolean isPrimaryWorkLocationNotSet,
                                                          boolean isFirstLogin) {
                                        Logger.d(TAG2, "onLoginSuccess: ");
                                        setBackEnabled(true);
                                        // A successful login without a primary work location keeps
                                        // the user on this screen with a warning and never stores
                                        // the logged-in flag.
                                        if (isPrimaryWorkLocationNotSet) {
                                            DialogUtils.showWarning(LoginActivity.this,
                                                    "Primary work location not set,Please contact to your HR");
                                        } else {
                                            PrefUtils.setBoolean(LoginActivity.this,
                                                    PrefUtils.IS_LOGGED_IN, true);
                                            viewModel.resetData(null);
                                            Intent intent = new Intent(LoginActivity.this,
                                                    HomeActivity.class);
                                            // CLEAR_TASK with NEW_TASK starts HomeActivity in a
                                            // fresh task and removes this screen, so back does not
                                            // return to the login form.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        Logger.d(TAG2, "onLoginFailed: ");
                                        setBackEnabled(true);
                                        DialogUtils.showError(LoginActivity.this, errorMsg);
                                    }
                                });
                    }
                } else {
                    DialogUtils.showError(this, "No Internet Connection");
                }
                break;
            case R.id.ib_showPassword:
                // The field is hidden exactly when its transformation is the shared
                // PasswordTransformationMethod instance, so comparing against getInstance tells
                // the two states apart, and the icon is swapped to match.
                if (passwordEditText.getTransformationMethod().
                        equals(PasswordTransformationMethod.getInstance())) {
                    ((ImageView) view).setImageResource(R.drawable.outline_visibility_off_24);
                    //Show Password
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView) view).setImageResource(R.drawable.outline_visibility_24);
                    //Hide Password
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character so typing continues at the end after
                // the switch.
                passwordEditText.setSelection(passwordEditText.getText().length());
                break;
            case R.id.tv_privacy_policy:
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("FILE_NAME", "Privacy Policy");
                // Passes the title and the privacy policy URL from resources as the FILE_NAME and
                // FILE_PATH extras.
                intent.putExtra("FILE_PATH", getString(R.string.privacy_policy_url));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SiteViewModel.class);
        setContentView(R.layout.activity_login);
        // loadSlides reads viewPager and splashImages, so it only works once bindViews has
        // assigned them.
        loadSlides();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending auto-scroll post so the runnable cannot touch the pager after the
        // activity is gone.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        super.onDestroy();
    }

    private void setupSlideAdapter() {
        slideAdapter = new ImageAdapter(this, slides, viewPager);
        viewPager.setAdapter(slideAdapter);
        slideAdapter.notifyDataSetChanged();
        setupViewPager();
    }

    private void setupSplashAdapter() {
        // The adapter is built around splashImages before the three drawables are added, and only
        // then is it told that the data changed.
        splashAdapter = new SplashAdapter(this, splashImages, viewPager);
        splashImages.add(R.drawable.splash_bg);
        splashImages.add(R.drawable.splash_bg2);
        splashImages.add(R.drawable.splash_bg_3);

        splashAdapter.notifyDataSetChanged();
        viewPager.setAdapter(splashAdapter);
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Turning off clipping and keeping three pages laid out off screen lets the neighbouring
        // pages stay visible beside the current one.
        viewPager.setOffscreenPageLimit(3);
        // The pager's first child is its inner scrolling view, and turning off its overscroll
        // removes the edge effect at the first and last pages.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(0));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // r is 1 for the centred page and 0 one page away, so the height scales from 1.0
                // down to 0.85. At position 0.5 the scale is 0.85 + 0.5 × 0.15 = 0.925.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });
        viewPager.setPageTransformer(compositePageTransformer);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Removing before posting keeps at most one pending advance, so a manual swipe
                // restarts the three-second countdown instead of adding a second timer.
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
                autoScrollHandler.postDelayed(autoScrollRunnable, 3000);
            }
        });
    }


    @Override
    public void bindViews() {
        presenter = new LoadingHelper(ViewUtils.getRootView(this));
        userIdEditText = findViewById(R.id.et_user_id);
        passwordEditText = findViewById(R.id.et_password);
        showPasswordButton = findViewById(R.id.ib_showPassword);
        rememberMeCheckBox = findViewById(R.id.cb_remember_me);
        versionText = findViewById(R.id.tv_version);
        loginButton = findViewById(R.id.btn_login);
        forgotPasswordButton = findViewById(R.id.btn_forgot_password);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        viewPager = findViewById(R.id.viewPager2);
        splashImages = new ArrayList<>();
        slides = new ArrayList<>();

        try {
            // The label shows the installed versionName. If the lookup fails, only the stack trace
            // is printed and the label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Version : " + packageInfo.versionName);
            Log.d("version", packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListeners() {
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
    }

    /**
     * A true result from StringUtils.checkRequired marks the field as failing. The user ID is
     * checked first, so the password is checked only after the user ID passes.
     */
    private boolean validateInputs() {
        if (StringUtils.checkRequired(userIdEditText, "Please enter username!")) {
            return false;
        } else if (StringUtils.checkRequired(passwordEditText, "Please enter password!")) {
            return false;
        }
        return true;
    }
}
