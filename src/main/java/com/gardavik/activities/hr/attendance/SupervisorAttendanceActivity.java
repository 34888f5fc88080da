package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

/**
 * Takes an employee code, either typed or from a QR scan, and opens
 * SupervisorMarkAttendanceActivity with it.
 */
public final class SupervisorAttendanceActivity extends BaseActivity {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private MaterialButton getDetailsButton;
    private EditText employeeCodeInput;

    public SupervisorAttendanceActivity() {
        new LinkedHashMap();
    }

    public void bindViews() {
        View findViewById = findViewById(R.id.btn_get_details);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.btn_get_details)");
        this.getDetailsButton = (MaterialButton) findViewById;
        View findViewById2 = findViewById(R.id.et_emp_code);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.et_emp_code)");
        this.employeeCodeInput = (EditText) findViewById2;
    }

    public void setListeners() {
        MaterialButton materialButton = this.getDetailsButton;
        MaterialButton materialButton2 = null;
        // bindViews must run before this method; otherwise this branch ends in a throw.
        if (materialButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonGetDetails");
            throw null;
        } else {
            materialButton.setOnClickListener(this);
            MaterialButton materialButton3 = (MaterialButton) findViewById(R.id.btn_scan_qr);
            materialButton3.setOnClickListener(this);
            MaterialButton materialButton4 = (MaterialButton) findViewById(R.id.btn_enter_manually);
            if (materialButton4 != null) {
                materialButton2 = materialButton4;
            }
            materialButton2.setOnClickListener(this);
        }
    }

    public void setupToolbar() {
        ((ImageView) findViewById(R.id.iv_toolbar_back_icon)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Supervisor Attendance");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_attendance);
    }

    /**
     * Scan hides the manual input and starts the scanner, manual entry shows the input, and get
     * details opens the mark screen for the entered code.
     */
    public void onClick(View view) {
        super.onClick(view);
        Integer valueOf = view == null ? null : Integer.valueOf(view.getId());
        // z stays true only while the code is empty after e_2.Y; then a toast is shown and nothing
        // starts.
        boolean z = true;
        if (valueOf == null || valueOf.intValue() != R.id.btn_scan_qr) {
            if (valueOf == null || valueOf.intValue() != R.id.btn_enter_manually) {
                if (valueOf != null && valueOf.intValue() == R.id.btn_get_details) {
                    EditText editText = this.employeeCodeInput;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
                        throw null;
                    } else if (StringsKt.trim((CharSequence) editText.getText().toString()).toString().length() != 0) {
                        z = false;
                    }
                    if (z) {
                        Toast.makeText(this, "Please enter emp code", 0).show();
                        return;
                    }
                    SupervisorMarkAttendanceActivity.Companion companion = SupervisorMarkAttendanceActivity.Companion;
                    EditText editText2 = this.employeeCodeInput;
                    if (editText2 != null) {
                        // The code is read and passed through e_2.Y again here, so it matches the
                        // value that passed the empty check.
                        startActivity(companion.createIntent(this, StringsKt.trim((CharSequence) editText2.getText().toString()).toString()));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
                        throw null;
                    }
                }
            } else {
                setInputVisible(true);
            }
        } else {
            setInputVisible(false);
            // The scanner's result comes back through onActivityResult.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.setPrompt("Scan User QR Code");
            scanIntegrator.setCameraId(0);
            scanIntegrator.setBeepEnabled(false);
            scanIntegrator.initiateScan();
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE; the input and the get-details button are always shown
     * or hidden together.
     */
    private final void setInputVisible(boolean visible) {
        EditText editText = this.employeeCodeInput;
        MaterialButton materialButton = null;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
            throw null;
        } else if (visible) {
            editText.setVisibility(0);
            MaterialButton materialButton2 = this.getDetailsButton;
            if (materialButton2 != null) {
                materialButton = materialButton2;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonGetDetails");
                throw null;
            }
        } else {
            editText.setVisibility(8);
            MaterialButton materialButton3 = this.getDetailsButton;
            if (materialButton3 != null) {
                materialButton = materialButton3;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonGetDetails");
                throw null;
            }
        }
        materialButton.setVisibility(visible ? 0 : 8);
    }

    /**
     * Back first closes the manual input if it is showing. Only a second press leaves the screen.
     */
    public void onBackPressed() {
        EditText editText = this.employeeCodeInput;
        if (editText != null) {
            if (editText.getVisibility() == 0) {
                setInputVisible(false);
            } else {
                super.onBackPressed();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
            throw null;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // An empty scan result is passed to super, and no screen is opened.
            if (result.getContents() == null || result.getContents().length() <= 0) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            System.out.println((Object) Intrinsics.stringPlus("Scan Result: ", result.getContents()));

            EditText editText = this.employeeCodeInput;
            if (editText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
                throw null;
            }
            editText.setText(result.getContents());
            startActivity(SupervisorMarkAttendanceActivity.Companion.createIntent(this, result.getContents()));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Intent createIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new Intent(context, SupervisorAttendanceActivity.class);
        }
    }
}
