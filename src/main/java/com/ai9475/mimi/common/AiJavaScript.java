/*
 * Object handed to a WebView so page JavaScript can call the annotated methods. Most of them
 * forward to UIHelper with the stored context. Numeric ids arrive as strings and are converted
 * with StringUtils.toInt before forwarding. The WebView invokes these methods on a thread of its
 * own, not the UI thread.
 */
package com.ai9475.mimi.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JS调用Java函数方法状态类 
 *
 */
public class AiJavaScript {
	
	private Handler handler;
	private Context context;
	private WebView webview;
	
	public AiJavaScript(Context context,Handler handler, WebView webview) {
		this.handler=handler;
		this.context=context;
		this.webview=webview;
	}


	@JavascriptInterface
	public void showMimiDetail(String maiId,String cid) {
		// 显示迷椅详情
		UIHelper.showMimiDetail(context, StringUtils.toInt(maiId), "", "", StringUtils.toInt(cid), true);
	}  
	
	@JavascriptInterface
	public void sendLeaveMessage(int sender,int receiver){
		UIHelper.sendLeaveMessage(context,sender,receiver);
	}
	
	@JavascriptInterface
	public void showMimiTag(String tagId,String tag) {
		// 显示迷椅tag
		UIHelper.showTagMimiListPage(context, StringUtils.toInt(tagId), tag);
	}
	
	
	   
	
	@JavascriptInterface
	public void searchKeywordPage(String keys,String ss){
		// 显示关键字搜索页
		UIHelper.searchKeywordPage(context, StringUtils.toInt(keys), ss, null);
	}


	@JavascriptInterface
	public void editMimi(String tsg) {
		UIHelper.editMimi(context,tsg);
	}
	
	@JavascriptInterface
	public void showWebViewPage(String urls,String title){
		UIHelper.showWebViewPage(context,urls,title);
	}
	
	@JavascriptInterface
	public void showHome(){
		// 显示主页
		UIHelper.showHome((Activity) context);
	}
	
	@JavascriptInterface
	public void showSetUserInfoPage(){
		UIHelper.showSetUserInfo(context);
	}
	
	@JavascriptInterface
	public void showFeedBack(){
		UIHelper.showFeedBack(context);
	}


	@JavascriptInterface
	public void show() {
		// handler.post queues the Runnable for the handler's own thread rather than the WebView's
		// calling thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	} 
	
	@JavascriptInterface
	public void showLogin() {
		//显示登陆框
		UIHelper.showLoginPage(context, "main");
	}
	
	@JavascriptInterface
	public void showRegister(){
		UIHelper.showRegisterPage(context, "");
	}
	
	@JavascriptInterface
	public void clipboardStr(String str){
		UIHelper.clipboardStr(context, str);
	}
}
