package com.eltavik.emaster.model;

/**
 * 往月日历中某一天的日报状态，字段同 SubDailyDate。
 */
public class DaySummaryOk extends SubDailyDate {
}
