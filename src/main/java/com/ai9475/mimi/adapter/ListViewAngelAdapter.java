package com.ai9475.mimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ai9475.mimi.bean.Angel;

import java.util.List;

/**
 * 天使列表Adapter类
 */
public class ListViewAngelAdapter extends BaseAdapter {

	private List<Angel> listItems;

	public ListViewAngelAdapter(List<Angel> data) {
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
