/*
 * Checks TimeFormat's timestamp, clock and date strings on fixed milliseconds and calendar dates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeFormatTest {

	@Test
	public void timestampAndClockPadEachPartAndLetHoursGrow() {
		assertEquals("01:02:03:004", TimeFormat.formatTimestamp(3723004L));
		assertEquals("00:00:00:000", TimeFormat.formatTimestamp(0L));
		// 360059999 ms is 100 hours, 59 s and 999 ms, so hours grow past two digits.
		assertEquals("100:00:59:999", TimeFormat.formatTimestamp(360059999L));
		// The 999 ms are cut off, not rounded up.
		assertEquals("01:02:03", TimeFormat.formatClock(3723999L));
	}

	@Test
	public void dateFlagChoosesYearAndMonthIsOneBased() {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 7);
		assertEquals("03-07-2026", TimeFormat.formatDate(c.getTime(), true));
		c.set(2026, Calendar.DECEMBER, 17);
		assertEquals("12-17", TimeFormat.formatDate(c.getTime(), false));
	}
}
