/*
 * Static time helpers. They compute whole-unit differences between instants by subtracting
 * milliseconds and dividing with integers. They build or shift Calendar objects in the device's
 * default zone, and some of these change the calendar passed in. They format dates and durations
 * as fixed patterns, locale-derived patterns, localized unit texts, or chat-list labels built with
 * HandkCalendar.
 */
package com.evvalia.twozerotwo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.HandkCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public class TimeUtil {

    /**
     * Counts elapsed time, not calendar boundaries, and integer division truncates toward zero.
     * Two instants 25 hours apart give 1, with date1 25 hours earlier give -1, and 23:00 to 01:00
     * the next day gives 0.
     */
    public static long differenceDate(Calendar date1, Calendar date2) {
        long time1 = date1.getTimeInMillis();
        long time2 = date2.getTimeInMillis();

        return (time1-time2)/1000/(60*60*24);
    }

    /**
     * The Long arguments are unboxed, so a null argument throws NullPointerException.
     */
    public static long differenceDate(Long date1, Long date2) {
        return (date1-date2)/1000/(60*60*24);
    }

    /**
     * Truncates to whole hours, so 150 minutes apart gives 2.
     */
    public static long differenceHour(Calendar date1, Calendar date2) {
        long time1 = date1.getTimeInMillis();
        long time2 = date2.getTimeInMillis();

        return (time1-time2)/1000/(60*60);
    }

    public static long differenceHour(Long date1, Long date2) {
        return (date1-date2)/1000/(60*60);
    }

    public static long differenceMinutes(Calendar date1, Calendar date2) {
        long time1 = date1.getTimeInMillis();
        long time2 = date2.getTimeInMillis();

        return (time1-time2)/1000/60;
    }

    public static long differenceMinutes(Long date1, Long date2) {
        return (date1-date2)/1000/60;
    }

    /**
     * Truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
     */
    public static long differenceSecond(Long date1, Long date2) {
        return (date1-date2)/1000;
    }

    /**
     * Returns true only when date1's year, month and day come strictly before date2's, with time
     * of day ignored. Months 2 and 5 of the same year give true whatever the days, and equal dates
     * give false. Each field is read in its calendar's own time zone.
     */
    public static boolean moreThanDay(Calendar date1, Calendar date2) {
        if (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) {
            if (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)) {
                return date1.get(Calendar.DAY_OF_MONTH) < date2.get(Calendar.DAY_OF_MONTH);
            }
            else {
                return date1.get(Calendar.MONTH) < date2.get(Calendar.MONTH);
            }
        }
        else {
            return date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR);
        }
    }

    public static Calendar getCurCalendar() {
        return Calendar.getInstance();
    }


    /**
     * Holds the same instant as getCurCalendar, but its field getters return UTC values.
     */
    public static Calendar getCurCalendarFromUTC() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Changes and returns the argument itself, so any other holder of that instance sees the
     * shift. add carries into larger fields, so 23:00 plus 2 gives 01:00 on the next day.
     */
    public static Calendar getCalendarByAddHours(Calendar date, int add) {
        date.add(Calendar.HOUR, add);
        return date;
    }

    /**
     * Builds a new calendar in the default zone, so nothing the caller holds is changed.
     */
    public static Calendar getCalendarByAddHours(long curTimeInMillis, int add) {
        Calendar cal = getCurCalendar();
        cal.setTimeInMillis(curTimeInMillis);
        cal.add(Calendar.HOUR, add);
        return cal;
    }

    /**
     * Shifts the argument in place; the day carries over month and year ends.
     */
    public static Calendar getCalendarByAddDate(Calendar date, int add) {
        date.add(Calendar.DATE, add);
        return date;
    }

    public static Calendar getCalendarByAddDate(long curTimeInMillis, int add) {
        Calendar cal = getCurCalendar();
        cal.setTimeInMillis(curTimeInMillis);
        cal.add(Calendar.DATE, add);
        return cal;
    }

    /**
     * Shifts the argument in place, like the hour and day variants.
     */
    public static Calendar getCalendarByAddMinutes(Calendar date, int add) {
        date.add(Calendar.MINUTE, add);
        return date;
    }


    public static Calendar getCalendarByTimeInMillis(long curTimeInMillis) {
        Calendar cal = getCurCalendar();
        cal.setTimeInMillis(curTimeInMillis);
        return cal;
    }

    public static long getCurTimeInMillis() {
        return getCurCalendar().getTimeInMillis();
    }


    /**
     * Calendar.MONTH counts from zero, hence the +1. No field is zero-padded, so 9 hours 5 minutes
     * prints as "9:5" on a 24-hour clock.
     */
    public static String strDateTime(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        return year+"."+month+"."+day+" "+hour+":"+minute;
    }

    public static String strDate(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return year+"."+month+"."+day;
    }



    // MEMO: android local 해당하는 날짜 포맷을 얻기
    // ex) d : 일 (숫자)
    // ex) dd : 일 (2자리-앞에 0붙이는 숫자)
    // ex) M : 월 (숫자_ 단일자리 인경우 0 추가 안함)
    // ex) MM : 월 (숫자_ 단일자리일경우 0 추가)
    // ex) yyyyy : 년 5자리로 나옴
    // ex) E : 요일 (end) 공백 왼쪽에
    // ex) a : am/pm

    public static String getLocalDateFormat(Locale locale, String skeleton) {
        // The skeleton lists only which fields to show; the platform picks their order and
        // punctuation for the locale.
        return DateFormat.getBestDateTimePattern(locale, skeleton);
    }

    public static String getLocalDateString(long timeMills, String skeleton) {
        return getLocalDateString(Locale.getDefault(), timeMills, skeleton);
    }

    public static String getLocalDateString(Locale locale, long timeMills, String skeleton) {
        // The locale argument only chooses the pattern; SimpleDateFormat(String) uses the default
        // locale for names and the default time zone.
        SimpleDateFormat df = new SimpleDateFormat(getLocalDateFormat(locale, skeleton));
        return df.format(new Date(timeMills));
    }

    /**
     * Truncates to whole seconds and does not cap hours. 3725000 gives "1:02:05", 65000 gives
     * "1:05" and 5000 gives "0:05". The leading unit is never padded.
     */
    public static String getTimeString(long timeMillis) {
        int totalSec = (int) (timeMillis / 1000);
        int hour = 0;
        int min = 0;
        int sec = 0;
        if (totalSec >= 3600) {
            hour = totalSec / 3600;
            totalSec = totalSec % 3600;
        }
        if (totalSec >= 60) {
            min = totalSec / 60;
            totalSec = totalSec % 60;
        }
        sec = totalSec;
        String strTime = "";
        if (hour > 0) {
            String str = String.format(Locale.getDefault(), "%d:%02d:%02d", hour, min, sec);
            strTime = str;
        } else {
            if (min > 0) {
                String str = String.format(Locale.getDefault(), "%d:%02d", min, sec);
                strTime = str;
            } else {
                String str = String.format(Locale.getDefault(), "0:%02d", sec);
                strTime = str;
            }
        }
        return strTime;
    }


    /**
     * Splits the time like getTimeString but with unpadded unit labels: 3725000 gives "1h 2m 5s",
     * 65000 gives "1m 5s" and 0 gives "0s".
     */
    public static String getTimeStringForHistory(long timeMillis) {
        int totalSec = (int) (timeMillis / 1000);
        int hour = 0;
        int min = 0;
        int sec = 0;
        if (totalSec >= 3600) {
            hour = totalSec / 3600;
            totalSec = totalSec % 3600;
        }
        if (totalSec >= 60) {
            min = totalSec / 60;
            totalSec = totalSec % 60;
        }
        sec = totalSec;
        String strTime = "";
        if (hour > 0) {
            String str = String.format(Locale.getDefault(), "%dh %dm %ds", hour, min, sec);
            strTime = str;
        } else {
            if (min > 0) {
                String str = String.format(Locale.getDefault(), "%dm %ds", min, sec);
                strTime = str;
            } else {
                String str = String.format(Locale.getDefault(), "%ds", sec);
                strTime = str;
            }
        }
        return strTime;
    }


    /**
     * Larger units are taken out first, so a disabled unit's amount passes to the next enabled
     * one. With all flags on, 3725 gives 1 hour, 2 minutes and 5 seconds; with isHour off it gives
     * 62 minutes and 5 seconds. The singular string is used only when a count is exactly 1.
     */
    public static String getTimeTextByCountryLang (Context context, long totalSeconds, boolean isHour, boolean isMin, boolean isSec) {
        String hourText = null;
        String minText = null;
        String secText = null;

        String resultText = "";

        long min = 0;
        long sec = 0;
        long hour = 0;

        if (isHour) {
            if (totalSeconds >= 3600) {
                hour = totalSeconds / 3600;
                long minusValue = hour * 3600;
                totalSeconds = totalSeconds - minusValue;
            }
            // The hour text is built even when the count is 0, so each enabled unit always
            // produces text.
            if (hour == 1) {
                hourText = context.getString(R.string._1hour, 1 );
            } else {
                hourText = context.getString(R.string.hour, hour);
            }
        }
        if (isMin) {
            if (totalSeconds >= 60) {
                min = totalSeconds / 60;
                long minusValue = min * 60;
                totalSeconds = totalSeconds - minusValue;
            }
            if (min == 1) {
                minText = context.getString(R.string._1min, 1 );
            } else {
                minText = context.getString(R.string.min, min);
            }
        }
        if (isSec) {
            sec = totalSeconds;
            if (sec == 1) {
                secText = context.getString(R.string._1sec, 1 );
            } else {
                secText = context.getString(R.string.sec, sec);
            }
        }

        // Hour+min+sec, hour+min and min+sec use combined format strings. Hour and seconds without
        // minutes return the hour text alone, and no enabled unit returns "".
        if (hourText != null) {
            if (minText != null) {
                if (secText != null) {
                    resultText = context.getString(R.string.common_time_unit_hour_min_sec, hourText, minText, secText);
                } else {
                    resultText = context.getString(R.string.common_time_unit_hour_min, hourText, minText);
                }
            } else {
                resultText = hourText;
            }
        } else {
            if (minText != null) {
                if (secText != null) {
                    resultText = context.getString(R.string.common_time_unit_min_sec, minText, secText);
                } else {
                    resultText = minText;
                }
            } else {
                if (secText != null) {
                    resultText = secText;
                } else {
                    resultText = "";
                }
            }
        }

        return resultText;
    }


    /**
     * Uses an unpadded 24-hour hour in the default locale; toLowerCase applies to any letters the
     * locale's digits or symbols produce.
     */
    public static String getDateString(long timeMills) {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd H:mm", Locale.getDefault());
        String str = dataFormat.format(new Date(timeMills)).toLowerCase();
        return str;
    }

    /**
     * Compares the message time, read in the device zone, with now. A different year gives the
     * full year-month-day text, the same year with a different month or day gives month-day, and
     * today gives hour-minute.
     */
    public static String getDateTextForChatList(Context context, HandkCalendar mHandkCalendar) {
        String dateStr;
        Calendar chatCal = mHandkCalendar.getCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE);

        int chatYear = chatCal.get(Calendar.YEAR);
        int chatMonth = chatCal.get(Calendar.MONTH);
        int chatDate = chatCal.get(Calendar.DATE);

        Calendar curCal = TimeUtil.getCurCalendar();

        int curYear = curCal.get(Calendar.YEAR);
        int curMonth = curCal.get(Calendar.MONTH);
        int curDate = curCal.get(Calendar.DATE);

        if (chatYear != curYear) {
            dateStr = mHandkCalendar.getText_yyyyMMdd(context); // 년 월 일 (오늘 아님)
        } else {

            if (chatDate != curDate || chatMonth != curMonth) {
                dateStr = mHandkCalendar.getText_Md(context); // 월 일 (오늘 아님)
            } else {
                dateStr = mHandkCalendar.getText_hhmm(); // 시 분 (오늘 임)
            }
        }
        return dateStr;
    }


    /**
     * Returns fixed English labels whatever the locale; the default branch only covers values
     * outside Calendar.AM and Calendar.PM.
     */
    public static String AM_PM(Calendar cal) {
        int AM_PM = cal.get(Calendar.AM_PM);
        switch (AM_PM) {
            case Calendar.AM:
                return "AM";
            case Calendar.PM:
                return "PM";
            default:
                return "";
        }
    }




}
