/*
 * Turns an age in seconds into a short localized phrase, either a fixed string or a count plus a
 * unit string. It picks the first range the age falls in, from seconds up to years.
 */
package unnamed;

import android.content.Context;

public class TimeAgoFormatter {
	public static final String TAG = TimeAgoFormatter.class.getSimpleName();
	
	public static final String[] WEEKDAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
	public static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	public static final String[] T_LABELS = {"T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8", "T9", "T10", "T11", "T12"};
	
	public static String formatTimeAgo(Context context, long diffInSec) {
		// Float division widened to double; for example, 150 seconds gives 2.5 minutes, which the
		// minutes branch prints as 2.
		double diffInMin = diffInSec / 60.0f;
		
		// Negative ages, from dates later than the reference time, also land here.
		if (diffInSec < 5) { // < 5 seconds
			return context.getString(R.string.date_now);
		} else if (diffInSec < 60) { // < 1 minute
			return String.valueOf(diffInSec) + " " + context.getString(R.string.date_seconds);
		} else if (diffInSec < 60 * 2) { // < 2 minutes
			return context.getString(R.string.date_minute);
		} else if (diffInMin < 60) { // < 1 hour
			return String.valueOf((int)diffInMin) + " " + context.getString(R.string.date_minutes);
		} else if (diffInMin < 60 * 2) { // < 2 hours
			return context.getString(R.string.date_hour);
		} else if (diffInMin < 60 * 24) { // < 1 day
			return String.valueOf((int)Math.floor(diffInMin / 60.0)) + " " + context.getString(R.string.date_hours);
		} else if (diffInMin < 60 * 24 * 2) { // < 2 days
			return context.getString(R.string.date_day);
		} else if (diffInMin < 60 * 24 * 7) { // < 1 week
			return String.valueOf((int)Math.floor(diffInMin / (60.0 * 24))) + " " + context.getString(R.string.date_days);
		} else if (diffInMin < 60 * 24 * 7 * 2) { // < 2 weeks
			return context.getString(R.string.date_week);
		} else if (diffInMin < 60 * 24 * 31) { // < 1 month
			return String.valueOf((int)Math.floor(diffInMin / (60.0 * 24 * 7))) + " " + context.getString(R.string.date_weeks);
		} else if (diffInMin < 60 * 24 * 61) { // < 2 months
			return context.getString(R.string.date_month);
		} else if (diffInMin < 60 * 24 * 365.25) { // < 1 year
			// Months divide by 30 days, so 364 days prints as 12.
			return String.valueOf((int)Math.floor(diffInMin / (60.0 * 24 * 30))) + " " + context.getString(R.string.date_months);
		} else if (diffInMin < 60 * 24 * 731) { // < 2 years
			return context.getString(R.string.date_year);
		} else if (diffInMin > 60 * 24 * 731) { // > 2 years
			return String.valueOf((int)Math.floor(diffInMin / (60.0 * 24 * 365))) + " " + context.getString(R.string.date_years);
		}
		
		return context.getString(R.string.date_last_time);
	}
}
