/*
 * Hosts a search form where each row opens a dialog, either a free-text box for title, secret
 * number and tag or a pick list for sex, age band, job, family state, income and degree, and
 * writes the choice into that row's label. The labels themselves are the form state: searchData
 * reads them back when the search button is tapped, turning placeholders into empty values and
 * pick labels into numeric keys through MimiConfigData. It then opens at most one results page: a
 * tag list, a numbered detail page or a combined-condition search. It disables the search button
 * before opening a page, and onResume enables it again. The clear button resets labels and parsed
 * fields together.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.bean.SearchItem;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class Search extends BaseActivity {
	/**
	 * Of the type constants, only SEARCH_TYPE_ALL is read in this class, as the type passed to the
	 * results page for a combined-condition search.
	 */
	public static final int SEARCH_TYPE_ALL=100;		/**全局搜索*/
	public static final int SEARCH_TYPE_TITLE=1;		/**标题搜索*/
	public static final int SEARCH_TYPE_NUMBER=2;		/**秘密编号搜索*/
	public static final int SEARCH_TYPE_TAG=3;           /**标签搜索*/
	
	public static final int SEARCH_TYPE_AGE=4;		/**年龄条件搜索*/
	public static final int SEARCH_TYPE_CATE=10;       /**TAG搜索*/
	public static final int SEARCH_TYPE_SEX=11;       /**性别搜索*/
	public static final int SEARCH_TYPE_DEGREE=12;      /**学历搜索*/
	public static final int SEARCH_TYPE_JOB_POSITION=13;/**职位条件搜索*/
	public static final int SEARCH_TYPE_FAMILY_STATE=14;     /**家庭条件搜索*/
	public static final int SEARCH_TYPE_INCOME=15;           /**收入条件搜索*/
	
	
	
	public static final int LIST_MIMI_DAYS=20;		/**最近日期排序*/
	public static final int LIST_MIMI_RECOMMEND=21;	/**最近推荐排序*/
	public static final int LIST_MIMI_PIC=22;		/**最照片*/
	public static final int LIST_MIMI_LOVE=23;		/**多心*/
	
	//默认打开标题搜索框
	private static int CURRENT_SEARCH_TYPE=SEARCH_TYPE_TITLE;
	
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private AppContext appContext;
	private Button mSearchBtn;  
	private TextView clearCondition; /**清空条件 */
	private TextView moreCondition; /**更多条件 */
	
	
	private RelativeLayout titleWrap;
	private RelativeLayout sexWrap;
	private RelativeLayout currentAgeWrap;
	private RelativeLayout jobPositionWrap;
	private RelativeLayout familyStateWrap;
	private RelativeLayout incomeWrap;
	private RelativeLayout degreeWrap;
	private RelativeLayout tagWrap;
	private RelativeLayout numberWrap;
	

	
	private TextView sexTv;
	private TextView currentAgeCateTv;
	private TextView jobPositionTv;
	private TextView familyStateTv;
	private TextView incomeTv;
	private TextView degreeTv;
	private TextView numberTv;
	private TextView tagTv;
	private TextView titleTv;
	
	private LinearLayout moreConditionWrap;  /**更多条件 开关元素 */
	
	private String keyWord = "";   //搜索关键字
	private String fmTitle = "";                  /**--标题*/
	/**
	 * fmNumber and the other int conditions use 0 to mean no condition, which is why searchData
	 * only tests them for values above 0.
	 */
	private int fmNumber = 0;                  /**--秘密编号*/
	private int fmSex = 0;                  /**--性别*/
	private int fmCurrentAgeCate = 0;
	private int fmJobPosition = 0;
	private int fmFamilyState = 0;
	private int fmIncome = 0;
	private int fmDegree = 0;
	private String fmTag = ""; //标签
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById there resolves against
		// it.
		setContentView(R.layout.search);
		appContext = (AppContext) getApplication();
		
		initView();
	}
	
	public void initView(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText("搜索秘密");
		
		titleWrap = (RelativeLayout) findViewById(R.id.search_title_wrap);
		sexWrap = (RelativeLayout) findViewById(R.id.search_sex_wrap);
		currentAgeWrap = (RelativeLayout) findViewById(R.id.search_current_age_wrap);
		jobPositionWrap = (RelativeLayout) findViewById(R.id.search_job_position_wrap);
		familyStateWrap = (RelativeLayout) findViewById(R.id.search_family_state_wrap);
		incomeWrap = (RelativeLayout) findViewById(R.id.search_income_wrap);
		degreeWrap = (RelativeLayout) findViewById(R.id.search_degree_wrap);
		tagWrap = (RelativeLayout) findViewById(R.id.search_tag_wrap);
		numberWrap = (RelativeLayout) findViewById(R.id.search_number_wrap);
		
		// The listener fields are built by field initializers when the activity is constructed, so
		// they already exist here even though they are declared further down.
		titleWrap.setOnClickListener(titleClickListener);
		sexWrap.setOnClickListener(sexClickListener);
		currentAgeWrap.setOnClickListener(currentAgeClickListener);
		jobPositionWrap.setOnClickListener(jobPositionClickListener);
		familyStateWrap.setOnClickListener(familyStateClickListener);
		incomeWrap.setOnClickListener(incomeClickListener);
		degreeWrap.setOnClickListener(degreeClickListener);
		tagWrap.setOnClickListener(tagClickListener);
		numberWrap.setOnClickListener(numberClickListener);
		
		
		titleTv = (TextView)findViewById(R.id.search_title);
		sexTv = (TextView)findViewById(R.id.search_sex);
		currentAgeCateTv = (TextView)findViewById(R.id.search_current_age);
		jobPositionTv = (TextView)findViewById(R.id.search_job_position);
		familyStateTv = (TextView)findViewById(R.id.search_family_state);
		incomeTv = (TextView)findViewById(R.id.search_income);
		degreeTv = (TextView)findViewById(R.id.search_degree);
		numberTv = (TextView)findViewById(R.id.search_number);
		
		
		//保存按钮
		mSearchBtn = (Button) findViewById(R.id.search_save_btn);
		// This panel holds the extra conditions and is shown or hidden by the more-condition
		// button.
		moreConditionWrap = (LinearLayout) findViewById(R.id.search_more_condition_wrap);
		clearCondition = (TextView) findViewById(R.id.search_clear_btn);
		moreCondition = (TextView) findViewById(R.id.search_more_condition_btn);
		// The search and more-condition listeners come from factory methods and the clear listener
		// from a field; each factory is called once here, so one listener instance serves each
		// button.
		mSearchBtn.setOnClickListener(searchBtnClick());
		clearCondition.setOnClickListener(clearBtnClickListener);
		moreCondition.setOnClickListener(moreConditionListener());
		
		//编辑框
		titleTv = (TextView)findViewById(R.id.search_title);
		sexTv = (TextView)findViewById(R.id.search_sex);
		currentAgeCateTv = (TextView)findViewById(R.id.search_current_age);
		jobPositionTv = (TextView)findViewById(R.id.search_job_position);
		familyStateTv = (TextView)findViewById(R.id.search_family_state);
		incomeTv = (TextView)findViewById(R.id.search_income);
		degreeTv = (TextView)findViewById(R.id.search_degree);
		numberTv = (TextView)findViewById(R.id.search_number);
		
		// tagTv is only looked up here, so the tag dialog and the clear button both depend on
		// initView having run before any click.
		tagTv = (TextView)findViewById(R.id.search_tag);
		
		
		
	}
	
	/**当前年龄点击创建弹出层*/
	private View.OnClickListener currentAgeClickListener = new View.OnClickListener(){  
        // Items come from currentAgeCateStrArr and which is an index into that same array, so the
        // row shows exactly the chosen entry; searchData later maps this label back to a key.
        public void onClick(View v) {  
            Dialog alertDialog = new AlertDialog.Builder(Search.this).   
            setTitle("选择年龄段").   
            setIcon(R.drawable.ic_launcher).   
            setItems(MimiConfigData.currentAgeCateStrArr   
                    , new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {   
                	currentAgeCateTv.setText(MimiConfigData.currentAgeCateStrArr[which]);   
                }   
            }).   
            create();   
            alertDialog.show();   
        }  
    };   
    
    //标题点击创建弹层 
    private View.OnClickListener titleClickListener = new View.OnClickListener(){  
         public void onClick(View v) {  
             // A fresh edit box is inflated for each tap, so text typed into a cancelled dialog is
             // not kept.
             View view = LayoutInflater.from(Search.this).inflate(R.layout.one_editbox_layout, null);
             final EditText hiddenEt = (EditText) view.findViewById(R.id.one_edit_layout_et);
             // The placeholder is kept out of the box so the user starts with an empty field,
             // while an earlier entry is prefilled for editing.
             if(!"点击输入".equals(titleTv.getText())) {
            	 hiddenEt.setText(titleTv.getText());
             }
             new AlertDialog.Builder(Search.this).   
            setTitle("输入要搜索的标题").   
            setIcon(android.R.drawable.ic_dialog_info).   
            setView(view).   
            setPositiveButton("确定", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which) {
            		// Confirming an empty box leaves the label empty instead of restoring the
            		// placeholder; searchData then sees an empty string, which is also what it
            		// turns the placeholder into.
            		titleTv.setText(hiddenEt.getText());
            	}
            }).   
            setNegativeButton("取消", null).   
            show();   
        }  
    };  
    
    //秘密编号  点击创建弹层 
    private View.OnClickListener numberClickListener = new View.OnClickListener(){  
         public void onClick(View v) {  
        	 // Same flow as the title dialog; the text is kept as typed and is only parsed to an
        	 // int by StringUtils.toInt in searchData.
        	 View view = LayoutInflater.from(Search.this).inflate(R.layout.one_editbox_layout, null);
             final EditText hiddenEt = (EditText) view.findViewById(R.id.one_edit_layout_et);
             if(!"点击输入".equals(numberTv.getText())) {
            	 hiddenEt.setText(numberTv.getText());
             }
             new AlertDialog.Builder(Search.this).   
            setTitle("输入要搜索的秘密编号").   
            setIcon(android.R.drawable.ic_dialog_info).   
            setView(view).   
            setPositiveButton("确定", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which) {
            		numberTv.setText(hiddenEt.getText());
            	}
            }).   
            setNegativeButton("取消", null).   
            show();     
        }  
    };  
    
  //TAG标签 点击创建弹层 
    private View.OnClickListener tagClickListener = new View.OnClickListener(){  
         // Same flow again; a non-empty tag later takes priority over every other condition except
         // the length checks in searchData.
         public void onClick(View v) {  
        	 View view = LayoutInflater.from(Search.this).inflate(R.layout.one_editbox_layout, null);
             final EditText hiddenEt = (EditText) view.findViewById(R.id.one_edit_layout_et);
             if(!"点击输入".equals(tagTv.getText())) {
            	 hiddenEt.setText(tagTv.getText());
             }
             new AlertDialog.Builder(Search.this).   
            setTitle("输入要搜索的标签").   
            setIcon(android.R.drawable.ic_dialog_info).   
            setView(view).   
            setPositiveButton("确定", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which) {
            		tagTv.setText(hiddenEt.getText());
            	}
            }).   
            setNegativeButton("取消", null).   
            show();   
        }  
    };  
	
    /**性别点击进行筛选项 */
    private View.OnClickListener sexClickListener = new View.OnClickListener(){  
        // Same pick-list pattern as the age dialog, writing the chosen sexStrArr entry into sexTv.
        public void onClick(View v) {  
            Dialog alertDialog = new AlertDialog.Builder(Search.this).   
            setTitle("选择性别").   
            setIcon(R.drawable.ic_launcher).   
            setItems(MimiConfigData.sexStrArr   
                    , new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {   
                	sexTv.setText(MimiConfigData.sexStrArr[which]);   
                }   
            }).   
            create();   
            alertDialog.show();   
        }  
    };  
    
    /**home 点击进行创建弹层 */
    private View.OnClickListener familyStateClickListener = new View.OnClickListener(){  
        // Same pick-list pattern, using familyStateStrArr for both the items and the label.
        public void onClick(View v) {  
            Dialog alertDialog = new AlertDialog.Builder(Search.this).   
            setTitle("选择家庭状态").   
            setIcon(R.drawable.ic_launcher).   
            setItems(MimiConfigData.familyStateStrArr   
                    , new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {   
                	familyStateTv.setText(MimiConfigData.familyStateStrArr[which]);   
                }   
            }).   
            create();   
            alertDialog.show();   
        }  
    };  
    
    /**当前学历点击创建弹出层*/
    private View.OnClickListener degreeClickListener = new View.OnClickListener(){  
        // Same pick-list pattern, using degreeStrArr for both the items and the label.
        public void onClick(View v) {  
            Dialog alertDialog = new AlertDialog.Builder(Search.this).   
            setTitle("选择当前学历").   
            setIcon(R.drawable.ic_launcher).   
            setItems(MimiConfigData.degreeStrArr   
                    , new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {  
                	degreeTv.setText(MimiConfigData.degreeStrArr[which]);   
                }   
            }).   
            create();   
            alertDialog.show();   
        }  
    };  
    
    /**当前收入创建弹出层*/
    private View.OnClickListener incomeClickListener = new View.OnClickListener(){  
        // Same pick-list pattern, using incomeStrArr for both the items and the label.
        public void onClick(View v) {  
            Dialog alertDialog = new AlertDialog.Builder(Search.this).   
            setTitle("选择当前月收入").   
            setIcon(R.drawable.ic_launcher).   
            setItems(MimiConfigData.incomeStrArr   
                    , new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {   
                	incomeTv.setText(MimiConfigData.incomeStrArr[which]);   
                }   
            }).   
            create();   
            alertDialog.show();   
        }  
    };  
    
    /**当前工作类型创建弹出层*/
    private View.OnClickListener jobPositionClickListener = new View.OnClickListener(){  
        // Same pick-list pattern, using jobPositionStrArr for both the items and the label.
        public void onClick(View v) {  
            Dialog alertDialog = new AlertDialog.Builder(Search.this).   
            setTitle("选择当前工作类型").   
            setIcon(R.drawable.ic_launcher).   
            setItems(MimiConfigData.jobPositionStrArr 
                    , new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {   
                	jobPositionTv.setText(MimiConfigData.jobPositionStrArr[which]);   
                }   
            }).   
            create();   
            alertDialog.show();   
        }  
    };  

    
    private View.OnClickListener clearBtnClickListener = new View.OnClickListener( ) {

		@Override
		public void onClick(View v) {
			// Labels and fm fields are reset together because searchData only overwrites an int
			// condition when its lookup yields a positive key; without the field reset a value
			// from an earlier search would carry over into the next one.
			titleTv.setText("点击输入");
        	sexTv.setText("选择");
        	currentAgeCateTv.setText("选择");
        	jobPositionTv.setText("选择");
        	familyStateTv.setText("选择");
        	incomeTv.setText("选择");
        	degreeTv.setText("选择");
			
        	tagTv.setText("点击输入");
        	numberTv.setText("点击输入");
			
        	fmTitle = "";           
        	fmNumber = 0;         
        	fmSex = 0;            
        	fmCurrentAgeCate = 0; 
        	fmJobPosition = 0;    
        	fmFamilyState = 0;   
        	fmIncome = 0;         
        	fmDegree = 0;       
        	fmTag = ""; 
			UIHelper.ToastMessage(Search.this, "已清空所有条件");
		}
    };
    
	@Override
	protected void onResume() {
		super.onResume();
		// Every branch that leaves for a results page disables the button first, so repeated taps
		// cannot start several pages; coming back to this activity enables it again.
		mSearchBtn.setEnabled(true);
	}

	//搜索按钮
	public void searchData() {
		fmTitle = titleTv.getText().toString(); 
		fmTag = tagTv.getText().toString();
		// The number label is parsed before any placeholder handling, so the placeholder text
		// itself reaches StringUtils.toInt when no number was entered.
		fmNumber = StringUtils.toInt(numberTv.getText().toString());
		if("点击输入".equals(fmTitle)) {
			fmTitle = "";
		}
		if("点击输入".equals(fmNumber)) {
			fmNumber = 0;
		}
		if("点击输入".equals(fmTag)) {
			fmTag = "";
		}
		
		// Length counts chars, so an 11-character title shows a toast ending in 当前11字 and nothing
		// is launched; a 10-character title passes.
		if(fmTitle.length()>10){
			UIHelper.ToastMessage(this, "搜索标题最多10个字，当前" + fmTitle.length() + "字");
		}else if(fmTag.length()>10){
			UIHelper.ToastMessage(this, "搜索标签最多10个字符，当前" + fmTag.length() + "字");
		}
		else if ( !StringUtils.isEmpty(fmTag) ){
			mSearchBtn.setEnabled(false);
			// The button stays disabled until onResume, which only runs once this activity is back
			// in the foreground.
			UIHelper.showTagMimiListPage(this, 0, fmTag);
		}
		else if(fmNumber > 0){
			mSearchBtn.setEnabled(false);
			//直接跳转到编号详情页
			UIHelper.showMimiDetail(this, fmNumber, "", "", 0, false);
		}
		else {
			new MimiConfigData();
			// Each pick label is mapped back to its Pair through the matching Arr table by name,
			// so a choice only counts when its label is found there with a positive key.
			Pair degreeP =MimiConfigData.getPairByName(MimiConfigData.degreeArr, degreeTv.getText().toString());
			Pair jobPositionP =MimiConfigData.getPairByName(MimiConfigData.jobPositionArr, jobPositionTv.getText().toString());
			Pair familyStateP =MimiConfigData.getPairByName(MimiConfigData.familyStateArr, familyStateTv.getText().toString());
			Pair incomeP =MimiConfigData.getPairByName(MimiConfigData.incomeArr, incomeTv.getText().toString());
			Pair sexP =MimiConfigData.getPairByName(MimiConfigData.sexArr, sexTv.getText().toString());
			Pair currentAgeCateP =MimiConfigData.getPairByName(MimiConfigData.currentAgeCateArr, currentAgeCateTv.getText().toString());
			// A null Pair or a key of 0 or less leaves the field untouched rather than resetting
			// it, so only positive keys set conditions here.
			if (degreeP!=null && degreeP.getKey()>0){
				fmDegree = degreeP.getKey();
			}
			if (jobPositionP!=null && jobPositionP.getKey()>0){
				fmJobPosition = jobPositionP.getKey();
			}
			if (familyStateP!=null && familyStateP.getKey()>0){
				fmFamilyState = familyStateP.getKey();
			}
			if (incomeP!=null && incomeP.getKey()>0){
				fmIncome = incomeP.getKey();
			}
			if (currentAgeCateP!=null && currentAgeCateP.getKey()>0){
				fmCurrentAgeCate = currentAgeCateP.getKey();
			}
			if (sexP!=null && sexP.getKey()>0){
				fmSex = sexP.getKey();
			}
			
			// Title alone is enough: title "abc" with no pick ever chosen still runs an advanced
			// search with every int condition at 0.
			if(!StringUtils.isEmpty(fmTitle) || fmDegree>0 || fmJobPosition>0 
					|| fmFamilyState>0 || fmIncome>0 || fmCurrentAgeCate>0 || fmSex>0 ){ // 高级检索
				// Tag and number are not copied into the SearchItem; by this point the tag is
				// known to be empty and the number not positive.
				SearchItem si = new SearchItem();
				si.setTitle(fmTitle);
				si.setSex(fmSex);
				si.setCurrentAgeCate(fmCurrentAgeCate);
				si.setDegree(fmDegree);
				si.setJobPosition(fmJobPosition);
				si.setFamilyState(fmFamilyState);
				si.setIncome(fmIncome);
				mSearchBtn.setEnabled(false);
				// The clear button is made visible so the user can reset conditions after a
				// combined search.
				clearCondition.setVisibility(View.VISIBLE);
				UIHelper.searchKeywordPage(this, Search.SEARCH_TYPE_ALL, "", si);
			}else{
				// No page is opened on this path, so the button stays enabled for another try.
				UIHelper.ToastMessage(this, "请至少选择一个搜索条件");
			}
		}
	}
	
	private View.OnClickListener searchBtnClick(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchData();
			}
			
		};
	}
	
	//更多条件的开关
	private View.OnClickListener moreConditionListener(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only VISIBLE counts as open; GONE or INVISIBLE both take the else branch and
				// show the panel, and the button text always names the next action the tap will
				// take.
				if(moreConditionWrap.getVisibility() == View.VISIBLE){
					moreConditionWrap.setVisibility(View.GONE);
					moreCondition.setText("更多条件");
				}
				else{
					moreCondition.setText("关闭更多条件");
					moreConditionWrap.setVisibility(View.VISIBLE);
				}
			}
			
		};
	}
}
