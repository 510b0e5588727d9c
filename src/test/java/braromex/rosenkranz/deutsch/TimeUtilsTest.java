/*
 * Pins down the arithmetic in TimeUtils: times as h:m:ss, with only the seconds padded, and
 * percent-to-position conversions that cut milliseconds to whole seconds first.
 */
package braromex.rosenkranz.deutsch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

	@Test
	public void formatsHoursMinutesAndPaddedSeconds() {
		// 3,725 s is 1 h, 2 min and 5 s; the minutes are not padded.
		assertEquals("1:2:05", TimeUtils.formatTime(3_725_000));
		assertEquals("1:05", TimeUtils.formatTime(65_000));
		assertEquals("0:09", TimeUtils.formatTime(9_999));
	}

	@Test
	public void percentCutsBothValuesToWholeSeconds() {
		assertEquals(32, TimeUtils.getPercentFromPosition(61_500, 185_500));
		assertEquals(100, TimeUtils.getPercentFromPosition(185_500, 185_500));
	}

	@Test
	public void percentOfTrackUnderOneSecond() {
		assertEquals(0, TimeUtils.getPercentFromPosition(0, 500));
		// 500 ms cuts to a 0 s duration, so 1 s out of 0 s yields Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, TimeUtils.getPercentFromPosition(1_000, 500));
	}

	@Test
	public void positionFromPercentDropsPartialSeconds() {
		// 185,500 ms cuts to 185 s; half of it is 92.5 s, cut to 92 s.
		assertEquals(92_000, TimeUtils.getPositionFromPercent(50, 185_500));
		assertEquals(0, TimeUtils.getPositionFromPercent(0, 185_500));
	}
}
