package br.org.mivofen.app.gearsync.util;

import android.content.res.Resources;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance instead of
     * sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat( "dd/MM/yyyy", Locale.getDefault() );
        }
    };

    private DateUtils() {

    }

    /**
     * Used to show date on Gear
     * @return	date formatted
     */
    public static String getCurrentFormatted() {
        return getFormattedDateForGearMap( Calendar.getInstance().getTime() );
    }

    private static String getFormattedDateForGearMap(Date date) {
        final String dateFormatted = new SimpleDateFormat( "dd/MMM • HH:mm", Locale.getDefault() ).format( date );
        // Index 3 is always the first month letter because the pattern starts with "dd/", e.g.
        // "05/jan • 14:30" becomes "05/Jan • 14:30".
        return dateFormatted.substring( 0, 3 ) + Character.toUpperCase( dateFormatted.charAt( 3 ) ) + dateFormatted.substring( 4 );
    }

    /**
     * Format a datetime (millisecond based) into human readable time (on SYNC).
     * @param dateInMillis
     */
    public static String getFormattedTimeToDisplayOnSYNC(long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( dateInMillis );
        // %1$ reuses the single calendar argument for both fields; hours are 24-hour and
        // zero-padded, e.g. 9:05 gives "09:05".
        return String.format( Locale.getDefault(), "%1$tH:%1$tM", calendar );
    }

    /**
     * @param date	Date to convert
     * @return	String in this format: dd/MM/yyyy
     */
    public static String formatDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( date );

        // Day and month are zero-padded and the year has four digits, e.g. "03/07/2021".
        return String.format( Locale.getDefault(), "%1$td/%1$tm/%1$tY", calendar );
    }

    /**
     * @param date	Date to convert
     * @return	Long millisecond of timedate string
     */
    public static long parseDateToLong(String date) {
        // Stays 0 when parsing fails, so an unparseable string returns the epoch after being
        // logged.
        long parsedDate = 0;
        try {
            parsedDate = DATE_FORMAT.get().parse( date ).getTime();
        }
        catch (ParseException e) {
            LogUtils.log( e );
        }
        return parsedDate;
    }

    /**
     * Helper method for adding months.
     * @param date	Initial Date
     * @param monthsToAdd	Months to add
     * @return	Long millisecond of new timedate string
     */
    public static long addMonth(long date, int monthsToAdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( date );
        // Calendar.add clamps the day to the target month's length, e.g. 31 January plus one month
        // gives the last day of February. Negative values go back.
        calendar.add( Calendar.MONTH, monthsToAdd );
        return calendar.getTimeInMillis();
    }

    /**
     * @param date	Date to convert
     * @return	String in this format: dd/MM/yyyy HH:mm
     */
    public static String formatDateTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( date );

        return String.format( Locale.getDefault(), "%1$td/%1$tm/%1$tY %1$tH:%1$tM", calendar );
    }

    // Time using reduced accuracy
    public static String formatTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( date );

        return String.format( Locale.getDefault(), "%1$tH:%1$tM", calendar );
    }

    // Time using full accuracy
    public static String formatFullTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( date );

        return String.format( Locale.getDefault(), "%1$tH:%1$tM:%1$tS", calendar );
    }

    /**
     * Format a datetime (millisecond based) according to SYNC directive to speak it using TTS.
     * @param dateInMillis
     */
    public static String getFormattedTimeToSpeakOnSYNC(long dateInMillis) {
        Resources resources = FordApplication.getInstance().getApplicationContext().getResources();
        String spokenTimeFormat;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( dateInMillis );

        // 0 to 23, and 0 to 59 below; each value serves both as the plural quantity and as the
        // format argument.
        int hours = calendar.get( Calendar.HOUR_OF_DAY );
        int minutes = calendar.get( Calendar.MINUTE );

        String spokenHours = resources.getQuantityString( R.plurals.amount_of_hours, hours, hours );
        String spokenMinutes = resources.getQuantityString( R.plurals.amount_of_minutes, minutes, minutes );

        // On the hour only the hours phrase is spoken, so 14:00 has no minutes part.
        if (minutes != 0) {
            spokenTimeFormat = spokenHours + ":" + spokenMinutes;
        } else {
            spokenTimeFormat = spokenHours;
        }

        // The joined plural text is used again as a pattern with the calendar as its only
        // argument.
        spokenTimeFormat = String.format( Locale.getDefault(), spokenTimeFormat, calendar );
        return spokenTimeFormat;
    }

    /**
     * Format a datetime (millisecond based) into human readable date.
     * @param dateInMillis
     */
    public static String getFormattedDateToDisplayOnSYNC(long dateInMillis) {
        // Day and month only; the wording and order follow the device locale.
        int flags = android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR;
        return android.text.format.DateUtils.formatDateTime( FordApplication.getInstance().getApplicationContext(), dateInMillis, flags );
    }

    /**
     * Compares two Calendars and checks if they are at same day.
     *
     * @param calendar1
     * @param calendar2
     * @return	TRUE if both are equal. FALSE otherwise.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // YEAR and ERA are also compared because DAY_OF_YEAR repeats every year. Each field is
        // read in its calendar's own time zone.
        return calendar1.get( Calendar.ERA ) == calendar2.get( Calendar.ERA ) && calendar1.get( Calendar.YEAR )
                == calendar2.get( Calendar.YEAR ) && calendar1.get( Calendar.DAY_OF_YEAR ) == calendar2.get( Calendar.DAY_OF_YEAR );
    }

    /**
     * @param dateInMillis
     * @return	Beginning of day in millis
     */
    public static long getBeginOfDay(long dateInMillis) {
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTimeInMillis( dateInMillis );
        // Fields are set in the default time zone, so the result is local midnight.
        beginTime.set( Calendar.HOUR_OF_DAY, 0 );
        beginTime.set( Calendar.MINUTE, 0 );
        beginTime.set( Calendar.SECOND, 0 );
        beginTime.set( Calendar.MILLISECOND, 0 );
        return beginTime.getTimeInMillis();
    }

    /**
     * @param dateInMillis
     * @return	End of day in millis
     */
    public static long getEndOfDay(long dateInMillis) {
        Calendar endTime = Calendar.getInstance();

        endTime.setTimeInMillis( dateInMillis );
        endTime.set( Calendar.HOUR_OF_DAY, 23 );
        endTime.set( Calendar.MINUTE, 59 );
        endTime.set( Calendar.SECOND, 59 );

        return endTime.getTimeInMillis();
    }
}
