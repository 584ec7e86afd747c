/*
 * Parses an XML response into a list of slides, plus the paging numbers and the Result fields
 * around them. One pass of a pull parser routes start tags: type, info and dataStr go to the
 * Result made in the constructor, and catalog, pageSize and dataCount go to the list's own fields.
 * The children of each item go to a slide under construction, using CommonSlide's NODE_ names. A
 * slide joins the list only when its item end tag is reached, and the slot is then cleared.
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
 * 应用程序APP轮播图列表
 *
 */
public class CommonSlideList extends Entity {

	/**
	 * Catalog codes. parse stores whatever number the catalog element holds, so these values are
	 * not enforced here.
	 */
	public static final int CATALOG_ALL = 0;
	public static final int CATALOG_ONLY = 1;

	private Result result;
	private int catalog;
	private int pageSize;
	private int dataCount;

	/**
	 * Starts empty and is filled in document order. The getter hands out this same list.
	 */
	private List<CommonSlide> commonSlidelist = new ArrayList<CommonSlide>();

	/**
	 * result is non-null from construction onward, which lets parse call getResult().setX without
	 * a check.
	 */
	public CommonSlideList() {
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

	public List<CommonSlide> getCommonSlidelist() {
		return commonSlidelist;
	}

	public static CommonSlideList parse(InputStream inputStream)
			throws IOException, AppException {

		CommonSlideList commonSlideList = new CommonSlideList();
		CommonSlide commonSlide = null;

		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// 继续循环，直到XML文件结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();// 获取解析节点的名称
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// The top-level names are tested before the item check. A child of an item
					// with one of these names therefore goes to the list's Result or paging
					// fields, not to the slide.
					if (tag.equalsIgnoreCase("type")) {
						commonSlideList.getResult()
								.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						commonSlideList.getResult()
								.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("dataStr")) {
						commonSlideList.getResult().setDataStr(
								xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("catalog")) {
						// Paging values use 0 as the toInt default. They are assigned to the
						// fields directly because the class has no setters for them.
						commonSlideList.catalog = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						commonSlideList.pageSize = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						commonSlideList.dataCount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase(CommonSlide.NODE_START)) {
						commonSlide = new CommonSlide();
					} else if (commonSlide != null) {
						if (tag.equalsIgnoreCase(CommonSlide.NODE_ID)) {
							commonSlide.setId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(CommonSlide.NODE_TITLE)) {
							commonSlide.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(CommonSlide.NODE_PC_URL)) {
							commonSlide.setPcUrl(xmlParser.nextText());
						} else if (tag
								.equalsIgnoreCase(CommonSlide.NODE_MOBILE_URL)) {
							commonSlide.setMobileUrl(xmlParser.nextText());
						} else if (tag
								.equalsIgnoreCase(CommonSlide.NODE_ANDROID_URL)) {
							commonSlide.setAndroidUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(CommonSlide.NODE_PIC)) {
							commonSlide.setPic(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(CommonSlide.NODE_APPID)) {
							commonSlide.setAppId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(CommonSlide.NODE_CREATE_TIME)) {
							commonSlide.setCreateTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(CommonSlide.NODE_AUDIT)) {
							commonSlide.setAudit(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(CommonSlide.NODE_SORT)) {
							commonSlide.setSort(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(CommonSlide.NODE_BEGIN_TIME)) {
							commonSlide.setBeginTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag
								.equalsIgnoreCase(CommonSlide.NODE_END_TIME)) {
							commonSlide.setEndTime(StringUtils.toInt(
									xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Among the handled tags, only the item end tag arrives here, because nextText
					// already consumed the end tags of leaf fields. Example:
					// <item><id>3</id></item><item><id>4</id></item> yields two slides, ids 3 then
					// 4. The null check ignores an item end tag with no open slide.
					if (tag.equalsIgnoreCase(CommonSlide.NODE_START) && commonSlide != null) {
						commonSlideList.getCommonSlidelist()
								.add(commonSlide);
						commonSlide = null;
					}
					break;
				} // end switch
				evtType = xmlParser.next(); // 下一个元素并触发相应事件
			} // end while
			return commonSlideList;
		} catch (XmlPullParserException e) {
			// The stack trace is printed before the exception is wrapped and rethrown.
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every path, including errors.
			inputStream.close();
		}
	}
}
