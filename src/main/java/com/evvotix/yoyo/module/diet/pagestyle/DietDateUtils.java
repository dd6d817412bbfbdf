package com.evvotix.yoyo.module.diet.pagestyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dates of the last count days, oldest first, the last being today.
 */
public class DietDateUtils {

    /**
     * @param forRequest true gives yyyy-MM-dd keys, false the page titles (M月d日, today "今天")
     */
    public static String[] buildDates(boolean forRequest, int count) {
        SimpleDateFormat format = new SimpleDateFormat(forRequest ? "yyyy-MM-dd" : "M\u6708d\u65e5");
        String[] dates = new String[count];
        Calendar day = Calendar.getInstance();
        for (int i = count - 1; i >= 0; i--) {
            dates[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (!forRequest && count > 0) {
            dates[count - 1] = "\u4eca\u5929";
        }
        return dates;
    }
}
