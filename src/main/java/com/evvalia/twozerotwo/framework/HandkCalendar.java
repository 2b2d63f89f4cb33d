/*
 * Pairs a java.util.Calendar with a flag that records whether it was built in UTC or in the
 * device's default zone. A value can be built from epoch millis, from another Calendar, or from a
 * JSON date as an object or an array. Comparisons and every text getter go through getCalendar,
 * which returns the held Calendar when the flag matches and otherwise a fresh default-zone
 * Calendar for the same instant. Text comes out in device-local fields, with hand-built Korean
 * strings for LanguageCode.KOREAN and TimeUtil patterns for all other languages.
 */
package com.evvalia.twozerotwo.framework;

import android.content.Context;

import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.data.LanguageCode;
import com.evvalia.twozerotwo.util.TimeUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandkCalendar { 

	public static enum HandkTimeZone {
		UTC,
		LOCAL_DEVICE
	}

	private Calendar calendar = null;
	
	private HandkTimeZone timeZone = null;

	/**
	 * Only the instant is taken. The given Calendar's zone is dropped and replaced by the one
	 * chosen through timeZone.
	 */
	public HandkCalendar(HandkTimeZone timeZone, Calendar calendar) {
		this(timeZone, calendar.getTimeInMillis());
	}
	
	public HandkCalendar(HandkTimeZone timeZone, long millis) {
		// Any flag other than UTC, null included, selects the device default zone.
		TimeZone tz = TimeZone.getDefault();
		if (timeZone == HandkTimeZone.UTC) {
			tz = TimeZone.getTimeZone("UTC");
		}

		this.timeZone = timeZone;
		this.calendar = Calendar.getInstance(tz);
		this.calendar.setTimeInMillis(millis);
	}

	/**
	 * Accepts a JSONObject with named fields or a JSONArray ordered year, month, day, hour,
	 * minute, second. Any other object leaves every field at -1.
	 */
	public HandkCalendar(HandkTimeZone timeZone, Object object) {
		
		TimeZone tz = TimeZone.getDefault();
		if (timeZone == HandkTimeZone.UTC) {
			tz = TimeZone.getTimeZone("UTC");
		}

		this.timeZone = timeZone;
		this.calendar = Calendar.getInstance(tz);
		
		int year = -1;
		int month = -1;
		int date = -1;
		int h = -1;
		int m = -1;
		int s = -1;
		
		if (object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject)object;

			// monthValue is read as 1-based, and a missing key yields -1.
			year = jsonObject.optInt("year", -1);
			month = jsonObject.optInt("monthValue", -1);
			date = jsonObject.optInt("dayOfMonth", -1);
			h = jsonObject.optInt("hour", -1);
			m = jsonObject.optInt("minute", -1);
			s = jsonObject.optInt("second", -1);
		}
		else if (object instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray)object;
			
			// Unlike the object form, optInt by index yields 0 for a missing position.
			year = jsonArray.optInt(0);
			month = jsonArray.optInt(1);
			date = jsonArray.optInt(2);
			h = jsonArray.optInt(3);
			m = jsonArray.optInt(4);
			s = jsonArray.optInt(5);
		}
		
		this.calendar.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based, so a month of 3 is stored as 2. The fields are read in the
		// zone picked above.
		this.calendar.set(Calendar.MONTH, (month - 1));
		this.calendar.set(Calendar.DATE, date);
		this.calendar.set(Calendar.HOUR_OF_DAY, h);
		this.calendar.set(Calendar.MINUTE, m);
		this.calendar.set(Calendar.SECOND, s);
	}

	public boolean after(HandkCalendar handkCalendar) {
		// Both sides are compared as instants, so the zone each was built with does not change the
		// result.
		return getCalendar(HandkTimeZone.UTC).after(handkCalendar.getCalendar(HandkTimeZone.UTC));
	}

	public boolean before(HandkCalendar handkCalendar) {
		return getCalendar(HandkTimeZone.UTC).before(handkCalendar.getCalendar(HandkTimeZone.UTC));
	}

	public Calendar getCalendar(HandkTimeZone timeZone) {
		if (this.timeZone == timeZone) {
			// The held Calendar itself is returned, so any change the caller makes to it alters
			// this object.
			return this.calendar;
		}

		if (timeZone == HandkTimeZone.UTC) {
			// The held millis are already an instant, the same in every zone, so they carry over
			// unchanged. Built with the default zone; before and after read only its millis.
			Calendar retCalendar = Calendar.getInstance();
			retCalendar.setTimeInMillis(this.calendar.getTimeInMillis());
			return retCalendar;
		}
		else if (timeZone == HandkTimeZone.LOCAL_DEVICE) {
			// A Calendar in the device's zone shows the instant's local fields, in summer and in
			// winter alike.
			Calendar retCalendar = Calendar.getInstance();
			retCalendar.setTimeInMillis(this.calendar.getTimeInMillis());
			return retCalendar;
		}

		// Reached only when the requested flag is null.
		return null;
	}

	public Calendar getCalendarByLocalZone() {
		return getCalendar(HandkTimeZone.LOCAL_DEVICE);
	}

	public HandkTimeZone getHandkTimeZone() {
		return this.timeZone;
	}

	/**
	 * hh is the 12-hour clock, and aa adds the AM/PM marker.
	 */
	public String getText_hhmm() {
		Calendar localCalendar = getCalendar(HandkTimeZone.LOCAL_DEVICE);
		return TimeUtil.getLocalDateString(localCalendar.getTimeInMillis(), "hh:mm aa");
	}

	public String getText_Md(Context context) {
		// Looks up the device's main language, then uses the language-code overload.
		return getText_Md(DeviceInfo.getDeviceMainLanguageCode(context));
	}

	public String getText_Md(LanguageCode languageCode) {
		Calendar localCalendar = getCalendar(HandkTimeZone.LOCAL_DEVICE);

		if (LanguageCode.KOREAN == languageCode) {
			// Adds 1 to turn the zero-based Calendar.MONTH into a month number.
			return (localCalendar.get(Calendar.MONTH) + 1) + "월 " + localCalendar.get(Calendar.DAY_OF_MONTH) + "일";
		}

		return TimeUtil.getLocalDateString(localCalendar.getTimeInMillis(), "M-d");

	}

	public String getText_Mdhhmm(Context context) {
		return getText_Mdhhmm(DeviceInfo.getDeviceMainLanguageCode(context));
	}

	public String getText_Mdhhmm(LanguageCode languageCode) {
		Calendar localCalendar = getCalendar(HandkTimeZone.LOCAL_DEVICE);

		if (LanguageCode.KOREAN == languageCode) {
			// Calendar.HOUR gives the 12-hour value 0 to 11, and AM_PM chooses the 오전 or 오후
			// prefix.
			return ((localCalendar.get(Calendar.MONTH) + 1 )+ "월 " + localCalendar.get(Calendar.DAY_OF_MONTH) + "일 "
					+ (localCalendar.get(Calendar.AM_PM) == Calendar.AM ? "오전 " : "오후 ") + localCalendar.get(Calendar.HOUR) + ":" + localCalendar.get(Calendar.MINUTE));
		}

		return TimeUtil.getLocalDateString(localCalendar.getTimeInMillis(), "M-d hh:mm aa");
	}

	public String getText_yyyyMMdd(Context context) {
		return getText_yyyyMMdd(DeviceInfo.getDeviceMainLanguageCode(context));
	}

	public String getText_yyyyMMdd(LanguageCode languageCode) {
		Calendar localCalendar = getCalendar(HandkTimeZone.LOCAL_DEVICE);

		if (LanguageCode.KOREAN == languageCode) {
			return localCalendar.get(Calendar.YEAR) + "년 " + (localCalendar.get(Calendar.MONTH) + 1) + "월 " + localCalendar.get(Calendar.DAY_OF_MONTH) + "일";
		}

		// Non-Korean languages get a numeric pattern formatted by TimeUtil from the local instant.
		return TimeUtil.getLocalDateString(localCalendar.getTimeInMillis(), "yyyy-MM-dd");
	}
	
	public String getText_yyyyMMddhhmm(Context context) {
		return getText_yyyyMMddhhmm(DeviceInfo.getDeviceMainLanguageCode(context));
	}
	
	public String getText_yyyyMMddhhmm(LanguageCode languageCode) {
		Calendar localCalendar = getCalendar(HandkTimeZone.LOCAL_DEVICE);

		if (LanguageCode.KOREAN == languageCode) {
			// Same structure as getText_Mdhhmm with the year prefixed. Values come from the
			// device-zone Calendar.
			return localCalendar.get(Calendar.YEAR) + "년 " + (localCalendar.get(Calendar.MONTH) + 1) + "월 " + localCalendar.get(Calendar.DAY_OF_MONTH) + "일 "
					+ (localCalendar.get(Calendar.AM_PM) == Calendar.AM ? "오전 " : "오후 ") + localCalendar.get(Calendar.HOUR) + ":" + localCalendar.get(Calendar.MINUTE);
		}

		return TimeUtil.getLocalDateString(localCalendar.getTimeInMillis(), "yyyy-MM-dd hh:mm aa");
	}

}
