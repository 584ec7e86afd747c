/*
 * Shows a grid of fourteen category tiles and opens TagListActivity for the one tapped. onCreate
 * inflates the layout and calls initView, which sets up the back button and title, looks up each
 * tile and binds a click listener that passes that tile's fixed id to startHuatiCate. The ids run
 * from 1 to 13, and the last tile uses 100; startHuatiCate puts the id into the "cate_id" extra.
 */
package com.ai9475.mimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.UIHelper;

public class CategoryActivity extends BaseActivity{
	private Handler mHandler;
	private LinearLayout mBack;
	private Button mSubBtn;
	private TextView mTopbarTitle;
	/**
	 * Each tile field sends the number in its own name as cate_id, cate100 included.
	 */
	private LinearLayout cate1;
	private LinearLayout cate2;
	private LinearLayout cate3;
	private LinearLayout cate4;
	private LinearLayout cate5;
	private LinearLayout cate6;
	private LinearLayout cate7;
	private LinearLayout cate8;
	private LinearLayout cate9;
	private LinearLayout cate10;
	private LinearLayout cate11;
	private LinearLayout cate12;
	private LinearLayout cate13;
	private LinearLayout cate100;
	private AppContext appContext;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.category);
        appContext = (AppContext) getApplication();
        
        initView();
	}
	
	/**
	 * Must run after setContentView, since each findViewById searches the inflated category
	 * layout; an id missing from it would leave a field null, and the setOnClickListener call on
	 * that field would throw.
	 */
	public void initView(){
        mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
        mBack.setOnClickListener(UIHelper.finish(this));
        mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
        mTopbarTitle.setText("秘密分类浏览");
        
        cate1 = (LinearLayout) findViewById(R.id.category_cate_1);
        cate2 = (LinearLayout) findViewById(R.id.category_cate_2);
        cate3 = (LinearLayout) findViewById(R.id.category_cate_3);
        cate4 = (LinearLayout) findViewById(R.id.category_cate_4);
        cate5 = (LinearLayout) findViewById(R.id.category_cate_5);
        cate6 = (LinearLayout) findViewById(R.id.category_cate_6);
        cate7 = (LinearLayout) findViewById(R.id.category_cate_7);
        cate8 = (LinearLayout) findViewById(R.id.category_cate_8);
        cate9 = (LinearLayout) findViewById(R.id.category_cate_9);
        cate10 = (LinearLayout) findViewById(R.id.category_cate_10);
        cate11 = (LinearLayout) findViewById(R.id.category_cate_11);
        cate12 = (LinearLayout) findViewById(R.id.category_cate_12);
        cate13 = (LinearLayout) findViewById(R.id.category_cate_13);
        cate100 = (LinearLayout) findViewById(R.id.category_cate_100);
        
        // Each listener is a separate anonymous class that hard-codes its own id, so adding a
        // category means a new field, a new lookup and a new listener here.
        cate1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(1);
			}
		});
        cate2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(2);
			}
		});
        cate3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(3);
			}
		});
        cate4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(4);
			}
		});
        cate5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(5);
			}
		});
        cate6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(6);
			}
		});
        cate7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(7);
			}
		});
        cate8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(8);
			}
		});
        cate9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(9);
			}
		});
        cate10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(10);
			}
		});
        cate11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(11);
			}
		});
        cate12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(12);
			}
		});
        cate13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(13);
			}
		});
        // This tile sends 100 rather than 14; TagListActivity receives that value unchanged.
        cate100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHuatiCate(100);
			}
		});
    }
	
	/**
	 * Starts TagListActivity with the id as an int extra named "cate_id", which the receiver must
	 * read back with getIntExtra under that key. This activity is not finished, so it stays on the
	 * back stack and returning from the tag list shows the grid again.
	 */
	private void startHuatiCate(int cate_id){
		Intent i = new Intent(this, TagListActivity.class);
		i.putExtra("cate_id", cate_id);
		startActivity(i);
	}
}
