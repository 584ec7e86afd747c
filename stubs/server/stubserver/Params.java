// 本文件属于 stubs/server：应用接口服务器的替身（供测试和启动使用，数据只在内存里）。
// 这里是唯一写明请求参数名的地方：每个接口的主机、路径、HTTP 方法和它读取的参数。客户端照此发送。
package stubserver;

/**
 * 接口与参数名。GET 参数在查询串里；POST 为 application/x-www-form-urlencoded（UTF-8），
 * 只有 editMimi 是 multipart/form-data（图片在 {@link #IMG} 部分）。GET 接口也收表单，POST 接口也收查询串。
 * 登录后服务器用 Set-Cookie 下发 {@link #COOKIE}，之后的请求在 Cookie 头里带上它，服务器据此认人。
 * 数字都是十进制整数，布尔值用 1/0，时间是秒级 Unix 时间戳。列表每页 20 条：
 * {@link #PAGE_INDEX} 从 1 开始（各界面第一页就传 1），{@link #PAGE_SIZE} 省略时为 20。
 * 回答是各 bean 的 parse 读取的 XML，根元素 &lt;mimi&gt;，内含 &lt;type&gt;succeed|error&lt;/type&gt; 和 &lt;info&gt;。
 */
public final class Params {
	private Params() {}

	/** 会话 cookie 名：userLogin/userRegister 下发，userLogout 作废。 */
	public static final String COOKIE = "mimi_sid";

	// ---- 主机 ----
	public static final String APP_HOST = "app.sample-site.example";
	public static final String API_HOST = "api.sample-site.example";
	public static final String M_HOST = "m.sample-site.example";
	/** Mimi.getPicFullPath* 的图片主机；URLs.MIMI_DETAIL_PIC 的 img.sample-site.example 同样服务。 */
	public static final String IMG_HOST = "img.mimi-app.example";

	// ---- 参数名 ----
	public static final String CATALOG = "catalog";
	public static final String PAGE_INDEX = "pageIndex";
	public static final String PAGE_SIZE = "pageSize";
	public static final String ID = "id";
	public static final String MIMI_ID = "mimiId";
	public static final String USER_ID = "userId";
	public static final String CATE_ID = "cateId";
	public static final String TAG_ID = "tagId";
	public static final String TAG_NAME = "tagName";
	public static final String USERNAME = "username";
	public static final String PWD = "pwd";
	/** 推送 token（XGPushConfig.getToken），可空。 */
	public static final String TOKEN = "token";
	public static final String NICKNAME = "nickname";
	public static final String EMAIL = "email";
	public static final String INTRODUCE = "introduce";
	public static final String AUDITING = "auditing";
	public static final String TITLE = "title";
	public static final String CONTENTS = "contents";
	public static final String CONTENT = "content";
	public static final String CONTACT = "contact";
	public static final String CURRENT_AGE = "currentAge";
	public static final String CURRENT_AGE_CATE = "currentAgeCate";
	/** 标签：以空格或逗号分隔的词，如 "初恋 暗恋"。 */
	public static final String TAGS = "tags";
	public static final String SEX = "sex";
	public static final String DEGREE = "degree";
	public static final String JOB_POSITION = "jobPosition";
	public static final String FAMILY_STATE = "familyState";
	public static final String INCOME = "income";
	public static final String ATTACH_CONTENT = "attachContent";
	public static final String KEYWORD = "keyword";
	public static final String REPLY_ID = "replyId";
	public static final String REPLY_USER_ID = "replyUserId";
	public static final String ANONYMOUS = "anonymous";
	public static final String HANDLER_STATE = "handlerState";
	public static final String STARS = "stars";
	public static final String CREATE_TIME = "createTime";
	/** operData/getNormalData 的通用参数，见两个接口的说明。 */
	public static final String DATA_STR = "dataStr";
	public static final String DATA_NUM = "dataNum";
	public static final String OTHER_STR = "otherStr";
	public static final String PHONE = "phone";
	public static final String GENDER = "gender";
	/** editMimi 的 multipart 图片部分名（带 filename）。 */
	public static final String IMG = "img";

	// ---- app.sample-site.example 上的接口（路径） ----
	/** POST USERNAME, PWD。成功即登录（下发 cookie），回答同 userLogin。 */
	public static final String USER_REGISTER = "/api/userRegister";
	/** POST USERNAME, PWD, TOKEN。回答 User：userId, username, nickname, email, introduce, cateId, auditing, userRank...；密码错为 error。 */
	public static final String USER_LOGIN = "/api/userLogin";
	/** GET 或 POST，无参数：作废当前会话。回答 Result。 */
	public static final String USER_LOGOUT = "/api/userLogout";
	/** GET CATALOG（User.GET_USER_INFO_*）, USER_ID。回答 User。 */
	public static final String GET_USER_INFO = "/api/getUserInfo";
	/** POST CATALOG, USER_ID, NICKNAME, EMAIL, INTRODUCE, CATE_ID, AUDITING（须是登录者本人）。回答 User。 */
	public static final String SAVE_USER_INFO = "/api/saveUserInfo";
	/** GET CATALOG（MimiList.CATALOG_HOT..CATALOG_NEW_LONG）, PAGE_INDEX, PAGE_SIZE。回答 MimiList。 */
	public static final String GET_MIMI = "/api/getMimi";
	/** GET ID（秘密编号）。回答 Mimi（每个字段），点击数加一；不存在为 error。 */
	public static final String READ = "/api/read";
	/** POST multipart：TITLE, CONTENTS, CURRENT_AGE, CATE_ID, TAGS, USERNAME（发布用的随机名）, IMG（可无）。未登录也可发布。回答 Mimi：id, userId, createTime。 */
	public static final String EDIT_MIMI = "/api/editMimi";
	/** POST ID, SEX, DEGREE, JOB_POSITION, FAMILY_STATE, INCOME, ATTACH_CONTENT, CREATE_TIME（发布时回答的 createTime：未登录发布的秘密凭它认人）。回答 Result。 */
	public static final String EDIT_MIMI_ATTACH = "/api/editMimiAttach";
	/** GET USER_ID, PAGE_INDEX, PAGE_SIZE。回答 MimiList。 */
	public static final String MY_MIMI = "/api/myMimi";
	/**
	 * GET CATALOG, KEYWORD, PAGE_INDEX, PAGE_SIZE；CATALOG 100 另读 SearchItem 的 TITLE, SEX, CURRENT_AGE_CATE,
	 * DEGREE, JOB_POSITION, FAMILY_STATE, INCOME。KEYWORD 按 CATALOG：1 标题词，2 编号，3 标签名，4 年龄 "min,max" 或一个岁数，
	 * 10 分类号，11-15 对应字段的值；20-23 不用。回答 MimiList，info 是这次搜索的名字。
	 */
	public static final String SEARCH_MIMI = "/api/searchMimi";
	/** GET CATALOG（MimiList.CATALOG_ONE_TAG_MIMI*）, TAG_ID, TAG_NAME（TAG_ID 为 0 时按名字）, PAGE_INDEX, PAGE_SIZE。回答 MimiList。 */
	public static final String GET_TAG_MIMI_LIST = "/api/getTagMimiList";
	/** GET CATALOG（10 某分类, 20 热门, 21 选标签用）, CATE_ID, PAGE_INDEX, PAGE_SIZE。回答 MimitagList。 */
	public static final String GET_MIMI_TAG_LIST = "/api/getMimiTagList";
	/** GET CATALOG, MIMI_ID, PAGE_INDEX, PAGE_SIZE。回答 CommentList，新的在前。 */
	public static final String GET_COMMENT = "/api/getComment";
	/** POST CATALOG, MIMI_ID, CONTENT, ANONYMOUS；回复另带 REPLY_ID, REPLY_USER_ID。未登录也可（记作密友）。成功时 info 是新评论编号。 */
	public static final String SAVE_COMMENT = "/api/saveComment";
	/** POST MIMI_ID, HANDLER_STATE, CONTENT, TAGS, STARS, ANONYMOUS。须登录且 userRank ≥ 1。成功时 dataStr 是新评论编号。 */
	public static final String SAVE_ANGEL_COMMENT = "/api/saveAngelComment";
	/** GET CATALOG（MimiAndCommentList.CATALOG_*）, USER_ID, PAGE_INDEX, PAGE_SIZE。回答 MimiAndCommentList。 */
	public static final String USER_COMMENT = "/api/userComment";
	/**
	 * POST CATALOG（Result.OPER_DATA_*）, ID, DATA_STR, DATA_NUM, OTHER_STR, TOKEN，即 operData(code, id, str, num, str2, token)。
	 * 1/2 放出/删除秘密 ID；3/4 放出/删除评论 ID；5 赞评论 DATA_NUM（评论编号；ID 是它的秘密，不读）；6 改密码 DATA_STR 新、OTHER_STR 旧；
	 * 7/8/9 顶/踩/埋秘密 ID；10 以 DATA_STR 用户名、OTHER_STR 密码重新登录，dataStr 为未读消息数；11 升级天使。回答 Result。
	 */
	public static final String OPER_DATA = "/api/operData";
	/** GET CATALOG（SimpleResult.CATALOG_*：3 登录状态, 9 天使升级信息, 10 发布用的随机名）；getNormalData 的其余参数可照传 ID, DATA_STR, DATA_NUM, OTHER_STR，这三类都不读。回答 SimpleResult。 */
	public static final String GET_NORMAL_DATA = "/api/getNormalData";
	/** GET USER_ID（0 为所有人）, PAGE_INDEX, PAGE_SIZE。回答 FeedBackList。 */
	public static final String GET_FEED_BACK = "/api/getFeedBack";
	/** POST CONTENTS, CONTACT。回答 Result。 */
	public static final String EDIT_FEED_BACK = "/api/editFeedBack";
	/** GET，无参数。回答 Update 的 XML。 */
	public static final String VERSION = "/api/version";
	/** GET，无参数：登录者的消息页（HTML），并把未读数清零。 */
	public static final String USER_MESSAGE_PAGE = "/api/userMessagePage";

	// ---- 其他主机 ----
	/** API_HOST 的 "/"，查询串 mod=api&con=app&act=getslide，另读 CATALOG。回答 CommonSlideList。 */
	public static final String ACT_GET_SLIDE = "getslide";
	/** M_HOST 的 "/"，查询串 con=tanxin_api&act=getTelphoneUser，另读 CATALOG, CATE_ID, PAGE_INDEX, PAGE_SIZE。回答 TelphoneList，dataStr 为提问者状态。 */
	public static final String ACT_GET_TELPHONE_USER = "getTelphoneUser";
	/** M_HOST：POST PHONE, INTRODUCE, GENDER（须登录）加入电话列表；GET 回答该表单的 HTML。 */
	public static final String TEL_SETTING = "/tanxin/edit";
	/** IMG_HOST：上传的图片，路径为此前缀 + photoUrl + "_200.jpg"/"_400.jpg"/"_600.jpg"。 */
	public static final String IMG_PATH = "/data/attachment/images/mimi";
	/** API_HOST：幻灯片图片，路径为此前缀 + 编号 + ".png"。 */
	public static final String SLIDE_PIC_PATH = "/data/slide/";
}
