// Stand-in for the Baidu social share SDK: show() hands the content to Android's own share
// sheet (an ACTION_SEND chooser) and tells the listener what it handed on.
package com.baidu.cloudsdk.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialShare {

	public enum UIWidgetStyle {
		DEFAULT
	}

	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare();
	}

	public void show(View view, ShareContent content, UIWidgetStyle style, IBaiduListener listener) {
		String text = content.content + " " + content.linkUrl;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content.title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, content.title);
		Context context = view.getContext();
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		JSONObject result = new JSONObject();
		try {
			result.put("subject", content.title);
			result.put("text", text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(result);
	}
}
