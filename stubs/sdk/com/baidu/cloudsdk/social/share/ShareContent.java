// Stand-in for the Baidu social share SDK: what one share carries.
package com.baidu.cloudsdk.social.share;

import android.net.Uri;

public class ShareContent {
	final String title;
	final String content;
	final String linkUrl;
	// 远程图片：系统分享面板的文本分享不带它
	Uri imageUri;

	public ShareContent(String title, String content, String linkUrl) {
		this.title = title;
		this.content = content;
		this.linkUrl = linkUrl;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
}
