/*
 * Reads a generic response made of two integers and five strings, plus a type/info status. parse
 * fills the fields from elements named by the NODE_ constants and builds a separate Result
 * alongside them. It attaches that Result once a type has been read and an end tag follows. The
 * CATALOG_ codes are not referenced anywhere in this class.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleResult extends Base {
	
	/**
	 * parse never matches NODE_START; the other names are compared case-insensitively with element
	 * names.
	 */
	public final static String NODE_START = "item";
	public final static String NODE_DATA_NUM = "dataNum";
	public final static String NODE_OTHER_NUM = "otherNum";
	public final static String NODE_DATA_STR = "dataStr";
	public final static String NODE_OTHER_STR = "otherStr";
	public final static String NODE_DIY_STR1 = "diyStr1";
	public final static String NODE_DIY_STR2 = "diyStr2";
	public final static String NODE_DIY_STR3 = "diyStr3";
	public static int CATALOG_MAIN_PAGE_USER_INFO_deleted_by_sinykk=1;
	public static int CATALOG_EDIT_LETTER_RECEIVER_INFO=2;
	public static int CATALOG_CHECK_USER_LOGIN_STATE=3;
	public static int CATALOG_GET_EDIT_MIMI_NEED_INFO=10;
	public static int CATALOG_GET_UPGRADE_ANGEL_INFO=9;
	public static int CATALOG_GET_USER_MESSAGE=8;

	

	
	private int dataNum;
	
	private int otherNum;
	
	private String dataStr;
	
	private String otherStr;
	
	private String diyStr1;
	
	private String diyStr2;
	
	private String diyStr3;
	

	public int getDataNum() {
		return dataNum;
	}

	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}
	public int getOtherNum() {
		return otherNum;
	}

	public void setOtherNum(int otherNum) {
		this.otherNum = otherNum;
	}
	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}
	public String getOtherStr() {
		return otherStr;
	}

	public void setOtherStr(String otherStr) {
		this.otherStr = otherStr;
	}
	public String getDiyStr1() {
		return diyStr1;
	}

	public void setDiyStr1(String diyStr1) {
		this.diyStr1 = diyStr1;
	}
	public String getDiyStr2() {
		return diyStr2;
	}

	public void setDiyStr2(String diyStr2) {
		this.diyStr2 = diyStr2;
	}
	public String getDiyStr3() {
		return diyStr3;
	}

	public void setDiyStr3(String diyStr3) {
		this.diyStr3 = diyStr3;
	}
    /**
     * Default empty Result, which is kept when the response carries no type element.
     */
    private Result result = new Result();

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
    /**
     * 解析简单返回结果
     * 
     * @param inputStream
     * @return
     * @throws IOException
     * @throws AppException 
     */
    public static SimpleResult parse(InputStream inputStream) throws IOException, AppException{

		SimpleResult entity = new SimpleResult();
    	Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Each of these elements is read wherever it appears, regardless of nesting. A
					// repeated element overwrites the earlier value.
					if (tag.equalsIgnoreCase("type")) {
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_DATA_NUM)) {
						// Numeric text goes through StringUtils.toInt with 0 as the second
						// argument.
						entity.setDataNum(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase(NODE_OTHER_NUM)) {
						entity.setOtherNum(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase(NODE_DATA_STR)) {
						entity.setDataStr(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_OTHER_STR)) {
						entity.setOtherStr(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_DIY_STR1)) {
						entity.setDiyStr1(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_DIY_STR2)) {
						entity.setDiyStr2(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_DIY_STR3)) {
						entity.setDiyStr3(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// The type element's end tag is consumed by nextText, so the Result is
					// attached at a later end tag, such as an enclosing element's. The same Result
					// object is then set again at every later end tag.
					if (res!=null && res.getType() != null) {
						entity.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
			// Returning inside try still runs the finally block, so the stream is closed before
			// the caller gets the entity.
			return entity;
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
    }
    

}
