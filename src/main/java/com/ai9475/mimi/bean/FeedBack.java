/*
 * Reads one feedback record from an XML response, together with the response's type and info held
 * in a Result. A pull parser visits start tags: type and info fill a local Result, an item tag
 * creates the record, and later child tags fill the record through the setters. Tag names are
 * compared against the NODE_ names without regard to case. Numeric fields go through
 * StringUtils.toInt with default 0. The Result is attached to the record at an end tag once the
 * record exists and a type has been read.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 意见反馈 */
public class FeedBack extends Entity {

	/**
	 * Element names used by parse. NODE_START is the tag that begins a record; the others name its
	 * children.
	 */
	public final static String NODE_ID="id";

	public final static String NODE_USER_ID="userId";

	public final static String NODE_USERNAME="username";

	public final static String NODE_CONTENTS="contents";

	public final static String NODE_CONTACT="contact";

	public final static String NODE_REPLY_CONTENTS="replyContents";

	public final static String NODE_CREATE_IP="createIp";

	public final static String NODE_REPLY_FLAG="replyFlag";

	public final static String NODE_WEB_TYPE="webType";

	public final static String NODE_SOURCE_TYPE="sourceType";

	public final static String NODE_CREATE_TIME="createTime";

	public final static String NODE_REPLY_TIME="replyTime";

	public final static String NODE_AUDITING="auditing";

	public final static String NODE_START = "item";

	/**
	 * Stays null unless parse attaches its parsed Result or a caller sets one.
	 */
	private Result result;
	private int id;
	private int userId;
	private String username;
	private String contents;
	private String contact;
	private String replyContents;
	private String createIp;
	private int replyFlag;
	private int webType;
	private int sourceType;
	private int createTime;
	private int replyTime;
	private int auditing;
	
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getReplyContents() {
		return replyContents;
	}

	public void setReplyContents(String replyContents) {
		this.replyContents = replyContents;
	}

	public String getCreateIp() {
		return createIp;
	}

	public void setCreateIp(String createIp) {
		this.createIp = createIp;
	}

	public int getReplyFlag() {
		return replyFlag;
	}

	public void setReplyFlag(int replyFlag) {
		this.replyFlag = replyFlag;
	}

	public int getWebType() {
		return webType;
	}

	public void setWebType(int webType) {
		this.webType = webType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}

	public int getAuditing() {
		return auditing;
	}

	public void setAuditing(int auditing) {
		this.auditing = auditing;
	}

	/**
	 * Each item start tag replaces the record, so with several items only a record built from the
	 * last one is returned. The return comes after finally, so the stream is already closed when
	 * the caller gets the result. XmlPullParserException is rethrown through AppException.xml.
	 */
	public static FeedBack parse(InputStream inputStream) throws IOException, AppException {
		FeedBack objectFeedBack = null;
		// A single Result serves the whole document. type and info tags write here wherever they
		// appear, even inside an item, because they are tested before the item tag.
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// 继续循环，直到XML文件结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// tag is null for text events, but only the START_TAG and END_TAG cases use it.
				String tag = xmlParser.getName();// 获取解析节点的名称
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("type")) {
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_START)) {
						objectFeedBack = new FeedBack();
					} else if (objectFeedBack != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							// nextText leaves the parser on the field's end tag, so the loop's
							// next() goes on to the following event. Example: <userId>12</userId>
							// sets userId to 12.
							objectFeedBack.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_USER_ID)) {
							objectFeedBack.setUserId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_USERNAME)) {
							objectFeedBack.setUsername(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_CONTENTS)) {
							objectFeedBack.setContents(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_CONTACT)) {
							objectFeedBack.setContact(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_REPLY_CONTENTS)) {
							objectFeedBack.setReplyContents(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_CREATE_IP)) {
							objectFeedBack.setCreateIp(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_REPLY_FLAG)) {
							objectFeedBack.setReplyFlag(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_WEB_TYPE)) {
							objectFeedBack.setWebType(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_SOURCE_TYPE)) {
							objectFeedBack.setSourceType(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_CREATE_TIME)) {
							objectFeedBack.setCreateTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_REPLY_TIME)) {
							objectFeedBack.setReplyTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_AUDITING)) {
							objectFeedBack.setAuditing(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				// Leaf end tags were consumed by nextText, so this case runs for enclosing
				// elements such as item. Example: with <type>ok</type> before <item>…</item>, the
				// Result is attached at </item>. Because the same Result object is attached, an
				// info value read later still shows through it.
				case XmlPullParser.END_TAG:
					if (res != null && res.getType() != null && objectFeedBack != null) {
						objectFeedBack.setResult(res);
					}
					break;
				} // end switch
				evtType = xmlParser.next(); // 下一个元素并触发相应事件
			} // end while
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		// Null when the document had no item element.
		return objectFeedBack;
	}
}
