/*
 * Holds one integer key and string value read from an XML response, plus the status Result that
 * arrives with it. parse makes one pass over the stream with a pull parser. It fills the pair from
 * key and value elements and fills a separate Result from type and info elements, then attaches
 * that Result to the pair. PairList reuses the element-name constants, so single pairs and list
 * items share one format.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Pair  implements Serializable{
	
	public final static String NODE_START = "item";
	public final static String NODE_KEY = "key";
	public final static String NODE_VALUE = "value";
	

    private int key;
    private String value;
    
    
    public Pair() {
    }
    
    public Pair(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    
    public void setValue(String value) {
        this.value = value;
    }
    
    

    /**
     * Starts as an empty Result, so getResult is not null when the response has no type element.
     */
    private Result result = new Result();

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
    /**
     * 解析键值对
     * 
     * @param inputStream
     * @return
     * @throws IOException
     * @throws AppException 
     */
    public static Pair parse(InputStream inputStream) throws IOException, AppException{

		Pair entity = new Pair();
    	Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Element names match case-insensitively. nextText reads the element's text
					// and leaves the parser on its end tag, so the following next call steps past
					// that end tag without the END_TAG branch seeing it.
					if (tag.equalsIgnoreCase("type")) {
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_KEY)) {
						entity.setKey(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase(NODE_VALUE)) {
						entity.setValue(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Because the type element's own end tag was consumed by nextText, the status
					// is attached at a later end tag, such as the enclosing element's.
					if (res!=null && res.getType() != null) {
						entity.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
			return entity;
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every exit, including the parse-error path.
			inputStream.close();
		}
    }
    
    @Override
    public String toString() {
        return value;
    }


}
