/*
 * Schedules check-in reminder alarms from a list of Attendance entries, one for starting work and
 * one for leaving. setOnClock and setOffClock walk attlist, skip early days, and register a
 * wake-up alarm ten minutes before each entry's time. Each alarm broadcasts the package-scoped
 * SIGN_CLOCK action. Both methods need context, am and attlist filled first; onReceive itself does
 * nothing.
 */
package com.eltavik.emaster.myBroadcastReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltavik.emaster.model.Attendance;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver
{
    private AlarmManager am;
    Context context;
    String json;
    SharedPreferences signInfo;
    Map<String, ?> map = new HashMap<String, Object>();
    private List<Attendance> attlist = new ArrayList<Attendance>();

    @Override
    public void onReceive(Context context1, Intent intent)
    {

    }

    /** 设置上班打卡提醒闹钟 */
    void setOnClock()
    {
        for (int i = 1; i < attlist.size(); i++)
        {
		       int day = Integer.parseInt(attlist.get(i).getDay());
		       // Entries whose day number is below the value from AppUtil.getdateDay are skipped;
		       // equal days still get an alarm.
		       if (Integer.parseInt(AppUtil.getdateDay()) > day)
		       {
		           continue;
		       }
            Intent intent = new Intent("SIGN_CLOCK").setPackage(context.getPackageName());
            intent.putExtra("day", day);
            intent.putExtra("isOnWork", true);
            // The day number is the request code, so each day keeps its own PendingIntent, and
            // MySignClockReceiver can rebuild it from the day extra to cancel it.
            PendingIntent pi = PendingIntent.getBroadcast(context, day, intent, PendingIntent.FLAG_IMMUTABLE);
            // 设置时间：提前10分钟提醒
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, Integer.parseInt(attlist.get(i).getDay()));
            // Subtracts ten minutes, so 08:30 becomes 08:20. Otherwise the hour drops by one and
            // the minute becomes 60 minus the minute, so 08:05 becomes 07:55.
            if (attlist.get(i).getOnWorkTimeMin() > 10)
            {
                calendar.set(Calendar.MINUTE, attlist.get(i).getOnWorkTimeMin() - 10);
                calendar.set(Calendar.HOUR_OF_DAY, attlist.get(i).getOnWorkTimeHour());
            }
            else
            {
                calendar.set(Calendar.MINUTE, Math.abs(attlist.get(i).getOnWorkTimeMin() - 60));
                calendar.set(Calendar.HOUR_OF_DAY, attlist.get(i).getOnWorkTimeHour() - 1);
            }
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Registering the same day again replaces the earlier alarm, because the PendingIntent
            // matches.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    /** 设置下班打卡提醒闹钟 */
    void setOffClock()
    {
        for (int i = 1; i < attlist.size(); i++)
        {
		       int day = Integer.parseInt(attlist.get(i).getDay());
		       if (Integer.parseInt(AppUtil.getdateDay()) > day)
		       {
		           continue;
		       }
            Intent intent = new Intent("SIGN_CLOCK").setPackage(context.getPackageName());
            // Adding 100 keeps off-work request codes (101 to 131) apart from on-work ones (1 to
            // 31), so both alarms for one day coexist.
            intent.putExtra("day", day + 100);
            intent.putExtra("isOnWork", false);
            PendingIntent pi = PendingIntent.getBroadcast(context, day + 100, intent, PendingIntent.FLAG_IMMUTABLE);
            // 设置时间：提前10分钟提醒
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, day);
            if (attlist.get(i).getOffWorkTimeMin() > 10)
            {
                calendar.set(Calendar.MINUTE, attlist.get(i).getOffWorkTimeMin() - 10);
                calendar.set(Calendar.HOUR_OF_DAY, attlist.get(i).getOffWorkTimeHour());
            }
            else
            {
                calendar.set(Calendar.MINUTE, Math.abs(attlist.get(i).getOffWorkTimeMin() - 60));
                calendar.set(Calendar.HOUR_OF_DAY, attlist.get(i).getOffWorkTimeHour() - 1);
            }
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

}
