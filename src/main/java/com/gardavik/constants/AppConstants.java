/*
 * Holds process-wide settings and flags as mutable static fields that any class can read and
 * overwrite, plus the status, role and broadcast-action constants. Field initializers run in
 * declaration order when the class is first touched, so randomInterval is drawn before
 * retryDelaySeconds copies it. StatusType maps a server status code to its display label and a
 * sort order. BroadcastActions builds its action strings from the session base URL once, when that
 * nested class is first used.
 */
package com.gardavik.constants;

import com.gardavik.util.CommonUtils;
import com.gardavik.util.SessionManager;

public final class AppConstants {
    public static boolean debugMode;
    public static boolean offlineMode;
    public static String platform = "ANDROID";
    public static int currentUiPage;
    public static boolean isMarked;
    /**
     * Read once at class load from the http.agent system property; it is null if that property is
     * not set.
     */
    public static String userAgent = System.getProperty("http.agent");
    public static String faceFileVersionKey = "FACE_FILE_VERSION";
    public static String userRoleKey = "USER";
    /**
     * Standard HTTP status codes: 304 is Not Modified and 301 is Moved Permanently.
     */
    public static int notModifiedCode = 304;
    public static int movedPermanentlyCode = 301;
    public static String attendanceModule = "ATTENDANCE";
    /**
     * 60000 ms, that is 60 seconds.
     */
    public static long requestTimeoutMillis = 60000L;
    /**
     * Drawn once per process from CommonUtils.randomInt(30, 60) and reused as the starting retry
     * delay below, so it must stay declared above retryDelaySeconds.
     */
    public static long randomInterval = CommonUtils.randomInt(30, 60);
    public static String defaultCode = "2077";
    public static boolean isDriverForInward = false;
    public static int attendanceType = 1;
    public static int attendanceMode = 1;
    public static boolean syncEnabled = false;
    public static boolean uploadEnabled = false;
    public static String imagesFileName = "Images.txt";
    public static String userImagesFileName = "UserImage.txt";
    public static String minHDDuration = "";
    public static String lastCheckInTime = "";
    public static String attendanceDuration = "";
    public static String minPDuration = "";
    /** Attempts of the running attendance sync; a network change starts the count again. */
    public static int retryCount = 0;
    /** True while an attendance sync is running, so that a second one does not start. */
    public static boolean syncRunning = false;
    /** Seconds before a failed attendance upload is tried again. */
    public static long retryDelaySeconds = randomInterval;
    /** Set when an OD approval went through, so the approval screen closes on return. */
    public static boolean odApprovalDone = false;
    /** The engine entity ids of a loan and of an advance. */
    public static int loanEntityId = 1;
    public static int advanceEntityId = 2;
    /** The request id of the office geofence. */
    public static String officeGeofenceId = "OFFICE_GEOFENCE";

    /**
     * Each constant carries the server code, the label shown to the user and an order number read
     * through getOrder.
     */
    public enum StatusType {
        DRAFT("DRAFT", "Draft", 1),
        WFA("WFA", "WFA", 2),
        APPROVED("APPROVED", "Approved", 3),
        ACTIVE("ACTIVE", "Active", 4),
        CONFIRMED("CONFIRMED", "Completed", 5),
        RECOMMENDED("RECOMMENDED", "Recommended", 6),
        DISBURSED("DISBURSED", "Disbursed", 7),
        PENDING("PENDING", "Pending", 8),
        REJECTED("REJECTED", "Rejected", 9),
        CREATED("CREATED", "Created", 10),
        Partially_approved("Partially_approved", "Partially Approved", 11),
        Interview_Inprocess("Interview_Inprocess", "In Progress", 12),
        Selected("Selected", "Selected", 13),
        Offer_Letter_Sent("Offer_Letter_Sent", "Offer Letter Sent", 15),
        Offer_Accepted("Offer_Accepted", "Offer Accepted", 16),
        Offer_Rejected("Offer_Rejected", "Offer Rejected", 17),
        On_Hold("On_Hold", "On Hold", 18),
        CLOSED("CLOSED", "Closed", 19),
        Position_On_Hold("Position_On_Hold", "Position On Hold", 20),
        Scheduled("Scheduled", "Scheduled", 21),
        Updated("Updated", "Updated", 22),
        ISSUED("ISSUED", "Issued", 23),
        CANCELLED("CANCELLED", "Cancelled", 25),
        ASSIGNED("ASSIGNED", "Assigned", 26),
        IN_PROCESS("IN_PROCESS", "In Progress", 27),
        COMPLETED("COMPLETED", "Completed", 28),
        DELAYED("DELAYED", "Delayed", 29),
        PAID_IN_SALARY("PAID_IN_SALARY", "Paid in salary", 30),
        DISBURSE_IN_CASH("DISBURSE_IN_CASH", "Disburse in cash", 31),
        DISBURSE_IN_SALARY("DISBURSE_IN_SALARY", "Disburse in salary", 32),
        PAID_IN_CASH("PAID_IN_CASH", "Paid in cash", 33),
        PAUSE("PAUSE", "Pause", 34),
        OVERDUE("OVERDUE", "Overdue", 35),
        RESUME("RESUME", "Resume", 37),
        SICK_LEAVE("SICK_LEAVE", "Sick-Leave", 37),
        EMERGENCY_LEAVE("EMERGENCY_LEAVE", "Emergency Leave", 114),
        CASUAL_LEAVE("CASUAL_LEAVE", "Casual-Leave", 38),
        EARNED_LEAVE("EARNED_LEAVE", "Earned-Leave", 39),
        COMPENSATORY_OFF("COMPENSATORY_OFF", "Compensatory-Off", 40);
        
        String code;
        String label;
        int order;

        StatusType(String code, String label, int order) {
            this.label = label;
            this.code = code;
            this.order = order;
        }

        /**
         * Scans every constant and compares codes ignoring case, so toLabel("approved") gives
         * "Approved". A code with no match, such as "XYZ", comes back unchanged, and a null code
         * throws NullPointerException at equalsIgnoreCase.
         */
        public static String toLabel(String code) {
            for (StatusType statusType : values()) {
                if (code.equalsIgnoreCase(statusType.code)) {
                    return statusType.label;
                }
            }
            return code;
        }

        /**
         * Returns the number given at construction, not the enum ordinal: CANCELLED gives 25
         * although it is the 23rd constant.
         */
        public int getOrder() {
            return this.order;
        }
    }

    public enum UserRole {
        USER,
        ADMIN,
        APPROVER
    }

    public static final class BroadcastActions {
        /**
         * Both actions are set once, when BroadcastActions is first used, to the base URL at that
         * moment followed by a fixed suffix; a base URL set later does not change them.
         */
        public static final String permissionChangedAction;
        public static final String locationChangedAction;

        static {
            String pendingDieselSlipsAction = SessionManager.getBaseUrl() + "broadcasting_pending_diesel_slips";
            permissionChangedAction = SessionManager.getBaseUrl() + "broadcasting_permission_changed";
            locationChangedAction = SessionManager.getBaseUrl() + "broadcasting_location_changed";
        }
    }
}
