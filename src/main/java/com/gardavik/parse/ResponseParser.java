/*
 * Turns JSON arrays from week-off responses into lists of model objects, one model per array
 * element, kept in array order. parseWeeks reads each week and hands its nested "dates" array to
 * parseDateEntries, so a week model carries its own status plus a list of per-date entries that
 * each have their own status. parseRecords and parseEmployees are independent flat readers that
 * share no code with the week path. Every value is read with the lenient opt accessors, so a
 * missing key gives an empty string or false, and a missing nested object causes its block to be
 * skipped. Nothing is kept between calls; each call builds and returns a fresh list.
 */
package com.gardavik.parse;

import com.gardavik.model.weekoff.ApplyWeekOffDayModel;
import com.gardavik.model.weekoff.ApproverWeekOffModel;
import com.gardavik.model.weekoff.DateEntry;
import com.gardavik.model.weekoff.WeekOffDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so each method's result depends only on its arguments.
 */
public final class ResponseParser {

    /**
     * Returns an empty, non-null list when dataArray is null or has no elements; otherwise it
     * returns one ApplyWeekOffDayModel per element, in input order.
     */
    public final ArrayList<ApplyWeekOffDayModel> parseWeeks(JSONArray dataArray) {
        ArrayList<ApplyWeekOffDayModel> list = new ArrayList<>();
        if (dataArray != null && dataArray.length() > 0) {
            int length = dataArray.length();
            for (int i = 0; i < length; ++i) {
                // optJSONObject returns null for an element that is not an object, and the next
                // read uses it directly, so every element is expected to be a JSON object.
                JSONObject dataObject = dataArray.optJSONObject(i);
                ApplyWeekOffDayModel applyWeekOffDayModel = new ApplyWeekOffDayModel();
                String week = dataObject.optString("week");
                applyWeekOffDayModel.setWeek(week);

                JSONArray datesArray = dataObject.optJSONArray("dates");
                // Status fields are copied only when "status" is an object; if it is absent, they
                // stay as the new model starts them.
                JSONObject statusObject = dataObject.optJSONObject("status");
                if (statusObject != null) {
                    String id = statusObject.optString("id");
                    applyWeekOffDayModel.setStatusId(id);

                    String name = statusObject.optString("name");
                    applyWeekOffDayModel.setStatusName(name);

                    String alias = statusObject.optString("alias");
                    applyWeekOffDayModel.setStatusAlias(alias);

                    String companyId = statusObject.optString("companyId");
                    applyWeekOffDayModel.setCompanyId(companyId);

                    // optBoolean gives false when "isActive" is absent, so an absent flag and an
                    // explicit false look the same afterwards.
                    boolean isActiveStatus = statusObject.optBoolean("isActive");
                    applyWeekOffDayModel.setActive(isActiveStatus);

                    String rgbCode = statusObject.optString("rgbCode");
                    applyWeekOffDayModel.setRgbCode(rgbCode);

                    String rgbaCode = statusObject.optString("rgbaCode");
                    applyWeekOffDayModel.setRgbaCode(rgbaCode);

                    String creationTimestamp = statusObject.optString("creationTimestamp");
                    applyWeekOffDayModel.setCreationTimestamp(creationTimestamp);

                    String createdBy = statusObject.optString("createdBy");
                    applyWeekOffDayModel.setCreatedBy(createdBy);
                }
                // Parsed entries are appended through getDates(); an absent or non-array "dates"
                // leaves that list as the model created it.
                if (datesArray != null) {
                    applyWeekOffDayModel.getDates().addAll(parseDateEntries(datesArray));
                }
                list.add(applyWeekOffDayModel);
            }
        }
        return list;
    }

    /**
     * Mirrors the week-level status copy but runs once per date. For example, an array with one
     * object holding only "date" gives one DateEntry with that date and its status fields
     * untouched. A null or empty array gives an empty list.
     */
    private final ArrayList<DateEntry> parseDateEntries(JSONArray datesArray) {
        ArrayList<DateEntry> list = new ArrayList<>();
        if (datesArray != null && datesArray.length() > 0) {
            int length = datesArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject datesObject = datesArray.optJSONObject(i);
                DateEntry dateEntry = new DateEntry();
                String date = datesObject.optString("date");
                dateEntry.setDate(date);

                JSONObject statusObject = datesObject.optJSONObject("status");
                if (statusObject != null) {
                    String id = statusObject.optString("id");
                    dateEntry.setStatusId(id);

                    String name = statusObject.optString("name");
                    dateEntry.setStatusName(name);

                    String alias = statusObject.optString("alias");
                    dateEntry.setStatusAlias(alias);

                    String companyId = statusObject.optString("companyId");
                    dateEntry.setCompanyId(companyId);

                    boolean isActiveStatus = statusObject.optBoolean("isActive");
                    dateEntry.setActive(isActiveStatus);

                    String rgbCode = statusObject.optString("rgbCode");
                    dateEntry.setRgbCode(rgbCode);

                    String rgbaCode = statusObject.optString("rgbaCode");
                    dateEntry.setRgbaCode(rgbaCode);

                    String creationTimestamp = statusObject.optString("creationTimestamp");
                    dateEntry.setCreationTimestamp(creationTimestamp);

                    String createdBy = statusObject.optString("createdBy");
                    dateEntry.setCreatedBy(createdBy);
                }
                list.add(dateEntry);
            }
        }
        return list;
    }

    /**
     * count is never read from the elements. The same caller-supplied value is set on every model,
     * so count "12" with three records gives three models, each with count "12".
     */
    public final ArrayList<ApproverWeekOffModel> parseRecords(JSONArray dataArray, String count) {
        ArrayList<ApproverWeekOffModel> list = new ArrayList<>();
        if (dataArray != null && dataArray.length() > 0) {
            int length = dataArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject jsonObject = dataArray.optJSONObject(i);
                ApproverWeekOffModel model = new ApproverWeekOffModel();
                model.setCount(count);
                String week = jsonObject.optString("week");
                model.setWeek(week);
                String id = jsonObject.optString("id");
                model.setId(id);

                // Here "status" is read as a plain string, not as the nested status object that
                // the other methods expect.
                String status = jsonObject.optString("status");
                model.setStatus(status);

                String color = jsonObject.optString("color");
                model.setColor(color);

                String code = jsonObject.optString("code");
                model.setCode(code);

                String designation = jsonObject.optString("designation");
                model.setDesignation(designation);

                String department = jsonObject.optString("department");
                model.setDepartment(department);

                String employeeName = jsonObject.optString("employeeName");
                model.setEmployeeName(employeeName);

                String employeeId = jsonObject.optString("employeeId");
                model.setEmployeeId(employeeId);

                String statusId = jsonObject.optString("statusId");
                model.setStatusId(statusId);

                String appliedDate = jsonObject.optString("appliedDate");
                model.setAppliedDate(appliedDate);

                String approvedDate = jsonObject.optString("approvedDate");
                model.setApprovedDate(approvedDate);

                // The JSON key is "imageUrl", even though the local variable is named image.
                String image = jsonObject.optString("imageUrl");
                model.setImageUrl(image);

                list.add(model);
            }
        }
        return list;
    }

    /**
     * Flattens three sources into one WeekOffDetail: the top-level week and dates, the nested
     * "status" object, and the nested "employee" object.
     */
    public final ArrayList<WeekOffDetail> parseEmployees(JSONArray dataArray) {
        ArrayList<WeekOffDetail> list = new ArrayList<>();
        if (dataArray != null && dataArray.length() > 0) {
            int length = dataArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject dataObject = dataArray.optJSONObject(i);
                WeekOffDetail detail = new WeekOffDetail();

                String week = dataObject.optString("week");
                detail.setWeek(week);
                String appliedDate = dataObject.optString("appliedDate");
                detail.setAppliedDate(appliedDate);

                String approvedDate = dataObject.optString("approvedDate");
                detail.setApprovedDate(approvedDate);


                JSONObject statusObject = dataObject.optJSONObject("status");

                if (statusObject != null) {
                    String statusIdS = statusObject.optString("id");
                    detail.setStatusId(statusIdS);
                    String name = statusObject.optString("name");
                    detail.setStatusName(name);
                    String alias = statusObject.optString("alias");
                    detail.setStatusAlias(alias);
                    String companyId = statusObject.optString("companyId");
                    detail.setStatusCompanyId(companyId);
                    // "isActive" is read as text here, unlike the boolean reads above, so a JSON
                    // true is stored as "true" and a missing key as "".
                    String isActiveStatus = statusObject.optString("isActive");
                    detail.setStatusActive(isActiveStatus);
                    String rgbCode = statusObject.optString("rgbCode");
                    detail.setRgbCode(rgbCode);
                    String rgbaCode = statusObject.optString("rgbaCode");
                    detail.setRgbaCode(rgbaCode);
                    String creationTimestamp = statusObject.optString("creationTimestamp");
                    detail.setCreationTimestamp(creationTimestamp);
                    String createdBy = statusObject.optString("createdBy");
                    detail.setCreatedBy(createdBy);
                }

                // Entries without an employee object are not added to the result
                JSONObject employeeObject = dataObject.optJSONObject("employee");
                if (employeeObject != null) {
                    String employeeId = employeeObject.optString("id");
                    detail.setEmployeeId(employeeId);
                    String departmentId = employeeObject.optString("departmentId");
                    detail.setDepartmentId(departmentId);
                    String departmentName = employeeObject.optString("departmentName");
                    detail.setDepartmentName(departmentName);
                    String employeeName = employeeObject.optString("employeeName");
                    detail.setEmployeeName(employeeName);
                    String emailId = employeeObject.optString("emailId");
                    detail.setEmailId(emailId);
                    String employeeCode = employeeObject.optString("employeeCode");
                    detail.setEmployeeCode(employeeCode);
                    String shiftName = employeeObject.optString("shiftName");
                    detail.setShiftName(shiftName);
                    String doj = employeeObject.optString("doj");
                    detail.setDoj(doj);
                    String dob = employeeObject.optString("dob");
                    detail.setDob(dob);
                    String phoneNo = employeeObject.optString("phoneNo");
                    detail.setPhoneNo(phoneNo);
                    String createdOn = employeeObject.optString("createdOn");
                    detail.setCreatedOn(createdOn);
                    // The employee's own "status" goes to employeeStatus and stays separate from
                    // the week status fields set above.
                    String employeeStatus = employeeObject.optString("status");
                    detail.setEmployeeStatus(employeeStatus);
                    String employeeMode = employeeObject.optString("employeeMode");
                    detail.setEmployeeMode(employeeMode);
                    // The employee's companyId is stored through setCompanyId, while the status
                    // object's companyId went to setStatusCompanyId.
                    String companyId = employeeObject.optString("companyId");
                    detail.setCompanyId(companyId);
                    String designationId = employeeObject.optString("designationId");
                    detail.setDesignationId(designationId);
                    String designation = employeeObject.optString("designation");
                    detail.setDesignation(designation);
                    String employeeImage = employeeObject.optString("employeeImage");
                    detail.setEmployeeImage(employeeImage);
                    String lastWorkingDay = employeeObject.optString("lastWorkingDay");
                    detail.setLastWorkingDay(lastWorkingDay);
                    String isDefaultApprover = employeeObject.optString("isDefaultApprover");
                    detail.setIsDefaultApprover(isDefaultApprover);
                    String attendanceType = employeeObject.optString("attendanceType");
                    detail.setAttendanceType(attendanceType);
                    String attendanceTypeEnum = employeeObject.optString("attendanceTypeEnum");
                    detail.setAttendanceTypeEnum(attendanceTypeEnum);
                    String gender = employeeObject.optString("gender");
                    detail.setGender(gender);
                    String fatherName = employeeObject.optString("fatherName");
                    detail.setFatherName(fatherName);
                    String staffCardId = employeeObject.optString("staffCardId");
                    detail.setStaffCardId(staffCardId);
                    // Because the add sits inside this block, the result can be shorter than
                    // dataArray. For example, three elements where the second lacks "employee"
                    // give a two-element list, and result indexes no longer match input indexes.
                    list.add(detail);
                }
            }
        }
        return list;
    }
}
