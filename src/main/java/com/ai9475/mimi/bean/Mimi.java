/*
 * Holds one member's profile record and builds it from an XML response. parse reads pull-parser
 * events until the end of the document. It stores the type and info tags in a Result and copies
 * every other recognised tag's text into the matching field, passing numeric text through
 * StringUtils.toInt with 0 as the default argument. There is no item boundary handling, so a tag
 * that appears twice leaves the later value. Picture URLs are derived on request from photoUrl by
 * adding a size suffix to a fixed image prefix.
 */
package com.ai9475.mimi.bean;

import android.util.Xml;

import com.ai9475.mimi.AppException;
import com.ai9475.mimi.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 个人信息实体类
 * 
 * 
 */
public class Mimi extends Entity {
	public final static int NEWSTYPE_NEWS = 0;
	public final static int NEWSTYPE_SOFTWARE = 1;
	public final static int NEWSTYPE_POST = 2;
	public final static int NEWSTYPE_BLOG = 3;

	private int id;
	private int userId;
	private String username;
	private String title;
	private String tags;
	private String contents;
	private String photoUrl;
	private int stars;
	private int clickTimes;
	private int commentTimes;
	private int handlerUserId;
	private int handlerState;
	/**
	 * Times are held as int and parsed from tag text the same way as the counts.
	 */
	private int createTime;
	private int openTime;
	private int handlerTime;
	private int currentAge;
	private int income;
	private int degree;
	private int jobPosition;
	private int familyState;
	private String attachContent;
	private int sex;

	private int dataDing;
	private int dataCai;
	private int auditing;
	private int cateId;
	private int contentsLength;
	private int lastCommentTime;

	private String smallPicPath;
	private String bigPicPath;

	/**
	 * Not touched by parse; only setImageFile assigns it.
	 */
	private File imageFile;

	/**
	 * Null until setResult is called; parse sets it just before returning normally.
	 */
	private Result result;

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * @return the result
	 */
	public Result getResult() {
		return result;
	}

	// 拼凑小图路径
	public String getPicFullPathSamll(String photoUrl) {
		String picUrl = "";
		if (StringUtils.isEmpty(photoUrl)) {
			return picUrl;
		}
		picUrl = "http://img.mimi-app.example/data/attachment/images/mimi" + photoUrl + "_200.jpg";
		return picUrl;
	}

	// 拼凑中图路径
	public String getPicFullPathMid(String photoUrl) {
		String picUrl = "";
		if (StringUtils.isEmpty(photoUrl)) {
			return picUrl;
		}
		picUrl = "http://img.mimi-app.example/data/attachment/images/mimi" + photoUrl + "_400.jpg";
		return picUrl;
	}

	// 拼凑大图路径
	public String getPicFullPathBig(String photoUrl) {
		String picUrl = "";
		if (StringUtils.isEmpty(photoUrl)) {
			return picUrl;
		}
		picUrl = "http://img.mimi-app.example/data/attachment/images/mimi" + photoUrl + "_600.jpg";
		return picUrl;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	/**
	 * Built from getPhotoUrl on every call with no empty check, so a null photoUrl gives the
	 * prefix, the text null, then _600.jpg.
	 */
	public String getBigPicPath() {
		String picUrl = "http://img.mimi-app.example/data/attachment/images/mimi" + getPhotoUrl() + "_600.jpg";
		return picUrl;
	}

	public void setBigPicPath(String bigPicPath) {
		this.bigPicPath = bigPicPath;
	}

	/**
	 * Same construction as getBigPicPath with the _200.jpg suffix and the same null behaviour.
	 */
	public String getSmallPicPath() {
		String picUrl = "http://img.mimi-app.example/data/attachment/images/mimi" + getPhotoUrl() + "_200.jpg";
		return picUrl;
	}

	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
	}

	/**
	 * Overrides Entity's getId to return this class's own id field, which parse fills from the id
	 * tag.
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

	/**
	 * Source of every derived picture path above; stored exactly as read from the photoUrl tag,
	 * without prefix or suffix.
	 */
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

	public int getCurrentAge() {
		return currentAge;
	}

	public void setCurrentAge(int currentAge) {
		this.currentAge = currentAge;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getJobPosition() {
		return jobPosition;
	}

	public void setJobPosition(int jobPosition) {
		this.jobPosition = jobPosition;
	}

	public int getFamilyState() {
		return familyState;
	}

	public void setFamilyState(int familyState) {
		this.familyState = familyState;
	}

	public String getAttachContent() {
		return attachContent;
	}

	public void setAttachContent(String attachContent) {
		this.attachContent = attachContent;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Tag names matching the literals in parse. parse compares against its own string literals, so
	 * editing a constant here does not change what it reads.
	 */
	public final static String NODE_START = "item";
	public final static String NODE_ID = "id";
	public final static String NODE_USER_ID = "userId";
	public final static String NODE_TITLE = "title";
	public final static String NODE_USERNAME = "username";
	public final static String NODE_TAGS = "tags";
	public final static String NODE_STARS = "stars";
	public final static String NODE_CONTENTS = "contents";
	public final static String NODE_PHOTOURL = "photoUrl";
	public final static String NODE_HANDLER_USER_ID = "handlerUserId";
	public final static String NODE_HANDLER_STATE = "handlerState";
	public final static String NODE_CLICK_TIMES = "clickTimes";
	public final static String NODE_COMMENT_TIMES = "commentTimes";
	public final static String NODE_CREATE_TIME = "createTime";
	public final static String NODE_OPEN_TIME = "openTime";
	public final static String NODE_HANDLER_TIME = "handlerTime";
	public final static String NODE_CURRENT_AGE = "currentAge";
	public final static String NODE_INCOME = "income";
	public final static String NODE_DEGREE = "degree";
	public final static String NODE_JOB_POSITION = "jobPosition";
	public final static String NODE_FAMILY_STATE = "familyState";
	public final static String NODE_ATTACH_CONTENT = "attachContent";
	public final static String NODE_SEX = "sex";

	public final static String NODE_DATA_DING = "dataDing";
	public final static String NODE_DATA_CAI = "dataCai";
	public final static String NODE_AUDITING = "auditing";
	public final static String NODE_CATE_ID = "cateId";
	public final static String NODE_CONTENTS_LENGTH = "contentsLength";
	public final static String NODE_LAST_COMMENT_TIMES = "lastCommentTime";

	/**
	 * Always builds a fresh Mimi and Result; the caller reads the type and info values through
	 * getResult on the returned object.
	 */
	public static Mimi parse(InputStream inputStream) throws IOException, AppException {
		Mimi mimi = new Mimi();
		Result res = new Result();
		// 获取XmlPullParser的实例
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 设置输入流xml文件
			xmlParser.setInput(inputStream, "UTF-8");
			// 取得xml文件的第一个事件标识
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {

				// getName is null for text and document events, but tag is only dereferenced in
				// the START_TAG case.
				String tag = xmlParser.getName();

				// Only START_TAG is handled; end tags and text events just advance the loop.
				switch (evtType) {
				case XmlPullParser.START_TAG: // 单签标签元素事件
					// type and info are tested first, so those tags always go to the Result and
					// never to a Mimi field.
					if (tag.equalsIgnoreCase("type")) {
						res.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("info")) {
						res.setInfo(xmlParser.nextText());
					} else if (mimi != null) {
						// Tags match case-insensitively. An unrecognised tag falls through every
						// test without its text being read, so the loop still visits its children
						// as separate events.
						if (tag.equalsIgnoreCase("id")) {
							mimi.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("userId")) {
							mimi.setUserId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("title")) {
							mimi.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("username")) {
							mimi.setUsername(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("tags")) {
							mimi.setTags(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("auditing")) {
							mimi.setAuditing(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cateId")) {
							mimi.setCateId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("stars")) {
							mimi.setStars(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dataDing")) {
							mimi.setDataDing(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dataCai")) {
							mimi.setDataCai(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("contentsLength")) {
							mimi.setContentsLength(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("contents")) {
							// Text fields keep what nextText returns; an empty element gives an
							// empty string rather than null.
							mimi.setContents(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("photoUrl")) {
							mimi.setPhotoUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("handlerUserId")) {
							mimi.setHandlerUserId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("handlerState")) {
							mimi.setHandlerState(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("clickTimes")) {
							mimi.setClickTimes(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("commentTimes")) {
							mimi.setCommentTimes(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("createTime")) {
							mimi.setCreateTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("lastCommentTime")) {
							mimi.setLastCommentTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("openTime")) {
							mimi.setOpenTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("handlerTime")) {
							mimi.setHandlerTime(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("currentAge")) {
							mimi.setCurrentAge(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("income")) {
							mimi.setIncome(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("degree")) {
							mimi.setDegree(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("jobPosition")) {
							mimi.setJobPosition(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("familyState")) {
							mimi.setFamilyState(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("attachContent")) {
							mimi.setAttachContent(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("sex")) {
							mimi.setSex(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Pull-parser errors surface as an AppException and no partly filled Mimi is returned;
			// an IOException passes through unchanged.
			throw AppException.xml(e);
		} finally {
			// Closes the caller's stream whether parsing succeeded or threw.
			inputStream.close();
		}

		// Attached only after the loop finishes, so the Result is on the Mimi only once parse
		// completes without error.
		mimi.setResult(res);
		return mimi;
	}
}
