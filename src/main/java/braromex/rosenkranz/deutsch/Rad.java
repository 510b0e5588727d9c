/*
 * Shows a player screen with an ad banner, starts SRad as a started service, and leaves playback
 * to the static SRad.mediaPlayer. The three public static view fields are filled in onCreate after
 * setContentView, and they stay reachable by class name. Back always stops the player and the
 * service. Destroy stops them only when nothing is playing. The options menu opens the store
 * listing or a share chooser.
 */
package braromex.rosenkranz.deutsch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Rad extends Activity{

    /**
     * These are public static, so each onCreate overwrites them with the views of the newest
     * instance; they are null until the first onCreate runs.
     */
    public static ImageButton playButton;
    public static SeekBar seekBar;
    public static TextView songTimeText;
    private Intent serviceIntent;

    /**
     * Must run after setContentView, because findViewById searches the layout that call installed.
     */
    private void initViews(){
        playButton = findViewById(R.id.btnPlay);
        seekBar = findViewById(R.id.seekBar);
        songTimeText = findViewById(R.id.textViewSongTime);
    }

    public void openStorePage(){
        // A plain ACTION_VIEW with the listing link, so whichever app handles that https address
        // receives it.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=braromex.rosenkranz.deutsch"));
        this.startActivity(intent);
    }

    public void shareApp(){
        // Sends plain text from R.string.sharetext through a chooser, so the user picks the target
        // app each time.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back ends playback whether or not a track is playing, while onDestroy stops it only when
        // idle.
        SRad.mediaPlayer.stop();
        stopService(serviceIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rad);

        AdView ad = this.findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_DEVICE_HASH");
        ad.loadAd(builder.build());

        initViews();
        // Kept in a field because onBackPressed and onDestroy stop the service with this same
        // intent.
        serviceIntent = new Intent(Rad.this, SRad.class);
        startService(serviceIntent);
    }

    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // A playing track keeps running after the screen is destroyed; only an idle player is
        // stopped together with its service.
        if(!SRad.mediaPlayer.isPlaying()){
            SRad.mediaPlayer.stop();
            stopService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
   public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.rate:
                openStorePage();
                break;
            case R.id.share:
                shareApp();
                break;
            default:
                // Unhandled items go to the superclass; handled ones fall through to return true,
                // which consumes the event.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        try {
            // While the shared player is playing, the button background is set to btn_play. Any
            // exception here, for example from a null SRad.mediaPlayer, is only logged and resume
            // continues.
            if(SRad.mediaPlayer.isPlaying()){
                playButton.setBackgroundResource(R.drawable.btn_play);
            }
        }catch (Exception e) {
            Log.e("Exception", "" + e.getMessage() + e.getStackTrace() + e.getCause());
        }
        super.onResume();
    }
}
