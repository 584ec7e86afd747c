/*
 * Parses a feedback-list XML response into a FeedBackList holding page metadata (catalog,
 * pageSize, dataCount), a Result built from the type and info tags, and one FeedBack per item
 * element. parse walks the pull-parser events once. It opens a FeedBack at each item start tag,
 * fills it from the child tags, and appends it to the list at the matching item end tag.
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
 * 用户信息反馈列表实体类
 * 
 * 
 */
public class FeedBackList extends Entity {

	private int catalog;
	private int pageSize;
	private int dataCount;
	/**
	 * Filled in document order by parse; getFeedBackList hands back this same list, and parse adds
	 * to it through that getter.
	 */
	private List<FeedBack> feedBackList = new ArrayList<FeedBack>();
	/**
	 * Starts as an empty Result; parse replaces it with the one it builds from the type and info
	 * tags.
	 */
	private Result result = new Result();

	/**
	 * @return the result
	 */
	public Result getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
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

	public List<FeedBack> getFeedBackList() {
		return feedBackList;
	}

	public static FeedBackList parse(InputStream inputStream) throws IOException, AppException {
		FeedBackList feedBackList = new FeedBackList();
		// Non-null only between an item start tag and its end tag; field tags seen while it is
		// null are dropped.
		FeedBack feedBack = null;
		Result res = new Result();
		// 获取XmlPullParser的实例
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 设置输入流xml文件
			xmlParser.setInput(inputStream, "UTF-8");
			// 取得xml文件的第一个事件标识
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				// getName is null for text and document events, but tag is only dereferenced under
				// START_TAG and END_TAG, where it is set.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG: // 单签标签元素事件

					// List-level names are tested before the item branch, so a type, info,
					// catalog, pageSize or dataCount tag nested inside an item still goes to the
					// Result or the list, not to the FeedBack.
					if (tag.equalsIgnoreCase("type")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the loop's end moves past it and the END_TAG case never
						// sees field end tags.
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("catalog")) {
						feedBackList.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						feedBackList.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						feedBackList.dataCount = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("item")) {
						feedBack = new FeedBack();
					} else if (feedBack != null) {
						if (tag.equalsIgnoreCase("id")) {
							feedBack.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("userId")) {
							feedBack.setUserId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("username")) {
							feedBack.setUsername(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("contents")) {
							feedBack.setContents(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("contact")) {
							feedBack.setContact(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("replyContents")) {
							feedBack.setReplyContents(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("createIp")) {
							feedBack.setCreateIp(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("replyFlag")) {
							feedBack.setReplyFlag(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("webType")) {
							feedBack.setWebType(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("sourceType")) {
							feedBack.setSourceType(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("createTime")) {
							feedBack.setCreateTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("replyTime")) {
							feedBack.setReplyTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("auditing")) {
							feedBack.setAuditing(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG: // 结束标签事件
					// An item end tag with no open FeedBack adds nothing; clearing feedBack
					// afterwards stops later field tags from reaching the finished entry.
					if (tag.equalsIgnoreCase("item") && feedBack != null) {
						feedBackList.getFeedBackList().add(feedBack);
						feedBack = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Pull-parser errors are rethrown as an AppException; an IOException from reading
			// passes through unchanged.
			throw AppException.xml(e);
		} finally {
			// Runs on success and on failure, so the caller's stream is closed once parse returns
			// or throws.
			inputStream.close();
		}

		feedBackList.setResult(res);
		return feedBackList;
	}
}
