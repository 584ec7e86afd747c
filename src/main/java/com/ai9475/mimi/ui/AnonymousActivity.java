/*
 * Lists secrets stored locally on the device in a pull-to-refresh list, with tap to open and
 * long-press to delete. onCreate binds the views and adapter in initView, then initViewData loads
 * the stored list into lvData, which the adapter reads directly, and shows either the list block
 * or the empty block. Deletion removes the secret from local storage and from lvData before
 * refreshing the adapter.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewMimiAdapter;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AnonymousActivity extends BaseActivity{
	
	private AppContext appContext;
	
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private ListViewMimiAdapter lvMimiAdapter;
	private PullToRefreshListView prlv;//引用自定义的那个空间
	private LinearLayout noMimill;
	private LinearLayout haveMimill;
	/**
	 * Shared with the adapter, so changes here appear after notifyDataSetChanged.
	 */
	private List<Mimi> lvData = new ArrayList<Mimi>();//新建lvData集合，用于填充listView mimi集合的键值对集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anonymous);
		
		appContext = (AppContext) getApplication();
		
		initView();
		initViewData();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText("未登录发布的秘密");
		noMimill = (LinearLayout)findViewById(R.id.anonymous_no_mimi_ll);
		haveMimill = (LinearLayout)findViewById(R.id.anonymous_have_mimi_ll);
		
		mBack.setOnClickListener(UIHelper.finish(this));
		// 初始化listView的适配器
		lvMimiAdapter = new ListViewMimiAdapter(appContext, lvData,
				R.layout.mimi_listitem);
		prlv = (PullToRefreshListView) findViewById(R.id.anonymous_mimi_list_listview);
		prlv.setAdapter(lvMimiAdapter);
		
		// 秘密列表点点击事件
		prlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long id) {
				// 点击头部
				if(pos == 0){
					return;
				}
				
				//判断是否是TextView
				Mimi mimi = null;
				// The Mimi comes from the row's own tag when the row is a TextView, otherwise from
				// its title TextView's tag; a row without one is ignored.
				if(v instanceof TextView) {
					mimi = (Mimi)v.getTag();
				}else {
					TextView tv = (TextView)v.findViewById(R.id.mimi_listitem_title);
					mimi = (Mimi)tv.getTag();
				}
				if(mimi == null) return;
				//跳转详情
				UIHelper.showMimiDetail(AnonymousActivity.this, mimi.getId(), mimi.getTitle(), StringUtils.subTextString(mimi.getContents(), 200), 0, false);
			}
		});
		
		// 选中某mimi长按删除
		prlv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos,
					long id) {	
				// 点击头部
				if(pos == 0){
					return false;
				}
				
				Mimi tagMimi = null;
				if (v instanceof TextView) {
					tagMimi = (Mimi) v.getTag();
				} else {
					TextView tv = (TextView) v.findViewById(R.id.mimi_listitem_title);
					tagMimi = (Mimi) tv.getTag();
				}
				// Returning false for the header or an untagged row leaves the long press
				// unconsumed.
				if (tagMimi == null)
					return false;
				
				final Mimi mimi = tagMimi;
				final AppContext ac = (AppContext)getApplication();
				new AlertDialog.Builder(AnonymousActivity.this)
				.setTitle("确认提醒")
				.setMessage("你确定要删除此秘密")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Storage is updated first, then the same object is removed from lvData
						// and the list redrawn.
						ac.delLocalMimi(ac, mimi);
						lvData.remove(mimi);
						lvMimiAdapter.notifyDataSetChanged();
					}
				}
				)
				.setNegativeButton("否", null)
				.show();
				
				// Consumes the long press so no normal click follows it.
				return true;
			}
		});	
	}
	
	private void initViewData(){
		MimiList list = appContext.getLocalMimi(appContext);
		// Exactly one of the two blocks is made visible, chosen by whether the stored list is
		// empty.
		if(list.getMimilist().size() > 0){//如果有秘密
			lvData.addAll(list.getMimilist());//获取list.getMimilist()
			lvMimiAdapter.notifyDataSetChanged();//更新适配器
			haveMimill.setVisibility(View.VISIBLE);//显示haveMimill
		}else{
			noMimill.setVisibility(View.VISIBLE);//显示noMimill
		}
	}
}
