/*
 * Plays the audio screens through Robolectric's shadow player, with time moved forward by idling
 * the main looper. Each test first registers its track's length so the shadow player can prepare
 * it, then opens the screen with its service and works the play button or seek bar. The services
 * keep their player and handler in static fields, so the method that runs after each test clears
 * them; otherwise the next test would find an old player or old progress tasks. Checks cover play,
 * pause and resume, the time and percent display, seeking by drag, the end of a track and what
 * leaving a screen does to playback.
 */
package braromex.rosenkranz.deutsch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * 185,000 ms is 3:05, the total shown in the progress text.
	 */
	private static final int TRACK = 185_000;

	/** Tells the host player that the raw track with this id lasts TRACK ms, as a device would know it. */
	private static Uri track(int rawId) {
		Application app = RuntimeEnvironment.getApplication();
		// This must match the URI the service plays, or the shadow player finds no media info for
		// it; the first test checks it via getSourceUri.
		Uri uri = Uri.parse("android.resource://braromex.rosenkranz.deutsch/" + rawId);
		// Duration TRACK and a preparation delay of 0 ms, so preparing completes without idling.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new MediaInfo(TRACK, 0));
		return uri;
	}

	private static void idleFor(long millis) {
		// Moves the paused main looper's clock forward, running tasks that fall due, which also
		// moves the shadow player's playback position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@After
	public void clearStatics() {
		// A null removes every callback and message, so no progress task from this test runs in
		// the next one.
		SVater.player = SAvemaria.mediaPlayer = SLor.player = SRad.mediaPlayer = SSve.player = null;
		SVater.handler.removeCallbacksAndMessages(null);
		SAvemaria.handler.removeCallbacksAndMessages(null);
		SLor.handler.removeCallbacksAndMessages(null);
		SRad.handler.removeCallbacksAndMessages(null);
		SSve.handler.removeCallbacksAndMessages(null);
	}

	@Test
	public void playPauseAndResume() throws Exception {
		Uri vater = track(R.raw.vater);
		AppTest.open(Vater.class);

		Vater.playButton.performClick();
		idleFor(5_000);
		MediaPlayer player = SVater.player;
		assertTrue(player.isPlaying());
		assertEquals(vater, shadowOf(player).getSourceUri());

		// The second click pauses; the position must then stay put while time passes.
		Vater.playButton.performClick();
		int pausedAt = player.getCurrentPosition();
		idleFor(1_000);
		assertFalse(player.isPlaying());
		assertEquals(pausedAt, player.getCurrentPosition());

		Vater.playButton.performClick();
		idleFor(1_000);
		assertTrue(player.isPlaying());
		// Resuming carries on from the paused position instead of restarting.
		assertEquals(pausedAt + 1_000, player.getCurrentPosition());
	}

	@Test
	public void progressShowsTimeAndPercent() throws Exception {
		track(R.raw.avemaria);
		AppTest.open(Avemaria.class);

		Avemaria.playButton.performClick();
		// 61,050 ms shows as 1:01; the percent is 61 * 100 / 185 = 32.97, cut to 32.
		idleFor(61_050);

		assertEquals("1:01/3:05", Avemaria.songTimeView.getText().toString());
		assertEquals(32, Avemaria.seekBar.getProgress());
	}

	@Test
	public void draggingTheBarSeeks() throws Exception {
		track(R.raw.lor);
		AppTest.open(Lor.class);
		Lor.playButton.performClick();
		idleFor(1_000);

		SeekBar.OnSeekBarChangeListener drag = shadowOf(Lor.seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(Lor.seekBar);
		// Set while tracking, so the seek only happens once tracking stops.
		Lor.seekBar.setProgress(50);
		drag.onStopTrackingTouch(Lor.seekBar);
		// A zero idle runs work that is already due without moving the clock.
		idleFor(0);

		// 50% of the whole-second duration 185 s is 92.5 s, cut to 92 s, so the player sits at
		// 92,000 ms.
		assertEquals(92_000, SLor.player.getCurrentPosition());
	}

	@Test
	public void trackEndRewindsAndPlaysAgainFromStart() throws Exception {
		track(R.raw.rad);
		AppTest.open(Rad.class);
		Rad.playButton.performClick();
		// One second past the end, so the completion has surely happened.
		idleFor(TRACK + 1_000);

		assertFalse(SRad.mediaPlayer.isPlaying());
		assertEquals(0, Rad.seekBar.getProgress());

		Rad.playButton.performClick();
		idleFor(2_000);
		assertTrue(SRad.mediaPlayer.isPlaying());
		// Playback restarts at 0, so two seconds of play give 2,000 ms.
		assertEquals(2_000, SRad.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void leavingStopsOnBackOrWhenPausedAndKeepsPlayingOtherwise() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		track(R.raw.sve);

		ActivityController<Sve> playing = AppTest.open(Sve.class);
		Sve.playButton.performClick();
		idleFor(1_000);
		// Leaving while playing keeps the player going and stops no service.
		playing.pause().stop().destroy();
		assertTrue(SSve.player.isPlaying());
		assertNull(shadowOf(app).getNextStoppedService());

		ActivityController<Sve> paused = AppTest.open(Sve.class);
		Sve.playButton.performClick();
		idleFor(1_000);
		// The second click pauses; leaving after that stops the player and the service.
		Sve.playButton.performClick();
		paused.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(SSve.player).getState());
		assertEquals(SSve.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		ActivityController<Sve> back = AppTest.open(Sve.class);
		Sve.playButton.performClick();
		idleFor(1_000);
		// Back stops playback even while playing, and finishes the screen.
		back.get().onBackPressed();
		assertTrue(back.get().isFinishing());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(SSve.player).getState());
		assertEquals(SSve.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// The system ends the stopped service, and creates it anew when the screen opens again.
		MediaPlayer stopped = SSve.player;
		// Destroying the service must also drop its pending progress task.
		Robolectric.buildService(SSve.class).destroy();
		assertFalse(SSve.handler.hasCallbacks(SSve.progressTask));
		AppTest.open(Sve.class);
		// END shows that reopening the screen released the previous, stopped player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
	}
}
