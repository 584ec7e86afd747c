/*
 * Screen for composing and publishing a post with a title, body text, an optional image, a
 * category, an age and tags. Title, body and image path are mirrored into application properties
 * as the user edits them, and initView restores them, so an unsent draft survives leaving the
 * screen. Picking an image, taking a photo and choosing tags all return through onActivityResult,
 * keyed by request codes 0, 1 and EDIT_TAGS_RETURN_CODE. Publishing and the random-string lookup
 * both run on background threads and post their results to Handlers created on the UI thread.
 * After a successful publish the attach screen opens, and the next onResume closes this screen and
 * goes home.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.bean.SimpleResult;
import com.ai9475.mimi.common.FileUtils;
import com.ai9475.mimi.common.ImageUtils;
import com.ai9475.mimi.common.MediaUtils;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发布一条微密
 */
public class EditMimi extends BaseActivity {
	/**
	 * Set in onCreate; read by the loader thread in loadEditMimiInfoThread and by the publish
	 * result handler.
	 */
	public static AppContext appContext;
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private Button mPublish;
	private ImageView mImage;
	private ImageView mPick;				//插入图片
	private ImageView mmore;				//显示更多功能
	private EditText mContent;
	private EditText mimiTitle;				//秘密标题
	private TextView mNumberwords;			//输入字数监控
	/**
	 * Property keys for the draft body, image path and title; a successful publish removes all
	 * three.
	 */
	private String tempMimiKey = "temp_mimi";
	private String tempMimiImageKey = "temp_mimi_image";			//存放微密图片的临时key
	private String tempMimiTitleKey = "temp_mimi_title";			//存放微密标题的临时key
	/**
	 * Absolute path of the full-size image. It is set before launching the camera (request 1) or
	 * resolved from the picked Uri (request 0), and read by the onActivityResult worker thread.
	 */
	private String theLarge;
	/**
	 * Path of the scaled upload copy; it is also stored under tempMimiImageKey so the draft image
	 * can be restored.
	 */
	private String theThumbnail;
	/**
	 * File attached to the post at publish time; null means no image. It is set from a restored
	 * draft or by onActivityResult, and cleared by the long-press delete.
	 */
	private File imgFile;
	private InputMethodManager imm;
	public static Context mContext;
	//选择标签页面的请求码
	public static int EDIT_TAGS_RETURN_CODE = 101;
	private int mimiCate;
	public static LinearLayout mMessage;				//发布时的loading信息
	private FrameLayout mForm;							//发布信息的form
	/**
	 * Stays 0 until the publish handler gets a success and sets it to 1; onResume then finishes
	 * the screen when the user returns from the attach screen.
	 */
	private int editMimiSuccMark = 0;					//新增微密成功标记
	private RelativeLayout cateWrap;					//微密分类
	private RelativeLayout currentAgeWrap;				//微密作者当前年龄
	private RelativeLayout mimiTagsWrap;				//微密标签
	private int userBirthday;
	private TextView mimiTags;							//当前选择的标签
	private TextView currentAgeFm;						//当前选择的年龄
	private TextView cateFm;							//当前选择的分类
	/**
	 * Shows the string fetched by loadEditMimiInfoThread; at publish its text is sent as the
	 * post's username.
	 */
	private TextView randomStr;							
	private Mimi mimi;
	private String initTags;							//其他营地进来时携带的标签
	/**
	 * Built in initView on the UI thread, so results posted by the loader thread can update
	 * randomStr safely.
	 */
	private Handler readInfoHandler;					//获取编辑信息
	private LinearLayout moreFun; 						//更多的功能放到这个
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mimi);
		mContext = this;
		appContext = (AppContext) getApplicationContext();
		// May be null when the screen is not opened with tags; initView only uses it after an
		// isEmpty check.
		initTags = getIntent().getStringExtra("tags");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A uid below 1 counts as not logged in. Publishing is still allowed, and the toast warns
		// that the post will only be findable by search.
		if(appContext.getLoginUid() < 1){
			Toast.makeText(mContext, "你未登录，未登录发布的秘密只能通过搜索找到", Toast.LENGTH_LONG).show();
		}
		initView();
	}
	
	
	@Override
	protected void onDestroy() {
		mContext = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//发布成功后关闭页面并回到首页
		if(editMimiSuccMark == 1){
			finish();
			UIHelper.showHome(this);
		}else{
			loadEditMimiInfoThread();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText(R.string.edit_mimi_title);
		mPublish = (Button) findViewById(R.id.rightButtonImg);
		mPublish.setVisibility(View.VISIBLE);
		mPublish.setOnClickListener(publishClickListener);
		
		mForm = (FrameLayout) findViewById(R.id.edit_mimi_pub_form);
		mMessage = (LinearLayout) findViewById(R.id.edit_mimi_pub_message);
		
		mImage = (ImageView) findViewById(R.id.edit_mimi_pub_image);
		mContent = (EditText) findViewById(R.id.edit_mimi_pub_content);
		mimiTitle = (EditText) findViewById(R.id.edit_mimi_pub_title);
		mPick = (ImageView) findViewById(R.id.edit_mimi_pub_footbar_photo);
		mmore = (ImageView) findViewById(R.id.edit_mimi_pub_footbar_more);
		mNumberwords = (TextView) findViewById(R.id.edit_mimi_pub_numberwords);
		mImage.setOnLongClickListener(imageLongClickListener);
		mPick.setOnClickListener(pickClickListener);
		
		currentAgeWrap = (RelativeLayout)findViewById(R.id.edit_mimi_pub_current_age_wrap);
		cateWrap = (RelativeLayout)findViewById(R.id.edit_mimi_pub_cate_wrap);
		mimiTagsWrap = (RelativeLayout)findViewById(R.id.edit_mimi_pub_tags_wrap);
		mimiTags = (TextView)findViewById(R.id.edit_mimi_pub_tags);
		
		cateFm = (TextView)findViewById(R.id.edit_mimi_pub_cate);
		currentAgeFm = (TextView)findViewById(R.id.edit_mimi_pub_current_age);
		currentAgeWrap.setOnClickListener(currentAgeClickListener);
		cateWrap.setOnClickListener(cateClickListener);
		mimiTagsWrap.setOnClickListener(mimiTagsClickListener);
		
		// The tags label starts with the incoming tags, and publish later reads the tags back from
		// this label's text.
		if(!StringUtils.isEmpty(initTags)){
			mimiTags.setText(initTags);
			UIHelper.ToastMessage(this, "已经添加秘密话题：" + initTags);
		}
		
		randomStr = (TextView)findViewById(R.id.edit_mimi_random_str);
		moreFun = (LinearLayout)findViewById(R.id.edit_mimi_pub_footbar_view_more);
		mmore.setOnClickListener(moreClickListener);
		
		// Every change saves the whole body to the draft property and updates the counter. For
		// example, typing "hello" stores "hello" and shows 5; publish requires at least 20.
		mContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				((AppContext) getApplication()).setProperty(tempMimiKey, s.toString());
				mNumberwords.setText("" + s.length());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		// Saves only the title draft; the title has no character counter.
		mimiTitle.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				((AppContext) getApplication()).setProperty(tempMimiTitleKey, s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imm.showSoftInput(mContent, 0);
			}
		});

		//获取上次未编辑时的缓存
		UIHelper.showTempEditContent(this, mContent, tempMimiKey);
		UIHelper.showTempEditData(this, mimiTitle, tempMimiTitleKey);
		// A saved image path is accepted only if a 100x100 thumbnail decodes from it. Otherwise
		// imgFile stays null, so no image is attached.
		String tempImage = ((AppContext) getApplication()).getProperty(tempMimiImageKey);
		if (!StringUtils.isEmpty(tempImage)) {
			Bitmap bitmap = ImageUtils.loadImgThumbnail(tempImage, 100, 100);
			if (bitmap != null) {
				imgFile = new File(tempImage);
				mImage.setImageBitmap(bitmap);
				mImage.setVisibility(View.VISIBLE);
			}
		}
		// what 1 carries a SimpleResult: a "succeed" type shows its data string, and any other
		// type toasts the info. what -1 carries an AppException.
		readInfoHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					SimpleResult res = (SimpleResult) msg.obj;
					if(!"error".equals(res.getResult().getType()) && "succeed".equals(res.getResult().getType())){
						randomStr.setText(res.getDataStr());
					}else{
						UIHelper.ToastMessage(EditMimi.this, res.getResult().getInfo());
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(EditMimi.this);
				}
			}
		};
		// Must follow the assignment of readInfoHandler, because the loader thread posts its
		// message to it.
		loadEditMimiInfoThread();
	}
	
	/**
	 * Hides the keyboard, then toggles the extra options panel. Any state other than GONE switches
	 * to GONE.
	 */
	private void showOrHideMoreFun(View v){
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if(moreFun.getVisibility() == View.GONE){
			moreFun.setVisibility(View.VISIBLE);
		}else{
			moreFun.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 图片操作
	 */
	private OnClickListener pickClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The item order is significant: imageChooseItem treats index 0 as the album and index
			// 1 as the camera.
			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		}
	};

	/**
	 * 添加图片
	 * @param items 拍照或从相册选择
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Index 0 opens a content chooser for images with request code 0. Index 1 starts the
		// camera writing into a timestamped file, with request code 1.
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_insert_image)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							Intent wrapperIntent = Intent.createChooser(intent,
									"选择图片");
							EditMimi.this.startActivityForResult(
									wrapperIntent, 0);
						} else if (item == 1) {
							// savePath stays empty when external storage is not mounted, which
							// leads to the toast and return below without starting the camera.
							String savePath = "";
							String storageState = Environment.getExternalStorageState();
							if (storageState.equals(Environment.MEDIA_MOUNTED)) {
								savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Ai9475_mimi/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}
							if (StringUtils.isEmpty(savePath)) {
								UIHelper.ToastMessage(EditMimi.this,"无法保存照片，请检查SD卡是否挂载");
								return;
							}
							// The name has seconds resolution, e.g. a photo taken at 14:30:05 gets
							// a name ending in 143005.jpg.
							String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
							String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// Recorded before launch because onActivityResult, for request 1,
							// reads this path rather than anything in the returned intent.
							theLarge = savePath + fileName;// 该照片的绝对路径
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}
	
	/**
	 * 长按图片删除
	 */
	private OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
		// After confirmation this drops the image draft key and imgFile and hides the preview; the
		// image file itself is not deleted. Returning true consumes the long click.
		public boolean onLongClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			new AlertDialog.Builder(v.getContext())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.delete_image))
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((AppContext) getApplication()).removeProperty(tempMimiImageKey);
									imgFile = null;
									mImage.setVisibility(View.GONE);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
			return true;
		}
	};
	
	//点击更多按钮处理
	private OnClickListener moreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showOrHideMoreFun(v);
		}
	};
	
	//点击发布密语按钮
	private OnClickListener publishClickListener = new OnClickListener() {
		// Checks run in order: title, body length, age, category, then network; the first failure
		// toasts and stops the publish.
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String title = mimiTitle.getText().toString();
			String content = mContent.getText().toString();
			
			if(StringUtils.isEmpty(title)){
				UIHelper.ToastMessage(v.getContext(), "请输入秘密标题");
			}else if(StringUtils.isEmpty(content) || content.length() < 20){
				UIHelper.ToastMessage(v.getContext(), "请输入秘密内容,内容最少20个字符");
			}else{
				int cateId = 0,currentAge = 0;
				// Maps the chosen label text back to an id. If the lookup gives null or a key not
				// above zero, the id stays 0 and the checks below reject the publish.
				Pair cateP = MimiConfigData.getPairByName(MimiConfigData.mimiCateArr, cateFm.getText().toString());
				Pair ageP = MimiConfigData.getPairByName(MimiConfigData.currentAgeArr, currentAgeFm.getText().toString());
				
				if(cateP != null && cateP.getKey() > 0){
					cateId = cateP.getKey();
				}
				if(ageP != null && ageP.getKey() > 0){
					currentAge = ageP.getKey();
				}
				
				String tags = mimiTags.getText().toString();
				// The placeholder label text means no tag was chosen, so an empty tag string is
				// sent.
				if("选择".equals(tags)){
					tags = "";
				}
				
				if(currentAge == 0 || currentAge < 1){
					// Opens the options panel so the age and category pickers are visible when the
					// toast asks for them.
					moreFun.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(v.getContext(), "请选择你当前年龄");
					return;
				}
				
				if(cateId == 0 || cateId < 1){
					moreFun.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(v.getContext(), "请选择你秘密所属分类");
					return;
				}
				
				final AppContext ac = (AppContext) getApplication();
				// When offline nothing is sent; the drafts are already stored by the text
				// watchers, which is what the toast refers to.
				if (!ac.isNetworkConnected()){
					UIHelper.ToastMessage(v.getContext(), "暂时连接不上网络，数据已缓存，请稍后再试");
				}else{
					// Swaps the form for the loading view while the request runs.
					mMessage.setVisibility(View.VISIBLE);
					mForm.setVisibility(View.GONE);
					moreFun.setVisibility(View.GONE);
					final String privacyRandomStr = randomStr.getText().toString();
					mimi = new Mimi();
					mimi.setUserId(ac.getLoginUid());
					mimi.setTitle(title);
					mimi.setContents(content);
					mimi.setImageFile(imgFile);
					mimi.setCateId(cateId);
					mimi.setCurrentAge(currentAge);
					mimi.setUsername(privacyRandomStr);
					mimi.setTags(tags);
					// Prevents a second submit while one is in flight; only the failure branch
					// turns it back on.
					mPublish.setEnabled(false);
					// what 1 means the server accepted the post and msg.obj is the returned Mimi.
					// what -1 carries either a refused Mimi or an AppException.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							Mimi mimiResult = (msg.obj instanceof Mimi) ? (Mimi)msg.obj : null;
							if (msg.what == 1){
								mPublish.setEnabled(false);
								UIHelper.ToastMessage(ac, "秘密发布成功！");
								// Clears body, image and title drafts so the next visit starts
								// empty.
								ac.removeProperty(tempMimiKey,tempMimiImageKey,tempMimiTitleKey);
								mimi.setId(mimiResult.getId());
								mimi.setCreateTime(mimiResult.getCreateTime());
								// A local copy is kept when the user is not logged in or the
								// server reports no user id for the post.
								if(EditMimi.appContext.getLoginUid() < 1 || mimiResult.getUserId() < 1){
									EditMimi.appContext.addLocalMimi(EditMimi.appContext,mimi);								
								}
								// Set before opening the attach screen so that onResume, on
								// return, finishes and goes home.
								editMimiSuccMark = 1;
								UIHelper.edtiMimiAttach(EditMimi.this, mimiResult.getId(), "edit", mimiResult.getCreateTime());
							}
							else{
								mPublish.setEnabled(true);
								// A refused Mimi has its server message toasted; otherwise the
								// object is the AppException from the worker thread.
								if (mimiResult != null) {
									UIHelper.ToastMessage(ac, mimiResult.getResult().getInfo());
								} else {
									((AppException) msg.obj).makeToast(EditMimi.this);
								}
								mMessage.setVisibility(View.GONE);
								mForm.setVisibility(View.VISIBLE);
							}
						}
					};
					// Runs the network call off the UI thread and maps the result's OK() to what 1
					// or -1.
					new Thread(){
						public void run() {
							Message msg = new Message();
							try {
								Mimi mimiResult = ac.editMimi(mimi);
								msg.what = (mimiResult.getResult().OK()) ? 1 : -1;
								msg.obj = mimiResult;
							} catch (AppException e) {
								msg.what = -1;
								msg.obj = e;
							}
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	};
	
	/**
	 * Passes the current label text to the tag picker; its answer comes back under
	 * EDIT_TAGS_RETURN_CODE as "return_data".
	 */
	private OnClickListener mimiTagsClickListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			Intent intent = new Intent();
			intent.setClass(EditMimi.this, GetTagsActivity.class); 
			intent.putExtra("tags", mimiTags.getText());
			intent.setAction(Intent.ACTION_VIEW);  
			EditMimi.this.startActivityForResult(intent, EDIT_TAGS_RETURN_CODE); 
		}
	};
	
	/**
	 * 点击选择个人的年龄
	 */
	private OnClickListener currentAgeClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The chosen entry's text goes into the label, and publish maps it back through
			// currentAgeArr, so the two arrays' names must match.
			Dialog alertDialog = new AlertDialog.Builder(EditMimi.this)
            .setTitle("选择你的当前年龄")
            .setIcon(R.drawable.ic_launcher)
            .setItems(MimiConfigData.currentAgeStrArr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                	currentAgeFm.setText(MimiConfigData.currentAgeStrArr[which]);
                }
            }).create();
			alertDialog.show();
		}
	};
	
	/**
	 * 点击来选择分类
	 */
	private OnClickListener cateClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Same pattern as the age picker: the label text is later mapped back through
			// mimiCateArr.
			Dialog alertDialog = new AlertDialog.Builder(EditMimi.this)
            .setTitle("选择你的兴趣分类")
            .setIcon(R.drawable.ic_launcher)
            .setItems(MimiConfigData.mimiCateStrArr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                	cateFm.setText(MimiConfigData.mimiCateStrArr[which]);
                }
            }).create();
			alertDialog.show();
		}
	};
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		// The tag result is handled whatever its resultCode; album and camera results are handled
		// only with RESULT_OK.
		if (resultCode == RESULT_OK || requestCode == EDIT_TAGS_RETURN_CODE) {
			if(requestCode == EDIT_TAGS_RETURN_CODE){
				mimiTags.setText(data.getStringExtra("return_data"));
				return;
			}
			// Created on the UI thread so the worker below can hand it the decoded preview bitmap.
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						if (msg.obj != null) {
							mImage.setImageBitmap((Bitmap) msg.obj);
							mImage.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					// Album: try a direct path from the Uri first, then fall back to resolving it
					// through the content resolver helper.
					if (requestCode == 0) {
						if (data == null){
							return;
						}
						Uri thisUri = data.getData();
						String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
						if (StringUtils.isEmpty(thePath)) {
							theLarge = ImageUtils.getAbsoluteImagePath(EditMimi.this, thisUri);
						} else {
							theLarge = thePath;
						}
						String attFormat = FileUtils.getFileFormat(theLarge);
						String imgFormat = MediaUtils.getContentType(attFormat);
						// Non-photo files are rejected; the toast is posted with runOnUiThread
						// because this code runs on the worker thread.
						if (!"photo".equals(imgFormat)) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(EditMimi.this, getString(R.string.choose_image),Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						// 尝试对载入的图片进行自动缩放
						if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							String imgName = FileUtils.getFileName(theLarge);
							bitmap = ImageUtils.loadImgThumbnail(EditMimi.this,imgName,MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 100,100);
						}

					} else if (requestCode == 1) {
						// Camera: decodes the file the camera was told to write at theLarge.
						if (!StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
						}
					}
					// An upload copy is prepared only when a preview decoded. Without one, imgFile
					// and the image draft are left unchanged.
					if (bitmap != null) {
						String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/OSChina/Camera/";
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						String largeFileName = FileUtils.getFileName(theLarge);
						String largeFilePath = savePath + largeFileName;
						// 已是缩略图且文件存在时直接使用，否则查找或生成缩略图
						if (largeFileName.startsWith("thumb_")	&& new File(largeFilePath).exists()) {
							theThumbnail = largeFilePath;
							imgFile = new File(theThumbnail);
						} else {
							String thumbFileName = "thumb_" + largeFileName;
							theThumbnail = savePath + thumbFileName;
							if (new File(theThumbnail).exists()) {
								imgFile = new File(theThumbnail);
							} else {
								// 生成上传的800宽度缩略图
								try {
									ImageUtils.createImageThumbnail(EditMimi.this,theLarge, theThumbnail, 800, 80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						((AppContext) getApplication()).setProperty(tempMimiImageKey, theThumbnail);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}
	
	/**
	 * 线程读取发布信息
	 */
	private void loadEditMimiInfoThread() {
		// Fetches the edit-info catalog in the background and posts either the SimpleResult (what
		// 1) or the AppException (what -1) to readInfoHandler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SimpleResult sr = appContext.getNormalData(SimpleResult.CATALOG_GET_EDIT_MIMI_NEED_INFO, 0, "", 0,"");
					msg.what = 1;
					msg.obj = sr;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				readInfoHandler.sendMessage(msg);
			}
		}.start();
	}
	
}
