package com.gardavik.core.common;

import com.gardavik.constants.AppConstants;

public final class TextFormatter {
    private TextFormatter() {
    }

    /** The label of a status code, e.g. "PENDING" gives "Pending". */
    public static CharSequence formatStatus(String status) {
        return AppConstants.StatusType.toLabel(status);
    }
}
