/*
 * Holds attendance data as strings in two groups: period summary counts (days due, days attended,
 * late, left early, on leave, absent) and one day's clock-in and clock-out record (times,
 * statuses, addresses, validity and half-day flags, weekday, note). Each constructor fills the
 * summary group, the daily group, or both, and leaves the other fields null. The vacation flag and
 * the int hour and minute fields are set only through their setters. getWeek is the only accessor
 * that changes a value on the way out; every other getter returns the field as stored.
 */
package com.eltavik.emaster.model;

public class Attendance {
    /**
     * Counts and flags are kept as strings exactly as supplied; nothing in this class parses or
     * validates them apart from the weekday in getWeek.
     */
    private String shoulddays;//应出勤
    private String realdays;//实际出勤
    private String latedays;//迟到
    private String earlydays;//早退
    private String dayoffs;//请假
    private String absenteeism;//旷工
    /**
     * Holds a raw weekday number as text; it is stored unchanged and only turned into a Chinese
     * weekday name when read.
     */
    private String week;//星期
    private String Day;//日期
    private String Isvalidon;
    private String isvalidoff;
    private String ishalf;
    private String ontime;
    private String offtime;
    private String onstatus;
    private String offstatus;
    private String onadress;
    private String offadress;
    private String comment;
    int tempTime = 53;
    /**
     * No constructor sets IsVacation or the four int work-time fields below, so they stay false
     * and 0 until their setters are called.
     */
    private boolean IsVacation;

    private int onWorkTimeHour;
    private int onWorkTimeMin;
    private int offWorkTimeHour;
    private int offWorkTimeMin;

    public Attendance() {
    }

    /**
     * Summary constructor: absenteeism is the first parameter even though it is the last summary
     * field, so callers must pass it first; every per-day field stays null.
     */
    public Attendance(String absenteeism, String shoulddays, String realdays, String latedays, String earlydays, String dayoffs) {
        this.absenteeism = absenteeism;
        this.shoulddays = shoulddays;
        this.realdays = realdays;
        this.latedays = latedays;
        this.earlydays = earlydays;
        this.dayoffs = dayoffs;
    }

    /**
     * Per-day constructor: the summary counts stay null, week is the eleventh argument and the
     * note comes last.
     */
    public Attendance(String day, String isvalidon, String isvalidoff, String ishalf, String ontime, String offtime, String onstatus, String offstatus, String onadress, String offadress, String week, String commtent) {
        this.Day = day;
        this.Isvalidon = isvalidon;
        this.isvalidoff = isvalidoff;
        this.ishalf = ishalf;
        this.ontime = ontime;
        this.offtime = offtime;
        this.onstatus = onstatus;
        this.offstatus = offstatus;
        this.onadress = onadress;
        this.offadress = offadress;
        this.week = week;
        this.comment = commtent;
    }

    /**
     * Constructor for both groups; here the note comes before the two addresses, while the per-day
     * constructor takes it last.
     */
    public Attendance(String shoulddays, String realdays, String latedays, String earlydays, String dayoffs, String absenteeism, String week, String day, String isvalidon, String isvalidoff, String ishalf, String ontime, String offtime, String onstatus, String offstatus, String comment, String onadress, String offadress) {
        this.shoulddays = shoulddays;
        this.realdays = realdays;
        this.latedays = latedays;
        this.earlydays = earlydays;
        this.dayoffs = dayoffs;
        this.absenteeism = absenteeism;
        this.week = week;
        this.Day = day;
        this.Isvalidon = isvalidon;
        this.isvalidoff = isvalidoff;
        this.ishalf = ishalf;
        this.ontime = ontime;
        this.offtime = offtime;
        this.onstatus = onstatus;
        this.offstatus = offstatus;
        this.comment = comment;
        this.onadress = onadress;
        this.offadress = offadress;
    }

    public String getShoulddays() {
        return shoulddays;
    }

    public String getOffstatus() {
        return offstatus;
    }

    public void setOffstatus(String offstatus) {
        this.offstatus = offstatus;
    }

    public void setShoulddays(String shoulddays) {
        this.shoulddays = shoulddays;
    }

    public String getRealdays() {
        return realdays;
    }

    public void setRealdays(String realdays) {
        this.realdays = realdays;
    }

    public String getLatedays() {
        return latedays;
    }

    public void setLatedays(String latedays) {
        this.latedays = latedays;
    }

    public String getEarlydays() {
        return earlydays;
    }

    public void setEarlydays(String earlydays) {
        this.earlydays = earlydays;
    }

    public String getDayoffs() {
        return dayoffs;
    }

    public void setDayoffs(String dayoffs) {
        this.dayoffs = dayoffs;
    }

    public String getAbsenteeism() {
        return absenteeism;
    }

    public void setAbsenteeism(String absenteeism) {
        this.absenteeism = absenteeism;
    }


    public String getDay() {
        return Day;
    }

    public void setDay(String day) {
        Day = day;
    }

    public String getIsvalidon() {
        return Isvalidon;
    }

    public void setIsvalidon(String isvalidon) {
        Isvalidon = isvalidon;
    }

    public String getIsvalidoff() {
        return isvalidoff;
    }

    public void setIsvalidoff(String isvalidoff) {
        this.isvalidoff = isvalidoff;
    }

    public String getIshalf() {
        return ishalf;
    }

    public void setIshalf(String ishalf) {
        this.ishalf = ishalf;
    }

    public String getOntime() {
        return ontime;
    }

    public void setOntime(String ontime) {
        this.ontime = ontime;
    }

    public String getOfftime() {
        return offtime;
    }

    public void setOfftime(String offtime) {
        this.offtime = offtime;
    }


    public String getOnstatus() {
        return onstatus;
    }

    public void setOnstatus(String onstatus) {
        this.onstatus = onstatus;
    }


    public String getOnadress() {
        return onadress;
    }

    public void setOnadress(String onadress) {
        this.onadress = onadress;
    }

    public String getOffadress() {
        return offadress;
    }

    public void setOffadress(String offadress) {
        this.offadress = offadress;
    }

    //1-7 转成中文星期，其他数字原样返回，无法解析时返回空串
    public String getWeek() {
        // Integer.parseInt throws on null, blank or non-numeric text such as "3 " or "周三", so each
        // of those goes to the catch and comes back as an empty string.
        try {
            switch (Integer.parseInt(week)) {
                case 1:
                    return "周一";
                case 2:
                    return "周二";
                case 3:
                    return "周三";
                case 4:
                    return "周四";
                case 5:
                    return "周五";
                case 6:
                    return "周六";
                case 7:
                    return "周日";
            }
        } catch (Exception e) {
            return "";
        }
        // Reached only for numbers outside 1 to 7: "8" or "0" is returned as the original text,
        // while "3" has already returned 周三.
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isIsVacation() {
        return IsVacation;
    }

    public void setIsVacation(boolean isVacation) {
        IsVacation = isVacation;
    }

    public int getOnWorkTimeHour() {
        return onWorkTimeHour;
    }

    public void setOnWorkTimeHour(int onWorkTimeHour) {
        this.onWorkTimeHour = onWorkTimeHour;
    }

    public int getOnWorkTimeMin() {
        return onWorkTimeMin;
    }

    public void setOnWorkTimeMin(int onWorkTimeMin) {
        this.onWorkTimeMin = onWorkTimeMin;
    }

    public int getOffWorkTimeHour() {
        return offWorkTimeHour;
    }

    public void setOffWorkTimeHour(int offWorkTimeHour) {
        this.offWorkTimeHour = offWorkTimeHour;
    }

    public int getOffWorkTimeMin() {
        return offWorkTimeMin;
    }

    public void setOffWorkTimeMin(int offWorkTimeMin) {
        this.offWorkTimeMin = offWorkTimeMin;
    }
}
