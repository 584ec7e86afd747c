/*
 * Turns an XML response into a SimpleResultList made of a status Result, three paging numbers and
 * a list of SimpleResult items. The static parse method walks the document with an Android pull
 * parser. It keeps one SimpleResult open from an item start tag to its end tag, then appends it to
 * the list. The input stream is closed whether parsing succeeds or fails, and parser errors
 * surface as AppException.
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

public class SimpleResultList extends Entity {

	public final static int CATALOG_NEW = 1;

	/**
	 * parse builds the Result separately and attaches it only after the whole document has been
	 * read, so an instance not produced by parse returns null here.
	 */
	private Result result;
	private int catalog;
	private int pageSize;
	private int dataCount;

	/**
	 * Starts empty rather than null, and parse appends to it through the getter.
	 */
	private List<SimpleResult> simpleResultlist = new ArrayList<SimpleResult>();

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

	public List<SimpleResult> getSimpleResultlist() {
		return simpleResultlist;
	}

	public void setSimpleResultlist(List<SimpleResult> simpleResultlist) {
		this.simpleResultlist = simpleResultlist;
	}

	public static SimpleResultList parse(InputStream inputStream)
			throws IOException, AppException {
		SimpleResultList myResultList = new SimpleResultList();
		Result result=new Result();
	
		// Non-null only while an item element is open, so item field tags seen outside an item are
		// ignored.
		SimpleResult simpleResult = null;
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
					// Top-level names are tested before the item fields. A type, info, catalog,
					// pageSize or dataCount tag inside an item therefore still goes to the list,
					// not to the item.
					if(tag.equalsIgnoreCase("type")){
						result.setType(xmlPullParser.nextText());
					}else if(tag.equalsIgnoreCase("info")){
						result.setInfo(xmlPullParser.nextText());
					}
					else if (tag.equalsIgnoreCase("catalog")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() call below steps past it and the switch never sees that
						// end tag. Numbers go through StringUtils.toInt with 0 passed as the
						// fallback argument.
						myResultList.catalog=StringUtils.toInt(xmlPullParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						myResultList.pageSize =StringUtils.toInt(xmlPullParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						myResultList.dataCount=StringUtils.toInt(xmlPullParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("item")) {
						simpleResult = new SimpleResult();
					} else if (simpleResult != null) {
						if (tag.equalsIgnoreCase("dataNum")) {
							simpleResult
								.setDataNum(StringUtils.toInt(xmlPullParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("otherNum")) {
							simpleResult
								.setOtherNum(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dataStr")) {
							simpleResult.setDataStr(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase("otherStr")) {
							simpleResult.setOtherStr(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase("diyStr1")) {
							simpleResult.setDiyStr1(xmlPullParser.nextText());
						}else if (tag.equalsIgnoreCase("diyStr2")) {
							simpleResult.setDiyStr2(xmlPullParser.nextText());
						}else if (tag.equalsIgnoreCase("diyStr3")) {
							simpleResult.setDiyStr3(xmlPullParser.nextText());
						} 
					}
					break;
				// 结束元素事件
				case XmlPullParser.END_TAG:
					// Field end tags were consumed by nextText, so only container tags such as
					// item arrive here. An item holding dataNum 5 and dataStr a adds one
					// SimpleResult with those two values and the other fields at their defaults.
					if (tag.equalsIgnoreCase("item") && simpleResult != null) {
						myResultList.getSimpleResultlist().add(
								simpleResult);
						simpleResult = null;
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
		myResultList.setResult(result);
		return myResultList;
	}
}
