/*
 * Plays one bundled raw audio track from a started service and drives the play button, time label
 * and seek bar that the Sla screen exposes through static fields. onCreate builds a fresh
 * MediaPlayer, onStartCommand attaches this service as listener to those views, and a play click
 * loads the track. While it plays, a task reposted every 100 ms on a shared Handler refreshes the
 * label and seek bar. Pause, completion, seek-bar touches and destroy remove that task.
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

public class SSla extends Service implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Held weakly so the service does not keep the screen's views alive; get() yields null once
     * they are collected.
     */
    public static WeakReference<TextView> timeLabel;
    public static WeakReference<SeekBar> seekBarRef;
    public static MediaPlayer player;
    private WeakReference<ImageButton> playButtonRef;
    /**
     * Set by a pause click and cleared on resume; it decides whether a click resumes or reloads
     * the track.
     */
    private boolean paused = false;
    static Handler handler = new Handler();
    /**
     * Any exception here, such as null from a cleared view reference, skips the repost, so the
     * loop ends until scheduleProgress starts it again.
     */
    static Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();
                timeLabel.get().setText(TimeUtils.formatTime(currentDuration) + "/" + TimeUtils.formatTime(totalDuration));

                int progress = TimeUtils.getPercentFromPosition(currentDuration, totalDuration);
                seekBarRef.get().setProgress(progress);
                // Reposting itself keeps the loop alive until removeCallbacks is called on pause,
                // completion, seek or destroy.
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Needs Sla.playButton, Sla.songTimeView and Sla.seekBar assigned before the service starts,
     * since each get() is used at once; player already exists because onCreate runs before
     * onStartCommand.
     */
    private void bindViews() {
        playButtonRef = new WeakReference<ImageButton>(Sla.playButton);
        timeLabel = new WeakReference<TextView>(Sla.songTimeView);
        seekBarRef = new WeakReference<SeekBar>(Sla.seekBar);
        seekBarRef.get().setOnSeekBarChangeListener(this);
        playButtonRef.get().setOnClickListener(this);
        player.setOnCompletionListener(this);
    }

    /**
     * Playback and the refresh loop start only from onPrepared, after background preparation; an
     * error from reset or setDataSource is printed and the track stays stopped.
     */
    public void startPlayback() {
        try {
            player.reset();
            Uri myUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.sla);
            player.setDataSource(this, myUri);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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

    public void scheduleProgress() {
        try {
            // The task reposts itself at the same 100 ms, giving about ten label and seek bar
            // updates a second.
            handler.postDelayed(progressTask, 100);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    // Click Play Button
    public void onClick(View view) {
        // A playing track is paused and the loop stopped; a paused one resumes where it stopped;
        // otherwise, as on the first click, the track is loaded anew.
        if (view.getId() == R.id.btnPlay) {
            if (player.isPlaying()) {
                player.pause();
                paused = true;
                handler.removeCallbacks(progressTask);
                playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
            } else {
                if (paused) {
                    player.start();
                    paused = false;
                    scheduleProgress();
                } else {
                    if (!player.isPlaying()) {
                        startPlayback();
                    }
                }
            }


        }
    }

    // When Song is Completed
    public void onCompletion(MediaPlayer arg0) {
        // paused is left false, so the next play click reloads the track from its beginning.
        seekBarRef.get().setProgress(0);
        handler.removeCallbacks(progressTask);
        playButtonRef.get().setBackgroundResource(R.drawable.btn_play);
    }

    @Override
    public void onCreate() {
        // Releases a player left in the static field by an earlier instance before replacing it.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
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
        // Remove progress update
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Remove progress update
        handler.removeCallbacks(progressTask);

        // Turns the released thumb's progress into milliseconds, seeks there and restarts the
        // loop, also while the track is paused.
        int totalDuration = player.getDuration();
        int currentPosition = TimeUtils.getPositionFromPercent(seekBar.getProgress(), totalDuration);

        player.seekTo(currentPosition);

        scheduleProgress();
    }
}
