/*
 * Builds one slide object from an XML stream. parse walks the stream with an Android pull parser
 * and creates the object at the first item start tag. It then fills the object through the setters
 * as matching child tags appear, comparing against the NODE_ names without regard to case. Numeric
 * fields go through StringUtils.toInt with 0 as the default; text fields are stored exactly as
 * read. parse closes the stream whether it succeeds or fails.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用程序APP轮播图
 *
 */
public class CommonSlide extends Entity {

	/**
	 * Element names matched case-insensitively, both by parse here and by the list parser.
	 * NODE_START names the element that begins a slide; the others name its children.
	 */
	public final static String NODE_ID = "id";
	public final static String NODE_TITLE = "title";
	public final static String NODE_PC_URL = "pcUrl";
	public final static String NODE_MOBILE_URL = "mobileUrl";
	public final static String NODE_ANDROID_URL = "androidUrl";
	public final static String NODE_PIC = "pic";
	public final static String NODE_APPID = "appId";
	public final static String NODE_SORT = "sort";
	public final static String NODE_AUDIT = "audit";
	public final static String NODE_BEGIN_TIME = "beginTime";
	public final static String NODE_END_TIME = "endTime";
	public final static String NODE_CREATE_TIME = "createTime";
	public final static String NODE_START = "item";
	
	private int id;
	private String title;
	private String pcUrl;
	private String mobileUrl;
	private String androidUrl;
	private String pic;
	private int appId;
	private int sort;
	private int audit;
	private int beginTime;
	private int endTime;
	private int createTime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPcUrl() {
		return pcUrl;
	}
	public void setPcUrl(String pcUrl) {
		this.pcUrl = pcUrl;
	}
	public String getMobileUrl() {
		return mobileUrl;
	}
	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}
	public String getAndroidUrl() {
		return androidUrl;
	}
	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getAudit() {
		return audit;
	}
	public void setAudit(int audit) {
		this.audit = audit;
	}
	public int getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	public int getCreateTime() {
		return createTime;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * Returns null when the stream holds no item element. Each item start tag replaces the object,
	 * so with several items the result is a fresh object filled only from the last item's
	 * children. Child tags seen before any item are skipped because the object is still null. XML
	 * errors are rethrown through AppException.xml, and IOException passes straight through.
	 */
	public static CommonSlide parse(InputStream inputStream) throws IOException,
	AppException {
		CommonSlide objectSlide = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// 继续循环，直到XML文件结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events. The switch acts only on START_TAG,
				// so tag is never dereferenced while null.
				String tag = xmlParser.getName();// 获取解析节点的名称
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						objectSlide = new CommonSlide();
					} else if (objectSlide != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							// nextText returns the element's text and leaves the parser on that
							// element's end tag, so the next() at the bottom of the loop moves
							// past it. Example: <id>7</id> reaches toInt as "7" and stores 7, with
							// 0 passed as the default.
							objectSlide.setId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_APPID)) {
							objectSlide.setAppId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_SORT)) {
							objectSlide.setSort(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_AUDIT)) {
							objectSlide.setAudit(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_BEGIN_TIME)) {
							objectSlide.setBeginTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_END_TIME)) {
							objectSlide.setEndTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_CREATE_TIME)) {
							objectSlide.setCreateTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_TITLE)) {
							// String fields keep nextText's result unchanged, with no trimming or
							// conversion.
							objectSlide.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PC_URL)) {
							objectSlide.setPcUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_MOBILE_URL)) {
							objectSlide.setMobileUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_ANDROID_URL)) {
							objectSlide.setAndroidUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PIC)) {
							objectSlide.setPic(xmlParser.nextText());
						}
					}
					break;
				} // end switch
				// Advancing only here keeps the loop at one step per event. Cases that called
				// nextText have already consumed the text and the end tag.
				evtType = xmlParser.next(); // 下一个元素并触发相应事件
			} // end while
			return objectSlide;
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closing in finally means the caller's stream is closed after every outcome,
			// including a thrown AppException, so it cannot be read again.
			inputStream.close();
		}
	}
}
