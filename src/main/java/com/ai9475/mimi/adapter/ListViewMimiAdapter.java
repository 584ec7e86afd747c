/*
 * Renders Mimi posts as list rows. getView caches nine child views in a holder, then fills the
 * title, contents, id, comment count, age, sex, tags and an optional photo from the Mimi at that
 * position. The photo is loaded through a BitmapManager built with the loading drawable as its
 * placeholder, and only when the post has a mid-size image path and the AppContext allows images.
 * Tapping a photo opens a zoom dialog on the big-size path that getView stores in the image view's
 * tag.
 */
package com.ai9475.mimi.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.common.BitmapManager;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

import java.util.List;

/**
 * Mimi列表Adapter
 * 
 */

public class ListViewMimiAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<Mimi> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private BitmapManager bmpManager;

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView contents;
		public TextView mimiId;
		public TextView commentTimes;
		public ImageView	mimiCommentIconImage;
		public TextView age;
		public TextView sex;
		public TextView tags;
		public ImageView mimiImage;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewMimiAdapter(AppContext context, List<Mimi> data, int resource) {
		// The context must be the AppContext. getView casts it back to read the image display
		// setting, and the constructor uses it for resources.
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		
		bmpManager = new  BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_loading));
		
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
			listItemView.title = (TextView)convertView.findViewById(R.id.mimi_listitem_title);
			listItemView.contents = (TextView)convertView.findViewById(R.id.mimi_listitem_contents);
			listItemView.mimiId = (TextView) convertView.findViewById(R.id.mimi_listitem_number_id);
			listItemView.commentTimes = (TextView) convertView.findViewById(R.id.mimi_listitem_comment_times);//评论数量
			listItemView.mimiCommentIconImage = (ImageView) convertView.findViewById(R.id.mimi_listitem_comment_icon);//评论图标
			listItemView.age = (TextView) convertView.findViewById(R.id.mimi_listitem_age);//年龄
			listItemView.sex = (TextView) convertView.findViewById(R.id.mimi_listitem_sex);//性别
			listItemView.tags = (TextView) convertView.findViewById(R.id.mimi_listitem_tags);//标签
			listItemView.mimiImage = (ImageView) convertView.findViewById(R.id.mimi_listitem_image);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		Mimi mimi = listItems.get(position);
		listItemView.title.setText(mimi.getTitle());
		listItemView.contents.setText(UIHelper.nl2brStrSpace(mimi.getContents()));
		listItemView.mimiId.setText(String.valueOf(mimi.getId()));
		
		// Counts of zero or less hide both the icon and the count, and positive counts set them
		// back to VISIBLE because a recycled row may have been hidden before.
		if(mimi.getCommentTimes()>0){
			listItemView.commentTimes.setText(""+mimi.getCommentTimes());
			listItemView.mimiCommentIconImage.setVisibility(View.VISIBLE);
			listItemView.commentTimes.setVisibility(View.VISIBLE);
		}else{
			listItemView.mimiCommentIconImage.setVisibility(View.GONE);
			listItemView.commentTimes.setVisibility(View.GONE);
		}
		
		// For example, age 25 shows "25岁"; an age of 0 or less clears the text so a reused row
		// keeps no stale age.
		if(mimi.getCurrentAge()>0){
			listItemView.age.setText(mimi.getCurrentAge()+"岁");
		}else{
			listItemView.age.setText("");
		}
		// A positive sex index becomes a label through MimiConfigData.getPairNameByIndex over
		// sexArr; zero or less hides the field.
		if(mimi.getSex()>0){
			listItemView.sex.setText(MimiConfigData.getPairNameByIndex(MimiConfigData.sexArr,mimi.getSex()));
			listItemView.sex.setVisibility(View.VISIBLE);
		}else{
			listItemView.sex.setText("");
			listItemView.sex.setVisibility(View.GONE);
		}
		if(StringUtils.isEmpty(mimi.getTags())){
			listItemView.tags.setText("");
		}else{
			// Tags arrive as a single string, and StringUtils.getUserTagsStrByStr builds the shown
			// text from it with "," as the separator.
			listItemView.tags.setText(StringUtils.getUserTagsStrByStr(mimi.getTags(),","));
		}
		
		//处理图片显示
		final AppContext appContext = (AppContext) context;
		String imgSmall = mimi.getPicFullPathMid(mimi.getPhotoUrl());
		// The image is shown only when the mid-size path is non-empty and isDisplayImage is true;
		// otherwise the image view is hidden.
		if (!StringUtils.isEmpty(imgSmall) && appContext.isDisplayImage()) {
			UIHelper.showLoadImage(listItemView.mimiImage, imgSmall, null);
			bmpManager.loadBitmap(imgSmall, listItemView.mimiImage,BitmapFactory.decodeResource(context.getResources(), R.drawable.image_loading));
			listItemView.mimiImage.setOnClickListener(imageClickListener );
			// The tag holds the big-size path, which imageClickListener casts to String for the
			// zoom dialog.
			listItemView.mimiImage.setTag(mimi.getPicFullPathBig(mimi.getPhotoUrl()));
			listItemView.mimiImage.setVisibility(View.VISIBLE);
		} else {
			listItemView.mimiImage.setVisibility(View.GONE);
		}
		
		// The Mimi can be reached only through this tag, because getItem returns null.
		listItemView.title.setTag(mimi);
		return convertView;
	}
	
	private View.OnClickListener imageClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			UIHelper.showImageZoomDialog(context,(String) v.getTag());
		}
	};
}
