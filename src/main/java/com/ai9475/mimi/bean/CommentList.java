/*
 * Models a page of comments and builds it from an XML response. parse follows the same tag rules
 * as Comment.parse. On each closing item tag it appends the Comment in progress and clears it, so
 * every item becomes one list entry in document order. Type and info go to a single Result that is
 * attached to the list only after the stream is read, and pageSize is taken from its own tag.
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
 * 评论列表实体类
 * 
 * 
 */
public class CommentList extends Entity {
	
	public final static int CATALOG_MIMI = 1;

	public final static int CATALOG_POST = 2;
	public final static int CATALOG_HOT_STARS = 3;
	public final static int CATALOG_NEW = 4;
	public final static int CATALOG_NEW_LONG = 5;

	private Result result;
	private int pageSize;
	private int allCount;//所有评论

	
	/**
	 * Starts empty and is returned by reference from getCommentList, which parse uses to append
	 * entries.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	
	
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	
	
	

	public int getPageSize() {
		return pageSize;
	}


	public int getAllCount() {
		return allCount;
	}


	public List<Comment> getCommentList() {
		return commentList;
	}

	public static CommentList parse(InputStream inputStream) 
	  throws IOException, AppException {
		CommentList commlist = new CommentList();
		Comment comme = null;
		// Unlike Comment.parse, this Result is not linked to each Comment; the comments keep their
		// own default Result.
		Result res = new Result();
		// 实例化一个XML解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			// 产生第一个事件
			int evtType = xmlParser.getEventType();
			// 只要不是文档结束事件，就一直循环
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();

				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("type")) {
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());	
					} else if (tag.equalsIgnoreCase("pageSize")) {
						// Checked before the item test, so a pageSize tag inside an item sets the
						// list's page size, not a comment field.
						commlist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);	
					} else if (tag.equalsIgnoreCase(Comment.NODE_START)) {
						comme = new Comment();
					}

					if (comme != null) {
							if (tag.equalsIgnoreCase("id")) {
								comme.setId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("userId")) {
								comme.setUserId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("username")) {
								comme.setUsername(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("mimiId")) {
								comme.setDataId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("dataId")) {
								comme.setDataId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("contents")) {
								comme.setContent(xmlParser.nextText());//获取xml的innerText值
							} else if (tag.equalsIgnoreCase("content")) {
								comme.setContent(xmlParser.nextText());//获取xml的innerText值
							} else if (tag.equalsIgnoreCase("commentDing")) {
								comme.setCommentDing(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("commentCai")) {
								comme.setCommentCai(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("auditing")) { //为了获取评论是否通过审核
								comme.setAudit(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("audit")) { 
								comme.setAudit(StringUtils.toInt(
										xmlParser.nextText(), 0));	
							} else if (tag.equalsIgnoreCase("createTime")) {
								comme.setCreateTime(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("dataFrom")) {
								comme.setDataFrom(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("celebrityType")) {
								comme.setCelebrityType(StringUtils.toInt(
										xmlParser.nextText(), 0));
							}
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing an item commits it; clearing comme means tags between items are
					// ignored until the next item opens.
					if (tag.equalsIgnoreCase(Comment.NODE_START) && comme != null) {
						commlist.getCommentList().add(comme);
						comme = null;
					} 
					break;
				}
				// 如果 xml 没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Printed and then wrapped, so the stack trace reaches the log even when callers
			// handle the AppException.
			e.printStackTrace();
			throw AppException.xml(e);
		}finally{
			try {
				// Closed on both success and failure; a close error is rethrown as IOException.
				inputStream.close();
				
			} catch (IOException e) {
				throw e;
			}
		}
		// Set after the loop, so the Result holds the last type and info values seen anywhere in
		// the response.
		commlist.setResult(res);
		return commlist;
	}
}
