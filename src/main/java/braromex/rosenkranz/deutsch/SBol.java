/*
 * Runs playback of the raw bol track for the Bol screen as a started service. The service owns a
 * static MediaPlayer and attaches itself to that screen's play button, seek bar and time text
 * through weak references. The views are taken from static fields of Bol in bindViews, which runs
 * on every onStartCommand. Control moves from click or seek-bar callbacks into the player. A
 * static Runnable on a static Handler copies position and duration back into the views every 100
 * ms, and it stops when an exception occurs or a callback removes it.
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

public class SBol extends Service implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	private WeakReference<ImageButton> playButtonRef; // the play button
	/**
	 * Public static so the static updater can write to these; they point at whatever views the
	 * latest bindViews found.
	 */
	public static WeakReference<TextView> songTimeRef;
	public static WeakReference<SeekBar> seekBarRef;
	public static MediaPlayer mediaPlayer; // the media player (obviously)
	private boolean paused = false;
	/**
	 * The one handler on which every schedule and removal of progressUpdater happens, so
	 * removeCallbacks here cancels all pending runs.
	 */
	static Handler handler = new Handler();

	// Updates the song time and the seek bar every 100 ms while playing
	static Runnable progressUpdater;

    static {
        // Initialize the update that updates the progress of the song
        progressUpdater = new Runnable() {

            @Override
            public void run() {
                try {
                    // A track of 90 000 ms at 45 000 ms shows formatTime(45000) + "/" +
                    // formatTime(90000), with the bar set from the TimeUtils percentage of the
                    // pair.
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
                    // The repost sits inside the try, so one failure, such as a cleared weak
                    // reference, ends the loop.
                    e.printStackTrace();
                }
            }

        };
    }


	private void bindViews(){
		playButtonRef = new WeakReference<ImageButton>(Bol.playButton);
		songTimeRef = new WeakReference<TextView>(Bol.songTimeView);
		seekBarRef = new WeakReference<SeekBar>(Bol.seekBar);
		// Adding the listeners on each start lets the service take over a screen that was
		// recreated since the last start.
		seekBarRef.get().setOnSeekBarChangeListener(this);
		playButtonRef.get().setOnClickListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	// plays the track
	public void playTrack() {
		try {
			// reset allows a new data source in any state, including after completion or a pause.
			mediaPlayer.reset();

			// Builds an android.resource URI from the package name and the raw resource id, so the
			// audio is read from the app's own resources.
			Uri mediaPath = Uri.parse("android.resource://"
					+ this.getPackageName() + "/" + R.raw.bol);
			mediaPlayer.setDataSource(this, mediaPath);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				// when mediaplayer is prepared, play the track and schedule
				// progress
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						// Only once preparation has finished is start allowed and does polling
						// begin; before that, isPlaying stays false.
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
				playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
			} else {
				if (paused) {
					mediaPlayer.start();
					paused = false;
					scheduleProgress();
				} else {
					// Inner check repeats the outer one, so this branch always calls playTrack
					// once reached.
					if (!mediaPlayer.isPlaying()) {
						playTrack();
					}
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion leaves paused false, so the next click takes the playTrack branch and starts
		// from zero.
		seekBarRef.get().setProgress(0);
		handler.removeCallbacks(progressUpdater);
		playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
	}

	@Override
	public void onCreate() {
		// The player is static and outlives a service instance; releasing the earlier one frees it
		// before the field is replaced.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Only polling is cancelled here; the player itself is left as it is.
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
		// Freezes the bar so polling does not fight the user's drag.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar s) {
		// Clearing before scheduling again leaves a single pending updater, because
		// scheduleProgress posts a new run on every call.
		handler.removeCallbacks(progressUpdater);
		int totalDuration = mediaPlayer.getDuration();
		// TimeUtils maps the bar value and the duration in milliseconds to a seek position.
		int currentPosition = TimeUtils.getPositionFromPercent(
				s.getProgress(), totalDuration);
		mediaPlayer.seekTo(currentPosition);
		scheduleProgress();
		// update timer progress again
	}

}
