/*
 * Models one comment and builds it from an XML response. parse walks the pull-parser events once.
 * It collects the response's type and info into a Result and copies the fields of an item element
 * into a Comment whose result points at that same Result. Tags before the first item, other than
 * type and info, are skipped, and numeric fields are read through StringUtils.toInt(text, 0).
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
 * 评论实体类
 * 
 * 
 */
public class Comment extends Entity {

	public final static int CATALOG_MIMI = 1;

	public final static int CLIENT_MOBILE = 2;
	public final static int CLIENT_ANDROID = 3;
	public final static int CLIENT_IPHONE = 4;
	public final static int CLIENT_WINDOWS_PHONE = 5;

	/**
	 * Element name that opens one comment record; CommentList.parse also uses it to start and end
	 * each entry.
	 */
	public static final String NODE_START = "item";

	private int id; //评论 id
	private int dataId; //被评论数据 id
	private int commentDing;
	private int commentCai;
	private int dataFrom; //评论类型  mimi.  
	private int createTime;
	private int celebrityType;
	private int userId; //评论者用户ID
	private String username; //评论者用户名
	private String content; //评论内容
	private int audit; 
	
	
	/**
	 * Starts as an empty Result; parse replaces it with the Result shared across the whole
	 * response.
	 */
	private Result result = new Result(); //接口返回

	public Result getResult() {
		return result;
	}

	
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}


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


	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getCelebrityType() {
		return celebrityType;
	}

	public void setCelebrityType(int celebrityType) {
		this.celebrityType = celebrityType;
	}


	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	/**
	 * Returns null when no item element appears. END_TAG is ignored, so each later item replaces
	 * the previous Comment, and for a response with several items only the last is returned.
	 */
	public static Comment parse(InputStream inputStream) throws IOException, AppException{
		Comment comme = null;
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
					} else if (tag.equalsIgnoreCase(NODE_START)) {
						comme = new Comment();
						// Shared, not copied: type or info read after the item still show up in
						// this comment's result.
						comme.result = res;
					}

					// Runs in the same pass as the checks above, so a type or info tag reaches
					// here after nextText has read it and matches none of these names; matching
					// ignores case.
					if (comme != null) {
							if (tag.equalsIgnoreCase("id")) {
								comme.setId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("userId")) {
								comme.setUserId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							}  else if (tag.equalsIgnoreCase("username")) {
								comme.setUsername(xmlParser.nextText());
							}  else if (tag.equalsIgnoreCase("mimiId")) {
								// mimiId and dataId both fill dataId, and likewise
								// contents/content and auditing/audit share one field; when both
								// appear, the later one wins.
								comme.setDataId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("dataId")) {
								comme.setDataId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("contents")) {
								comme.setContent(xmlParser.nextText());//获取xml的innerText值
							}  else if (tag.equalsIgnoreCase("content")) {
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

					break;
				}
				// 如果 xml 没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are wrapped by AppException.xml; IO errors pass through as IOException.
			throw AppException.xml(e);
		}finally{
			try {
				// The stream is closed on success and on failure, so callers must not reuse it; a
				// failure to close is rethrown.
				inputStream.close();
			} catch (IOException e) {
				throw e;
			}
		}
		return comme;
	}
}
