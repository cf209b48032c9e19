/*
 * Turns telemetry values into display text in the device's default locale. Date and number
 * formatters are not thread-safe, so each one is kept per thread in a ThreadLocal. Each is created
 * on first use with the locale current at that moment.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TelemetryFormatter {

    private static final ThreadLocal<SimpleDateFormat> LAST_TRIP_DATE_FORMATTER = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        }
    };

    private static final ThreadLocal<SimpleDateFormat> CAR_REVIEW_DATE_FORMATTER = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        }
    };

    private static final ThreadLocal<DecimalFormat> DISTANCE_FORMATTER = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat();
        }
    };

    private TelemetryFormatter() {
    }

    public static String formatLastTripDateTime(long date) {
        return LAST_TRIP_DATE_FORMATTER.get().format(new Date(date)).toUpperCase();
    }

    public static String formatCarReviewDate(long date) {
        String d = CAR_REVIEW_DATE_FORMATTER.get().format(new Date(date)).toLowerCase();
        // After lower-casing, index 3 is the month's first letter because "dd " fills indexes 0 to
        // 2, so only the month gains a capital.
        return d.substring(0, 3) + Character.toUpperCase(d.charAt(3)) + d.substring(4);
    }

    public static String formatFuelConsumption(Double d) {
        // Formats with one decimal, rounded half up, using the locale's separator: 12.34 gives
        // "12.3" or "12,3". Null gives an empty string.
        return d != null ? String.format(Locale.getDefault(), "%.1f", d) : "";
    }

    public static String formatFuelConsumption(float f) {
        return String.format(Locale.getDefault(), "%.1f", f);
    }

    public static String formatDuration(long duration) {
        // Whole minutes, truncated: 119,999 ms gives "1".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        return String.valueOf(minutes);
    }

    public static String formatFullDuration(long duration) {

        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        // 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3,725 % 60 = 5 seconds, so
        // "01:02:05". Hours are not wrapped, so 100 hours prints "100:00:00".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatDistance(int distance) {
        // The default DecimalFormat groups thousands by locale, so 12345 gives "12,345" or
        // "12.345".
        return DISTANCE_FORMATTER.get().format(distance);
    }
}
