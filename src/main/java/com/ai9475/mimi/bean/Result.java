/*
 * Carries the status part of a server XML response: type, info, several auxiliary strings and an
 * optional Comment. parse reads them in one pass over start tags, and OK reports success when type
 * is "succeed". Pair, PairList and SimpleResult build instances of this class through setType and
 * setInfo while parsing their own responses.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 返回类
 */
public class Result extends Base {
	
	/**
	 * Operation codes; nothing in this class reads them.
	 */
	public static int OPER_DATA_MIMI_FREE=1;
	public static int OPER_DATA_MIMI_DEL=2;
	public static int OPER_DATA_MIMI_COMMENT_FREE=3;
	public static int OPER_DATA_MIMI_COMMENT_DEL=4;
	public static int OPER_DATA_MIMI_COMMENT_THUMB=5;
	public static int OPER_DATA_USER_MODIFY_PWD=6;
	public static int OPER_DATA_MIMI_DING=7;
	public static int OPER_DATA_MIMI_CAI=8;
	public static int OPER_DATA_MIMI_BURY=9;
	public static int OPER_DATA_MAIN_PAGE_USER_INFO=10;
	public static int OPER_DATA_UPGRADE_ANGEL_LEVEL=11;
	/** 对应 type 节点 */
	private String type;

	/** 对应 info 节点 */
	private String info;
	
	/** 对应 dataStr 节点 */
	private String dataStr;
	
	/** 对应 appendStr 节点 */
	private String appendStr;
	
	/** 对应 diyStr1 节点 */
	private String diyStr1;
	
	/** 对应 diyStr2 节点 */
	private String diyStr2;
	
	private Comment comment;

	public void Result() {

	}

	/**
	 * Success means type equals "succeed" exactly, compared case-sensitively and without trimming;
	 * a null type gives false.
	 */
	public boolean OK() {
		return (("succeed".equals(type) || type=="succeed"));
	}

	/**
	 * parse Result from InputStream
	 * 
	 * @param inputStream
	 * @return Result
	 * @throws IOException
	 * @throws AppException
	 */
	public static Result parse(InputStream inputStream) throws IOException,
			AppException {
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				// Only start tags are handled; nextText consumes each element's text and its end
				// tag.
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("type")) {
						// type is stored untrimmed while the other text fields are trimmed, so
						// whitespace around the type text makes OK return false.
						res.type = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("info")) {
						res.info = xmlParser.nextText().trim();
					}else if (tag.equalsIgnoreCase("dataStr")) {
						res.dataStr = xmlParser.nextText().trim();
					}else if (tag.equalsIgnoreCase("appendStr")) {
						res.appendStr = xmlParser.nextText().trim();
					}else if (tag.equalsIgnoreCase("diyStr1")) {
						res.diyStr1 = xmlParser.nextText().trim();
					}else if (tag.equalsIgnoreCase("diyStr2")) {
						res.diyStr2 = xmlParser.nextText().trim();
					}else if (tag.equalsIgnoreCase("comment")) {
						res.comment=new Comment();
					}else if ((res.comment!=null)&&(tag.equalsIgnoreCase("id"))) {
						res.comment.setId(StringUtils.toInt(xmlParser.nextText(), 0));
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return res;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
	public String getAppendStr() {
		return appendStr;
	}

	public void setAppendStr(String appendStr) {
		this.appendStr = appendStr;
	}
	
	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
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

	@Override
	public String toString() {
		// For example, type "succeed" and info "ok" give "RESULT: CODE:succeed,MSG:ok".
		return String.format("RESULT: CODE:%s,MSG:%s", type, info);
	}
}
