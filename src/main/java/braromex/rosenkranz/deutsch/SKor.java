/*
 * Plays the raw kor track for the Kor screen. The service keeps a static MediaPlayer, a static
 * Handler and a static progressUpdater, and all three outlive each service instance. On every
 * onStartCommand, bindViews takes Kor's static play button, time text and seek bar, holds them
 * weakly, and registers this service as listener for clicks, drags and track completion. A click
 * pauses, resumes or freshly prepares the track. Once prepared, playback begins and the updater
 * refreshes time and bar every 100 ms until it is removed or fails.
 */
package braromex.rosenkranz.deutsch;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SKor extends Service implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	private WeakReference<ImageButton> playButtonRef;
	/**
	 * Static because the static updater writes to it; it points at the time view found by the
	 * latest bindViews.
	 */
	public static WeakReference<TextView> songTimeRef;
	public static WeakReference<SeekBar> seekBarRef;
	public static MediaPlayer mediaPlayer;
	/**
	 * True only between a pause and the next resume; it decides whether a click resumes or reloads
	 * the track.
	 */
	private boolean paused = false;
	/**
	 * Every post and removal of progressUpdater goes through this handler, so removal here cancels
	 * the single shared loop.
	 */
	static Handler handler = new Handler();

	static {
		// Initialize the update that updates the progress of the song
		progressUpdater = new Runnable() {

			@Override
			public void run() {
				try {
					// Both values are in milliseconds; for 60 000 total and 15 000 current, the
					// text reads formatTime(15000) + "/" + formatTime(60000).
					long total = mediaPlayer.getDuration();
					long current = mediaPlayer.getCurrentPosition();
					// update the song time text
					songTimeRef.get().setText(
							TimeUtils.formatTime(current) + "/"
									+ TimeUtils.formatTime(total));
					int progress = TimeUtils
							.getPercentFromPosition(current, total);
					// update the progress bar
					seekBarRef.get().setProgress(progress);
					// rerun the update
					handler.postDelayed(this, 100);
				} catch (Exception e) {

					// The repost above is skipped after an exception, so the updater stays stopped
					// until something schedules it again.
					e.printStackTrace();

				}
			}

		};
	}

    // Updates the song time and the seek bar every 100 ms while playing
    static Runnable progressUpdater;

	private void bindViews(){
		playButtonRef = new WeakReference<ImageButton>(Kor.playButton);
		songTimeRef = new WeakReference<TextView>(Kor.songTimeView);
		seekBarRef = new WeakReference<SeekBar>(Kor.seekBar);
		// Precondition: the Kor screen must have filled its static fields first, otherwise get()
		// is null and this call throws.
		seekBarRef.get().setOnSeekBarChangeListener(this);
		playButtonRef.get().setOnClickListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	// plays the track
	public void playTrack() {
		try {
			// Returns the player to idle so that a new data source is accepted after earlier
			// playback or completion.
			mediaPlayer.reset();

			Uri mediaPath = Uri.parse("android.resource://"
					+ this.getPackageName() + "/" + R.raw.kor);
			mediaPlayer.setDataSource(this, mediaPath);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				// when mediaplayer is prepared, play the track and schedule
				// progress
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						// Playback may start only after preparation, which is why start and
						// polling live in this callback.
						mp.start();
						scheduleProgress();
					} catch (Exception e) {
						Log.i("EXCEPTION", "" + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// schedules the progress handler to poll for progress
	public void scheduleProgress() {
		try {
			handler.postDelayed(progressUpdater, 100);
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent arg) {
		return null;
	}

	// handles clicks on the player buttons
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPlay) {
			// if playing, song pauses
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				paused = true;
				handler.removeCallbacks(progressUpdater);
				// Pausing stops the updater so the bar and text freeze at the paused position.
				playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
			} else {
				if (paused) {
					mediaPlayer.start();
					paused = false;
					scheduleProgress();
				} else {
					// Reached with paused false, meaning nothing was loaded yet or the last track
					// finished, so the track is reloaded from the start.
					if (!mediaPlayer.isPlaying()) {
						playTrack();
					}
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears the bar and stops polling; because paused is still false, the next click goes
		// through playTrack.
		seekBarRef.get().setProgress(0);
		handler.removeCallbacks(progressUpdater);
		playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
	}

	@Override
	public void onCreate() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		// Output goes to the music stream, so the media volume controls it.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels the shared polling loop so it does not keep running on the static handler after
		// the service is gone.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindViews();
		super.onStart(intent, startId);
		// The system does not restart the service without its screen, whose views it binds.
		return START_NOT_STICKY;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops automatic updates while the user drags, so the thumb stays under the finger.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar s) {
		// Keeps a single pending updater, since scheduleProgress below posts another run on every
		// call.
		handler.removeCallbacks(progressUpdater);
		int totalDuration = mediaPlayer.getDuration();
		// TimeUtils turns the bar value and the duration into the position handed to seekTo.
		int currentPosition = TimeUtils.getPositionFromPercent(
				s.getProgress(), totalDuration);
		mediaPlayer.seekTo(currentPosition);
		scheduleProgress();
	}

}
