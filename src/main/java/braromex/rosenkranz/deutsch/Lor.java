/*
 * Starts the SLor audio service for the predvoleny layout and exposes this screen's play button,
 * seek bar and time text as static fields. onCreate fills those fields before startService and
 * keeps the intent for stopping the service. Back stops SLor's shared player and the service every
 * time, while onDestroy stops them only when the player is idle. A banner ad and rate and share
 * menu actions are included.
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

public class Lor extends Activity {
	
	/**
	 * Static so other classes can use the views; each created screen reassigns them in initViews.
	 */
	public static TextView songTimeView;
	public static ImageButton playButton;
	public static SeekBar seekBar;
	private Intent serviceIntent;
	
	
	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 */
	private void initViews() {

		playButton = findViewById(R.id.btnPlay);

		seekBar = findViewById(R.id.seekBar);

		songTimeView = findViewById(R.id.textViewSongTime);
	}
	
	public void loadAd() {
		AdView adView = this.findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("YOUR_DEVICE_HASH");
		adView.loadAd(builder.build());
	}
	
	public void rateApp() {
		// Opens this package's store listing through ACTION_VIEW.
		String s = "https://play.google.com/store/apps/details?id=braromex.rosenkranz.deutsch";
	    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(s));
	    startActivity(i);
	}


	public void shareApp() {
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setAction(Intent.ACTION_SEND);
	    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
	    i.setType("text/plain");
	    // Presents a chooser titled with the share string instead of picking one app directly.
	    startActivity(Intent.createChooser(i, getString(R.string.share)));
	}
	
	@Override
	public void onBackPressed() {
		// Back stops SLor.player unconditionally, so audio ends even while playing.
		super.onBackPressed();
		SLor.player.stop();
		stopService(serviceIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.predvoleny);
		
		initViews();
		
		// The service starts before the ad is requested. The
		// intent is kept so Back and onDestroy can stop that service.
		serviceIntent = new Intent(this, SLor.class);
		startService(serviceIntent);
		
		loadAd();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		
		// Leave the service running while audio is still playing
		if (!SLor.player.isPlaying()) {
			SLor.player.stop();
			stopService(serviceIntent);
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Rate and share return true as handled, and other items defer to the superclass.
		switch (item.getItemId()) {

		case R.id.rate: {
			rateApp();
			return true;
		}

		case R.id.share: {
			shareApp();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		
		// A playing track sets the button background to btn_play, and a failing player call is
		// logged so resume continues.
		try {
			if (SLor.player.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.btn_play);
			}
		}
		catch (Exception e) {
			Log.e("Exception", e.getMessage() + e.getStackTrace() + e.getCause());
		}
		
		super.onResume();
	}

}
