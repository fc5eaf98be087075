/*
 * getStayTime turns a yyyyMMddHHmmss number into the time elapsed since then, written with
 * localized day, hour and minute strings; getNextDayOfWeek returns tomorrow's bit in a weekday
 * mask.
 */
package com.gardenor.location.extra;

import android.content.Context;

import com.gardenor.location.utils.ResourceUtils;

import java.util.Calendar;

public class TimeUtils {
    public static String getStayTime(long time, Context c){
        // Splits the digits by dividing by powers of ten and subtracting the higher fields, so
        // time must hold exactly 14 digits in yyyyMMddHHmmss order.
        int year = (int) ((time) / 10000000000d);
        int month = (int) (time / 100000000d) - year * 100;
        int day = (int) (time / 1000000) - year * 10000 - month * 100;
        int hour = (int) (time / 10000d) - year * 1000000 - month * 10000 - day
                * 100;
        int minute = (int) (time / 100d - year * 100000000d - month * 1000000d
                - day * 10000d - hour * 100d);
        int second = (int) (time - year * 10000000000d - month * 100000000d
                - day * 1000000d - hour * 10000d - minute * 100d);
        
        Calendar c1 = Calendar.getInstance();
        c1.set(year,month-1, day,hour,minute,second);
        // A moment in the future makes this negative, which skips the day and hour parts and gives
        // a negative minute count.
        long offTime = System.currentTimeMillis() - c1.getTimeInMillis();
        
        StringBuilder sb = new StringBuilder();
        // Example: 90,061,000 ms is 1 day with 3,661,000 left, then 1 hour with 61,000 left, then
        // 1 minute; minutes are always appended, days and hours only when at least 1.
        long tempday = offTime / 1000 / 3600 / 24;
        if (tempday >= 1) {
            offTime -= tempday * (long) (24 * 3600 * 1000);
            sb.append(tempday).append(c.getString(ResourceUtils.getStringId(c, "gardenor_location_day2")));
        }
        long temphour = offTime / 1000 / 3600;
        if (temphour >= 1) {
            offTime -= temphour * (long) (3600 * 1000);
            sb.append(temphour).append(c.getString(ResourceUtils.getStringId(c, "gardenor_location_hour2")));
        }
        sb.append(offTime / 1000 / 60).append(c.getString(ResourceUtils.getStringId(c, "gardenor_location_minute")));
        return sb.toString();
    }
    
    public static int getNextDayOfWeek(){
    	Calendar cal = Calendar.getInstance();
    	int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
    	// Bit 0 is Sunday through bit 6 Saturday, and each case returns the following day's bit,
    	// e.g. Saturday gives 1 (Sunday) and Sunday gives 2 (Monday).
    	switch(dayofweek){
    	case Calendar.SUNDAY:
    		dayofweek=2;
    		break;
    	case Calendar.MONDAY:
    		dayofweek=4;
    		break;
    	case Calendar.TUESDAY:
    		dayofweek=8;
    		break;
    	case Calendar.WEDNESDAY:
    		dayofweek=16;
    		break;
    	case Calendar.THURSDAY:
    		dayofweek=32;
    		break;
    	case Calendar.FRIDAY:
    		dayofweek=64;
    		break;
    	case Calendar.SATURDAY:
    		dayofweek=1;
    		break;
    	}
    	return dayofweek;
    }

}
