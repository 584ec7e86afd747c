package com.ai9475.mimi;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ai9475.mimi.api.ApiClient;
import com.ai9475.mimi.bean.CommentList;
import com.ai9475.mimi.bean.CommonSlideList;
import com.ai9475.mimi.bean.FeedBack;
import com.ai9475.mimi.bean.FeedBackList;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiAndCommentList;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.bean.MimitagList;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.SearchItem;
import com.ai9475.mimi.bean.SimpleResult;
import com.ai9475.mimi.bean.TelphoneList;
import com.ai9475.mimi.bean.URLs;
import com.ai9475.mimi.bean.Update;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.StringUtils;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 全局应用程序类：保存设置、登录信息和缓存对象，并提供访问服务器的方法
 */
public class AppContext extends Application {

	private static final String CONFIG = "config";
	public static final int PAGE_SIZE = 20;
	/** 服务器数据副本的文件名前缀（清除缓存时按它删除） */
	public static final String CACHE_PREFIX = "cache_";

	private boolean login = false;	//登录状态
	private int loginUid = 0;	//登录用户的id

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	/**
	 * 检测网络是否可用
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	// ---------------- 设置 ----------------

	public String getProperty(String key) {
		return getSharedPreferences(CONFIG, MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSharedPreferences(CONFIG, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void removeProperty(String... keys) {
		SharedPreferences.Editor editor = getSharedPreferences(CONFIG, MODE_PRIVATE).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** 是否加载显示文章图片（默认开启） */
	public boolean isDisplayImage() {
		return !"false".equals(getProperty("perf_loadimage"));
	}

	/** 是否左右滑动切换（默认开启） */
	public boolean isScroll() {
		return !"false".equals(getProperty("perf_scroll"));
	}

	// ---------------- 登录信息 ----------------

	public boolean isLogin() {
		return login;
	}

	public int getLoginUid() {
		return loginUid;
	}

	/**
	 * 从保存的登录信息初始化登录状态
	 */
	public void initLoginInfo() {
		User user = getLoginInfo();
		login = user.getUid() > 0;
		loginUid = user.getUid();
	}

	/**
	 * 保存登录信息；from为"updateUserInfo"时只更新资料，保留密码和“记住我”
	 */
	public void saveLoginInfo(User user, String from) {
		login = true;
		loginUid = user.getUid();
		SharedPreferences.Editor editor = getSharedPreferences(CONFIG, MODE_PRIVATE).edit();
		editor.putString("user.uid", String.valueOf(user.getUid()));
		editor.putString("user.username", user.getUsername());
		editor.putString("user.nickname", user.getNickname());
		editor.putString("user.userRank", String.valueOf(user.getUserRank()));
		editor.putString("user.auditing", String.valueOf(user.getAuditing()));
		if (!"updateUserInfo".equals(from)) {
			editor.putString("user.pwd", user.getPwd());
			editor.putString("user.isRememberMe", String.valueOf(user.isRememberMe()));
		}
		editor.commit();
	}

	/**
	 * 读取保存的登录信息（无人登录时各项为空）
	 */
	public User getLoginInfo() {
		User user = new User();
		user.setUid(StringUtils.toInt(getProperty("user.uid"), 0));
		user.setUsername(getProperty("user.username"));
		user.setNickname(getProperty("user.nickname"));
		user.setPwd(getProperty("user.pwd"));
		user.setUserRank(StringUtils.toInt(getProperty("user.userRank"), 0));
		user.setAuditing(StringUtils.toInt(getProperty("user.auditing"), 0));
		user.setRememberMe("true".equals(getProperty("user.isRememberMe")));
		return user;
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		login = false;
		loginUid = 0;
		removeProperty("user.uid", "user.username", "user.nickname", "user.pwd", "user.userRank", "user.auditing",
				"user.isRememberMe");
	}

	/**
	 * 修改密码后更新保存的密码
	 */
	public void setPwdProperties(AppContext ac, String pwd) {
		ac.setProperty("user.pwd", pwd);
	}

	/**
	 * 登录用户是否天使（级别由UpgradeAngelActivity保存在user.userRank）
	 */
	public boolean loginUserIsAngel() {
		return isLogin() && StringUtils.toInt(getProperty("user.userRank"), 0) > 0;
	}

	// ---------------- 保存的对象 ----------------

	/**
	 * 保存对象到应用自己的文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		try (ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
			oos.writeObject(ser);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取保存的对象，没有或读不出时为null
	 */
	public Serializable readObject(String file) {
		if (!getFileStreamPath(file).exists()) {
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(openFileInput(file))) {
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 未登录发布的本地秘密
	 */
	public MimiList getLocalMimi(AppContext ac) {
		MimiList list = (MimiList) ac.readObject(MimiList.ANONYMOUS_USER_MIMI_LIST_CACHE_KEY);
		return list != null ? list : new MimiList();
	}

	public void addLocalMimi(AppContext ac, Mimi mimi) {
		MimiList list = getLocalMimi(ac);
		list.getMimilist().add(0, mimi);
		ac.saveObject(list, MimiList.ANONYMOUS_USER_MIMI_LIST_CACHE_KEY);
	}

	public void delLocalMimi(AppContext ac, Mimi mimi) {
		MimiList list = getLocalMimi(ac);
		for (Iterator<Mimi> it = list.getMimilist().iterator(); it.hasNext();) {
			if (it.next().getId() == mimi.getId()) {
				it.remove();
			}
		}
		ac.saveObject(list, MimiList.ANONYMOUS_USER_MIMI_LIST_CACHE_KEY);
	}

	/**
	 * 列表读取：不刷新时用同一请求保存的副本；刷新或没有副本时请求服务器并保存；没有网络时用副本
	 */
	@SuppressWarnings("unchecked")
	private <T extends Serializable> T cached(String url, boolean isRefresh, ApiClient.Parser<T> parser)
			throws AppException {
		String key = CACHE_PREFIX + UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
		T saved = (T) readObject(key);
		if (saved != null && (!isRefresh || !isNetworkConnected())) {
			return saved;
		}
		T data = ApiClient.get(this, url, parser);
		saveObject(data, key);
		return data;
	}

	/** 参数表：名、值交替 */
	private static Map<String, Object> params(Object... nameValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			map.put((String) nameValues[i], nameValues[i + 1]);
		}
		return map;
	}

	private static String url(String url, Object... nameValues) {
		return ApiClient.makeURL(url, params(nameValues));
	}

	private <T> T post(String url, ApiClient.Parser<T> parser, Object... nameValues) throws AppException {
		return ApiClient.post(this, url, params(nameValues), null, parser);
	}

	// ---------------- 用户 ----------------

	/**
	 * 登录验证，成功后服务器设置的cookie被保存
	 */
	public User loginVerify(String username, String pwd, String token) throws AppException {
		return post(URLs.USER_LOGIN, User::parse, "username", username, "pwd", pwd, "token", token);
	}

	/**
	 * 注册，成功即登录
	 */
	public User register(String username, String pwd) throws AppException {
		return post(URLs.USER_REGISTER, User::parse, "username", username, "pwd", pwd);
	}

	/**
	 * 在服务器注销，并清除本地登录信息
	 */
	public Result logout() throws AppException {
		Result res = post(URLs.USER_LOGOUT, Result::parse);
		cleanLoginInfo();
		removeProperty("cookie");
		return res;
	}

	public User getUserInfo(AppContext ac, int catalog, int uid) throws AppException {
		return ApiClient.get(ac, url(URLs.GET_USER_INFO, "catalog", catalog, "userId", uid), User::parse);
	}

	public User saveUserInfo(AppContext ac, int catalog, int uid, String nickname, String email, String introduce,
			int cateId, int auditing) throws AppException {
		return ac.post(URLs.SAVE_USER_INFO, User::parse, "catalog", catalog, "userId", uid, "nickname", nickname,
				"email", email, "introduce", introduce, "cateId", cateId, "auditing", auditing);
	}

	/**
	 * 检查新版本
	 */
	public Update getUpdateInfo() throws AppException {
		return ApiClient.get(this, URLs.UPDATE_VERSION, Update::parse);
	}

	// ---------------- 秘密 ----------------

	public MimiList getMimiList(int catalog, int pageIndex, boolean isRefresh) throws AppException {
		return cached(url(URLs.MIMI_GET, "catalog", catalog, "pageIndex", pageIndex, "pageSize", PAGE_SIZE),
				isRefresh, MimiList::parse);
	}

	public Mimi getMimi(int id, boolean isRefresh) throws AppException {
		return cached(url(URLs.MIMI_DETAL, "id", id), isRefresh, Mimi::parse);
	}

	public MimiList getMyMimiList(int uid, int pageIndex, boolean isRefresh) throws AppException {
		return cached(url(URLs.MY_MIMI, "userId", uid, "pageIndex", pageIndex, "pageSize", PAGE_SIZE), isRefresh,
				MimiList::parse);
	}

	public MimiList getTagMimiList(int catalog, int id, String name, int pageIndex, boolean isRefresh)
			throws AppException {
		return cached(url(URLs.TAG_MIMI_LIST, "catalog", catalog, "tagId", id, "tagName", name, "pageIndex", pageIndex,
				"pageSize", PAGE_SIZE), isRefresh, MimiList::parse);
	}

	public MimiList getSearchMimiList(int catalog, String keyword, SearchItem item, int pageIndex,
			boolean isRefresh) throws AppException {
		return cached(url(URLs.MIMI_SEARCH, "catalog", catalog, "keyword", keyword, "title", item.getTitle(),
				"sex", item.getSex(), "currentAgeCate", item.getCurrentAgeCate(), "degree", item.getDegree(),
				"jobPosition", item.getJobPosition(), "familyState", item.getFamilyState(), "income",
				item.getIncome(), "pageIndex", pageIndex, "pageSize", PAGE_SIZE), isRefresh, MimiList::parse);
	}

	public MimitagList getMimiTagList(int catalog, int cateId, int pageIndex, boolean isRefresh)
			throws AppException {
		return cached(url(URLs.MIMI_TAG_LIST, "catalog", catalog, "cateId", cateId, "pageIndex", pageIndex,
				"pageSize", PAGE_SIZE), isRefresh, MimitagList::parse);
	}

	/**
	 * 标签列表：请求服务器并保存；没有网络时用保存的副本
	 */
	public MimitagList getMimiTagListWithCache(int catalog, int cateId, int pageSize) throws AppException {
		return cached(url(URLs.MIMI_TAG_LIST, "catalog", catalog, "cateId", cateId, "pageIndex", 1, "pageSize",
				pageSize), true, MimitagList::parse);
	}

	/**
	 * 发布秘密，图片作为文件上传
	 */
	public Mimi editMimi(Mimi mimi) throws AppException {
		Map<String, File> files = mimi.getImageFile() == null ? Collections.<String, File>emptyMap()
				: Collections.singletonMap("img", mimi.getImageFile());
		return ApiClient.post(this, URLs.USER_EDIT_MIMI, params("title", mimi.getTitle(),
				"contents", mimi.getContents(), "cateId", mimi.getCateId(), "currentAge", mimi.getCurrentAge(),
				"username", mimi.getUsername(), "tags", mimi.getTags()), files, Mimi::parse);
	}

	public Result editMimiAttach(Mimi mimi) throws AppException {
		return post(URLs.USER_EDIT_MIMI_ATTACH, Result::parse, "id", mimi.getId(), "sex", mimi.getSex(), "degree",
				mimi.getDegree(), "jobPosition", mimi.getJobPosition(), "familyState", mimi.getFamilyState(),
				"income", mimi.getIncome(), "attachContent", mimi.getAttachContent(), "createTime",
				mimi.getCreateTime());
	}

	public MimiAndCommentList getUserCommentMimiList(int catalog, int uid, int pageIndex, boolean isRefresh)
			throws AppException {
		return cached(url(URLs.USER_COMMENT, "catalog", catalog, "userId", uid, "pageIndex", pageIndex, "pageSize",
				PAGE_SIZE), isRefresh, MimiAndCommentList::parse);
	}

	// ---------------- 评论 ----------------

	public CommentList getCommentList(int catalog, int id, int commentId, int pageIndex, boolean isRefresh)
			throws AppException {
		return cached(url(URLs.GET_COMMENT_LIST, "catalog", catalog, "mimiId", id, "pageIndex", pageIndex,
				"pageSize", PAGE_SIZE), isRefresh, CommentList::parse);
	}

	public Result pubComment(int catalog, int id, int uid, String content, int isPostToSns, int isAnonymous)
			throws AppException {
		return post(URLs.SAVE_COMMENT, Result::parse, "catalog", catalog, "mimiId", id, "content", content,
				"anonymous", isAnonymous);
	}

	public Result replyComment(int id, int catalog, int replyId, int replyUserId, int uid, String content,
			int isPostToSns, int isAnonymous) throws AppException {
		return post(URLs.SAVE_COMMENT, Result::parse, "catalog", catalog, "mimiId", id, "replyId", replyId,
				"replyUserId", replyUserId, "content", content, "anonymous", isAnonymous);
	}

	public Result angelHandlerOrCommentMimi(int mimiId, int handlerState, String content, String tags, int stars,
			int isPostToSns, int isAnonymous) throws AppException {
		return post(URLs.SAVE_ANGEL_COMMENT, Result::parse, "mimiId", mimiId, "handlerState", handlerState,
				"content", content, "tags", tags, "stars", stars, "anonymous", isAnonymous);
	}

	// ---------------- 其它 ----------------

	public Result operData(int catalog, int id, String dataStr, int dataNum, String otherStr, String token)
			throws AppException {
		return post(URLs.OPER_DATA, Result::parse, "catalog", catalog, "id", id, "dataStr", dataStr, "dataNum",
				dataNum, "otherStr", otherStr, "token", token);
	}

	public SimpleResult getNormalData(int catalog, int id, String dataStr, int dataNum, String otherStr)
			throws AppException {
		return ApiClient.get(this, url(URLs.GET_NORMAL_DATA, "catalog", catalog, "id", id, "dataStr", dataStr,
				"dataNum", dataNum, "otherStr", otherStr), SimpleResult::parse);
	}

	public CommonSlideList getCommonSlideList(int catalog, boolean isRefresh) throws AppException {
		return cached(url(URLs.COMMON_SLIDE_LIST, "catalog", catalog), isRefresh, CommonSlideList::parse);
	}

	public TelphoneList getTelphoneList(int catalog, int cateId, int pageIndex, boolean isRefresh)
			throws AppException {
		return cached(url(URLs.TELPHONE_LIST, "catalog", catalog, "cateId", cateId, "pageIndex", pageIndex,
				"pageSize", PAGE_SIZE), isRefresh, TelphoneList::parse);
	}

	public FeedBackList getFeedBackList(int uid, int pageIndex, boolean isRefresh) throws AppException {
		return cached(url(URLs.GET_FEED_BACK, "userId", uid, "pageIndex", pageIndex, "pageSize", PAGE_SIZE), isRefresh,
				FeedBackList::parse);
	}

	public Result editFeedBack(FeedBack feedBack) throws AppException {
		return post(URLs.EDIT_FEED_BACK, Result::parse, "contents", feedBack.getContents(), "contact",
				feedBack.getContact());
	}
}
