// Stand-in for Play Services' ad request, which Maven Central does not serve: it carries nothing,
// since the stand-in AdView loads no ads.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * Ignores the hash. The Play Services builder records it as a test device.
		 */
		public Builder addTestDevice(String deviceHash) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
