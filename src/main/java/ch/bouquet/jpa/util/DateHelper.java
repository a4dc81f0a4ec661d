package ch.bouquet.jpa.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Conversions between string, calendar and timestamp dates
 *
 */
public class DateHelper {

	public static final String DATE_SEPARATOR = ".";
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	public static final String DATE_FORMAT_COMPLIT = "dd.MM.yyyy HH:mm:ss";
	public static final String YEAR_FORMAT = "yyyy";

	/**
	 * Convert date in string format to <code>Calendar</code> format
	 * (<code>Calendar.get(Calendar.DAY_OF_MONTH)</code>
	 * returns the day of the month).
	 * @param date
	 * @return
	 */
	public static Calendar toCalendar(String date) {

		// Expects day, month and year in that order, split by dots; fewer than three parts throws
		// NoSuchElementException, non-numeric parts NumberFormatException.
		StringTokenizer st = new StringTokenizer(date, DATE_SEPARATOR);

		// Starts from the current instant and default time zone; the fields set below replace the
		// date and set the time to midnight.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(st.nextToken()));
		// Calendar months are zero-based, so "03" becomes 2.
		cal.set(Calendar.MONTH, Integer.parseInt(st.nextToken())-1);
		cal.set(Calendar.YEAR, Integer.parseInt(st.nextToken()));

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	/**
	 * Convert date in string format to timestamp format
	 * @param date
	 * @return
	 */
	public static Timestamp toTimestamp(String date) {
		return new Timestamp(toCalendar(date).getTimeInMillis());
	}

	/**
	 * Convert date in timestamp format to string format
	 * @param timestamp
	 * @return
	 */
	public static String toString(Timestamp timestamp) {
		if (timestamp == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp.getTime());
		return toString(cal);
	}

	/**
	 * Convert date in <code>Calendar</code> format to string format
	 * @param calendar
	 * @return
	 */
	private static String toString(Calendar calendar) {
		if (calendar == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		buf.append(addLeadingZero(calendar.get(Calendar.DAY_OF_MONTH), 2))
			.append(DATE_SEPARATOR)
			.append(addLeadingZero(calendar.get(Calendar.MONTH)+1, 2))
			.append(DATE_SEPARATOR)
			.append(calendar.get(Calendar.YEAR));
		return buf.toString();
	}

	/**
	 * Convert date in Date format to string format
	 * @param date
	 * @return
	 */
	public static String toString(Date date) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; a null date throws.
		DateFormat df = new SimpleDateFormat(DATE_FORMAT_COMPLIT);
		return df.format(date);
	}
	
	private static String addLeadingZero(int number, int len) {
		StringBuilder buf = new StringBuilder(len);
		buf.append(number);
		// Pads on the left only, e.g. 7 with len 2 gives "07"; values already len digits or longer
		// come back unchanged.
		while (buf.length() < len) {
			buf.insert(0, '0');
		}
		return buf.toString();
	}

}
