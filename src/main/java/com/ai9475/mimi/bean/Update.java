/*
 * Holds the version details of an app update and builds them from an XML stream. parse reads the
 * stream with a pull parser and creates an Update when it meets an "android" start tag. After
 * that, it fills fields from the child tags it recognises. Tags before that point are ignored, and
 * parse returns null when no "android" element is present.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 更新
 *
 */
public class Update implements Serializable {
	
	public static final String NODE_ROOT = "ai9475";
	
	public static final String UTF8 = "UTF-8";
	
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	
	

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	/**
	 * Tag names are matched case-insensitively. Each recognised tag's text is consumed with
	 * nextText, and the loop then advances past the closing tag.
	 */
	public static Update parse(InputStream input) throws IOException, AppException {
		Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();//得到XML解析对象
		try {
			xmlParser.setInput(input, UTF8);	//设置输入流 并指明编码方式
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch(evtType) {
				case XmlPullParser.START_TAG:
					if(tag.equalsIgnoreCase("android")) {
						// A second "android" element would replace the first object, so only
						// fields that follow the last such element survive.
						update = new Update();
					}else if(update != null) {
						if(tag.equalsIgnoreCase("versionCode")) {
							// StringUtils.toInt is given 0 as its fallback, so a missing or
							// non-numeric versionCode is stored as 0.
							update.setVersionCode(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("versionName")) {
							update.setVersionName(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("downloadUrl")) {
							update.setDownloadUrl(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("updateLog")) {
							update.setUpdateLog(xmlParser.nextText());
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors leave as AppException.xml, while stream read failures propagate as
			// IOException.
			throw AppException.xml(e);
		}finally {
			// The caller's stream is closed here on both success and failure, so callers must not
			// reuse it.
			input.close();
		}
		return update;
	}
}
