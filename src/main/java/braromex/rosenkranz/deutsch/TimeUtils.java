/*
 * Static helpers map seek bar percentages to millisecond positions and format times, all truncated
 * to whole seconds.
 */
package braromex.rosenkranz.deutsch;

public class TimeUtils {

	// Converts a seek bar percentage to a position in milliseconds, rounded down to whole seconds
	public static int getPositionFromPercent(int percent, int duration) {
		double fullSeconds = duration / 1000;
		double position = percent / 100d * fullSeconds;
		// The cast binds before the multiply: 50 percent of 125500 ms is 62.5 s, which becomes
		// 62000.
		return (int) position * 1000;
	}

	public static int getPercentFromPosition(long position, long duration) {
		double currentSeconds = position / 1000;
		double fullSeconds = duration / 1000;
		// Example: 30500 ms of 120000 ms becomes 30 / 120 * 100 = 25.
		double percentage = (currentSeconds / fullSeconds) * 100;
		return (int) percentage;

	}

	// Formats milliseconds as [h:]m:ss
	public static String formatTime(long timeInMilis) {

		// 3725000 ms gives 1:2:05; only the seconds are zero-padded.
		int hours = (int) (timeInMilis / (60 * 60 * 1000));
		int rest = (int) (timeInMilis % (60 * 60 * 1000));

		int minutes = rest / (60 * 1000);
		rest = rest % (60 * 1000);

		int seconds = rest / 1000;

		String sHours = "", sMinutes = "" + minutes, sSeconds = "";

		if (hours > 0)
			sHours = hours + ":";

		if (seconds < 10)
			sSeconds = "0" + seconds;
		else
			sSeconds = "" + seconds;

		return sHours + sMinutes + ":" + sSeconds;

	}

}
