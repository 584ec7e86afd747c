// Stand-in for the Tencent stats SDK: its logger writes to android.util.Log.
package com.tencent.stat.common;

import android.util.Log;

public class StatLogger {
	private final String tag;

	public StatLogger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}
}
