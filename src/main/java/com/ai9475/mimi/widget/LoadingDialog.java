/*
 * Loading dialog with the R.style.Dialog theme. The constructor inflates the loadingdialog layout,
 * keeps its text view so setLoadText can change the message, and centers the window. The window
 * behind is not dimmed (dimAmount 0), and the dialog itself stays fully opaque (alpha 1).
 */
package com.ai9475.mimi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ai9475.mimi.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
	
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		
		//textcontent
		loadtext = (TextView)layout.findViewById(R.id.loading_text);
		
		setContentView(layout);
		// The attributes are changed on the window's own LayoutParams and then written back with
		// setAttributes, which makes the window apply them.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		lp.alpha = 1f; 
		this.getWindow().setAttributes(lp);
	}
	
	public void setLoadText(String content){
		loadtext.setText(content);
	}
}
