// Stand-in for the Baidu social share SDK: the media a client id belongs to.
package com.baidu.cloudsdk.social.core;

public enum MediaType {
	BAIDU
}
