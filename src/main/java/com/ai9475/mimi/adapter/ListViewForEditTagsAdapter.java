/*
 * Shows each Mimitag of a supplied list as a single name TextView in a row inflated from the given
 * layout, and caches that TextView in the row's tag so recycled rows skip the lookup.
 */
package com.ai9475.mimi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimitag;

import java.util.List;

public class ListViewForEditTagsAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<Mimitag> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView name;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewForEditTagsAdapter(Context context, List<Mimitag> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	/**
	 * The row count follows the current size of the supplied list.
	 */
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null; the Mimitag for a row is kept as the tag of its name view by getView.
	 */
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
		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.name = (TextView) convertView.findViewById(R.id.mimi_tag_listem_item_name);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		Mimitag mimitag = listItems.get(position);
		// Text and tag are set on every call, recycled rows included, so a reused row never shows
		// or carries the previous tag.
		listItemView.name.setText(mimitag.getName());
		listItemView.name.setTag(mimitag);

		return convertView;
	}
}
