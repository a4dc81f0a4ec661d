/*
 * Checks DateHelper's conversions between dd.MM.yyyy strings, Calendar, Timestamp and Date in the
 * default time zone.
 */
package ch.bouquet.jpa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateHelperTest {

  @Test
  void stringToTimestampAndBack() {
    // Calendar months are zero-based, so September is compared through its constant.
    assertEquals(Calendar.SEPTEMBER, DateHelper.toCalendar("02.09.2007").get(Calendar.MONTH));
    assertEquals("02.09.2007", DateHelper.toString(DateHelper.toTimestamp("02.09.2007")));
    // The timestamp is midnight at the start of that day.
    assertEquals(new GregorianCalendar(2007, Calendar.SEPTEMBER, 2).getTimeInMillis(), DateHelper.toTimestamp("02.09.2007").getTime());
  }

  @Test
  void dateToStringWithTime() {
    assertEquals("02.09.2007 13:05:09", DateHelper.toString(new GregorianCalendar(2007, Calendar.SEPTEMBER, 2, 13, 5, 9).getTime()));
  }
}
