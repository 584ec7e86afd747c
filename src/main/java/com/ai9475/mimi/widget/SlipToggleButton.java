/*
 * Draws a two-state switch from isChecked and the view's size alone, so every state change must be
 * followed by invalidate to show. A tap reaches performClick, which flips the state, redraws and
 * tells the listener; setCheck is the path that changes state without telling anyone.
 */
package com.ai9475.mimi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点一下切换开/关并通知监听器；开为绿色滑块在右，关为灰色滑块在左
 */
public class SlipToggleButton extends View {

	private boolean isChecked;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// View's touch handling calls performClick only for clickable views, so taps would not
		// toggle without this.
		setClickable(true);
	}

	/** 设置状态，不通知监听器 */
	public void setCheck(boolean check) {
		isChecked = check;
		invalidate();
	}

	@Override
	public boolean performClick() {
		isChecked = !isChecked;
		invalidate();
		if (listener != null)
			listener.OnChanged(isChecked);
		// The listener hears the new state before any OnClickListener that super.performClick
		// runs.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), half = w / 2;
		paint.setColor(isChecked ? 0xFF4CAF50 : 0xFF9E9E9E);
		canvas.drawRect(0, 0, w, h, paint);
		// The thumb covers one half, inset 2 px. For example, width 100 and height 40 with the
		// switch checked give a thumb from x 52 to 98 and y 2 to 38, and a label of size 20
		// centred at x 75 on baseline about 26.7.
		float left = isChecked ? half : 0;
		paint.setColor(Color.WHITE);
		canvas.drawRect(left + 2, 2, left + half - 2, h - 2, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(h / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(isChecked ? "开" : "关", left + half / 2, h / 2 + h / 6, paint);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}
}
