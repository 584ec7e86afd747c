/*
 * Holds one tag record and reads it from an XML stream. The NODE_ constants name the element tags
 * that both this parse and MimitagList.parse look for. parse opens a Mimitag at each item start
 * tag and fills its id, text and numeric fields from the child elements that follow. It returns
 * the record begun by the last item start tag, or null when there is none. The stream is closed in
 * every case.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("serial")
public class Mimitag extends Entity{
	/**
	 * These element names are compared ignoring case by both parsers, so a change here changes
	 * what both of them accept.
	 */
	public final static String NODE_START = "item";

	public final static String NODE_ID = "id";

	public final static String NODE_INFO_TOTAL = "infoTotal";

	public final static String NODE_CREATE_TIME = "createTime";

	public final static String NODE_AUDIT = "audit";

	public final static String NODE_STARS = "stars";

	public final static String NODE_CATE_ID = "cateId";

	public final static String NODE_ORDER_NUM = "orderNum";

	public final static String NODE_PHOTOURL = "photoUrl";

	public final static String NODE_DESCRIPTION = "description";

	public final static String NODE_NAME = "name";
	
	private String description;
	
	private int id;
	
	private String photoUrl;
	
	private String name;
	
	private int infoTotal;
	
	private int createTime;
	
	private int audit;
	
	private int stars;
	
	private int cateId;
	
	private int orderNum;
	
	/**
	 * Neither picture path has a matching element in either parser, so both stay null unless a
	 * setter is called.
	 */
	private String smallPicPath;
	
	private String bigPicPath;
	
	/**
	 * Overrides the Entity getter so that callers get the id read from the id element.
	 */
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getInfoTotal() {
		return infoTotal;
	}

	public void setInfoTotal(int infoTotal) {
		this.infoTotal = infoTotal;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getSmallPicPath() {
		return smallPicPath;
	}

	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
	}

	public String getBigPicPath() {
		return bigPicPath;
	}

	public void setBigPicPath(String bigPicPath) {
		this.bigPicPath = bigPicPath;
	}

	/**
	 * Unlike the list parsers, this one ignores type, info and paging elements and keeps at most
	 * one record.
	 */
	public static Mimitag parse(InputStream inputStream) throws IOException, AppException
	{   
		Mimitag mimitag = null;
		//获得XmlPullParser解析器   
		XmlPullParser xmlParser = Xml.newPullParser();
        try {   
            xmlParser.setInput(inputStream, "UTF-8");   
            //获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。   
            int evtType=xmlParser.getEventType();   
         //一直循环，直到文档结束   
            while(evtType!=XmlPullParser.END_DOCUMENT){    
                String tag=xmlParser.getName();   
                switch(evtType){    
                case XmlPullParser.START_TAG:                          
                	// Each item start tag replaces the current object. There is no END_TAG case,
                	// so the object stays current after its closing tag, and matching elements
                	// that appear later in the document still overwrite its fields.
                	if(tag.equalsIgnoreCase(NODE_START)){    
                		mimitag = new Mimitag();    
                    }      
                	else if(mimitag!=null){
                		if(tag.equalsIgnoreCase(NODE_ID)){
                			// Numeric fields go through StringUtils.toInt with 0 as its second
                			// argument, and nextText moves the parser onto the element's end tag
                			// before next() advances.
                			mimitag.setId(StringUtils.toInt(xmlParser.nextText(), 0));
                		}
                		else if(tag.equalsIgnoreCase(NODE_DESCRIPTION)){   
                			mimitag.setDescription(xmlParser.nextText());   
                		}   
                		else if(tag.equalsIgnoreCase(NODE_PHOTOURL)){   
                			mimitag.setPhotoUrl(xmlParser.nextText());   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_NAME)){   
                			mimitag.setName(xmlParser.nextText());   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_INFO_TOTAL)){   
                			mimitag.setInfoTotal(StringUtils.toInt(xmlParser.nextText(),0));   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_CREATE_TIME)){   
                			mimitag.setCreateTime(StringUtils.toInt(xmlParser.nextText(),0));   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_AUDIT)){   
                			mimitag.setAudit(StringUtils.toInt(xmlParser.nextText(),0));   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_STARS)){   
                			mimitag.setStars(StringUtils.toInt(xmlParser.nextText(),0));   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_CATE_ID)){   
                			mimitag.setCateId(StringUtils.toInt(xmlParser.nextText(),0));   
                		}  
                		else if(tag.equalsIgnoreCase(NODE_ORDER_NUM)){   
                			mimitag.setOrderNum(StringUtils.toInt(xmlParser.nextText(),0));   
                		}  
                	}
                }    
                //如果xml没有结束，则导航到下一个节点   
                evtType=xmlParser.next();   
            }   
        } catch (XmlPullParserException e) {   
           // The parser error is rethrown as an AppException, and the finally block closes the
           // stream on this path as well.
           throw AppException.xml(e);
        } finally {   
         inputStream.close();   
        }
		// Null when no item element was seen.
		return mimitag; 
    }
}
