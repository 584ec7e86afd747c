/*
 * Holds one record's fields as a mutable bean and builds it from a UTF-8 XML stream. The static
 * parse walks pull-parser events and sends the text of each recognised element to the matching
 * setter. It also attaches a Result filled from the type and info elements. The NODE_ constants
 * name those elements and are also used by the list parser in MimiAndCommentList, which reads the
 * same per-item elements. Callers get back either the bean built from the last item element or
 * null.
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
 * Field values start at Java defaults (0 or null) and change only through the setters or through
 * parse. parse passes 0 as the fallback argument of StringUtils.toInt for every numeric element.
 */
public class MimiAndComment extends Entity{
	private int id;
	private int userId ;
	private String title;
	private String username;
	private String tags;
	private int auditing;
	private int cateId;
	private int stars;
	private int dataDing;
	private int dataCai;
	private int contentsLength;
	private String contents;
	private String photoUrl;
	private int handlerState;
	private int clickTimes;
	private int commentTimes;
	private int createTime;
	private int lastCommentTime;
	private int openTime;
	private int handlerTime;
	private String mimiContents;
	private int mimiId;
	private int commentDing;
	private int commentCai;
	private int dataFrom;
	private int celebrityType;
	
	public int getCommentDing() {
		return commentDing;
	}
	public void setCommentDing(int commentDing) {
		this.commentDing = commentDing;
	}
	public int getCommentCai() {
		return commentCai;
	}
	public void setCommentCai(int commentCai) {
		this.commentCai = commentCai;
	}
	public int getDataFrom() {
		return dataFrom;
	}
	public void setDataFrom(int dataFrom) {
		this.dataFrom = dataFrom;
	}
	public int getCelebrityType() {
		return celebrityType;
	}
	public void setCelebrityType(int celebrityType) {
		this.celebrityType = celebrityType;
	}
	/**
	 * Returns the fixed string "url" on every call; no field of the bean feeds into it.
	 */
	public String getUrl(){
		return "url";
	}
	private String bigPicPath;
	public String getBigPicPath() {
		return bigPicPath;
	}
	public void setBigPicPath(String bigPicPath) {
		this.bigPicPath = bigPicPath;
	}
	private String smallPicPath;
	public String getSmallPicPath() {
		return smallPicPath;
	}
	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
	}
	/**
	 * Overrides the inherited getId, so callers holding the Entity type see the value read from
	 * the id element.
	 */
	@Override
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public int getAuditing() {
		return auditing;
	}
	public void setAuditing(int auditing) {
		this.auditing = auditing;
	}
	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public int getStars() {
		return stars;
	}
	public void setStars(int stars) {
		this.stars = stars;
	}
	public int getDataDing() {
		return dataDing;
	}
	public void setDataDing(int dataDing) {
		this.dataDing = dataDing;
	}
	public int getDataCai() {
		return dataCai;
	}
	public void setDataCai(int dataCai) {
		this.dataCai = dataCai;
	}
	public int getContentsLength() {
		return contentsLength;
	}
	public void setContentsLength(int contentsLength) {
		this.contentsLength = contentsLength;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public int getHandlerUserId() {
		return handlerUserId;
	}
	public void setHandlerUserId(int handlerUserId) {
		this.handlerUserId = handlerUserId;
	}
	public int getHandlerState() {
		return handlerState;
	}
	public void setHandlerState(int handlerState) {
		this.handlerState = handlerState;
	}
	public int getClickTimes() {
		return clickTimes;
	}
	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
	}
	public int getCommentTimes() {
		return commentTimes;
	}
	public void setCommentTimes(int commentTimes) {
		this.commentTimes = commentTimes;
	}
	public int getCreateTime() {
		return createTime;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	public int getLastCommentTime() {
		return lastCommentTime;
	}
	public void setLastCommentTime(int lastCommentTime) {
		this.lastCommentTime = lastCommentTime;
	}
	public int getOpenTime() {
		return openTime;
	}
	public void setOpenTime(int openTime) {
		this.openTime = openTime;
	}
	public int getHandlerTime() {
		return handlerTime;
	}
	public void setHandlerTime(int handlerTime) {
		this.handlerTime = handlerTime;
	}
	/**
	 * Declared below its accessors, which Java allows; parse fills it from the handlerUserId
	 * element.
	 */
	private int handlerUserId;
	
	/**
	 * Starts as this bean's own empty Result, but parse replaces it with the Result built while
	 * parsing, so a parsed bean reports the stream's type and info values.
	 */
	private Result result=new Result();
	public Result getResult() {
		return result;
	}
	public String getMimiContents() {
		return mimiContents;
	}
	public void setMimiContents(String mimiContents) {
		this.mimiContents = mimiContents;
	}
	public int getMimiId() {
		return mimiId;
	}
	public void setMimiId(int mimiId) {
		this.mimiId = mimiId;
	}
	/**
	 * Element names that parse here and in MimiAndCommentList match with equalsIgnoreCase, so
	 * item, ITEM and Item all start a record; renaming one constant changes both parsers.
	 */
	public static final String NODE_START="item";
    public static final String NODE_ID="id";
    public static final String NODE_USER_ID="userId";
    public static final String NODE_TITLE="title";
    public static final String NODE_USERNAME="username";
    public static final String NODE_TAGS="tags";
    public static final String NODE_AUDITING="auditing";
    public static final String NODE_CATE_ID="cateId";
    public static final String NODE_STARS="stars";
    public static final String NODE_DATA_DING="dataDing";
    public static final String NODE_DATA_CAI="dataCai";
    public static final String NODE_CONTENTS_LENGTH="contentsLength";
    public static final String NODE_CONTENTS="contents";
    
    public static final String NODE_PHOTOURL="photoUrl";
    public static final String NODE_HANDLER_USER_ID="handlerUserId";
    public static final String NODE_HANDLER_STATE="handlerState";
    public static final String NODE_CLICK_TIMES="clickTimes";
    public static final String NODE_COMMENT_TIMES="commentTimes";
    public static final String NODE_CREATE_TIME="createTime";
    /**
     * Holds the element name lastCommentTime, despite the plural constant name, and feeds
     * setLastCommentTime.
     */
    public static final String NODE_LAST_COMMENT_TIMES="lastCommentTime";
    public static final String NODE_OPEN_TIME="openTime";
    public static final String NODE_HANDLER_TIME="handlerTime";
    public static final String NODE_MIMI_CONTENTS="mimiContents";
    public static final String NODE_MIMI_ID="mimiId";
    public static final String NODE_COMMENT_DING="commentDing";
    public static final String NODE_COMMENT_CAI="commentCai";
    public static final String NODE_DATA_FROM="dataFrom";
    public static final String NODE_CELEBRITY_TYPE="celebrityType";
   
    /**
     * Reads the whole stream in one pass. XML syntax errors surface as the AppException from
     * AppException.xml, while IOException passes through unchanged. Returns null when the stream
     * holds no item element.
     */
    public static MimiAndComment parse(InputStream inputstream)
			throws IOException, AppException {
    	MimiAndComment mimiAndComment=null;
    	// One Result serves the whole parse. type and info set it wherever they appear, before or
    	// after item, and each new bean gets a reference to this same object, so a late type or
    	// info still shows on the returned bean.
    	Result res=new Result();
    	XmlPullParser parser=Xml.newPullParser();
    	 try {
    		parser.setInput(inputstream, "UTF-8");
 			// Begins at START_DOCUMENT; only START_TAG events are acted on, and end tags and text
 			// simply move on to the next parser.next call.
 			int eventType = parser.getEventType();
 			while (eventType != XmlPullParser.END_DOCUMENT) {
 	            // getName is null for non-tag events, so tag is only dereferenced inside the
 	            // START_TAG case.
 	            String tag = parser.getName();
 	            switch (eventType) {
 	            case XmlPullParser.START_TAG:
 	                // type and info are tested before the item fields, so an element named type
 	                // inside an item goes to the Result, not to the bean.
 	                if (tag.equalsIgnoreCase("type")) {
 	                     res.setType(parser.nextText());
 	                } else if (tag.equalsIgnoreCase("info")) {
 	                	res.setInfo(parser.nextText());
 	                } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_START)) {
 	                	// Each item start discards the bean built so far. With two items in the
 	                	// stream, the returned bean holds only the second item's fields plus the
 	                	// shared Result.
 	                	mimiAndComment=new MimiAndComment();
 	                	mimiAndComment.result=res;
 	                } else if (mimiAndComment!=null) {
 	                    if (tag.equalsIgnoreCase(MimiAndComment.NODE_ID)) {
 	                    
							// nextText consumes the element's text and leaves the parser on its
							// END_TAG, so the following next call moves past this field; for
							// <id>7</id> the bean's id becomes 7.
							mimiAndComment.setId(StringUtils.toInt(parser.nextText(), 0));
 	                    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_USER_ID)) {
 	                    	mimiAndComment.setUserId(StringUtils.toInt(parser.nextText(), 0));
 	                    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_TITLE)) {
 	                    	mimiAndComment.setTitle(parser.nextText());
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_USERNAME)) {
             		    	mimiAndComment.setUsername(parser.nextText());
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_TAGS)) {
             		    	mimiAndComment.setTags(parser.nextText());
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_AUDITING)) {
             		    	mimiAndComment.setAuditing(StringUtils.toInt(parser.nextText(), 0));
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_CATE_ID)){
             		    	mimiAndComment.setCateId(StringUtils.toInt(parser.nextText(), 0));
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_STARS)){
             		    	mimiAndComment.setStars(StringUtils.toInt(parser.nextText(), 0));
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_DATA_DING)){
             		    	mimiAndComment.setDataDing(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_DATA_CAI)){
             		    	mimiAndComment.setDataCai(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_CONTENTS_LENGTH)){
             		    	mimiAndComment.setContentsLength(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_CONTENTS)){
             		    	mimiAndComment.setContents(parser.nextText());
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_PHOTOURL)){
             		    	mimiAndComment.setPhotoUrl(parser.nextText());
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_HANDLER_STATE)){
             		    	mimiAndComment.setHandlerState(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_CLICK_TIMES)){
             		    	mimiAndComment.setClickTimes(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_COMMENT_TIMES)){
             		    	mimiAndComment.setCommentTimes(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_CREATE_TIME)){
             		    	mimiAndComment.setCreateTime(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_LAST_COMMENT_TIMES)){
             		    	mimiAndComment.setLastCommentTime(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_OPEN_TIME)){
             		    	mimiAndComment.setOpenTime(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_HANDLER_USER_ID)){
             		    	mimiAndComment.setHandlerUserId(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_HANDLER_TIME)){
             		    	mimiAndComment.setHandlerTime(StringUtils.toInt(parser.nextText(), 0));
             		    } else if(tag.equalsIgnoreCase(MimiAndComment.NODE_MIMI_CONTENTS)){
             		    	mimiAndComment.setMimiContents(parser.nextText());
             		    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_MIMI_ID)) {
 	                    	mimiAndComment.setMimiId(StringUtils.toInt(parser.nextText(), 0));
 	                    }  else if (tag.equalsIgnoreCase(MimiAndComment.NODE_COMMENT_DING)) {
 	                    	mimiAndComment.setCommentDing(StringUtils.toInt(parser.nextText(), 0));
 	                    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_COMMENT_CAI)) {
 	                    	mimiAndComment.setCommentCai(StringUtils.toInt(parser.nextText(), 0));
 	                    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_DATA_FROM)) {
 	                    	mimiAndComment.setDataFrom(StringUtils.toInt(parser.nextText(), 0));
 	                    } else if (tag.equalsIgnoreCase(MimiAndComment.NODE_CELEBRITY_TYPE)) {
 	                    	mimiAndComment.setCelebrityType(StringUtils.toInt(parser.nextText(), 0));
 	                    } 
 	                }
 	                break;
 	            }
 	            eventType = parser.next();
 	        }
 		}catch (XmlPullParserException e) {
 			throw AppException.xml(e);
 		} finally {
 			// Closed in finally, so the stream is released after success, after a wrapped XML
 			// error, or after an IOException.
 			inputstream.close();
 		}
    	return mimiAndComment;
	}
    
    
}
