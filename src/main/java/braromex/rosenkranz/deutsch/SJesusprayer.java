/*
 * Serves the Jesusprayer screen as a started service that plays the raw jesusprayer track on a
 * static MediaPlayer. Views are not created here: bindViews copies the play button, time text and
 * seek bar from Jesusprayer's static fields into weak references on each onStartCommand. This
 * service then becomes their listener. Clicks toggle between pause, resume and a fresh
 * asynchronous load. Seek-bar drags pause polling and seek the player. The static progressUpdater
 * and handler are shared by all instances and keep the time text and bar in step every 100 ms
 * while a track plays.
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

public class SJesusprayer extends Service implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	private WeakReference<ImageButton> playButtonRef;
	public static WeakReference<TextView> songTimeRef;
	/**
	 * Static so the static progressUpdater can read it without a service instance; each bindViews
	 * replaces it.
	 */
	public static WeakReference<SeekBar> seekBarRef;
	/**
	 * Shared across instances of this class; onCreate releases a previous player before assigning
	 * a new one.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Set on pause and cleared on resume; completion does not touch it, so after a finished track
	 * a click loads the track again.
	 */
	private boolean paused = false;
	static Handler handler = new Handler();

    static {
        // Initialize the update that updates the progress of the song
        progressUpdater = new Runnable() {

            @Override
            public void run() {
                try {
                    // Read fresh on every tick, so a seek takes effect in the text and bar on the
                    // next run.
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
                    // After this the updater is no longer pending, so the display freezes until
                    // the next scheduleProgress.
                    e.printStackTrace();
                }
            }
        };
    }

    // Updates the song time and the seek bar every 100 ms while playing
    static Runnable progressUpdater;

	private void bindViews(){
		playButtonRef = new WeakReference<ImageButton>(Jesusprayer.playButton);
		songTimeRef = new WeakReference<TextView>(Jesusprayer.songTimeView);
		seekBarRef = new WeakReference<SeekBar>(Jesusprayer.seekBar);
		// Fails with a NullPointerException if Jesusprayer's static views are not set yet, because
		// get() then returns null.
		seekBarRef.get().setOnSeekBarChangeListener(this);
		playButtonRef.get().setOnClickListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	// plays the track
	public void playTrack() {
		try {
			// Brings the player back to idle, so a replay after completion can set the data source
			// again.
			mediaPlayer.reset();

			Uri mediaPath = Uri.parse("android.resource://"
					+ this.getPackageName() + "/" + R.raw.jesusprayer);
			mediaPlayer.setDataSource(this, mediaPath);
			// Returns at once; the listener registered next receives the prepared event, then
			// starts the track and polling.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				// when mediaplayer is prepared, play the track and schedule
				// progress
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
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
			// A delay of 100 ms matches the updater's own repost interval, so the first update
			// comes one tick after the call.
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
				playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
			} else {
				if (paused) {
					// Resumes from the paused position; no reset or preparation is needed because
					// the player was only paused.
					mediaPlayer.start();
					paused = false;
					scheduleProgress();
				} else {
					if (!mediaPlayer.isPlaying()) {
						playTrack();
					}
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the bar to 0 and cancels polling, so the time text keeps its last value.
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
		// A fresh player is already idle; the reset leaves it idle before the stream type is set.
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Without this removal the static updater would keep reposting itself on the shared
		// handler after the service ends.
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
		// While the thumb is dragged, no update overwrites the bar's progress.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar s) {
		// Removes any pending run so that the scheduleProgress below leaves exactly one.
		handler.removeCallbacks(progressUpdater);
		int totalDuration = mediaPlayer.getDuration();
		// Converts the bar value to a player position through TimeUtils, using the duration read
		// just before.
		int currentPosition = TimeUtils.getPositionFromPercent(
				s.getProgress(), totalDuration);
		mediaPlayer.seekTo(currentPosition);
		scheduleProgress();
	}

}
