/*
 * Reads an XML list response into a MimitagList: the Result type and info, three paging numbers,
 * and one Mimitag per item element. It reuses the Mimitag.NODE_ element names for the fields.
 * parse makes one pass over the pull-parser events, opening a Mimitag at each item start tag and
 * appending it at the item end tag. The stream is closed on both the success path and the failure
 * path.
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

@SuppressWarnings("serial")
public class MimitagList extends Entity {
	/**
	 * parse does not compare against these catalog values; the catalog field holds whatever number
	 * the catalog element carries.
	 */
	public static final int CATALOG_ALL = 1;

	/**
	 * 最新分类
	 */
	public static final int CATALOG_NEW = 2;

	/**
	 * 热门分类
	 */
	public static final int CATALOG_HOT = 3;

	public static final int CATALOG_RECOMMENT_TAGS = 20;
	
	public static final int CATALOG_SELECT_MIMI_TAGS = 21;
	
	public static final int CATALOG_CATE = 10;

	private int catalog;

	private int pageSize;

	private int dataCount;

	/**
	 * Created in the constructor so that parse can write type and info straight into it through
	 * getResult; there is no setter.
	 */
	private Result result;

	/**
	 * Returned as is by getMimitaglist, which is how parse appends the finished tags.
	 */
	private List<Mimitag> mimitaglist = new ArrayList<Mimitag>();

	public MimitagList() {
		result = new Result();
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

	public List<Mimitag> getMimitaglist() {
		return mimitaglist;
	}

	public static MimitagList parse(InputStream inputStream) throws IOException,
			AppException {
		MimitagList mimiTagList = new MimitagList();
		Mimitag mimitag = null;

		// 获得XmlPullParser解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			// 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// The header elements are tested before the item fields, ignoring case, so
					// these names inside an item update the list, not the tag.
					if (tag.equalsIgnoreCase("type")) {
						mimiTagList.getResult().setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						mimiTagList.getResult().setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("catalog")) {
						mimiTagList.catalog = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						mimiTagList.pageSize = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						mimiTagList.dataCount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase(Mimitag.NODE_START)) {
						// Field elements before the first item are skipped by the mimitag != null
						// test below.
						mimitag = new Mimitag();
					} else if (mimitag != null) {
						if (tag.equalsIgnoreCase(Mimitag.NODE_ID)) {
							mimitag.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_DESCRIPTION)) {
							mimitag.setDescription(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_PHOTOURL)) {
							mimitag.setPhotoUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_NAME)) {
							mimitag.setName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_INFO_TOTAL)) {
							mimitag.setInfoTotal(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_CREATE_TIME)) {
							mimitag.setCreateTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_AUDIT)) {
							mimitag.setAudit(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_STARS)) {
							mimitag.setStars(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_CATE_ID)) {
							mimitag.setCateId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mimitag.NODE_ORDER_NUM)) {
							mimitag.setOrderNum(StringUtils.toInt(
									xmlParser.nextText(), 0));
						}
						
					}
					break;
				case XmlPullParser.END_TAG:
					// The tag is appended only on its closing item element and the reference is
					// then cleared, so field elements between items are ignored.
					if (tag.equalsIgnoreCase(Mimitag.NODE_START)
							&& mimitag != null) {
						mimiTagList.getMimitaglist().add(mimitag);
						mimitag = null;
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors become an AppException, and the finally block still closes the stream.
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return mimiTagList;
	}
}
