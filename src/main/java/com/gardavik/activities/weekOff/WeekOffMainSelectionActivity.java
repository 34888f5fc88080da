/*
 * Week-off menu screen that sends the user to their own week-off list or, for the Admin role, to
 * the approver screen. onCreate binds the layout, decides from the stored role whether to reveal
 * the approver entry, sets the title and registers this activity as the single click listener for
 * three views. onClick tells the views apart by identity and either starts the matching activity
 * through its Launcher or goes back.
 */
package com.gardavik.activities.weekOff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.gardavik.cleardekho.R;
import com.gardavik.databinding.UserWeekOffBinding;
import com.gardavik.models.roles.RoleModel;
import com.gardavik.util.PrefUtils;

import kotlin.text.StringsKt;

public final class WeekOffMainSelectionActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Single shared launcher, so callers get an explicit Intent for this screen from createIntent.
     */
    public static final Launcher Companion = new Launcher();
    private UserWeekOffBinding binding;

    @Override
    public void onClick(View view) {
        // Views are compared by reference to the bound fields, so a click from any other view does
        // nothing.
        if (view == this.binding.approverWeekOffMain) {
            this.startActivity(ApproverWeekOffMainActivity.Companion.createIntent(this));
        } else if (view == this.binding.userWeekOffMain) {
            this.startActivity(UserWeekOffMainActivity.Companion.createIntent(this));
        } else if (view == this.binding.ivToolbarBackIcon) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_week_off_main_selection);
        this.showAdminOptions();
        this.setToolbarTitle();
        this.setClickListeners();
    }

    // The approver entry is shown only to users with the Admin role
    public final void showAdminOptions() {
        // With no stored role, the approver entry keeps whatever visibility the layout gives it.
        RoleModel roleModel = PrefUtils.getRoleModel(this);
        if (roleModel != null) {
            String roleName = roleModel.getRoleName();
            // The match ignores case and surrounding spaces, so " admin " also counts.
            if (StringsKt.equals(StringsKt.trim(roleName).toString(), "Admin", true)) {
                // Visibility is only raised here, never lowered, so for other roles the entry
                // relies on the layout's default.
                this.binding.approverWeekOffMain.setVisibility(View.VISIBLE);
            }
        }

    }

    public final void setClickListeners() {
        this.binding.approverWeekOffMain.setOnClickListener(this);
        this.binding.userWeekOffMain.setOnClickListener(this);
        this.binding.ivToolbarBackIcon.setOnClickListener(this);
    }

    public final void setToolbarTitle() {
        this.binding.tvToolbarTitle.setText("Week Off");
    }

    /**
     * The private constructor keeps Companion as the only instance.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, WeekOffMainSelectionActivity.class);
        }
    }
}
