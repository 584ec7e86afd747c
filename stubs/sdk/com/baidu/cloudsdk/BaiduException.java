// Stand-in for the Baidu social share SDK: the error a share listener is told of.
package com.baidu.cloudsdk;

public class BaiduException extends Exception {
	private static final long serialVersionUID = 1L;
}
