/*
 * Static helpers for the app's date and time strings: dates are yyyy-MM-dd and times are 24-hour
 * HH:mm:ss, and they are shown as dd-MMM-yyyy and 12-hour hh:mm a. Each method creates its
 * formatters on every call, so no state is shared between calls. Methods that parse catch any
 * failure, print it and return a fallback: an empty string or false.
 */
package com.mm.societyguard.utilities;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    public static String getCurrentTime()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Gives the current local time on a 24-hour clock, e.g. 14:05:09 at five past two in the
        // afternoon.
        return dateFormat.format(new Date()).toUpperCase();
    }

    /**
     * Converts, for example, "14:05:00" to "02:05 PM". Null or unparseable input returns "".
     */
    public static String toTwelveHourTime(String time)
    {
        String result = "";
        DateFormat military = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat twelveHour = new SimpleDateFormat("hh:mm a", Locale.US);

        try
        {
            if (time != null)
                result = twelveHour.format(military.parse(time));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = "";
        }

        return result;
    }
    /**
     * True when date1 is the same day as date2 or an earlier one. Both strings parse to midnight
     * in the default time zone, so the equality check compares whole days. Any parse failure gives
     * false.
     */
    public static boolean isDateOnOrBefore(String date1, String date2)
    {
        boolean datebefore = false;
        try
        {
            Date d1 = new SimpleDateFormat("yyyy-MM-dd").parse(date1);
            Date d2 = new SimpleDateFormat("yyyy-MM-dd").parse(date2);

            datebefore = (d1.before(d2) || d1.equals(d2));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return datebefore;
    }

    public static String getCurrentDate()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(new Date());
    }

    /**
     * Reformats yyyy-MM-dd as day, short month name and year. The month name follows the default
     * locale's language, and unparseable input returns "".
     */
    public static String convertDateToDisplay(String input)
    {
        String result = "";
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat writeFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try
        {
            date = readFormat.parse(input);
            result = writeFormat.format(date);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Maps a month name or abbreviation to 1 through 12, ignoring case, and accepts "sept" as well
     * as "sep". Anything else, including digits such as "3", gives 0. There is no try block here,
     * so the input must not be null.
     */
    public static int parseMonth(String month)
    {
        int monthInt;
        switch (month.toLowerCase())
        {
            case "january":
            case "jan":
                monthInt = 1;
                break;
            case "february":
            case "feb":
                monthInt = 2;
                break;
            case "march":
            case "mar":
                monthInt = 3;
                break;
            case "april":
            case "apr":
                monthInt = 4;
                break;
            case "may":
                monthInt = 5;
                break;
            case "june":
            case "jun":
                monthInt = 6;
                break;
            case "july":
            case "jul":
                monthInt = 7;
                break;
            case "august":
            case "aug":
                monthInt = 8;
                break;
            case "september":
            case "sep":
            case "sept":
                monthInt = 9;
                break;
            case "october":
            case "oct":
                monthInt = 10;
                break;
            case "november":
            case "nov":
                monthInt = 11;
                break;
            case "december":
            case "dec":
                monthInt =12;
                break;

            default:
                monthInt = 0;
                break;
        }

        return monthInt;
    }

    /**
     * Does the same conversion as toTwelveHourTime, but with default-locale formatters, so the
     * AM/PM marker follows the device language. Null or unparseable input ends in the catch and
     * returns "".
     */
    public static String formatTimeOfDay(String time)
    {
        String result = "";
        SimpleDateFormat readFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat writeFormatTimeOnly = new SimpleDateFormat("hh:mm a");
        Date date = null;
        try
        {
            date = readFormat.parse(time);
            result = writeFormatTimeOnly.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Round-trips the string through a Date, so a single-digit month or day comes back padded to
     * two digits. Because parsing is lenient, an out-of-range day rolls into the next month.
     * Unparseable input returns "".
     */
    public static String normalizeDate(String date)
    {

        String result = "";
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt;
        try
        {
            dt = readFormat.parse(date);
            result = writeFormat.format(dt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the text with today's yyyy-MM-dd string, so only the exact zero-padded form
     * matches.
     */
    public static boolean isToday(String day)
    {
        boolean result = false;
        try
        {
            Date present = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String today = dateFormat.format(present);
            result = (today.equals(day));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }
}
