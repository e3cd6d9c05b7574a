/*
 * Wraps network, HTTP status and XML failures in one checked exception that keeps a kind code and,
 * for HTTP errors, the status. Instances come only from the static factories, and makeToast later
 * maps the kind to a localized short toast.
 */
package cc.welnoro.moa;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常：网络、解析、读写等错误，按类型给出提示信息
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final byte TYPE_NETWORK = 0x01;
	private static final byte TYPE_SOCKET = 0x02;
	private static final byte TYPE_HTTP_CODE = 0x03;
	private static final byte TYPE_XML = 0x05;
	private static final byte TYPE_IO = 0x06;
	private static final byte TYPE_RUN = 0x07;

	private byte type;
	private int code;

	/**
	 * code matters only for TYPE_HTTP_CODE, where the cause is null; the other factories pass 0.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String text;
		switch (this.type) {
		case TYPE_HTTP_CODE:
			// The status is filled into the message, so http(404) shows the http_status_code_error
			// text with 404 in it.
			text = ctx.getString(R.string.http_status_code_error, this.code);
			break;
		case TYPE_SOCKET:
			text = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			text = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_XML:
			text = ctx.getString(R.string.xml_parser_failed);
			break;
		case TYPE_IO:
			text = ctx.getString(R.string.io_exception_error);
			break;
		// TYPE_RUN and any other kind share this generic message.
		default:
			text = ctx.getString(R.string.app_run_code_error);
			break;
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/** 服务器返回的HTTP状态码不是200 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/**
	 * 访问网络时的异常：按原因分为连接不上、网络超时或中断、读写错误和其他运行错误
	 */
	public static AppException network(Exception e) {
		// Order matters: ConnectException is a SocketException and all of these are IOExceptions,
		// so narrower classes are tested first; for example a ConnectException yields
		// TYPE_NETWORK, not TYPE_SOCKET.
		if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof java.net.SocketException || e instanceof java.net.SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		} else if (e instanceof java.io.IOException) {
			return new AppException(TYPE_IO, 0, e);
		}
		return new AppException(TYPE_RUN, 0, e);
	}
}
