// Stand-in for the Tencent push SDK: no push service and no message ever arrives. A click on a
// notification is modelled as the activity's intent carrying the push's custom content in the
// extra EXTRA_CUSTOM_CONTENT.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static final String EXTRA_CUSTOM_CONTENT = "xg_push_custom_content";

	public static void registerPush(Context context) {
	}

	public static void unregisterPush(Context context) {
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String customContent = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		return customContent == null ? null : new XGPushClickedResult(customContent);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
