package com.ixrilia.mycalendar.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.model.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

	/**
	 * Index 0 is January. February holds 29 so day-of-year math covers leap years; daysInMonth
	 * trims it to 28 when needed.
	 */
	private final static int monthDays[] = { 31, 29, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };
	/**
	 * Shared instances: offsetDate and getWeekOfYear overwrite their fields on every call.
	 */
	public static Calendar baseCalendar = Calendar.getInstance();
	public static Calendar tempCalendar = Calendar.getInstance();

	/**
	 * Returns the date that lies the given number of days after the base date
	 * 这里得到的公历日期
	 * 
	 * @return target date after offset
	 */
	public static CalendarDate offsetDate(int baseYear, int baseMonth,
			int baseDate, int offsetDays) {
		// Month is 1-based here and shifted to Calendar's 0-based month.
		baseCalendar.set(baseYear, (baseMonth - 1),
				baseDate, 0, 0, 0);

		// Whole calendar days are added, so a daylight-saving change does not shift the date.
		// Example: 2024-02-28 with offset 2 gives 2024-03-01; a negative offset goes backward.
		tempCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
		tempCalendar.add(Calendar.DATE, offsetDays);

		return new CalendarDate(tempCalendar.get(Calendar.YEAR),
				tempCalendar.get(Calendar.MONTH) + 1,
				tempCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Row i takes elements i*col through i*col+col-1, so the array needs at least row*col entries
	 * or arraycopy throws.
	 */
	public static String[][] reshapeToGrid(String[] array, int row, int col) {
		String[][] result = new String[row][col];
		for (int i = 0; i < row; ++i) {
			result[i] = new String[col];
			System.arraycopy(array, i * col, result[i], 0, col);
		}
		return result;
	}

	public static class DateDifference {
		public CalendarDate date;
		public long millis;
	}

	/**
	 * 计算两个公历日期相差的年、月、日
	 *
	 */
	public static DateDifference dateDifference(Calendar startDate,
			Calendar endDate) {
		// millis keeps the sign of end minus start, while the year/month/day fields are always
		// later minus earlier. It counts local clock time, so a day shortened or lengthened by
		// daylight saving still counts 24 hours.
		long millis = endDate.getTimeInMillis() + endDate.getTimeZone().getOffset(endDate.getTimeInMillis())
				- startDate.getTimeInMillis() - startDate.getTimeZone().getOffset(startDate.getTimeInMillis());
		// date1 为较晚的日期，date2 为较早的日期
		final boolean greatEnd = startDate.getTimeInMillis()
				- endDate.getTimeInMillis() <= 0;
		final Calendar date1 = greatEnd ? endDate : startDate;
		final Calendar date2 = greatEnd ? startDate : endDate;

		int year = date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR);
		int month = date1.get(Calendar.MONTH) - date2.get(Calendar.MONTH);
		int day = date1.get(Calendar.DAY_OF_MONTH)
				- date2.get(Calendar.DAY_OF_MONTH);

		// Borrowing a month adds the length of the earlier date's month. Example: 2024-01-31 to
		// 2024-03-01 gives 0 years, 2 months, -30 days, which becomes 1 month and 1 day using
		// January's 31.
		if (day < 0) {
			month -= 1;
			day += daysInMonth(date2.get(Calendar.YEAR),
					date2.get(Calendar.MONTH) + 1);
		}
		if (month < 0) {
			month += 12;
			year -= 1;
		}

		final DateDifference result = new DateDifference();
		result.millis = millis;
		// This CalendarDate holds a span, not a date; its month ranges 0 to 11.
		result.date = new CalendarDate(year, month, day);
		return result;
	}

	/**
	 * 计算两个公历日期相差的天数
	 */
	public static int daysBetweenFields(int year1, int month1, int day1,
			int year2, int month2, int day2) {
		// Positive when the second date is later.
		return (int) (toJulianDay(year2, month2, day2) - toJulianDay(year1,
				month1, day1));
	}

	public static int daysBetweenFields(CalendarDate date1,
			CalendarDate date2) {
		return daysBetweenFields(date1.getYear(), date1.getMonth(),
				date1.getDay(), date2.getYear(), date2.getMonth(),
				date2.getDay());
	}

	/**
	 * Flags 0, 1 and 3 pick month, full date and month-day patterns; any other flag, including 2,
	 * adds the hour. isChineseLocale always returns true, so the Chinese patterns are returned.
	 */
	public static SimpleDateFormat getDateFormat(int flag) {
		final boolean isChinese = isChineseLocale();
		switch (flag) {
		case 0:
			if (isChinese) {
				return new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
			} else {
				return new SimpleDateFormat("yyyy-MM", Locale.getDefault());
			}
		case 1:
			if (isChinese) {
				return new SimpleDateFormat("yyyy年MM月dd日",
						Locale.getDefault());
			} else {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			}
		case 3:
			if (isChinese) {
				return new SimpleDateFormat("MM月dd日", Locale.getDefault());
			} else {
				return new SimpleDateFormat("MM-dd", Locale.getDefault());
			}
		default:
			if (isChinese) {
				return new SimpleDateFormat("yyyy年MM月dd日HH点",
						Locale.getDefault());
			} else {
				return new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
			}
		}
	}

	/**
	 * day on year → date
	 * */
	public static CalendarDate dayOfYearToDate(int yearDay) {
		// Days count against a 366-day year, so 61 gives 1 March even in common years. The year
		// field is left 0.
		int month = 0;
		for (; month < monthDays.length; ++month) {
			if (yearDay <= monthDays[month]) {
				break;
			}
			yearDay -= monthDays[month];
		}
		return new CalendarDate(0, month + 1, yearDay);
	}

	/**
	 * Converts a Gregorian date to a continuous day count
	 */
	public static long toJulianDay(int year, int month, int day) {
		// Counts days from a fixed epoch, so subtracting two results gives a day count. Example:
		// 2000-03-01 gives 730485 and 2000-02-29 gives 730484.
		long jy, jm, nleap;

		/* March becomes month 0, so the leap day falls at the end of the year */
		jm = (month + 9) % 12;
		// January and February (jm 10 and 11) belong to the previous counting year, so their leap
		// day is counted with it.
		jy = year - (jm / 10);

		/* number of leap days */
		nleap = (jy / 4) - (jy / 100) + (jy / 400);

		// (306*jm+5)/10 is the number of days before month jm in a March-based year: jm 1 (April)
		// gives 31, jm 10 (January) gives 306.
		return 365 * jy + nleap + (306 * jm + 5) / 10 + (day - 1);
	}

	public static int daysInMonth(int year, int month) {
		int daysNum = monthDays[month - 1];
		if (month == 2 && !isLeapYear(year)) {
			daysNum = 28;
		}
		return daysNum;
	}

	/**
	 * [get details file path]
	 * 
	 * @param context [context]
	 * @param historyIndex [history index]
	 * @return [detail file path]
	 */
	public static String getDetailsFilePath(Context context, int historyIndex) {
		return context.getFilesDir().getAbsolutePath() + "/history/details/"
				+ historyIndex + ".txt";
	}

	public static String getDetailsUrl(int historyIndex) {
		return "https://calendar-config.example/config/history/details/" + historyIndex
				+ ".txt";
	}

	public static String getHistoryDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/history";
	}

	public static String formatYear(int year) {
		return formatEraYear(year, "年");
	}

	/**
	 * 格式化公元前的年份显示
	 * */
	public static String formatEraYear(int year, String unit) {
		// Years from 1000 print bare, 1 to 999 get 公元, and 0 and below get 公元前 followed by the
		// number without its sign: -221 gives 公元前221年.
		if (year >= 1000) {
			return year + unit;
		} else if (year > 0) {
			return "公元" + year + unit;
		} else {
			return "公元前" + (-year) + unit;
		}
	}

	public static String getDateDifferenceText(Context context,
			CalendarDate date1, CalendarDate date2) {

		// date1 is the reference day and diff is date2 minus date1, so a date2 two days later
		// yields the day-after-tomorrow text.
		int diff = daysBetweenFields(date1, date2);
		switch (diff) {
		case -1:
			return context.getString(R.string.details_yesterday);
		case 0:
			return context.getString(R.string.details_today);
		case 1:
			return context.getString(R.string.details_tomorrow);
		case -2:
			return context.getString(R.string.details_before_yesterday);
		case 2:
			return context.getString(R.string.details_the_day_after_tomorrow);
		default:
			if (diff > 0) {
				return context.getString(R.string.details_after_x_days,
						diff);
			} else {
				return context.getString(R.string.details_x_days_ago, -diff);
			}
		}
	}

	public static int getWeekOfYear(CalendarDate date) {
		baseCalendar.set(date.getYear(), date.getMonth() - 1,
				date.getDay(), 0, 0, 0);
		// Week numbering follows Calendar's first-day-of-week and minimal-days rules for the
		// default locale.
		return baseCalendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * [get day of year]
	 * 
	 * @param month [month]
	 * @param day   [day]
	 * @return [day of the year]
	 */
	public static int dayOfYear(int month, int day) {
		// Uses the 29-day February, so 1 March is always 61; month is 1-based.
		int yearDay = 0;

		for (int i = 0; i < month - 1; yearDay += monthDays[i], i++)
			;

		yearDay += day;

		return yearDay;
	}

	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	/**
	 * [网络是否可用]
	 * 
	 * @return [是否可用]
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network. Calling this needs the ACCESS_NETWORK_STATE
		// permission.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// NameNotFoundException leaves packageInfo null, which reports the package as absent.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageInfo != null;
	}

	/**
	 * Chinese date formats are always used
	 */
	public static boolean isChineseLocale() {
		return true;
	}

	public static void setNavigationBarDark(Activity activity, boolean isDark) {
		// The light-navigation-bar flag exists only from API 26. API 21 to 25 can only set a solid
		// colour, and older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decorView = activity.getWindow().getDecorView();
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
				if (isDark) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isDark)
				activity.getWindow().setNavigationBarColor(Color.BLACK);
			else {
				activity.getWindow().setNavigationBarColor(Color.WHITE);
			}
		}
	}

	/**
	 * 只支持 1900- 2100 年
	 */
	public static boolean isYearInRange(final int year) {

		// Both ends are inclusive.
		return year >= 1900 && year <= 2100;
	}
}
