/*
 * Holds a serializable calendar event and two static helpers. parse turns a JSON document that
 * holds an "OaCalendarEvent" array into a list of events, in array order. parseDate maps a list of
 * events to the day of month of each start date, keeping list order. All fields are strings except
 * isAllDay, an int, and isWorkLog, a boolean.
 */
package com.velvovel.lssypt.bean;

import cc.welnoro.moa.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements Serializable {
    private String id;
    private String calendarType;
    private String subject;
    private String attendee;
    private String location;
    private String memo;
    /**
     * Filled in parse by Integer.parseInt on the JSON string, so non-numeric text throws
     * NumberFormatException.
     */
    private int isAllDay;
    private String startDate;
    private String endDate;
    private String addTime;
    private String addUser;
    private String modifyTime;
    private String modifyUser;
    private boolean isWorkLog;// 是否是工作日志
    /**
     * parse stores "false" here when the JSON value is empty, so it is a string flag, not a
     * boolean.
     */
    private String isAlert;// 是否开启闹钟
    /**
     * Filled from the JSON key alertAheadMinute, or left as an empty string when that value is
     * empty.
     */
    private String alertAlertMinuter;// 闹钟提前时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAttendee() {
        return attendee;
    }

    public void setAttendee(String attendee) {
        this.attendee = attendee;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getIsAllDay() {
        return isAllDay;
    }

    public void setIsAllDay(int isAllDay) {
        this.isAllDay = isAllDay;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    /**
     * Never returns null. A JSONException from the document, the missing array or any missing
     * field is printed, and the events built before the failing entry are returned. For example,
     * if the third entry lacks "subject", two events come back. NumberFormatException from
     * isAllDay is not caught.
     */
    public static List<CalendarEvent> parse(String str) {
        List<CalendarEvent> ces = new ArrayList<CalendarEvent>();
        try {
            JSONObject ss = new JSONObject(str);
            JSONArray jsonarr = ss.getJSONArray("OaCalendarEvent");

            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject entity = jsonarr.getJSONObject(i);
                CalendarEvent ce = new CalendarEvent();
                ce.setId(entity.getString("id"));
                ce.setCalendarType(entity.getString("calendarType"));
                ce.setSubject(entity.getString("subject"));
                // attendee, location and memo use get().toString(), so any JSON value type is
                // accepted and turned into its text form.
                ce.setAttendee(entity.get("attendee").toString());
                ce.setLocation(entity.get("location").toString());
                ce.setMemo(entity.get("memo").toString());
                ce.setIsAllDay(Integer.parseInt(entity.getString("isAllDay")));
                ce.setStartDate(entity.getString("startDate"));
                ce.setEndDate(entity.getString("endDate"));
                ce.setAddTime(entity.getString("addTime"));
                ce.setAddUser(entity.getString("addUser"));
                ce.setModifyTime(entity.getString("modifyTime"));
                ce.setModifyUser(entity.getString("modifyUser"));
                ce.setWorkLog(entity.getBoolean("isWorkLog"));
                // StringUtils.isEmpty decides the fallback. An empty isAlert becomes "false", and
                // an empty alertAheadMinute stays empty.
                ce.setIsAlert(StringUtils.isEmpty(entity.getString("isAlert")) ? "false" : entity.getString("isAlert"));
                ce.setAlertAlertMinuter(StringUtils.isEmpty(entity.getString("alertAheadMinute")) ? "" : entity.getString("alertAheadMinute"));
                ces.add(ce);
            }

            return ces;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ces;
    }

    /**
     * Reads characters 8 and 9 of each startDate as the day, which fits a yyyy-MM-dd prefix. A
     * start date ending in "-07" gives "07", the leading zero is dropped, and 7 is stored. A null
     * or empty list returns the single value -1. A startDate shorter than ten characters throws
     * StringIndexOutOfBoundsException.
     */
    public static int[] parseDate(List<CalendarEvent> es) {
        int[] alint;
        if (es == null || es.isEmpty()) {
            alint = new int[]{-1};
        } else {
            alint = new int[es.size()];
            for (int i = 0; i < es.size(); i++) {
                CalendarEvent e = es.get(i);
                String day = e.getStartDate().substring(8, 10);
                alint[i] = Integer.parseInt(day.startsWith("0") ? day.substring(1) : day);
            }
        }
        return alint;
    }

    public boolean isWorkLog() {
        return isWorkLog;
    }

    public void setWorkLog(boolean isWorkLog) {
        this.isWorkLog = isWorkLog;
    }

    public String getIsAlert() {
        return isAlert;
    }

    public void setIsAlert(String isAlert) {
        this.isAlert = isAlert;
    }

    public String getAlertAlertMinuter() {
        return alertAlertMinuter;
    }

    public void setAlertAlertMinuter(String alertAlertMinuter) {
        this.alertAlertMinuter = alertAlertMinuter;
    }
}
