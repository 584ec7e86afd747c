/*
 * Lists comments together with the Mimi post they belong to. Each row shows the post title, post
 * contents, post id, comment count and date, plus the comment text, using a holder cached in the
 * row tag so recycled rows are reused.
 */
package com.ai9475.mimi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.MimiAndComment;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

import java.util.List;

/**
 * 列表
 * 
 */

public class ListViewMimiAndCommentAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<MimiAndComment> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView contents;
		public TextView comments;
		public TextView date;
		public TextView mimiId;
		public TextView commentTimes;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewMimiAndCommentAdapter(Context context, List<MimiAndComment> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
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
		
		// The six TextViews are looked up only when a new row is inflated; a recycled row gets
		// them from its tag.
		if (convertView == null) {
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ListItemView();
			//获取控件对象
			listItemView.title = (TextView)convertView.findViewById(R.id.mimi_and_comment_listitem_title);
			//正文
			listItemView.contents = (TextView)convertView.findViewById(R.id.mimi_and_comment_listitem_contents);
			//评论
			listItemView.comments = (TextView)convertView.findViewById(R.id.mimi_and_comment_listitem_comment_contents);
			listItemView.mimiId = (TextView) convertView.findViewById(R.id.mimi_and_comment_listitem_number_id);
			listItemView.commentTimes = (TextView) convertView.findViewById(R.id.mimi_and_comment_listitem_comment_times);//评论数量
			listItemView.date = (TextView) convertView.findViewById(R.id.mimi_and_comment_listitem_date);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字
		MimiAndComment mimi = listItems.get(position);
		listItemView.title.setText(mimi.getTitle());
		// The post text and the comment text go through different UIHelper helpers: nl2brStrSpace
		// for the post and nl2brStr for the comment.
		listItemView.contents.setText(UIHelper.nl2brStrSpace(mimi.getMimiContents()));
		listItemView.comments.setText(UIHelper.nl2brStr(mimi.getContents()));
		listItemView.mimiId.setText(String.valueOf(mimi.getMimiId()));
		// The count is set as text even when it is zero; no branch hides it here.
		listItemView.commentTimes.setText(""+mimi.getCommentTimes());
		// An empty pattern is passed to StringUtils.format_time, the same as in the feedback list.
		listItemView.date.setText(StringUtils.format_time(mimi.getCreateTime(), ""));
		// The MimiAndComment is stored on the title view, which is the only way to reach a row's
		// data because getItem returns null.
		listItemView.title.setTag(mimi);

		return convertView;
	}
}
