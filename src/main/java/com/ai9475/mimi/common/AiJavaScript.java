package com.ai9475.mimi.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * JS调用Java函数方法状态类 
 *
 */
public class AiJavaScript {
	
	/**
	 * Page script calls these methods with ids as strings, and they are converted with
	 * StringUtils.toInt before being passed on.
	 */
	private Handler handler;
	private Context context;
	private WebView webview;
	
	public AiJavaScript(Context context,Handler handler, WebView webview) {
		this.handler=handler;
		this.context=context;
		this.webview=webview;
	}


	public void showMimiDetail(String maiId,String cid) {
		// 显示迷椅详情
		UIHelper.showMimiDetail(context, StringUtils.toInt(maiId), "", "", StringUtils.toInt(cid), true);
	}  
	
	public void sendLeaveMessage(int sender,int receiver){
		UIHelper.sendLeaveMessage(context,sender,receiver);
	}
	
	public void showMimiTag(String tagId,String tag) {
		// 显示迷椅tag
		UIHelper.showTagMimiListPage(context, StringUtils.toInt(tagId), tag);
	}
	
	
	   
	
	public void searchKeywordPage(String keys,String ss){
		// 显示关键字搜索页
		UIHelper.searchKeywordPage(context, StringUtils.toInt(keys), ss, null);
	}


	public void editMimi(String tsg) {
		UIHelper.editMimi(context,tsg);
	}
	
	public void showWebViewPage(String urls,String title){
		UIHelper.showWebViewPage(context,urls,title);
	}
	
	public void showHome(){
		// 显示主页
		UIHelper.showHome((Activity) context);
	}
	
	public void showSetUserInfoPage(){
		UIHelper.showSetUserInfo(context);
	}
	
	public void showFeedBack(){
		UIHelper.showFeedBack(context);
	}


	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	} 
	
	public void showLogin() {
		//显示登陆框
		UIHelper.showLoginPage(context, "main");
	}
	
	public void showRegister(){
		UIHelper.showRegisterPage(context, "");
	}
	
	public void clipboardStr(String str){
		UIHelper.clipboardStr(context, str);
	}
}
