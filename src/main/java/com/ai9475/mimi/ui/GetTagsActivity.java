/*
 * Lets the user edit a space-separated tag string passed in through the "tags" extra, and offers a
 * list of suggested tags that are appended with a tap. Suggestions are fetched once on a worker
 * thread, and the handler's Message (what 1 with a tag list, or -1 with an exception) fills the
 * adapter. The back button and the back key both call sendDataToActivity, which returns the input
 * text as the result and finishes.
 */
package com.ai9475.mimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewForEditTagsAdapter;
import com.ai9475.mimi.bean.Mimitag;
import com.ai9475.mimi.bean.MimitagList;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class GetTagsActivity extends BaseActivity{
	
	private LinearLayout mBack;
	
	private TextView mTopbarTitle;
	
	private EditText mTagsInput;
	
	private TextView loadIng;
	
	private ListView tagListView;	

	private List<Mimitag> lvData = new ArrayList<Mimitag>();
	
	private ListViewForEditTagsAdapter  lvAdapter;
	
	/**
	 * Value of the "tags" extra; it may be null, in which case the input starts empty.
	 */
	private String tmpTags;
	
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_tags_page);
		
		appContext = (AppContext) getApplication();
		tmpTags = getIntent().getStringExtra("tags");
		initView();
		initTagsData();
	}

	
	private void initView(){		
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		
		mBack.setOnClickListener(backBtnListener);
		
		mTopbarTitle.setText(R.string.edit_mimi_set_tags);
		
		mTagsInput = ((EditText) findViewById(R.id.get_tags_page_tags_input));
		
		if(!StringUtils.isEmpty(tmpTags)){
			mTagsInput.setText(tmpTags);
			// Puts the cursor after the prefilled text.
			mTagsInput.setSelection(mTagsInput.getText().toString().length());
		}
		
		loadIng = ((TextView) findViewById(R.id.get_tags_page_load_ing));
		
		tagListView = ((ListView) findViewById(R.id.get_tags_page_tag_list));

		lvAdapter = new ListViewForEditTagsAdapter(GetTagsActivity.this, lvData, R.layout.edit_mimi_mimi_tag_item);
		
		tagListView.setAdapter(lvAdapter);
		
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Mimitag mimitag = null;
				// The tapped row may be the TextView itself or a layout containing it; in both
				// cases the Mimitag is read from that TextView's tag.
				if(view instanceof TextView){
					mimitag = (Mimitag) view.getTag();
				}else{
					TextView textView = (TextView) view.findViewById(R.id.mimi_tag_listem_item_name);
					mimitag = (Mimitag) textView.getTag();
				}
				
				if(mimitag!=null){
					// Once the counter reports more than 2 tags in the input, the tap is refused,
					// matching the three-tag limit in the message.
					if(StringUtils.getStrHaveTagsNumber(mTagsInput.getText().toString(), " ")>2){
						UIHelper.ToastMessage(GetTagsActivity.this, "每个秘密最多3个标签,你可删除已有标签再添加");
					}else{
						// Trims and then appends with a space on each side. Example: "a b" plus
						// tag "c" gives "a b c "; an empty input gives " c ".
						mTagsInput.setText(mTagsInput.getText().toString().trim() + " " + mimitag.getName() + " ");
						mTagsInput.setSelection(mTagsInput.getText().toString().length());
					}
				}
				
			}

			
		});
	}
	
	

	private void initTagsData(){		
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {					
				loadIng.setVisibility(View.GONE);
				// Even a successful fetch is checked for an OK Result before rows are added.
				if(msg.what==1){
					MimitagList tagList = (MimitagList) msg.obj;
					if(tagList.getResult().OK()){
						lvData.addAll(tagList.getMimitaglist());
						lvAdapter.notifyDataSetChanged();
					}else{
						UIHelper.ToastMessage(GetTagsActivity.this, tagList.getResult().getInfo());
					}
				}else{
					((AppException)msg.obj).makeToast(GetTagsActivity.this);
				}
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();						
				try {					
					MimitagList tagList = appContext.getMimiTagListWithCache(MimitagList.CATALOG_SELECT_MIMI_TAGS,0,20);
					msg.what = 1;
					msg.obj = tagList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	private View.OnClickListener backBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			sendDataToActivity();
		}
	};
	
	/**
	 * The back key returns the current input before closing; false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			sendDataToActivity();
		}
		return false;
	}
	
	
	/**
	 * The result carries the raw input text under "return_data" with the EDIT_TAGS_RETURN_CODE
	 * result code.
	 */
	public void sendDataToActivity(){
		Intent intent = new Intent();			
		intent.putExtra("return_data", mTagsInput.getText().toString());
		setResult(EditMimi.EDIT_TAGS_RETURN_CODE, intent);
		finish();
	}
	
	

}
