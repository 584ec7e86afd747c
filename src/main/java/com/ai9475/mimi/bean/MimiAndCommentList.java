/*
 * Parses a UTF-8 XML stream into a page of MimiAndComment beans plus paging values and a Result.
 * parse fills catalog, pageSize and dataCount from their elements. It starts a bean at each item
 * start tag, fills it using the MimiAndComment NODE_ names, and appends it to the list when the
 * matching item end tag arrives. The list and the Result are created with the object, so callers
 * get non-null containers even when no item element is present.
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

public class MimiAndCommentList extends Entity{
	/**
	 * Named catalog values; parse stores whatever integer the catalog element holds without
	 * comparing it to these constants.
	 */
	public final static int CATALOG_MIMI_AND_COMMENT = 0;
    public final static int CATALOG_MIMI_AND_COMMENT_HOT = 1;
    public final static int CATALOG_MIMI_AND_COMMENT_ANGEL = 2;
    public final static int CATALOG_MIMI_AND_COMMENT_USER = 10;
    public final static int CATALOG_MIMI_AND_COMMENT_OWNER = 11;
   
    

	/**
	 * catalog, pageSize and dataCount have getters only. parse writes them directly, and any
	 * missing element leaves its value at 0.
	 */
	private int catalog;
	private int pageSize;
	private int dataCount;
	
	public int getCatalog() {
		return catalog;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getDataCount() {
		return dataCount;
	}
	/**
	 * getMimiAndCommentslist returns this list itself, so adding to or clearing the returned list
	 * changes the page held here.
	 */
	private List<MimiAndComment> mimiAndCommentslist=new ArrayList<MimiAndComment>();
	private Result result=new Result();
	
	public Result getResult() {
		return result;
	}
	public List<MimiAndComment> getMimiAndCommentslist() {
		return mimiAndCommentslist;
	}

	/**
	 * The stream is closed in finally whether parsing succeeds or fails. XmlPullParserException is
	 * printed, then rethrown as AppException, and IOException passes through.
	 */
	public static MimiAndCommentList parse(InputStream inputstream)
			throws IOException, AppException {
		MimiAndCommentList mimiAndCommentList=new MimiAndCommentList();
		// The bean under construction; it is null outside an item, so field elements between items
		// are ignored.
		MimiAndComment mimiAndComment=null;
		XmlPullParser parser=Xml.newPullParser();
		try {
			parser.setInput(inputstream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            String tag = parser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                // type and info match anywhere in the document, including inside an item,
	                // because they are checked ahead of the per-item fields.
	                if (tag.equalsIgnoreCase("type")) {
	                	 mimiAndCommentList.getResult().setType(parser.nextText());
	                } else if (tag.equalsIgnoreCase("info")) {
	                	mimiAndCommentList.getResult().setInfo(parser.nextText());
	                } else if (tag.equalsIgnoreCase("catalog")) {
		             	mimiAndCommentList.catalog = StringUtils.toInt(parser.nextText(), 0);
			        } else if (tag.equalsIgnoreCase("pageSize")) {
			        	mimiAndCommentList.pageSize = StringUtils.toInt(parser.nextText(), 0);
			        } else if (tag.equalsIgnoreCase("dataCount")) {
			        	mimiAndCommentList.dataCount = StringUtils.toInt(parser.nextText(), 0);
	                }  else if (tag.equalsIgnoreCase(MimiAndComment.NODE_START)) {
	                	// Unlike MimiAndComment.parse, this does not replace the bean's Result, so
	                	// each item keeps its own empty Result while type and info land on the
	                	// list's Result.
	                	mimiAndComment=new MimiAndComment();
	                } else if (mimiAndComment!=null) {
	                    if (tag.equalsIgnoreCase(MimiAndComment.NODE_ID)) {	 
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
	            // Only the END_TAG for item commits the bean. An item whose end tag never arrives
	            // before END_DOCUMENT is dropped, and a second item start before the first one
	            // closes replaces the unfinished bean.
	            case XmlPullParser.END_TAG:
	                if (tag.equalsIgnoreCase("item") && mimiAndComment != null)
	                {
	                	mimiAndCommentList.getMimiAndCommentslist().add(mimiAndComment);
	                	// Reset so that a stray item end tag, or field elements after it, cannot
	                	// append or modify the committed bean; for example, two complete items
	                	// yield two list entries in document order.
	                	mimiAndComment = null;
	                }
	                break;
	            }
	            eventType = parser.next();
	        }
		}catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputstream.close();
		}
		return mimiAndCommentList;
	}

}
