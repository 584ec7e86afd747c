// Stand-in for the Tencent stats SDK: keeps its settings and sends nothing.
package com.tencent.stat;

public class StatConfig {
	private static boolean debugEnable;
	private static boolean autoExceptionCaught;
	private static StatReportStrategy statSendStrategy = StatReportStrategy.APP_LAUNCH;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static void setAutoExceptionCaught(boolean enable) {
		autoExceptionCaught = enable;
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
		statSendStrategy = strategy;
	}
}
