/*
 * Holds a user's profile and builds one from an XML server response. parse walks the pull-parser
 * events and collects "type" and "info" tags into a Result. Profile tags are copied into the User
 * only once a type has been read and that Result reports OK(), so the type tag must come before
 * the profile tags. Every end tag seen after the type stores that Result as the user's validate
 * value. Once the stream is closed, username and nickname fill in for each other when one is
 * empty.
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
 * 用户实体类
 * 
 */
@SuppressWarnings("serial")
public class User extends Base 
{
	public static int GET_USER_INFO_NEED_OWENER_PRIVACY = 1;
	public static int SAVE_USER_INFO_NEED_OWENER_PRIVACY = 10;
	public static int GET_USER_INFO_NORMAL = 2;

	private int uid;
	private String avatar;// 头像
	private String introduce;
	private String email;// 邮箱
	private String authInfo;
	private String pwd;
	private int cateId;
	private int auditing;
	private int userRank;
	private int commentDing;
	private int replyTimes;
	private int spiritType;
	private int sendToSns;
	private int loginTimes;
	private int lastLoginTime;
	private int handlerTimes;
	private int lastHandlerTime;
	/**
	 * Holds the Result built by parse, and stays null if the response had no type tag.
	 */
	private Result validate;

	/**
	 * parse never sets this flag or the password; they are only filled through their setters.
	 */
	private boolean isRememberMe;
	private String username;
	private String nickname;

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getAuthInfo() {
		return authInfo;
	}
	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public int getAuditing() {
		return auditing;
	}
	public void setAuditing(int auditing) {
		this.auditing = auditing;
	}
	public int getUserRank() {
		return userRank;
	}
	public void setUserRank(int userRank) {
		this.userRank = userRank;
	}
	public int getCommentDing() {
		return commentDing;
	}
	public void setCommentDing(int commentDing) {
		this.commentDing = commentDing;
	}
	public int getReplyTimes() {
		return replyTimes;
	}
	public void setReplyTimes(int replyTimes) {
		this.replyTimes = replyTimes;
	}
	public int getSpiritType() {
		return spiritType;
	}
	public void setSpiritType(int spiritType) {
		this.spiritType = spiritType;
	}
	public int getSendToSns() {
		return sendToSns;
	}
	public void setSendToSns(int sendToSns) {
		this.sendToSns = sendToSns;
	}
	public int getLoginTimes() {
		return loginTimes;
	}
	public void setLoginTimes(int loginTimes) {
		this.loginTimes = loginTimes;
	}
	public int getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(int lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public int getHandlerTimes() {
		return handlerTimes;
	}
	public void setHandlerTimes(int handlerTimes) {
		this.handlerTimes = handlerTimes;
	}
	public int getLastHandlerTime() {
		return lastHandlerTime;
	}
	public void setLastHandlerTime(int lastHandlerTime) {
		this.lastHandlerTime = lastHandlerTime;
	}
	public Result getValidate() {
		return validate;
	}
	public void setValidate(Result validate) {
		this.validate = validate;
	}
	public boolean isRememberMe() {
		return isRememberMe;
	}
	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public static User parse(InputStream input) throws IOException, AppException 
	{
		// A User is returned even when no profile tags matched, with numeric fields at 0 and
		// strings null.
		User user = new User();
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();//得到XML解析对象
		try 
		{
			xmlParser.setInput(input, "UTF-8");	//设置输入流 并指明编码方式
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT)
			{
				String tag = xmlParser.getName();
				switch(evtType)
				{
					case XmlPullParser.START_TAG:
					// The status tags are read at any nesting depth and in any order relative to
					// each other. Only the type tag unlocks the profile tags.
					if(tag.equalsIgnoreCase("type")) 
					{
						res.setType(xmlParser.nextText());
					}
					else if(tag.equalsIgnoreCase("info")) 
					{
						// info is trimmed but type is stored as read, so surrounding whitespace in
						// the type text reaches Result unchanged.
						res.setInfo(xmlParser.nextText().trim());
					}
					else if(res.getType() != null && res.OK())
					{
						if(tag.equalsIgnoreCase("userId")) 
						{
							// A non-numeric or empty userId becomes 0 through the toInt fallback.
							user.uid = StringUtils.toInt(xmlParser.nextText(), 0);
							user.setUid(user.uid);
						}else if(tag.equalsIgnoreCase("username")) 
						{
							user.setUsername(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("userName")) 
						{
							user.setUsername(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("nickname")) 
						{
							user.setNickname(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("email")) 
						{
							user.setEmail(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("avatar")) 
						{
							user.setAvatar(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("introduce")) 
						{
							user.setIntroduce(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("authInfo")) 
						{
							user.setAuthInfo(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("cateId")) 
						{
							// All the integer fields below follow the same rule: unparsable text
							// gives 0, not an exception.
							user.setCateId(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("auditing")) 
						{
							user.setAuditing(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("userRank")) 
						{
							user.setUserRank(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("commentDing")) 
						{
							user.setCommentDing(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("replyTimes")) 
						{
							user.setReplyTimes(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("spiritType")) 
						{
							user.setSpiritType(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("sendToSns")) 
						{
							user.setSendToSns(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("loginTimes")) 
						{
							user.setLoginTimes(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("lastLoginTime")) 
						{
							user.setLastLoginTime(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("handlerTimes")) 
						{
							user.setHandlerTimes(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("lastHandlerTime")) 
						{
							user.setLastHandlerTime(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
					case XmlPullParser.END_TAG:
						// The same Result object is stored on each later end tag. validate
						// therefore tracks any info that arrives after the type.
						if(res != null && res.getType() != null)
						{
							user.setValidate(res);
						}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) 
		{
			// XML syntax errors surface as AppException.xml. I/O errors from the stream pass
			// through as IOException.
			throw AppException.xml(e);
		}finally {
			// The input stream is closed here on both success and failure, so callers must not
			// reuse it.
			input.close();
		}
		// The nickname is filled first. For example, username "amy" with an empty nickname gives
		// nickname "amy". With nickname "Amy" and an empty username, the next line copies "Amy"
		// into username. If both are empty, both stay as they were.
		if(StringUtils.isEmpty(user.getNickname()))user.setNickname(user.getUsername());
		if(StringUtils.isEmpty(user.getUsername()))user.setUsername(user.getNickname());
		return user;
	}
	
}
