/*
 * Reads an XML list response from a stream into one MimiList: a shared Result (type, info), three
 * paging numbers (catalog, pageSize, dataCount) and a list of Mimi objects. The static parse
 * method walks the pull-parser events once. Each item start tag opens a new Mimi, the child
 * elements that follow fill its fields, and the item end tag appends it to the list. The stream is
 * closed whether parsing succeeds or fails. The getters then expose the collected state.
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

/**
 * 知识列表实体类
 * 
 */
@SuppressWarnings("serial")
public class MimiList extends Entity {

	/*** 匿名用户id最新知识ListCahce数据Key */
	public static final String ANONYMOUS_USER_MIMI_LIST_CACHE_KEY = "anyonmous_user_mimi_list_cache_key";

	/** 当前浏览的知识的catalog */
	public static final int CATALOG_HOT = 1;

	public static final int CATALOG_HOT_COMMENT = 2;

	public static final int CATALOG_HOT_STARS = 3;

	public static final int CATALOG_NEW = 4;

	public static final int CATALOG_NEW_LONG = 5;

	public static final int CATALOG_ONE_TAG_MIMI = 10;

	public static final int CATALOG_ONE_TAG_MIMI_STARS = 11;

	public static final int CATALOG_ONE_TAG_MIMI_COMMENT = 12;

	/**
	 * catalog, pageSize and dataCount have no setters and are filled only by parse from the
	 * matching header elements; the catalog number is stored as read and is not checked against
	 * the CATALOG_ constants.
	 */
	private int catalog;

	private int pageSize;

	private int dataCount;

	/**
	 * Starts as an empty list so that parse can append through getMimilist; the getter hands out
	 * this same list, so adding to it changes this object.
	 */
	private List<Mimi> mimilist = new ArrayList<Mimi>();

	private Result result = new Result();

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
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

	public List<Mimi> getMimilist() {
		return mimilist;
	}

	/**
	 * Returns the list it stores, which is the same reference the caller passed in.
	 */
	public List<Mimi> setMimilist(List<Mimi> mimilist) {
		this.mimilist = mimilist;
		return mimilist;
	}

	/**
	 * Builds the result in a single forward pass over the events. Element names are matched
	 * ignoring case, numeric fields go through StringUtils.toInt with 0 as its second argument,
	 * and text fields are stored as read. An XmlPullParserException becomes an AppException, and
	 * an IOException from the parser or from close propagates unchanged.
	 */
	public static MimiList parse(InputStream inputStream) throws IOException,
			AppException {
		MimiList mimilist = new MimiList();
		Mimi mimi = null;
		// The Result is collected in a local and attached only after the loop completes, so no
		// MimiList is returned when parsing throws.
		Result res = new Result();

		// 获得XmlPullParser解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			// 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName only names a tag on START_TAG and END_TAG events, and it is read only
				// inside those two cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// The header elements are tested before the item fields, so an element named
					// type, info, catalog, pageSize or dataCount inside an item updates the list
					// or the Result, not the Mimi.
					if (tag.equalsIgnoreCase("type")) {
						// nextText leaves the parser on this element's END_TAG, and the next() at
						// the bottom of the loop steps past it, so field end tags never reach the
						// END_TAG case.
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("catalog")) {
						mimilist.catalog = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						mimilist.pageSize = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						mimilist.dataCount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("item")) {
						// Field elements met before the first item are skipped because of the mimi
						// != null test below.
						mimi = new Mimi();
					} else if (mimi != null) {
						if (tag.equalsIgnoreCase("id")) {
							mimi.setId(StringUtils.toInt(xmlParser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase("userId")) {
							mimi.setUserId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("title")) {
							mimi.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("username")) {
							mimi.setUsername(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("tags")) {
							mimi.setTags(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("auditing")) {
							mimi.setAuditing(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cateId")) {
							mimi.setCateId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("stars")) {
							mimi.setStars(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dataDing")) {
							mimi.setDataDing(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dataCai")) {
							mimi.setDataCai(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("contentsLength")) {
							mimi.setContentsLength(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("contents")) {
							mimi.setContents(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("photoUrl")) {
							mimi.setPhotoUrl(xmlParser.nextText());
						} else if (tag
								.equalsIgnoreCase("handlerUserId")) {
							mimi.setHandlerUserId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("handlerState")) {
							mimi.setHandlerState(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("clickTimes")) {
							mimi.setClickTimes(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("commentTimes")) {
							mimi.setCommentTimes(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("createTime")) {
							mimi.setCreateTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("lastCommentTime")) {
							mimi.setLastCommentTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("openTime")) {
							mimi.setOpenTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("handlerTime")) {
							mimi.setHandlerTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("currentAge")) {
							mimi.setCurrentAge(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("income")) {
							mimi.setIncome(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("degree")) {
							mimi.setDegree(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("jobPosition")) {
							mimi.setJobPosition(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("familyState")) {
							mimi.setFamilyState(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase("attachContent")) {
							mimi.setAttachContent(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("sex")) {
							mimi.setSex(StringUtils.toInt(xmlParser.nextText(),
									0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// For example, with <type>1</type><item><title>x</title></item>, the Result
					// type becomes "1", the title lands on the open Mimi, and this end tag appends
					// that one Mimi and clears the reference so that later stray fields are
					// ignored.
					if (tag.equalsIgnoreCase("item") && mimi != null) {
						mimilist.getMimilist().add(mimi);
						mimi = null;
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// The wrapped exception leaves by way of the finally block, which closes the stream on
			// both the success path and the failure path.
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		mimilist.setResult(res);
		return mimilist;
	}
}
