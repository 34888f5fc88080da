package com.gardavik.util;

import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text helpers, and the session's bearer token. The token is kept under each name the screens
 * read it by; SessionManager.saveToken sets them all at once.
 */
public final class StringUtils {
    public static String authToken = "";
    public static String token = "";
    public static String bearerToken = "";
    public static String accessToken = "";
    public static String apiToken = "";
    public static String AUTH_HEADER = "";
    public static String authHeader = "";

    /** Screens pass these in the ApiClient argument that the client does not read. */
    public static final String METHOD_POST = "POST";
    public static final String REQUEST_METHOD = METHOD_POST;
    public static final String requestMethod = METHOD_POST;
    public static final String REQUEST_KEY = "request";
    public static final String REQUEST_TAG = REQUEST_KEY;
    public static final String requestTag = REQUEST_KEY;
    public static final String defaultTag = "default";
    public static final String RequestContentType = "application/json";
    public static final String requestHeaders = RequestContentType;
    public static final String TYPE_ADD_DATA = "ADD_DATA";

    public static void setText(TextView textView, String text) {
        if (textView != null)
            textView.setText(text);
    }

    public static void setTextOrDefault(TextView textView, Object value, String defaultText) {
        setText(textView, orDefault(value, defaultText));
    }

    public static void setText(TextView textView, Object value, String defaultText) {
        setTextOrDefault(textView, value, defaultText);
    }

    public static void setNumber(TextView textView, Object number, String defaultText) {
        setTextOrDefault(textView, number, defaultText);
    }

    public static void setDate(TextView textView, Object date, String defaultText) {
        setTextOrDefault(textView, date, defaultText);
    }

    /**
     * A blank text leaves the field empty with the hint showing.
     */
    public static void setTextOrHint(TextView input, String text, String hint) {
        input.setText(nullToEmpty(text));
        if (isBlank(text))
            input.setHint(hint);
    }

    public static void setTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    public static void setAmount(TextView textView, double amount) {
        setText(textView, formatAmount(amount));
    }

    public static void setDoubleText(TextView textView, double value) {
        setText(textView, formatDouble(value));
    }

    /**
     * The tab shows its title with the list size, and a badge with the badge count when it is
     * above zero.
     */
    public static void setTabBadge(TabLayout tabLayout, int index, String title, int count, int badge) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab == null)
            return;
        tab.setText(count > 0 ? title + " (" + count + ")" : title);
        if (badge > 0)
            tab.getOrCreateBadge().setNumber(badge);
        else
            tab.removeBadge();
    }

    public static void setTabTitle(TabLayout tabLayout, int index, String title, int count, int badge) {
        setTabBadge(tabLayout, index, title, count, badge);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Null, "null" and whitespace count as blank.
     */
    public static boolean isBlank(String text) {
        return nullToEmpty(text).isEmpty();
    }

    public static boolean isEmpty(String text) {
        return isBlank(text);
    }

    public static boolean isInputEmpty(EditText input) {
        return isBlank(input.getText().toString());
    }

    public static boolean isEmptyText(EditText input) {
        return isInputEmpty(input);
    }

    /**
     * True when the field is blank; the field then shows the message as its error.
     */
    public static boolean checkRequired(EditText input, String message) {
        boolean empty = isInputEmpty(input);
        if (empty)
            input.setError(message);
        return empty;
    }

    public static String getErrorMessage(Exception e) {
        return e == null ? "" : String.valueOf(e.getMessage());
    }

    /**
     * The value's text, trimmed; null and "null" (as optString gives for a JSON null) give "".
     */
    public static String nullToEmpty(Object value) {
        String text = value == null ? "" : value.toString().trim();
        return text.equals("null") ? "" : text;
    }

    public static String emptyIfNull(Object value) {
        return nullToEmpty(value);
    }

    public static String checkEmptyOrNull(Object value) {
        return nullToEmpty(value);
    }

    public static String checkNull(Object value) {
        return nullToEmpty(value);
    }

    public static String clean(Object value) {
        return nullToEmpty(value);
    }

    public static String normalize(Object value) {
        return nullToEmpty(value);
    }

    public static String nullSafe(Object value) {
        return nullToEmpty(value);
    }

    public static String safeString(Object value) {
        return nullToEmpty(value);
    }

    public static String safeText(Object value) {
        return nullToEmpty(value);
    }

    public static String sanitize(Object value) {
        return nullToEmpty(value);
    }

    public static String trimOrEmpty(Object value) {
        return nullToEmpty(value);
    }

    public static String valueOrEmpty(Object value) {
        return nullToEmpty(value);
    }

    public static String toSafeString(Object value) {
        return nullToEmpty(value);
    }

    public static String asString(Object value) {
        return nullToEmpty(value);
    }

    public static String displayValue(Object value) {
        return nullToEmpty(value);
    }

    public static String toDisplayText(Object value) {
        return nullToEmpty(value);
    }

    public static String formatForDisplay(Object value) {
        return nullToEmpty(value);
    }

    public static String format(Object value) {
        return nullToEmpty(value);
    }

    public static String formatId(Object id) {
        return nullToEmpty(id);
    }

    public static String formatValue(Object value) {
        return nullToEmpty(value);
    }

    public static String formatDuration(Object duration) {
        return nullToEmpty(duration);
    }

    public static String formatQuery(Object query) {
        return nullToEmpty(query);
    }

    public static String cleanSearchText(Object query) {
        return nullToEmpty(query);
    }

    public static String orDefault(Object value, String defaultText) {
        String text = nullToEmpty(value);
        return text.isEmpty() ? defaultText : text;
    }

    public static String format(String query, String defaultText) {
        return orDefault(query, defaultText);
    }

    public static String formatSearchMessage(String query, String defaultText) {
        return orDefault(query, defaultText);
    }

    public static String getSearchMessage(String query, String defaultText) {
        return orDefault(query, defaultText);
    }

    public static String searchMessage(String query, String defaultText) {
        return orDefault(query, defaultText);
    }

    public static String withKeyword(String query, String defaultText) {
        return orDefault(query, defaultText);
    }

    public static String valueOrDash(Object value) {
        return orDefault(value, "-");
    }

    public static String getHyphenString(Object value) {
        return valueOrDash(value);
    }

    /**
     * A name or address part followed by a space; a blank part adds nothing.
     */
    public static String formatPart(Object part) {
        String text = nullToEmpty(part);
        return text.isEmpty() ? "" : text + " ";
    }

    public static String formatTitle(String title, Object number) {
        return title + " " + nullToEmpty(number);
    }

    /**
     * The text with its HTML markup applied; flags as for HtmlCompat.fromHtml.
     */
    public static CharSequence formatText(int flags, String text) {
        return HtmlCompat.fromHtml(nullToEmpty(text), flags);
    }

    public static String toLowerCase(String text) {
        return nullToEmpty(text).toLowerCase(Locale.ROOT);
    }

    /**
     * Badge text: counts above 99 show as "99+".
     */
    public static String formatCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Plain number text an input can parse back: 1180.0 gives "1180", 7.25 gives "7.25".
     */
    public static String formatDouble(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Grouped with two decimals, e.g. "12,500.00"; removeCommas undoes the grouping.
     */
    public static String formatAmount(Object amount) {
        return String.format(Locale.US, "%,.2f", parseAmount(amount));
    }

    public static String removeCommas(Object value) {
        return nullToEmpty(value).replace(",", "");
    }

    /**
     * Blank or unparsable text gives 0.
     */
    public static double parseAmount(Object value) {
        return CommonUtils.parseDoubleSafe(removeCommas(value));
    }

    public static double getDoubleValue(Object value) {
        return parseAmount(value);
    }

    /**
     * Blank or unparsable text gives 0.
     */
    public static int toInt(String text) {
        return CommonUtils.parseIntSafe(nullToEmpty(text));
    }

    /**
     * Whole-number text, "0" when blank: "07" gives "7".
     */
    public static String normalizeNumber(String text) {
        return String.valueOf(toInt(text));
    }
}
