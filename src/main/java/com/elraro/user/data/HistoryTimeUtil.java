/*
 * Derives the date labels for history entries: a yyyy-MM-dd string and a relative tag such as same
 * day or N days ago. Relative tags are measured against today's local midnight, held in
 * CUR_DAY_START. They are produced only once the device clock is past CUR_TIMESTAMP, a floor taken
 * from the system build time when that property parses to a positive number.
 */
package com.elraro.user.data;

import com.skyworth.framework.skysdk.logger.SkyLogger;
import com.skyworth.framework.skysdk.properties.SkySystemProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryTimeUtil {

    private static final long MILLIS_OF_DAY = 24 * 60 * 60 * 1000L;
    public static final String SAME_DAY = "当天";
    private static final String EARLIER = "更早";
    private static final String DAYS_AGO = "天前";

    private static long CUR_TIMESTAMP = 1434567890 * 1000L; // 默认时间戳（毫秒）
    private static long CUR_DAY_START = 0;// 当前日期00:00:00, 作为分割

    static {
        // 采用系统编译时间
        String timeString = SkySystemProperties.getProperty("ro.build.date.utc");
        SkyLogger.i("TCUser-api", "get build utc = " + timeString);

        // The property is in seconds; a result of zero or less keeps the built-in default.
        long time = ByteUtil.parseLong(timeString);
        if (time > 0) {
            CUR_TIMESTAMP = time * 1000L;// 转成毫秒
        }
    }

    /**
     * A clock still at or before the build time is treated as not yet set, and getDateTap then
     * returns "".
     */
    public static boolean hasSync() {
        return (System.currentTimeMillis() > CUR_TIMESTAMP);
    }

    /**
     * 根据时间构造标签:
     * 
     * @param timestamp
     * @return [date, dateTap, dateWeek]
     */
    public static String[] getDates(long timestamp) {
        String tap = getDateTap(timestamp);
        String date = getDate(timestamp);
        SkyLogger.i("TCUser-api", "constuctDay, " + date + ", " + tap);
        // The week slot is always returned empty.
        return new String[] { date, tap, "" };
    }

    /**
     * 当天, 2天前..
     * 
     * @param timestamp
     */
    public static String getDateTap(long timestamp) {
        String result = "";
        if (hasSync()) {
            initDayTimestamp();
            if ((CUR_DAY_START > timestamp)) { // 0点之前
                // Whole days before midnight are rounded down and one is added. For example, 1
                // hour before midnight gives 0 days and "1天前", and 30 hours before gives 1 day and
                // "2天前". 99 or more days give the earlier label, and times at or after midnight,
                // future ones included, get the same-day label.
                long days = (CUR_DAY_START - timestamp) / MILLIS_OF_DAY;
                if (days >= 99) {
                    result = EARLIER;
                } else if (days >= 0) {
                    result = (1 + days) + DAYS_AGO;
                }
            } else { // 0点之后
                result = SAME_DAY;
            }
        }
        return result;
    }

    public static String getDate(long timestamp) {
        String result = "";
        if (timestamp > 0) {
            Date d = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(d);
        } else {
            SkyLogger.i("TCUser-api", "history, break -- time = " + timestamp);
        }
        return result;
    }

    private static void initDayTimestamp() {
        // Today's midnight is computed, in the default time zone, on the first call after sync and
        // again once a day has passed since it.
        if (CUR_DAY_START <= 0 || System.currentTimeMillis() - CUR_DAY_START >= MILLIS_OF_DAY) {
            Calendar ca = Calendar.getInstance();
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH);
            int day = ca.get(Calendar.DAY_OF_MONTH);
            // clear() also zeroes the milliseconds, which set() leaves alone, so the stored value
            // is exactly midnight.
            ca.clear();
            ca.set(year, month, day, 0, 0, 0);
            CUR_DAY_START = ca.getTimeInMillis();
        }
    }
}
