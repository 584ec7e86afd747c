/*
 * Holds one record of int ids, gender, counters and audit value plus introduce, phone, avatar and
 * nickname texts, and can read that record from an XML stream. The NODE_ constants name the XML
 * tags, and TelphoneList reuses them to parse many records from one document. parse opens a fresh
 * record at each item start tag and fills it from the child tags that follow. Numeric text is
 * converted as it is read and string text is stored as is.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Telphone extends Entity {
	/**
	 * Tag that starts a record; in both parsers every other NODE_ tag is applied only after this
	 * one has been seen.
	 */
	public final static String NODE_START = "item";
	public final static String NODE_USER_ID = "id";
	public final static String NODE_GENDER = "gender";
	public final static String NODE_CREATE_TIME = "createTime";
	public final static String NODE_AUDIT = "audit";
	public final static String NODE_DING_TIMES = "dingTimes";
	public final static String NODE_CATE_ID = "cateId";
	public final static String NODE_SHARE_TIMES = "shareTimes";
	public final static String NODE_CALL_TIMES = "callTimes";
	public final static String NODE_INTRODUCE = "introduce";
	public final static String NODE_PHONE = "phone";
	public final static String NODE_AVATAR = "avatar";
	public final static String NODE_NICKNAME = "nickname";

	private int userId;
	private int gender;
	/**
	 * Stored as the int read from the createTime tag through StringUtils.toInt; no unit or
	 * conversion is applied here.
	 */
	private int createTime;
	private int audit;
	private int dingTimes;
	private int cateId;
	private int shareTimes;
	private int callTimes;
	private String introduce, phone, avatar, nickname;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	public int getDingTimes() {
		return dingTimes;
	}

	public void setDingTimes(int dingTimes) {
		this.dingTimes = dingTimes;
	}

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public int getShareTimes() {
		return shareTimes;
	}

	public void setShareTimes(int shareTimes) {
		this.shareTimes = shareTimes;
	}

	public int getCallTimes() {
		return callTimes;
	}

	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returns null when the document has no item tag. If several items appear, each item start tag
	 * replaces the entity, so only the last item's values are returned. End tags are not handled,
	 * so field tags that come after an item closes still land on the current entity.
	 */
	public static Telphone parse(InputStream inputStream) throws IOException,
			AppException {
		Telphone entity = null;
		// pull解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");
			// pull获得的当前节点的类型
			int evtType = xmlPullParser.getEventType();
			// 如果没到文档结尾，一直解析
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// 当前节点的名称
				String tag = xmlPullParser.getName();
				// getName gives null for text and document events, so tag is only dereferenced
				// inside the START_TAG branch.
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
					// 开始元素事件
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						entity = new Telphone();
					} else if (entity != null) {
						// Numeric tags go through StringUtils.toInt with 0 passed as the fallback
						// argument. nextText leaves the parser on the element's end tag, which
						// next() then steps over. An item holding id 42 and phone x gives a record
						// with userId 42 and phone x, with every other field left at its default.
						if (tag.equalsIgnoreCase(NODE_USER_ID)) {
							entity.setUserId(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_GENDER)) {
							entity.setGender(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_CREATE_TIME)) {
							entity.setCreateTime(StringUtils.toInt(
									xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_AUDIT)) {
							entity.setAudit(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_DING_TIMES)) {
							entity.setDingTimes(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_CATE_ID)) {
							entity.setCateId(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_SHARE_TIMES)) {
							entity.setShareTimes(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_CALL_TIMES)) {
							entity.setCallTimes(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_INTRODUCE)) {
							entity.setIntroduce(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PHONE)) {
							entity.setPhone(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_AVATAR)) {
							entity.setAvatar(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_NICKNAME)) {
							entity.setNickname(xmlPullParser.nextText());
						}
					}
					break;
				// 结束元素事件
				case XmlPullParser.END_TAG:
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// The exception is rethrown without printing its stack trace, and the finally block
			// still closes the stream.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return entity;
	}
}
