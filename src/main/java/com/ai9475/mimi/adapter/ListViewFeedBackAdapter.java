/*
 * Binds a list of FeedBack entries to rows inflated from a layout the caller supplies, keeping
 * each row's four TextViews in a holder stored as the row's tag.
 */
package com.ai9475.mimi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.FeedBack;
import com.ai9475.mimi.common.StringUtils;

import java.util.List;

public class ListViewFeedBackAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<FeedBack> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    static class ListItemView {
    	public TextView username;
    	public TextView contents;
    	public TextView replyContents;
    	public TextView date;
    }

    public ListViewFeedBackAdapter(Context context, List<FeedBack> data, int resource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
    }

    /**
     * Reads the supplied list on every call, so the list passed to the constructor must not be
     * null.
     */
    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns null, so a row's FeedBack can be reached only through the tag that getView puts on
     * its contents view.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * A new row has its four TextViews looked up once and stored as the tag; a recycled row reuses
     * them. The reply line is VISIBLE only when the reply text is non-empty and is GONE otherwise,
     * so a recycled row never shows an earlier reply. A blank username falls back to "网友". The
     * creation time is passed to StringUtils.format_time with an empty pattern.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItemView  listItemView = null;
        if (convertView == null) {
        	convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            //赋值
            listItemView.username = (TextView) convertView.findViewById(R.id.feed_back_listitem_username);//用户名
            listItemView.contents = (TextView) convertView.findViewById(R.id.feed_back_listitem_content);//留言详细正文
            listItemView.replyContents = (TextView) convertView.findViewById(R.id.feed_back_listitem_reply_content);//留言回复正文
            listItemView.date = (TextView) convertView.findViewById(R.id.feed_back_listitem_date);//日期

            convertView.setTag(listItemView);
        }else{
            listItemView = (ListItemView)convertView.getTag();
        }
        FeedBack fb = listItems.get(position);
        listItemView.contents.setText(fb.getContents());
        if(!StringUtils.isEmpty(fb.getReplyContents())){
        	listItemView.replyContents.setVisibility(View.VISIBLE);
        	listItemView.replyContents.setText(fb.getReplyContents());
        }else{
        	listItemView.replyContents.setVisibility(View.GONE);
        }
        String usernameStr = "网友";
        if(!StringUtils.isEmpty(fb.getUsername())){
        	usernameStr = fb.getUsername();
        }
        listItemView.username.setText(usernameStr);
        listItemView.date.setText(StringUtils.format_time(fb.getCreateTime(), ""));
        listItemView.contents.setTag(fb);
        return convertView;
    }
}
