// Stand-in for the afinal image library: the app only creates it; pictures load through its own
// common.BitmapManager.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}
}
