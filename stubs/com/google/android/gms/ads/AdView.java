// Stand-in for Play Services' banner ad view, which Maven Central does not serve: a plain grey box
// where the banner would be. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Does nothing here. The Play Services AdView fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
