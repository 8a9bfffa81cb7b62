package com.torvatec.museum.datalayer.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String TAG = "DateUtils";

    private DateUtils() {

    }

    /**
     * Returns a date formatted in the "dd MMMM - dd MMMM yyyy" format.
     *
     * @param fromDate the starting date
     * @param toDate   the ending date
     * @return the formatted date
     */
    public static String getNewsDate(String fromDate, String toDate) {

        // Both inputs must be yyyy-MM-dd. For example, "2017-03-01" and "2017-04-15" give "01
        // March - 15 April 2017" in an English locale. Month names follow the default locale.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            Date dateFrom = sdf.parse(fromDate);
            Date dateTo = sdf.parse(toDate);
            SimpleDateFormat sdfFrom = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            SimpleDateFormat sdfTo = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

            return sdfFrom.format(dateFrom) + " - " + sdfTo.format(dateTo);
        } catch (ParseException e) {
            Log.e(TAG, "Parsing exception: " + e.getMessage());
        }
        // Reached only after a parse failure. It returns both raw inputs joined by one space.
        return fromDate + " " + toDate;
    }

    public static String getDatesFormattedForView(String start, String end) {
        SimpleDateFormat sdfFrom = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat sdfTo = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        // Stays empty if either date fails to parse, so callers get "" and never a half-formatted
        // interval.
        String formattedDateInterval = "";

        try {
            Date parsedHumanDateFrom = sdfTo.parse(start);
            Date parsedHumanDateTo = sdfTo.parse(end);
            formattedDateInterval = sdfFrom.format(parsedHumanDateFrom) + " - " + sdfFrom.format
                    (parsedHumanDateTo);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing the date: " + e.getMessage());
        }
        return formattedDateInterval;
    }

    /**
     * Returns whether the suplied start date is a date in the future.
     *
     * @param fromString the start date to check if it is in the future
     * @return true if the date is in the future, false otherwise
     */
    public static boolean isFutureStartDate(String fromString) {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        Date fromDate;

        try {
            fromDate = sdf.parse(fromString);
            // The parsed date is local midnight, so a start date of today already counts as past.
            // Unparseable input returns false.
            return now.before(fromDate);
        } catch (ParseException e) {
            Log.e(TAG, "Parsing exception: " + e.getMessage());
        }
        return false;
    }

    public static Date convertStringToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "Parsing Exception: " + e.getMessage());
        }
        // Returned when the string is not yyyy-MM-dd, so callers must handle null.
        return null;
    }
}
