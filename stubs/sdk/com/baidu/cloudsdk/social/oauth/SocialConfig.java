// Stand-in for the Baidu social share SDK: the app's client ids. No id is configured here,
// and the share stand-in needs none.
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialConfig {

	public static SocialConfig getInstance(Context context) {
		return new SocialConfig();
	}

	public String getClientId(MediaType mediaType) {
		return null;
	}
}
