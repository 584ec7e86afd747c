/*
 * Binds a list of Telphone entries to recycled row views and handles taps on each row's phone
 * action label. getView fills the row views, masks long numbers and tags the action label with the
 * row's entity. The shared click listener reads that entity back, then either dials or runs the
 * reveal checks. Those checks read the login state, a stored date and a stored viewed-user list
 * from appContext, and the isAddTel code chooses which check applies.
 */
package com.ai9475.mimi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.SimpleResult;
import com.ai9475.mimi.bean.SimpleResultList;
import com.ai9475.mimi.bean.Telphone;
import com.ai9475.mimi.common.BitmapManager;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.RoundedImageView;

import java.util.List;

/**
 * 电话列表的Adapter类
 * 
 */
public class ListViewTelphoneAdapter extends BaseAdapter {
	private AppContext appContext;
	private Context context;
	private List<Telphone> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * Read on every click: 0, 2 and 1 each select a different branch in the click listener, and
	 * any other value only shows a wait message.
	 */
	private int isAddTel;//是否添加了电话权限

	private BitmapManager bmpManager;
	
	static class ListItemView {// 自定义控件集合
		public TextView nickname;
		public TextView gender;
		public TextView introduce;
		public RoundedImageView avatar;
		public TextView phone;
		public TextView phoneOper;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewTelphoneAdapter(AppContext appContext, Context context, List<Telphone> data,
			int resource, int isAddTel) {
		this.appContext = appContext;
		this.context = context;
		this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.isAddTel = isAddTel;
		// The loading placeholder is decoded once and handed to BitmapManager for use while
		// avatars load.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.image_loading));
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
	
	public void setIsAddTel(int valueNum) {
		this.isAddTel = valueNum;
	}
	
	/**
	 * 按钮点击监听
	 */
	private View.OnClickListener telOperClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Telphone entity = (Telphone)v.getTag();
			  if (entity != null) {
				  LinearLayout parentV = (LinearLayout) v.getParent();
				  TextView currentView = (TextView) parentV.findViewById(R.id.telphone_listitem_phone_oper);
				  TextView phoneTv = (TextView)parentV.findViewById(R.id.telphone_listitem_phone);
				  String  phoneStr =  phoneTv.getText().toString();
				  // Dials only when the label shows the dial string and the displayed number has
				  // no '*', meaning it was revealed; FLAG_ACTIVITY_NEW_TASK lets the call start
				  // from a Context that is not an Activity.
				  if(context.getString(R.string.tel_dial).equals(currentView.getText()) && phoneStr.indexOf("*") < 0) {
					  Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+entity.getPhone()));  
			          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			          context.startActivity(intent);
				  } else {
					  if(!appContext.isLogin())
					  {
						  UIHelper.ToastMessage(context, "需登录后才能查看联系方式");
						  UIHelper.showLoginPage(context,"");
					  } else {
						  if(isAddTel == 0) {
							  UIHelper.ToastMessage(context, "需要加入密电才能查看别人的电话号码");
							  UIHelper.showTelSetting(context);
						  } else {
							  if(isAddTel == 2) {
								  UIHelper.ToastMessage(context, "未认证帐号或认证帐号失败");
								  UIHelper.showTelSetting(context);
							  } else {
								  if(isAddTel == 1) {
									  /**
									   * 每天有4次免费查询，需记录哪些用户的，当天内的都可查看
									   */
									  String lastUpdateTimeStrKey = "telpone_last_look_time";
									  String telPhoneLookListKey = "telpone_last_look_list_obj";
									  // The stored date and the viewed-user list (dataStr is the
									  // user id, otherStr the phone) together form a per-day
									  // quota.
									  String lastUpdateTimeStr = (String) appContext.readObject(lastUpdateTimeStrKey);
									  SimpleResultList readTelList = (SimpleResultList) appContext.readObject(telPhoneLookListKey);
									  if(readTelList == null) {
										  readTelList  = new SimpleResultList();
									  }
									  String currentDay = StringUtils.getCurrentTimeStr("simple");
									  Boolean isCanLook = false;
									  SimpleResult sr = new SimpleResult();
									  sr.setDataStr(""+entity.getUserId());
									  sr.setOtherStr(""+entity.getPhone());
									  // A stored date that differs from today, or no stored date,
									  // goes to the else branch, which resets the list.
									  if(currentDay.equals(lastUpdateTimeStr)) {
										  // More than 3 entries means the 4 free views are used,
										  // so only users already in the list pass; e.g. with
										  // users 5, 8, 9 and 12 stored, user 8 is shown and user
										  // 20 is stopped by the early return.
										  if(readTelList != null && readTelList.getSimpleResultlist().size() > 3) { //判断是否查看过
											  int listLength = readTelList.getSimpleResultlist().size();
											  for(int i=0;i<listLength;i++) {
												  SimpleResult item = (SimpleResult) readTelList.getSimpleResultlist().get(i);
												  if(item.getDataStr().equals(""+entity.getUserId())) {
													  isCanLook = true;
													  break;
												  }
												  
											  }
											  
											  if(!isCanLook) {
												  UIHelper.ToastMessage(appContext, "每天只能查看4个电话号码");
												  return; 
											  }
										  } else {
											  // Under the quota the number is shown, and the user
											  // is added only if absent, so repeat views of one
											  // user do not use up the 4.
											  isCanLook = true;
											  boolean isLooked = false;
											  int listLength = readTelList.getSimpleResultlist().size();
											  for(int i=0;i<listLength;i++) {
												  SimpleResult item = (SimpleResult) readTelList.getSimpleResultlist().get(i);
												  if(item.getDataStr().equals(""+entity.getUserId())) {
													  isLooked = true;
													  break;
												  }
											  }
											  
											  if(!isLooked) {
												  readTelList.getSimpleResultlist().add(sr);
											  }
											  appContext.saveObject(readTelList, telPhoneLookListKey);
										  }
										  
										
									  } else { //若不是今天， 则清空记录，并将当前的纪录记录用于当前项
										  // First reveal of a new day: store today's date and keep
										  // only this user, counting as view 1 of 4.
										  isCanLook = true;
										  appContext.saveObject(currentDay, lastUpdateTimeStrKey);
										  readTelList.getSimpleResultlist().clear();
										  readTelList.getSimpleResultlist().add(sr);
										  appContext.saveObject(readTelList, telPhoneLookListKey);
									  }
									 
									  
									  // Shows the full number and changes the label so the next
									  // tap can take the dial branch, provided the text matches
									  // R.string.tel_dial.
									  if(isCanLook) {
										  phoneTv.setText(entity.getPhone());
										  currentView.setText("拨号");
									  } else {
										  phoneTv.setText(entity.getPhone().substring(0,7)+"****");
										  currentView.setText("显示");
									  }
									    
									
									  
								  } else {
									  // Any isAddTel value other than 0, 1 or 2 lands here, with
									  // the value appended to the message.
									  UIHelper.ToastMessage(appContext, "正在进行权限检测，请稍后再试"+isAddTel);
								  }
							  }
							  
						  }
					  }
				  }
			  }
		}
	};

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		// Views are looked up and the listener attached only when a row is first inflated;
		// recycled rows take the holder back from the tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.nickname = (TextView)convertView.findViewById(R.id.telphone_listitem_nickname);
			listItemView.introduce = (TextView)convertView.findViewById(R.id.telphone_listitem_introduce);
			listItemView.gender = (TextView)convertView.findViewById(R.id.telphone_listitem_gender);
			listItemView.avatar = (RoundedImageView)convertView.findViewById(R.id.telphone_listitem_avatar);
			listItemView.phone = (TextView)convertView.findViewById(R.id.telphone_listitem_phone);
			listItemView.phoneOper = (TextView) convertView.findViewById(R.id.telphone_listitem_phone_oper);
			listItemView.phoneOper.setOnClickListener(telOperClickListener); //设置事件监听
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// 设置文字和图片
		Telphone entity = listItems.get(position);
		listItemView.nickname.setText(entity.getNickname());		
		listItemView.introduce.setText(entity.getIntroduce());
		String phoneStr = entity.getPhone();
		// Numbers over 10 characters keep their first 7 and end in four '*'; e.g. 12345678901 (11
		// characters) shows as 1234567****, which the click listener treats as hidden.
		if(phoneStr.length()>10) {
			phoneStr = phoneStr.substring(0, 7)+"****";
		}
		listItemView.phone.setText(phoneStr);
		int sexValue = entity.getGender();
		// Codes above 0 map to a name through MimiConfigData.sexArr; 0 or below clears the view so
		// a recycled row keeps no old value.
		if(sexValue>0) {
			listItemView.gender.setText(MimiConfigData.getPairNameByIndex(MimiConfigData.sexArr, sexValue));
		} else {
			listItemView.gender.setText("");
		}
		
		String picUrl =  entity.getAvatar();
		if (!StringUtils.isEmpty(picUrl)) {
			listItemView.avatar.setVisibility(View.VISIBLE);
			UIHelper.showLoadImage(listItemView.avatar,
					picUrl, null);
			this.bmpManager.loadBitmap(picUrl, listItemView.avatar, BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar));
		} else {
			listItemView.avatar.setVisibility(View.GONE);
		}

		// Tags are set on every bind so a recycled row's listener acts on the current entity, and
		// the label reset to 显示 keeps a rebound row masked.
		listItemView.nickname.setTag(entity);
		listItemView.phoneOper.setTag(entity);
		listItemView.phoneOper.setText("显示");
		return convertView;
	}
}
