package com.gardavik.leave;

import org.json.JSONObject;

import java.time.LocalDate;

import static com.gardavik.TestSupport.post;

/** Leave and week-off requests made as the signed-in employee, through the app's client. */
final class LeaveTestData {
    private LeaveTestData() {
    }

    static JSONObject applyLeave(LocalDate from, LocalDate to, int typeId, String reason) throws Exception {
        return post("http://services.example:81/api/payroll/v1/leave/emp/add", new JSONObject()
                .put("fromDate", from.toString()).put("toDate", to.toString()).put("leaveTypeId", String.valueOf(typeId))
                .put("reason", reason).put("isHalfdayLeave", false));
    }

    /** The Monday of week 2 of this month (weeks run Monday to Sunday, week 1 holds the 1st). */
    static LocalDate week2Monday() {
        LocalDate day = LocalDate.now().withDayOfMonth(2);
        while (day.getDayOfWeek().getValue() != 1)
            day = day.plusDays(1);
        return day;
    }

    static JSONObject applyWeekOff(LocalDate day, int week) throws Exception {
        return post("http://services.example:81/api/payroll/week_off/v1/apply", new JSONObject()
                .put("month", String.valueOf(day.getMonthValue())).put("year", String.valueOf(day.getYear()))
                .put("weekOffData", new org.json.JSONArray().put(new JSONObject().put("appliedDate", day.toString()).put("week", String.valueOf(week)))));
    }
}
