/*
 * Parses an XML response into a status Result, paging numbers and a list of Telphone records.
 * parse runs the same pull-parser loop as Telphone.parse and uses its NODE_ tag names. Unlike
 * Telphone.parse, it closes each record at the item end tag and appends it to the list, so every
 * completed item in the document is kept. The stream is closed whether or not parsing succeeds.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TelphoneList extends Entity {

	public final static int CATALOG_ALL = 1;

	private Result result;
	private int catalog;
	private int pageSize;
	private int dataCount;

	/**
	 * Exposed only through the getter, which returns this same list; parse appends to it there.
	 */
	private List<Telphone> telphonelist = new ArrayList<Telphone>();

	/**
	 * Creating the Result up front lets parse write type, info and dataStr into it directly
	 * through getResult.
	 */
	public TelphoneList() {
		this.result = new Result();
	}

	public Result getResult() {
		return result;
	}

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getDataCount() {
		return dataCount;
	}

	public List<Telphone> getTelphonelist() {
		return telphonelist;
	}

	public static TelphoneList parse(InputStream inputStream)
			throws IOException, AppException {
		TelphoneList telphoneList = new TelphoneList();
		Telphone telphone = null;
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
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
					// 开始元素事件
				case XmlPullParser.START_TAG:
					// Status tags are tested before the item tags. A type, info, dataStr, catalog,
					// pageSize or dataCount tag inside an item is therefore stored on the list,
					// not on the record.
					if (tag.equalsIgnoreCase("type")) {
						telphoneList.getResult().setType(
								xmlPullParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						telphoneList.getResult().setInfo(
								xmlPullParser.nextText());
					} else if (tag.equalsIgnoreCase("dataStr")) {
						telphoneList.getResult().setDataStr(
								xmlPullParser.nextText());
					} else if (tag.equalsIgnoreCase("catalog")) {
						telphoneList.catalog = StringUtils.toInt(xmlPullParser
								.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						telphoneList.pageSize = StringUtils.toInt(xmlPullParser
								.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						telphoneList.dataCount = StringUtils.toInt(
								xmlPullParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase(Telphone.NODE_START)) {
						// A new item start tag replaces any record still open, and that record is
						// not added.
						telphone = new Telphone();
					} else if (telphone != null) {
						// Each field uses nextText, which leaves the parser on that field's end
						// tag, so the END_TAG case below only sees container tags such as item.
						// Numbers use StringUtils.toInt with 0 as the fallback argument.
						if (tag.equalsIgnoreCase(Telphone.NODE_USER_ID)) {
							telphone.setUserId(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Telphone.NODE_INTRODUCE)) {
							telphone.setIntroduce(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(Telphone.NODE_PHONE)) {
							telphone.setPhone(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(Telphone.NODE_NICKNAME)) {
							telphone.setNickname(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(Telphone.NODE_AVATAR)) {
							telphone.setAvatar(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase(Telphone.NODE_GENDER)) {
							telphone.setGender(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(Telphone.NODE_CREATE_TIME)) {
							telphone.setCreateTime(StringUtils.toInt(
									xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Telphone.NODE_AUDIT)) {
							telphone.setAudit(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(Telphone.NODE_DING_TIMES)) {
							telphone.setDingTimes(StringUtils.toInt(
									xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Telphone.NODE_CATE_ID)) {
							telphone.setCateId(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(Telphone.NODE_SHARE_TIMES)) {
							telphone.setShareTimes(StringUtils.toInt(
									xmlPullParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(Telphone.NODE_CALL_TIMES)) {
							telphone.setCallTimes(StringUtils.toInt(
									xmlPullParser.nextText(), 0));
						}
					}
					break;
				// 结束元素事件
				case XmlPullParser.END_TAG:
					// Two items in a row yield two list entries in document order. The null reset
					// stops field tags between items from changing a record that was already
					// added.
					if (tag.equalsIgnoreCase(Telphone.NODE_START)
							&& telphone != null) {
						telphoneList.getTelphonelist().add(telphone);
						telphone = null;
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return telphoneList;
	}
}
