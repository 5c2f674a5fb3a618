/*
 * Converts between date strings, epoch milliseconds and ages, using the default time zone and
 * locale.
 */
package com.dradeza.fanshi.Commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Whole years from a birth date in yyyy-MM-dd to today; 0 when it cannot be read.
     */
    public static int getAge(String birth) {
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Subtracts one if the birthday has not come yet this year. Example: a birth 24 calendar
        // years ago on day 200, with today being day 150, gives 24 - 1 = 23.
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        // A birth date in the future would give a negative age, so it is clamped to 0.
        return Math.max(age, 0);
    }

    public static String formatDate(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
