/*
 * Shows dashboard tiles built from ListItem entries and, when a tile is tapped, turns its module
 * id into an integer and sends it to a screen, an options dialog or a message. The adapter keeps
 * the item list, tint flag, attendance flag and pending-sync listener given at construction, and
 * the view holder reads them while binding and on click. A tap runs onClick, then parseIntSafe,
 * then openModule on the host's UI thread. The context is cast to HomeActivity in onClick and for
 * module 500, and to Activity for module 508, so the adapter must be created with a HomeActivity.
 */
package com.gardavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.AddressBookActivity;
import com.gardavik.activities.HolidayListMainActivity;
import com.gardavik.activities.HRMNotificationActivity;
import com.gardavik.activities.HomeActivity;
import com.gardavik.activities.PasswordActivity;
import com.gardavik.activities.SitesActivity;
import com.gardavik.activities.hr.PaySlipActivity;
import com.gardavik.activities.hr.attendance.AttendanceMainActivity;
import com.gardavik.activities.hr.attendance.MarkAttendanceActivity;
import com.gardavik.activities.hr.attendance.ViewAttendanceListActivity;
import com.gardavik.activities.hr.leave.HRRequestMainActivity;
import com.gardavik.activities.loan.LoanSelectionMainActivity;
import com.gardavik.activities.mess.MessAdminActivity;
import com.gardavik.activities.mess.MessUserActivity;
import com.gardavik.activities.odexpense.UserODSelectionActivity;
import com.gardavik.activities.planning.dpr.DprsActivity;
import com.gardavik.activities.pnm.services.ServicesActivity;
import com.gardavik.activities.pnm.state.StatesActivity;
import com.gardavik.activities.recruitment.CandidateTrackerActivity;
import com.gardavik.activities.reimbrusement.UserReimbursementActivity;
import com.gardavik.activities.store.diesel.DieselsActivity;
import com.gardavik.activities.store.indent.IndentsActivity;
import com.gardavik.activities.store.mrn.SuppliersActivity;
import com.gardavik.activities.store.po.PosActivity;
import com.gardavik.activities.store.requisition.RequisitionsActivity;
import com.gardavik.activities.store.transfer.GatePassesActivity;
import com.gardavik.activities.store.transfer.TransfersActivity;
import com.gardavik.activities.store.trip.AddQRTripActivity;
import com.gardavik.activities.taskmanagement.TaskManagementMainActivity;
import com.gardavik.activities.weekOff.WeekOffMainSelectionActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.facerecognition.AdvancedAttendanceFaceRecognitionActivity;
import com.gardavik.models.DialogOption;
import com.gardavik.model.common.ListItem;
import com.gardavik.models.roles.RoleModel;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {
    private Context context;
    private ArrayList<ListItem> items;
    /**
     * When true, every bound icon gets the primary dark color filter; the value is fixed at
     * construction, so all rows match.
     */
    private boolean showTint = false;
    /**
     * Decides for module 501 whether the attendance main screen opens, or the direct
     * mark-attendance path with its online and pending-sync checks runs.
     */
    private boolean attendanceEnabled;
    /**
     * Only module 501 calls it, when offline attendance is still waiting to sync; it is called
     * without a null check there.
     */
    private PendingSyncListener pendingSyncListener;

    public DashboardAdapter(Context context, ArrayList<ListItem> items, boolean showTint, ArrayList<RoleModel> siteRoles, boolean attendanceEnabled, PendingSyncListener pendingSyncListener) {
        this.context = context;
        this.items = items;
        this.showTint = showTint;
        this.attendanceEnabled = attendanceEnabled;
        this.pendingSyncListener = pendingSyncListener;
    }

    @Override
    public DashboardAdapter.DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard, parent, false);
        return new DashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DashboardAdapter.DashboardViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever was set before it.
        try {
            holder.titleView.setText(items.get(position).getTitle());
            // An icon resource of -1 means no icon, and the image view is left as it is.
            if (items.get(position).getIconRes() != -1)
                holder.iconView.setImageResource(items.get(position).getIconRes());
            if (showTint)
                holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PendingSyncListener {
        void onPendingSync();
    }

    /**
     * The holder is its own click listener, so a tap anywhere on the row reaches onClick.
     */
    class DashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView iconView;

        DashboardViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_nav_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            TextView count = itemView.findViewById(R.id.tv_count);
            // Registered once per holder; the clicked position is read later, at click time.
            itemView.setOnClickListener(DashboardViewHolder.this);
        }

        // navigates to suppliers page
        private void openSuppliers() {
            // Run from the "Add Trip" option offered by module 5.
            Intent intent = SuppliersActivity.createIntent(context);
            context.startActivity(intent);
        }

        // navigates to add trip page
        private void openAddTrip() {
            // Run from the "Scan Trip QR" option offered by module 5.
            context.startActivity(AddQRTripActivity.createIntent(context));
        }

        // navigates to Transfers page
        private void openTransfers() {
            // Run from the "Stock Transfers" option offered by module 13.
            Intent intent = TransfersActivity.createIntent(context);
            context.startActivity(intent);
        }

        // navigates to Gate pass page
        private void openGatePasses() {
            // Run from the "Transfers Gatepass" option offered by module 13.
            context.startActivity(GatePassesActivity.createIntent(context));
        }

        // function that opens specific module
        // opens according to the moduleNumber
        private void openModule(int moduleNumber) {
            // Assigned only in the cases that start an activity, right before it is used.
            Intent intent;
            // A number with no matching case does nothing, so an unknown id gives no feedback.
            switch (moduleNumber) {
                case 1:
                    intent = RequisitionsActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 2:
                    intent = IndentsActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 3:
                    intent = PosActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                // These four ids only show a "Coming Soon" toast and open nothing.
                case 4:
                case 6:
                case 7:
                case 8:
                    ViewUtils.showToast(context, "Coming Soon");
                    break;
                case 5:
                    // Module 5 opens no screen directly; it offers a two-option dialog whose
                    // actions call the trip helpers above.
                    ArrayList<DialogOption> materialType = new ArrayList<>();
                    materialType.add(new DialogOption("Add Trip", () -> openSuppliers()));
                    materialType.add(new DialogOption("Scan Trip QR", () -> openAddTrip()));
                    DialogUtils.showOptionsDialog(context, materialType);
                    break;
                case 9:
                    intent = DieselsActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 13:
                    // Module 13 follows the same dialog pattern, with options for the two transfer
                    // helpers.
                    ArrayList<DialogOption> trans = new ArrayList<>();
                    trans.add(new DialogOption("Stock Transfers", () -> openTransfers()));
                    trans.add(new DialogOption("Transfers Gatepass", () -> openGatePasses()));
                    DialogUtils.showOptionsDialog(context, trans);
                    break;
                case 14:
                    Intent statesIntent = StatesActivity.createIntent(context);
                    context.startActivity(statesIntent);
                    break;
                case 15:
                    intent = ServicesActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 497:
                    Intent showSitesIntent = new Intent(context, SitesActivity.class);
                    // The sites screen gets SHOULD_SHOW_LOGOUT set to false when it is opened from
                    // the dashboard.
                    showSitesIntent.putExtra("SHOULD_SHOW_LOGOUT", false);
                    context.startActivity(showSitesIntent);
                    break;
                case 498:
                    context.startActivity(AddressBookActivity.createIntent(context));
                    break;
                case 499:
                    context.startActivity(PasswordActivity.createIntent(context));
                    break;
                case 500:
                    ((HomeActivity) context).confirmLogout();
                    break;
                case 501:
                    // Example: attendanceEnabled false, device online and
                    // "is_offline_attendance_pending" true, so the listener is notified and a
                    // message is shown, and no screen opens. If attendanceEnabled is true, the
                    // main screen opens without any checks.
                    if (attendanceEnabled) {
                        intent = AttendanceMainActivity.Companion.createIntent(context, attendanceEnabled);
                        context.startActivity(intent);
                    } else {
                        if (DialogUtils.isOnline(context)) {
                            if (!PrefUtils.getBoolean(context, "is_offline_attendance_pending")) {
                                context.startActivity(MarkAttendanceActivity.newIntent(context));
                            } else {
                                // The listener runs before the message is shown, so the host can
                                // start the sync.
                                pendingSyncListener.onPendingSync();
                                DialogUtils.showMessage(context, "Your last attendance still pending, please wait for sync.");
                            }
                        } else {
                            DialogUtils.showOfflineMessage(context);
                        }
                    }
                    break;
                case 502:
                    intent = HRMNotificationActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 503:
                    // The same request screen serves modules 503 and 504, opened with 0 and 1.
                    intent = HRRequestMainActivity.createIntent(context, 0);
                    context.startActivity(intent);
                    break;
                case 504:
                    intent = HRRequestMainActivity.createIntent(context, 1);
                    context.startActivity(intent);
                    break;
                case 505:
                    intent = ViewAttendanceListActivity.getStartIntent(context);
                    context.startActivity(intent);
                    break;
                case 506:
                    intent = PaySlipActivity.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 507:
                    intent = HolidayListMainActivity.Companion.createIntent(context);
                    context.startActivity(intent);
                    break;
                case 508:
                    // Requires an SDK level above Android 9 (API 28), so API 29 or later; older
                    // devices only get the message.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        // If the permission check returns false, nothing more happens here.
                        if (SessionManager.hasRequiredPermissions((Activity) context, true)) {
                            if (DialogUtils.isOnline(context)) {
                                context.startActivity(AdvancedAttendanceFaceRecognitionActivity.createIntent(context));
                            } else {
                                DialogUtils.showOfflineMessage(context);
                            }
                        }
                    } else {
                        DialogUtils.showMessage(context, "Biometric Check-In Check-Out not supported in your device");
                    }
                    break;
                case 509:
                    // Loan selection is opened with 1 for module 509 and with 2 for module 578.
                    Intent intentLoan = LoanSelectionMainActivity.Companion.createIntent(context, 1);
                    context.startActivity(intentLoan);
                    break;
                case 510:
                    context.startActivity(MessAdminActivity.createIntent(context));
                    break;
                case 511:
                    context.startActivity(MessUserActivity.createIntent(context));
                    break;
                case 512:
                    context.startActivity(CandidateTrackerActivity.createIntent(context));
                    break;
                case 513:
                    context.startActivity(TaskManagementMainActivity.createIntent(context));
                    break;
                case 578:
                    Intent intentLoanAdmin = LoanSelectionMainActivity.Companion.createIntent(context, 2);
                    context.startActivity(intentLoanAdmin);
                    break;
                case 515:
                    Intent intentReimbursementUser = UserReimbursementActivity.Companion.createIntent(context);
                    context.startActivity(intentReimbursementUser);
                    break;
                case 516:
                    context.startActivity(new Intent(context, UserODSelectionActivity.class));
                    break;
                    case 495:
                    context.startActivity(DprsActivity.createIntent(context));
                    break;
                case 791:
                    context.startActivity(WeekOffMainSelectionActivity.Companion.createIntent(context));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // The module id is a string on the item and is turned into the switch key through
            // parseIntSafe.
            int moduleNumber = CommonUtils.parseIntSafe(items.get(getAdapterPosition()).getModuleId());
            ((HomeActivity) context).runOnUiThread(() -> openModule(moduleNumber));
        }
    }
}
