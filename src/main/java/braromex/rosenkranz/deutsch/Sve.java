/*
 * Drives one audio screen backed by the SSve service, following the same steps as Sla. onCreate
 * inflates the sve layout, loads an ad, publishes its views through static fields and starts SSve.
 * The lifecycle callbacks check SSve.player: they stop it on Back, and on destroy when it is idle.
 * The menu offers rating or sharing the app.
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

public class Sve extends Activity {
	
	/**
	 * These public static fields are overwritten in each onCreate, so they point at the views of
	 * the most recently created Sve instance.
	 */
	public static SeekBar seekBar;
	public static TextView songTimeView;
	private Intent serviceIntent;
	public static ImageButton playButton;
	
	private void initViews() {

		playButton = findViewById(R.id.btnPlay);

		seekBar = findViewById(R.id.seekBar);

		songTimeView = findViewById(R.id.textViewSongTime);
	}
	
	public void rateApp() {
		// The same Play listing as the other screens; ACTION_VIEW lets the system choose the app
		// that opens the link.
		String s = "https://play.google.com/store/apps/details?id=braromex.rosenkranz.deutsch";
	    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(s));
	    startActivity(i);
	}


	public void shareApp() {
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setAction(Intent.ACTION_SEND);
	    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
	    i.setType("text/plain");
	    startActivity(Intent.createChooser(i, getString(R.string.share)));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SSve.player.stop();
		stopService(serviceIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sve);
		
		AdView adView = this.findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("YOUR_DEVICE_HASH");
		adView.loadAd(builder.build());

		// Views are looked up only after setContentView has inflated the layout that contains
		// them.
		initViews();
		
		serviceIntent = new Intent(this, SSve.class);
		startService(serviceIntent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		
		// Leave the service running while audio is still playing
		if (!SSve.player.isPlaying()) {
			SSve.player.stop();
			stopService(serviceIntent);
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Rate and share consume the click by returning true; any other item falls through to the
		// base class.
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
		
		try {
			if (SSve.player.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.btn_play);
			}
		}
		catch (Exception e) {
			Log.e("Exception", e.getMessage() + e.getStackTrace() + e.getCause());
		}
		
		super.onResume();
	}
}
