/*
 * Reads a paged list of key/value pairs from an XML response. It collects the paging fields
 * catalog, pageSize and dataCount, the type/info status, and one Pair per item element. parse
 * creates a Pair at each item start tag, fills it from the key and value elements that follow, and
 * appends it at the item end tag. The status Result is built during the pass and set on the list
 * only after parsing finishes.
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

public class PairList extends Entity{
	public static final int CATALOG_USER_TAGS=11;
	
	private int catalog; 
	private int pageSize;
	private int dataCount;
	/**
	 * Initialized empty, so a response with no items yields an empty list rather than null.
	 */
	private List<Pair> pairList = new ArrayList<Pair>();
	
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	private Result result;
	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getDataCount() {
		return dataCount;
	}

	public List<Pair> getPairList() {
		return pairList;
	}
	public void setPairList(List<Pair> pairList) {
		this.pairList = pairList;
	}	
	
	/**
	 * 解析键值对列表
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException 
	 */
	public static PairList parse(InputStream inputStream) throws IOException, AppException {

		 
		PairList mimi_list = new PairList();
		Pair pair = null;
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// type and info are tested before the item fields, so these elements go to the
					// status even when nested inside an item.
					if (tag.equalsIgnoreCase("type")) {
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("catalog")) {
						mimi_list.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						mimi_list.pageSize =  StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("dataCount")) {
						mimi_list.dataCount =  StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase(Pair.NODE_START)) {
						pair = new Pair();
					} else if (pair != null) {
						if (tag.equalsIgnoreCase(Pair.NODE_KEY)) {
							pair.setKey(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Pair.NODE_VALUE)) {
							pair.setValue(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase(Pair.NODE_START) && pair != null) {
						// An item is kept only with a positive key or a non-empty value. For
						// example, key 0 with an empty value is dropped, and pair then stays set
						// until the next item start replaces it.
						if (pair.getKey()>0 || !StringUtils.isEmpty(pair.getValue())){
							mimi_list.getPairList().add(pair);
							pair = null;
						}
					} 
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		// Reached only after a successful parse, because the catch rethrows.
		mimi_list.setResult(res);
		return mimi_list;
	}

}
