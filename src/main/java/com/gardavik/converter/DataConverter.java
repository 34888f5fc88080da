package com.gardavik.converter;

import com.gardavik.model.Result;
import com.gardavik.models.AttendanceObject;
import com.gardavik.util.StringUtils;
import com.gardavik.venue.AttendanceTrackingModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The JSON forms of what the offline store keeps in text columns. Empty text reads as null.
 */
public class DataConverter {
    private final Gson gson = new Gson();

    public String fromTrackingList(ArrayList<AttendanceTrackingModel> list) {
        return gson.toJson(list);
    }

    public String toJson(ArrayList<AttendanceTrackingModel> list) {
        return fromTrackingList(list);
    }

    public ArrayList<AttendanceTrackingModel> toTrackingList(String json) {
        return StringUtils.isNullOrEmpty(json) ? null : gson.fromJson(json, new TypeToken<ArrayList<AttendanceTrackingModel>>() {
        }.getType());
    }

    public String toJson(AttendanceObject attendance) {
        return gson.toJson(attendance);
    }

    public AttendanceObject toAttendanceObject(String json) {
        return StringUtils.isNullOrEmpty(json) ? null : gson.fromJson(json, AttendanceObject.class);
    }

    public Result parse(String json) {
        return gson.fromJson(json, Result.class);
    }
}
