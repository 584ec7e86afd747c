// Stand-in for the Baidu ads SDK: the icon ad shows no ad.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class IconsAd {

	public IconsAd(Context context) {
	}

	public void loadAd(Activity activity) {
	}
}
