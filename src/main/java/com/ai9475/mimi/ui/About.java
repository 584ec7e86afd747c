/*
 * Shows a paged intro: a ScrollLayout's page changes flow to setCurPoint, which stores the current
 * index in mCurSel and redraws three dot images and one description text. The main button's label
 * depends on the "type" extra, but it always opens the home screen.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.ScrollLayout;

public class About extends BaseActivity {

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private TextView intrduceDesc;
	private Button mainBtn;
	private ScrollLayout mScrollLayout;
	private int mViewCount;
	private int mCurSel;
	private String enterType;
	
	private AppContext appContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        appContext = (AppContext) getApplication();
        intrduceDesc = (TextView)findViewById(R.id.about_description);
        mainBtn = (Button) findViewById(R.id.about_main_btn);
        mainBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UIHelper.showHome(About.this);
			}
        });
        dot1 = (ImageView) findViewById(R.id.about_dot_1);
        dot2 = (ImageView) findViewById(R.id.about_dot_2);
        dot3 = (ImageView) findViewById(R.id.about_dot_3);
        
        enterType = getIntent().getStringExtra("type");
        // Only the exact value "introduce" picks the first label; a missing extra or any other
        // value uses the second.
        if("introduce".equals(enterType)){
        	mainBtn.setText("立即体验");
        } else {
        	mainBtn.setText("返回主页");
        }
        
        initPageScroll();
    }

    private void initPageScroll() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.about_scrolllayout);
		mViewCount = mScrollLayout.getChildCount();
		mCurSel = 0;

		mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {
				switch (viewIndex) {
				default:
					break;
				}
				setCurPoint(viewIndex);
			}
		});
		// mCurSel is already 0, so this call returns at the guard; the first page keeps the
		// layout's own text and dots until a scroll.
		setCurPoint(mCurSel);
	}
    
    private void setCurPoint(int index) {
		// Accepts only indexes 0..mViewCount-1 and skips a repeat of the page already drawn.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mCurSel = index;

		// Every dot is reset to the pressed image, then only the current page's dot becomes
		// normal; an index above 2 leaves all dots pressed and the text unchanged.
		dot1.setImageResource(R.drawable.icon_dot_gray_pressed);
		dot2.setImageResource(R.drawable.icon_dot_gray_pressed);
		dot3.setImageResource(R.drawable.icon_dot_gray_pressed);
		
		if(index == 0) {
			intrduceDesc.setText(getResources().getString(R.string.app_introduce_1));
			dot1.setImageResource(R.drawable.icon_dot_gray_normal);
		} else if(index == 1){
			intrduceDesc.setText(getResources().getString(R.string.app_introduce_2));
			dot2.setImageResource(R.drawable.icon_dot_gray_normal);
		} else if(index == 2){
			intrduceDesc.setText(getResources().getString(R.string.app_introduce_3));
			dot3.setImageResource(R.drawable.icon_dot_gray_normal);
		} 
	}

}
