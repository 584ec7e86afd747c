package com.ai9475.mimi.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ai9475.mimi.R;

/**
 * 广告幻灯片：每隔一段时间切换到下一张，并用小圆点标出当前张
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private Context mContext;
	private String[] mUris;			//图片地址
	private int[] mImageIds;		//没有地址时显示的本地图片
	private int mCount;
	private int mSwitchTime;		//切换间隔(毫秒)
	private LinearLayout mDotLl;	//小圆点容器
	private int mFocusedId;
	private int mNormalId;
	private int mCurIndex;
	private BitmapManager bmpManager;
	private MyOnItemClickListener mMyOnItemClickListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mSwitchTask = new Runnable() {
		public void run() {
			showIndex((mCurIndex + 1) % mCount);
			startTimer();
		}
	};

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始显示幻灯片
	 * @param uris 图片地址
	 * @param imageIds 本地图片（地址为空时使用）
	 * @param switchTime 切换间隔(毫秒)
	 * @param dotLl 放小圆点的布局
	 * @param focusedId 当前张的圆点图片
	 * @param normalId 其它张的圆点图片
	 */
	public void start(Context context, String[] uris, int[] imageIds, int switchTime, LinearLayout dotLl, int focusedId, int normalId) {
		mContext = context;
		mUris = uris;
		mImageIds = imageIds;
		mCount = Math.max(uris == null ? 0 : uris.length, imageIds == null ? 0 : imageIds.length);
		mSwitchTime = switchTime;
		mDotLl = dotLl;
		mFocusedId = focusedId;
		mNormalId = normalId;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_loading));

		mDotLl.removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(context);
			dot.setPadding(4, 0, 4, 0);
			mDotLl.addView(dot);
		}
		setAdapter(new AdAdapter());
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		showIndex(0);
		startTimer();
	}

	private void showIndex(int index) {
		setSelection(index);
		markDot(index);
	}

	private void markDot(int index) {
		mCurIndex = index;
		for (int i = 0; i < mDotLl.getChildCount(); i++) {
			((ImageView) mDotLl.getChildAt(i)).setImageResource(i == index ? mFocusedId : mNormalId);
		}
	}

	public void startTimer() {
		stopTimer();
		if (mCount > 1)
			mHandler.postDelayed(mSwitchTask, mSwitchTime);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mSwitchTask);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		markDot(position);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mMyOnItemClickListener != null)
			mMyOnItemClickListener.onItemClick(position);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	public interface MyOnItemClickListener {
		public void onItemClick(int curIndex);
	}

	private class AdAdapter extends BaseAdapter {
		public int getCount() {
			return mCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			if (mUris != null && position < mUris.length && !StringUtils.isEmpty(mUris[position])) {
				bmpManager.loadBitmap(mUris[position], iv, null);
			} else if (mImageIds != null && position < mImageIds.length) {
				iv.setImageResource(mImageIds[position]);
			}
			return iv;
		}
	}
}
