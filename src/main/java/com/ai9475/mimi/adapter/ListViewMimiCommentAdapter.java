/*
 * Shows the comments of one Mimi post and lets the user like (赞) a comment. getView fills each
 * row, labels the post owner's comments "主人", shows a celebrity icon and paints the row whose id
 * equals highlightId with the highlight shape. Every like area shares one click listener, which
 * reads the Comment from the tag set in getView. The listener sends the like request on a new
 * thread, and a Handler created on the UI thread then increases the shown count and toasts the
 * server message.
 */
package com.ai9475.mimi.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Comment;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

import java.util.List;

/**
 * 列表
 * 
 */

public class ListViewMimiCommentAdapter extends BaseAdapter {

	private AppContext context;// 运行上下文
	private List<Comment> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * This comment id gets the highlight background; an id that is not in the list leaves every
	 * row white.
	 */
	private int highlightId;
	/**
	 * The user id of the post's owner, compared with each comment's user id to decide whether to
	 * show "主人".
	 */
	private int mimiOwnerUserId;
	
	static class ListItemView { // 自定义控件集合  
		public LinearLayout itemWrap;
		public TextView username;
		public ImageView celebrityImg;
		public TextView content;
		public TextView date;
		public TextView userId;
		public ImageView flag;
		public LinearLayout dataDingWrap;
		public TextView dataDing;
		public ImageView thumb;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewMimiCommentAdapter(AppContext context, List<Comment> data, int resource,int ownerUserId,int highlightItemId) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.mimiOwnerUserId = ownerUserId;
		this.highlightId = highlightItemId;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置 
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ListItemView();
			//获取控件对象
			listItemView.itemWrap = (LinearLayout) convertView.findViewById(R.id.comment_listitem_line_wrap);
			listItemView.username = (TextView) convertView.findViewById(R.id.comment_listitem_username);
			listItemView.celebrityImg = (ImageView) convertView.findViewById(R.id.comment_listitem_celebrity_icon);
			listItemView.content = (TextView) convertView.findViewById(R.id.comment_listitem_content);
			listItemView.dataDing = (TextView) convertView.findViewById(R.id.comment_listitem_data_ding);
			listItemView.dataDingWrap = (LinearLayout) convertView.findViewById(R.id.comment_listitem_data_ding_wrap);
			listItemView.date = (TextView) convertView.findViewById(R.id.comment_listitem_date);
			listItemView.thumb = (ImageView) convertView.findViewById(R.id.comment_listitem_data_ding_thumb);
			// The listener is attached only once per inflated row, because it reads the Comment
			// from the wrap's tag at click time instead of capturing it.
			listItemView.dataDingWrap.setOnClickListener(dataDingClickListener);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图标
		Comment comment = listItems.get(position);
		String usernameStr = "密友";
		if(!StringUtils.isEmpty(comment.getUsername())){
			usernameStr = comment.getUsername();
		}
		// The owner label needs both a match and a positive user id. With ownerUserId 0, a comment
		// by user 0 still shows its username or "密友".
		if(StringUtils.compareIntEqual(comment.getUserId(),mimiOwnerUserId) && (comment.getUserId()>0)){
			listItemView.username.setText("主人");
		}else{
			listItemView.username.setText(usernameStr);
		}
		listItemView.content.setText(UIHelper.nl2brStr(comment.getContent()));
		listItemView.dataDing.setText(""+comment.getCommentDing());//赞
		listItemView.date.setText(StringUtils.format_time(comment.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
		if(comment.getCelebrityType()>0){
			listItemView.celebrityImg.setVisibility(View.VISIBLE);
		}else{
			listItemView.celebrityImg.setVisibility(View.GONE);
		}
		
		// The background is set in both branches so that a recycled row that was highlighted goes
		// back to white.
		if(StringUtils.compareIntEqual(comment.getId(),highlightId)){
			listItemView.itemWrap.setBackgroundResource(R.drawable.shape_high_light);
		}else{
			listItemView.itemWrap.setBackgroundResource(R.drawable.shape_white);
		}
		listItemView.dataDingWrap.setTag(comment);
		listItemView.content.setTag(comment);

		return convertView;
	}
	
	
	/**
	 * 点击赞触发效果
	 */
	private View.OnClickListener dataDingClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// The Comment is taken at click time and kept so the reply handler can compare it with
			// whatever the view's tag holds later.
			final Comment commentClick = (Comment) v.getTag();
			
			// The handler is built inside onClick on the UI thread, so handleMessage runs there
			// and may update views; what 1 carries a Result and any other value carries an
			// AppException.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Result res = (Result)msg.obj;
						// The view may have been rebound to another comment before the reply came.
						if(res.OK() && v.getTag() == commentClick){
							TextView tv = (TextView) v.findViewById(R.id.comment_listitem_data_ding);
							// Adds one to the count currently shown rather than to the Comment's
							// stored count; for example, "5" becomes "6". The Comment object
							// itself is not changed.
							tv.setText(""+(StringUtils.toInt(tv.getText())+1));
						}
						UIHelper.ToastMessage(context, res.getInfo());
					}
					else {
						((AppException)msg.obj).makeToast(context);
					}
				}
			};
	
			Thread thread = new Thread(){
				public void run() {
					Message msg = new Message();
					try {
						// Sends the thumb operation with the comment's data id and its own id, and
						// leaves the string arguments empty.
						Result res = context.operData(Result.OPER_DATA_MIMI_COMMENT_THUMB, commentClick.getDataId(),"", commentClick.getId(),"","");
						msg.what = 1;
						msg.obj = res;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			};
			thread.start();
			
		}
	};
	
}
