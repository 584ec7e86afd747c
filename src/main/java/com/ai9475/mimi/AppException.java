package com.ai9475.mimi;

import android.content.Context;

import com.ai9475.mimi.common.UIHelper;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	/** 定义异常类型 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_XML = 0x05;
	public final static byte TYPE_IO = 0x06;
	public final static byte TYPE_RUN = 0x07;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		switch (this.getType()) {
		case TYPE_HTTP_CODE:
			UIHelper.ToastMessage(ctx, ctx.getString(R.string.http_status_code_error, this.getCode()));
			break;
		case TYPE_HTTP_ERROR:
			UIHelper.ToastMessage(ctx, R.string.http_exception_error);
			break;
		case TYPE_SOCKET:
			UIHelper.ToastMessage(ctx, R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			UIHelper.ToastMessage(ctx, R.string.network_not_connected);
			break;
		case TYPE_XML:
			UIHelper.ToastMessage(ctx, R.string.xml_parser_failed);
			break;
		case TYPE_IO:
			UIHelper.ToastMessage(ctx, R.string.io_exception_error);
			break;
		case TYPE_RUN:
			UIHelper.ToastMessage(ctx, R.string.app_run_code_error);
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException socket(Exception e) {
		return new AppException(TYPE_SOCKET, 0, e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}
}
