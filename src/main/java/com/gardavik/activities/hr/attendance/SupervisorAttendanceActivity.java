/*
 * Lets a supervisor choose an employee by code, typed in or read from a QR code through ZXing's
 * IntentIntegrator, and opens SupervisorMarkAttendanceActivity with that code. The manual button
 * shows the code field and details button, the scan button hides them and starts the scanner, and
 * back hides them before leaving the screen. View fields are set in bindViews; reading one before
 * that throws UninitializedPropertyAccessException through Kotlin's Intrinsics.
 */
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

public final class SupervisorAttendanceActivity extends BaseActivity {
    /**
     * Holds the static createIntent used to open this screen.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private MaterialButton detailsButton;
    private EditText employeeCodeInput;

    public SupervisorAttendanceActivity() {
        new LinkedHashMap();
    }

    /**
     * checkNotNullExpressionValue throws if a view id is missing from the layout, so a bad layout
     * fails here rather than at first use.
     */
    public void bindViews() {
        View button = findViewById(R.id.btn_get_details);
        Intrinsics.checkNotNullExpressionValue(button, "findViewById(R.id.btn_get_details)");
        this.detailsButton = (MaterialButton) button;
        View input = findViewById(R.id.et_emp_code);
        Intrinsics.checkNotNullExpressionValue(input, "findViewById(R.id.et_emp_code)");
        this.employeeCodeInput = (EditText) input;
    }

    /**
     * Needs bindViews to have run first; the scan and manual buttons are looked up here and not
     * kept in fields.
     */
    public void setListeners() {
        if (this.detailsButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonGetDetails");
            throw null;
        } else {
            this.detailsButton.setOnClickListener(this);
            MaterialButton scanButton = findViewById(R.id.btn_scan_qr);
            scanButton.setOnClickListener(this);
            MaterialButton manualButton = findViewById(R.id.btn_enter_manually);
            manualButton.setOnClickListener(this);
        }
    }

    /**
     * The back icon is sent to onClick, which has no case for it and passes it on only through
     * super.onClick.
     */
    public void setupToolbar() {
        ((ImageView) findViewById(R.id.iv_toolbar_back_icon)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Supervisor Attendance");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_attendance);
    }

    public void onClick(View view) {
        super.onClick(view);
        // A null view leaves clickedId null, so it matches no branch.
        Integer clickedId = view == null ? null : Integer.valueOf(view.getId());
        // codeEmpty stays true only while the code is empty after trimming; then a toast is shown
        // and nothing starts.
        boolean codeEmpty = true;
        // Branches are tried in order: scan, manual entry, then get details.
        if (clickedId == null || clickedId.intValue() != R.id.btn_scan_qr) {
            if (clickedId == null || clickedId.intValue() != R.id.btn_enter_manually) {
                if (clickedId != null && clickedId.intValue() == R.id.btn_get_details) {
                    EditText editText = this.employeeCodeInput;
                    // The code is checked after trimming, so input of only spaces has length 0 and
                    // leaves codeEmpty true.
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
                        throw null;
                    } else if (StringsKt.trim((CharSequence) editText.getText().toString()).toString().length() != 0) {
                        codeEmpty = false;
                    }
                    if (codeEmpty) {
                        // A duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(this, "Please enter emp code", 0).show();
                        return;
                    }
                    if (this.employeeCodeInput != null) {
                        // The code is read and trimmed again here, so it matches the value that
                        // passed the empty check.
                        startActivity(SupervisorMarkAttendanceActivity.Companion.createIntent(this, StringsKt.trim((CharSequence) this.employeeCodeInput.getText().toString()).toString()));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
                        throw null;
                    }
                }
            } else {
                // Shows the field and the details button for typing a code.
                setInputVisible(true);
            }
        } else {
            // Hides the field before scanning; the scan result arrives in onActivityResult.
            setInputVisible(false);
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.setPrompt("Scan User QR Code");
            // Camera id 0 is requested, rotation is left unlocked and the beep is off.
            scanIntegrator.setCameraId(0);
            scanIntegrator.setBeepEnabled(false);
            scanIntegrator.initiateScan();
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE; the field and the details button always share one
     * state.
     */
    private final void setInputVisible(boolean visible) {
        EditText editText = this.employeeCodeInput;
        MaterialButton button = null;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etEmployeeCode");
            throw null;
        } else if (visible) {
            editText.setVisibility(0);
            if (this.detailsButton != null) {
                button = this.detailsButton;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonGetDetails");
                throw null;
            }
        } else {
            editText.setVisibility(8);
            if (this.detailsButton != null) {
                button = this.detailsButton;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonGetDetails");
                throw null;
            }
        }
        button.setVisibility(visible ? 0 : 8);
    }

    public void onBackPressed() {
        EditText editText = this.employeeCodeInput;
        if (editText != null) {
            // While the field is shown, back only hides it; a second back leaves the screen.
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
        // parseActivityResult returns null for results that do not come from the scanner.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // A cancelled or empty scan goes to the default handling and opens nothing.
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
            // The scanned text is copied into the hidden field and sent as read, without the
            // trimming applied to typed codes.
            editText.setText(result.getContents());
            startActivity(SupervisorMarkAttendanceActivity.Companion.createIntent(this, result.getContents()));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * This is the constructor the static Companion field above calls.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Intent createIntent(Context context) {
            // A null context is rejected with an exception before the intent is built.
            Intrinsics.checkNotNullParameter(context, "context");
            return new Intent(context, SupervisorAttendanceActivity.class);
        }
    }
}
