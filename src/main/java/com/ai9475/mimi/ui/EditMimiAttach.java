/*
 * Screen where a user adds optional details (sex, job type, family state, income, degree and an
 * extra text) to the secret whose id arrives in the launching intent. On creation it finds the
 * views, attaches listeners and starts a background load of the secret; mReadHandler then fills
 * the form on the UI thread and removes the cover. Each picker dialog writes its chosen label into
 * a TextView, and submit maps those labels back to keys, requires at least one, asks for
 * confirmation and saves on a worker thread. mSaveHandler re-enables submit and opens the detail
 * screen on success, while skip opens it without saving.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class EditMimiAttach extends BaseActivity {

	private LinearLayout mBack;//返回按钮
	private Button mSubBtn;//提交按钮
	private TextView mTopbarTitle;//标题
	/**
	 * Stays visible over the form until a load succeeds; only mReadHandler hides it.
	 */
	private LinearLayout mCoverll;//覆在detail上面的区域，用于控制是否显示detail
	
	/**
	 * Assigned only by mReadHandler after a "succeed" result, so it is null until then and stays
	 * null if loading fails; the skip listener checks for this.
	 */
	private Mimi mimiDetail;//当前秘密的详细内容
	private Handler mReadHandler;//读handle
	private Handler mSaveHandler;//保存handle
	/**
	 * Defaults to 0 when the intent has no "id" extra; it is used for both the load and the save.
	 */
	private int mimiId;//秘密id
	/**
	 * Not shown anywhere; it is copied unchanged into the Mimi sent on submit.
	 */
	private int createTime;//创建时间
	/**
	 * Compared with "edit" in initView and with "userCenter" in backClickListener; it may be null
	 * if the extra is absent.
	 */
	private String fromType;//从那里跳过来
	private AppContext appContext;//主appcontext
	private LinearLayout attachContentWarp;//原有内容区
	private RelativeLayout sexWarp;//性别包裹
	private RelativeLayout jobPositionWarp;//工作包裹
	private RelativeLayout familyStateWarp;//家庭状态
	private RelativeLayout incomeWarp;//收入
	private RelativeLayout degreeWarp;//学历
	private EditText attachContentFm;//原有内容
	private TextView sexFm;//性别
	private TextView jobPositionFm;//工作
	private TextView familyStateFm;//家庭
	private TextView incomeFm;//收入
	private TextView degreeFm;//学历
	private TextView modifyTitle;//重写后的标题
	private TextView skipWrap;//跳过

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mimi_attach);
		// The extras must be read before initView, because initView ends by starting the load that
		// uses mimiId.
		mimiId=getIntent().getIntExtra("id",0);
		fromType= getIntent().getStringExtra("from_type");
		createTime= getIntent().getIntExtra("create_time", 0);
		appContext=(AppContext)getApplication();

		initView();
	}
	
	//init mBack,mTopbarTitle,mSubBtn for title
	public void initView(){
		mBack= (LinearLayout)findViewById(R.id.topbar_left_button);
		// The back button gets a finish listener but is then made invisible, so the user leaves
		// through submit or skip.
		mBack.setOnClickListener(UIHelper.finish(this));
		mBack.setVisibility(View.INVISIBLE);
		mTopbarTitle= (TextView)findViewById(R.id.topbar_title);
		mTopbarTitle.setText(R.string.edit_mimi_attach);
		mSubBtn = (Button) findViewById(R.id.edit_mimi_attach_head_sub_btn);
		mSubBtn.setOnClickListener(mBtnClickListener);

		mCoverll= (LinearLayout) findViewById(R.id.edit_mimi_attach_content_cover_ll);
		attachContentFm = (EditText) findViewById(R.id.edit_mimi_attach_content_attach_content);
		//sex,jobPosition,familyState,income,degree
		sexWarp = (RelativeLayout) findViewById(R.id.edit_mimi_attach_content_sex_wrap);
		jobPositionWarp = (RelativeLayout) findViewById(R.id.edit_mimi_attach_content_job_position_wrap);
		familyStateWarp = (RelativeLayout) findViewById(R.id.edit_mimi_attach_content_family_state_wrap);
		incomeWarp = (RelativeLayout) findViewById(R.id.edit_mimi_attach_content_income_wrap);
		degreeWarp = (RelativeLayout) findViewById(R.id.edit_mimi_attach_content_degree_wrap);
		sexFm = (TextView) findViewById(R.id.edit_mimi_attach_content_sex);
		degreeFm = (TextView) findViewById(R.id.edit_mimi_attach_content_degree);
		jobPositionFm = (TextView) findViewById(R.id.edit_mimi_attach_content_job_position);
		familyStateFm = (TextView) findViewById(R.id.edit_mimi_attach_content_family_state);
		incomeFm = (TextView) findViewById(R.id.edit_mimi_attach_content_income);
		// Each row opens a picker that writes a label into the matching TextView, and submit later
		// reads those labels back.
		sexWarp.setOnClickListener(genderClickListener);
		jobPositionWarp.setOnClickListener(jobPositionClickListener);
		familyStateWarp.setOnClickListener(familyStateClickListener);
		incomeWarp.setOnClickListener(incomeClickListener);
		degreeWarp.setOnClickListener(degreeClickListener);
		attachContentWarp = (LinearLayout) findViewById(R.id.edit_mimi_attach_content_attach_content_wrap);
		modifyTitle = (TextView) findViewById(R.id.edit_mimi_attach_content_title);
		//添加跳过内容
		skipWrap = (TextView) findViewById(R.id.edit_mimi_attach_head_skip);
		skipWrap.setOnClickListener(skipClickListener);

		//如果不是编辑附属信息感进来，则显示重写内容区域
		if(!("edit".equals(fromType))){
			attachContentWarp.setVisibility(View.VISIBLE);
		}
		
		// A Handler built without a Looper binds to the current thread, and initView runs on the
		// UI thread, so handleMessage may touch views while the loading thread may not.
		mReadHandler = new Handler(){
			public void handleMessage(Message msg) {
				// loadFormdata sends what 1 with a Mimi or what -1 with an AppException.
				if(msg.what==1){
					Mimi mimiResult= (Mimi)msg.obj;
					// On a non-"succeed" result only a toast appears, so the form stays empty and
					// the cover stays up.
					if(!"succeed".equals(mimiResult.getResult().getType())){
						 UIHelper.ToastMessage(appContext, "提示："+mimiResult.getResult().getInfo());
					}else{
						mimiDetail = mimiResult;
						//chang title
						modifyTitle.setText(mimiResult.getTitle());
						//save contents
						attachContentFm.setText(mimiResult.getAttachContent());
						//change sex,degree,jobPosition,familyState,income content
						MimiConfigData mcd = new MimiConfigData();
						// The Mimi stores indices; getPairByIndex turns each into the label shown,
						// and submit reverses this with getPairByName.
						Pair degreeP = mcd.getPairByIndex(MimiConfigData.degreeArr, mimiResult.getDegree());
						Pair jobPositionP = mcd.getPairByIndex(MimiConfigData.jobPositionArr, mimiResult.getJobPosition());
						Pair familyStateP = mcd.getPairByIndex(MimiConfigData.familyStateArr, mimiResult.getFamilyState());
						Pair incomeP = mcd.getPairByIndex(MimiConfigData.incomeArr, mimiResult.getIncome());
						Pair sexP = mcd.getPairByIndex(MimiConfigData.sexArr, mimiResult.getSex());
						degreeFm.setText(degreeP.getValue());
						jobPositionFm.setText(jobPositionP.getValue());
						familyStateFm.setText(familyStateP.getValue());
						incomeFm.setText(incomeP.getValue());
						sexFm.setText(sexP.getValue());
						
						// The cover is removed only after every field is filled, so a partly
						// filled form is never exposed.
						mCoverll.setVisibility(View.GONE);
					}
				}
				else if(msg.what==-1){
					((AppException)msg.obj).makeToast(EditMimiAttach.this);
				}
			}
		};
		
		mSaveHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Re-enabled before the outcome is checked, so a failure or an exception toast
				// still allows another try.
				mSubBtn.setEnabled(true);
				if(msg.what==1){
					Result res = (Result)msg.obj;
					if(!"succeed".equals(res.getType())){
						 UIHelper.ToastMessage(appContext, "提示："+res.getInfo());
					}else{
						 UIHelper.ToastMessage(appContext, "提示：完善秘密成功");
						 // The preview passed on is cut to 200 characters, while skip cuts it to
						 // 150.
						 UIHelper.showMimiDetail(EditMimiAttach.this, mimiId, mimiDetail.getTitle(), StringUtils.subTextString(mimiDetail.getContents(),200), 0, true);
					}
				}
				else if(msg.what==-1){
					((AppException)msg.obj).makeToast(EditMimiAttach.this);
				}
			}
		};
		
		// Started last, after both handlers exist, because the loading thread may reply at any
		// time.
		loadFormdata(mReadHandler);
		
	}
	/**
	 *  提交按钮监听
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			final int degree;
			final int jobPosition;
			final int familyState;
			final int income;
			final int sex;
			MimiConfigData mcd = new MimiConfigData();
			// Labels are matched by name, so a TextView whose text is not a label in the array
			// gives a null pair.
			Pair degreeP = mcd.getPairByName(MimiConfigData.degreeArr,degreeFm.getText().toString());
			Pair jobPositionP = mcd.getPairByName(MimiConfigData.jobPositionArr,jobPositionFm.getText().toString());
			Pair familyStateP = mcd.getPairByName(MimiConfigData.familyStateArr,familyStateFm.getText().toString());
			Pair incomeP = mcd.getPairByName(MimiConfigData.incomeArr,incomeFm.getText().toString());
			Pair sexP = mcd.getPairByName(MimiConfigData.sexArr,sexFm.getText().toString());
			
			// A null pair or a key of 0 or less becomes 0, meaning not chosen; for example, an
			// untouched degree row whose text matches no label yields degree 0.
			degree = (degreeP!=null && degreeP.getKey() > 0) ? degreeP.getKey() : 0;
			jobPosition = (jobPositionP!=null && jobPositionP.getKey() > 0)  ? jobPositionP.getKey() : 0;
			familyState = (familyStateP!=null && familyStateP.getKey() > 0) ? familyStateP.getKey() : 0;
			income = (incomeP!=null && incomeP.getKey() > 0)  ? incomeP.getKey() : 0;
			sex = (sexP!=null && sexP.getKey() > 0) ? sexP.getKey() : 0;
			final String attachContent = attachContentFm.getText().toString();
			
			// With all five at 0 the save is refused even if extra text was typed, and no request
			// starts.
			if(degree < 1 && jobPosition < 1 && familyState < 1
					&& income < 1 && sex < 1){
				UIHelper.ToastMessage(appContext, "你至少得选择一个内容");
				return;
			}
			//保存信息
			final Mimi saveMimi = new Mimi();
			saveMimi.setId(mimiId);
			saveMimi.setDegree(degree);
			saveMimi.setJobPosition(jobPosition);
			saveMimi.setFamilyState(familyState);
			saveMimi.setIncome(income);
			saveMimi.setSex(sex);
			saveMimi.setAttachContent(attachContent);
			// createTime is the value from the intent, 0 if it was missing.
			saveMimi.setCreateTime(createTime);
			
			new AlertDialog.Builder(EditMimiAttach.this)
			.setTitle("完善秘密提示")
			.setMessage("你确认你填的资料都是真实的？不真实的秘密会对其它人有误导作用，如果你不愿意完善资料，请选择跳过此步")
			.setPositiveButton("真实，提交", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Disabled before the save starts to block a second tap while the request
					// runs.
					mSubBtn.setEnabled(false);
					saveFormdata(mSaveHandler,saveMimi);
				}
			})
			.setNegativeButton("不真实，重填或跳过", null)
			.show();

		}
	};
	/**
	 *  返回主界面
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Only a "userCenter" caller is returned to directly; every other case, null included,
			// opens the home screen.
			if("userCenter".equals(fromType)){
				finish();
			}else{
				UIHelper.showHome(EditMimiAttach.this);
			}
		}
	};
	/**
	 *  跳过完善，直接查看秘密
	 */
	private View.OnClickListener skipClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Nothing is saved; confirming goes straight to the detail screen, and the negative
			// button just closes the dialog.
			new AlertDialog.Builder(EditMimiAttach.this)
			.setTitle("跳过提示")
			.setMessage("完善秘密，可以让秘密更具有参考价值，同时也不会泄露你的个人信息，你确认跳过？")
			.setPositiveButton("跳过，不完善秘密", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Before the mimi has loaded there is no preview to hand on; the detail loads it.
					UIHelper.showMimiDetail(EditMimiAttach.this, mimiId, mimiDetail == null ? "" : mimiDetail.getTitle(), mimiDetail == null ? "" : StringUtils.subTextString(mimiDetail.getContents(),150), 0, true);
				}
			})
			.setNegativeButton("返回，完善秘密", null)
			.show();
		}
	};
	/**
	 *  性别选择
	 */
	private View.OnClickListener genderClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
	         Dialog alertDialog = new AlertDialog.Builder(EditMimiAttach.this). 
		     setTitle("选择你的性别"). 
		     setIcon(R.drawable.ic_launcher).
		     setItems(MimiConfigData.sexStrArr, new DialogInterface.OnClickListener() { 
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		        	 // which indexes sexStrArr, so the label written is exactly one of its
		        	 // entries; submit finds a key only if sexArr holds a pair with that same
		        	 // label, otherwise sex counts as unset.
		        	 sexFm.setText(MimiConfigData.sexStrArr[which]);
		         } 
		     }). 
		     create(); 
	         alertDialog.show(); 
		}
	};
	/**
	 *  家庭状态选择
	 */
	private View.OnClickListener familyStateClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
	         Dialog alertDialog = new AlertDialog.Builder(EditMimiAttach.this). 
		     setTitle("选择你的家庭状态"). 
		     setIcon(R.drawable.ic_launcher).
		     setItems(MimiConfigData.familyStateStrArr, new DialogInterface.OnClickListener() { 
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		        	 // As with sex, this label is matched against familyStateArr by name on
		        	 // submit.
		        	 familyStateFm.setText(MimiConfigData.familyStateStrArr[which]);
		         } 
		     }). 
		     create(); 
	         alertDialog.show(); 
		}
	};
	/**
	 *  学历选择
	 */
	private View.OnClickListener degreeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
	         Dialog alertDialog = new AlertDialog.Builder(EditMimiAttach.this). 
		     setTitle("选择你的当前学历"). 
		     setIcon(R.drawable.ic_launcher).
		     setItems(MimiConfigData.degreeStrArr, new DialogInterface.OnClickListener() { 
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		        	 // The chosen label is matched against degreeArr by name on submit.
		        	 degreeFm.setText(MimiConfigData.degreeStrArr[which]);
		         } 
		     }). 
		     create(); 
	         alertDialog.show(); 
		}
	};
	/**
	 *  收入选择
	 */
	private View.OnClickListener incomeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
	         Dialog alertDialog = new AlertDialog.Builder(EditMimiAttach.this). 
		     setTitle("选择你的当前月收入"). 
		     setIcon(R.drawable.ic_launcher).
		     setItems(MimiConfigData.incomeStrArr, new DialogInterface.OnClickListener() { 
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		        	 // The chosen label is matched against incomeArr by name on submit.
		        	 incomeFm.setText(MimiConfigData.incomeStrArr[which]);
		         } 
		     }). 
		     create(); 
	         alertDialog.show(); 
		}
	};
	/**
	 *  职位选择
	 */
	private View.OnClickListener jobPositionClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
	         Dialog alertDialog = new AlertDialog.Builder(EditMimiAttach.this). 
		     setTitle("选择你的当前工作类型"). 
		     setIcon(R.drawable.ic_launcher).
		     setItems(MimiConfigData.jobPositionStrArr, new DialogInterface.OnClickListener() { 
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		        	 // The chosen label is matched against jobPositionArr by name on submit.
		        	 jobPositionFm.setText(MimiConfigData.jobPositionStrArr[which]);
		         } 
		     }). 
		     create(); 
	         alertDialog.show(); 
		}
	};

	
	/**
	 * 读取秘密的详细内容
	 * @param handler
	 */
	private void loadFormdata(final Handler handler){
		// The fetch runs on a new thread so the UI thread is not blocked, and its result reaches
		// the UI thread only through the handler.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					// Any AppException skips the lines after this call, so what and obj are set
					// together in one branch or the other.
					Mimi entity = ac.getMimi(mimiId,true);
					msg.what = 1;
					msg.obj = entity;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Exactly one message is sent per load, whether it succeeded or threw an
				// AppException.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 保存秘密信息
	 * @param handler
	 * @param mimiWillsave
	 */
	private void saveFormdata(final Handler handler,final Mimi mimiWillsave){
		// Disabling here as well means any caller blocks repeat submits until mSaveHandler
		// re-enables the button.
		mSubBtn.setEnabled(false);
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					// Only AppException is caught; the Result is handed to mSaveHandler as is, and
					// its type decides between the error toast and opening the detail screen.
					Result res = ac.editMimiAttach(mimiWillsave);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// One message per save, so the button is re-enabled once per attempt.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
