/*
 * Serializable holder for a parsed link, with a type code, numeric id and key string, plus string
 * constants for site pages, images and API endpoints. parseURL is the public entry point. It
 * normalises the input with formatURL, checks it with java.net.URL and returns an instance typed
 * URL_OBJ_TYPE_OTHER whose key is the normalised link. parseObjId and parseObjKey cut an id or a
 * key out of a link after a given tag.
 */
package com.ai9475.mimi.bean;

import com.ai9475.mimi.common.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLs implements Serializable {


	private int objType;
	private int objId;
	/**
	 * Defaults to an empty string rather than null, so a new instance returns a non-null key until
	 * a null is set.
	 */
	private String objKey = "";

	/**
	 * Type codes; parseURL only ever assigns URL_OBJ_TYPE_OTHER.
	 */
	public final static int URL_OBJ_TYPE_OTHER = 0x000;
	public final static int URL_OBJ_TYPE_NEWS = 0x001;
	public final static int URL_OBJ_TYPE_SOFTWARE = 0x002;
	public final static int URL_OBJ_TYPE_QUESTION = 0x003;
	public final static int URL_OBJ_TYPE_ZONE = 0x004;
	public final static int URL_OBJ_TYPE_BLOG = 0x005;
	public final static int URL_OBJ_TYPE_TWEET = 0x006;
	public final static int URL_OBJ_TYPE_QUESTION_TAG = 0x007;

	public final static String HOST = "app.sample-site.example";
	
	public final static String AI9475_M_APP_PAGE = "http://m.sample-site.example/site/app";
	public final static String SHARE_NORMAL_PIC = "http://www.sample-site.example/front/templates/mimi/styles/img/share_weibo_mimi.jpg";
	public final static String MIMI_DETAIL_PIC = "http://img.sample-site.example/data/attachment/images/mimi";
	public final static String AI9475_WEB_URl = "http://www.sample-site.example";
	public final static String MIMI_WEB_URl = "http://app.sample-site.example";
	public final static String COMMON_SLIDE_LIST = "http://api.sample-site.example/?mod=api&con=app&act=getslide";
	public final static String TELPHONE_LIST = "http://m.sample-site.example/?con=tanxin_api&act=getTelphoneUser";
	public final static String FIND_PASSWORD_WEB_URL ="http://m.sample-site.example/user/forgetPassword" ;
	public final static String TEL_SETTING_PAGE = "http://m.sample-site.example/tanxin/edit";
	
	
	public static final String HTTP = "http://";
	private static final String URL_API_HOST = "http://app.sample-site.example/";
	private final static String URL_SPLITTER = "/";
	private final static String URL_UNDERLINE = "_";

	//urls
	public final static String MIMI_ACTIONS_PAGE = URL_API_HOST+"api/actions";
	public final static String LEAVE_MESSAGE_PAGE = URL_API_HOST+"api/leaveMessage";
	public final static String MIMI_USER_MESSAGE_PAGE = URL_API_HOST+"api/userMessagePage";
	public final static String MIMI_TAG_LIST = URL_API_HOST+"api/getMimiTagList";
	public final static String MIMI_DETAL = URL_API_HOST+"api/read";
	public final static String SAVE_COMMENT = URL_API_HOST+"api/saveComment";
	public final static String SAVE_ANGEL_COMMENT = URL_API_HOST+"api/saveAngelComment";
	public final static String OPER_DATA = URL_API_HOST+"api/operData";
	public final static String MY_MIMI = URL_API_HOST+"api/myMimi";
	public final static String USER_COMMENT = URL_API_HOST+"api/userComment";
	public final static String MIMI_GET  = URL_API_HOST+"api/getMimi";
	public final static String ADD_LEAVE_MESSAGE = URL_API_HOST+"api/addLeaveMessage";
	public final static String MIMI_SEARCH = URL_API_HOST+"api/searchMimi";
	public final static String TAG_MIMI_LIST = URL_API_HOST+"api/getTagMimiList";
	public final static String USER_REGISTER = URL_API_HOST+"api/userRegister";
	public final static String USER_LOGIN = URL_API_HOST+"api/userLogin";
	public final static String USER_LOGOUT = URL_API_HOST+"api/userLogout";
	public final static String GET_NORMAL_DATA = URL_API_HOST+"api/getNormalData";
	public final static String USER_EDIT_MIMI_ATTACH = URL_API_HOST+"api/editMimiAttach";
	public final static String USER_EDIT_MIMI = URL_API_HOST+"api/editMimi";
	public final static String GET_USER_INFO = URL_API_HOST+"api/getUserInfo";
	public final static String SAVE_USER_INFO = URL_API_HOST+"api/saveUserInfo";
	public final static String GET_FEED_BACK = URL_API_HOST+"api/getFeedBack";
	public final static String GET_COMMENT_LIST = URL_API_HOST+"api/getComment";
	public final static String EDIT_FEED_BACK = URL_API_HOST+"api/editFeedBack";
	public final static String UPDATE_VERSION = URL_API_HOST+"api/version";
	
	/**
	 * 获取对象ID字符串
	 */
	private static final String parseObjId(String href, String tag) {
		String result = "";
		// The tag must occur in href, and the id starts right after its first match. For href
		// h/news/123/x with tag news/, the rest is 123/x and the result is 123.
		int i = href.indexOf(tag) + tag.length();
		String p = href.substring(i);
		if (p.contains(URL_SPLITTER))
			result = p.split(URL_SPLITTER)[0];
		else
			result = p;
		return result;
	}

	/**
	 * 获取对象KEY字符串
	 */
	private static final String parseObjKey(String href, String tag)
			throws UnsupportedEncodingException {
		String result = "";
		// Decoding comes first so that percent-escapes in the key are resolved. The split pattern
		// escapes the question mark because split takes a regular expression. For a/tag/k%20x?p=1
		// with tag tag/, the decoded rest is k x?p=1 and the key is k x.
		href = URLDecoder.decode(href, "utf-8");
		int i = href.indexOf(tag) + tag.length();
		String p = href.substring(i);
		if (p.contains("?"))
			result = p.split("\\?")[0];
		else
			result = p;
		return result;
	}

	/**
	 * 获取格式化的URL字符串
	 */
	private static final String formatURL(String href) {
		String result = "";
		if (href.startsWith(HTTP) || href.startsWith("https://"))
			result = href;
		else {
			try {
				result = HTTP + URLEncoder.encode(href, "utf-8");
			} catch (Exception e) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * 获取URLs对象，解析url为URLs对象
	 */
	public static final URLs parseURL(String url) {
		URLs _urls = null;
		// Input that StringUtils.isEmpty reports as empty returns null without any parsing.
		if (StringUtils.isEmpty(url))
			return _urls;
		url = formatURL(url);
		try {
			// throws if the string is not a valid URL
			new URL(url);
			// On success the key holds the normalised link, the type is OTHER and objId stays 0.
			// Any exception is printed and turns into a null return, including the one raised when
			// formatURL returned an empty string.
			_urls = new URLs();
			_urls.setObjKey(url);
			_urls.setObjType(URL_OBJ_TYPE_OTHER);
		} catch (Exception e) {
			e.printStackTrace();
			_urls = null;
		}
		return _urls;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}
}
