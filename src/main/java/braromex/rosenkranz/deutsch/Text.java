/*
 * Shows the text layout and requests an ad for its adView; unlike the audio screens it starts no
 * service and adds no menu.
 */
package braromex.rosenkranz.deutsch;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Text extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		
		AdView adView = this.findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("YOUR_DEVICE_HASH");
		adView.loadAd(builder.build());
	}
}
