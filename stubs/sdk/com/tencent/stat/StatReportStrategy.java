// Stand-in for the Tencent stats SDK: when statistics would be sent.
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT, APP_LAUNCH
}
