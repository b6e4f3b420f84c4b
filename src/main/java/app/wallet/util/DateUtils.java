/*
 * Turns second counts and epoch timestamps into display strings through the Companion singleton.
 * When the timestamp is null, the formatters fall back to getCurrentDateTime. That method formats
 * the current moment with the locale from MainApplication.getInstance()'s resource configuration.
 * formatTimestamp instead uses the JVM default locale and a pattern the caller supplies. Its
 * multiplier lets callers pass either seconds or milliseconds.
 */
package app.wallet.util;

import android.content.Context;
import android.content.res.Resources;

import com.alrobex.wallet.base.MainApplication;
import com.zoidpay.zoidpaywallet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        /**
         * Splits a second count into hours and minutes and drops the remaining seconds. For
         * example, 3725 gives hour 1 and min 2, so the result is 1 plus the hour suffix, a space,
         * then 2 plus the minute suffix. Under 60 seconds the result is empty.
         */
        @NotNull
        public final String formatDuration(int lost, @NotNull Context ctx) {
            String h = ctx.getString(R.string.h_hour);
            String m = ctx.getString(R.string.m_min);
            int hour = lost / 3600;
            int min = lost % 3600 / 60;
            int sec = lost % 3600 % 60;

            String r = "";

            if (hour > 0) {
                r = hour + h;
            }

            return min > 0 ? r + " " + min + m : r;
        }

        @NotNull
        public final String getCurrentDateTime() {
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            Resources res = MainApplication.getInstance().getResources();
            Locale locale = res.getConfiguration().locale;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy HH:mm", locale);
            return sdf.format(date);
        }

        // Treats the timestamp as milliseconds
        @NotNull
        public final String formatTimestamp(@Nullable Long timestamp, @NotNull String format) {
            return formatTimestamp(timestamp, format, 1L);
        }

        /**
         * Multiplies the timestamp by the given factor to get milliseconds, so a factor of 1000L
         * turns epoch seconds into milliseconds. A null timestamp ignores the pattern and returns
         * getCurrentDateTime.
         */
        @NotNull
        public final String formatTimestamp(@Nullable Long timestamp, @NotNull String format, long ten) {
            long secondToMillis = ten;

            if (timestamp == null) {
                return getCurrentDateTime();
            }

            long time = timestamp * secondToMillis;
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

            return sdf.format(date);
        }

        /**
         * Takes epoch seconds and formats them as time first, then day. For example, 0 becomes
         * 00:00 01/01/1970 in a UTC time zone.
         */
        @NotNull
        public final String formatDateTimeShort(@Nullable Long timestamp) {

            if (timestamp == null) return getCurrentDateTime();
            long time = timestamp * 1000L;
            Date date = new Date(time);
            Resources res = MainApplication.getInstance().getResources();
            Locale locale = res.getConfiguration().locale;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy", locale);
            return sdf.format(date);
        }

        @NotNull
        public final String formatDateLong(@Nullable Long timestamp) {

            if (timestamp == null) return getCurrentDateTime();
            long time = timestamp * 1000L;
            Date date = new Date(time);
            Resources res = MainApplication.getInstance().getResources();
            Locale locale = res.getConfiguration().locale;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", locale);
            return sdf.format(date);
        }

        /**
         * Reads the current time through a Calendar instance. The result is epoch milliseconds,
         * like System.currentTimeMillis.
         */
        public final long currentTimeMillis() {
            Calendar cal = Calendar.getInstance();

            return cal.getTimeInMillis();
        }
    }
}
