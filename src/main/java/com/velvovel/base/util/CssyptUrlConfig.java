/*
 * Collects the server endpoints as constants, each built from one base URL plus a query string
 * that names the action. Changing the base moves every endpoint at once.
 */
package com.velvovel.base.util;

public class CssyptUrlConfig {

	public static final String http_base_url = "http://" + com.velvovel.lssypt.util.ConfigUtil.Host + "/";

	/**
	 * The method values are used exactly as written, spelling included. Altering one changes the
	 * request that is sent.
	 */
	public static final String sendyzm_url = http_base_url
			+ "dologin.do?method=sendyzm";

	public static final String register_url = http_base_url
			+ "dologin.do?method=regist";

	public static final String forget_url = http_base_url
			+ "dologin.do?method=forgetpassword";

	public static final String reset_url = http_base_url
			+ "dologin.do?method=ressetpassword";

	public static final String login_url = http_base_url
			+ "dologin.do?method=denlu";

	public static final String findinfo_url = http_base_url
			+ "interIndex.do?method=findinfo";
	
	public static final String sydj_list = http_base_url
			+ "interIndex.do?method=myinfo";
}
