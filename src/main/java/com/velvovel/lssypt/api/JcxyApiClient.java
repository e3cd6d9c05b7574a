/*
 * login sends the account and password as form fields to CssyptUrlConfig.login_url through the
 * inherited _post, and builds the user with PUser.parse.
 */
package com.velvovel.lssypt.api;

import cc.welnoro.deptoa.api.DeptApiClient;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.User;

import com.velvovel.base.util.CssyptUrlConfig;
import com.velvovel.lssypt.bean.PUser;

import java.util.HashMap;

/**
 * 本应用的接口：连接检查、版本、待办数、用户、通知和工作流的接口与部门办公相同（见 DeptApiClient、ApiClient），
 * 只有登录不同：登录走 CssyptUrlConfig.login_url（dologin.do?method=denlu，与注册接口 dologin.do?method=regist
 * 同在一处，表单字段同为 username、password），应答为 JSON，由 PUser.parse 解析（带 bearerToken）。
 */
public class JcxyApiClient extends DeptApiClient {

	/**
	 * 登录验证，返回 PUser
	 */
	public static User login(AppContext appContext, final String account, final String pwd) throws AppException {
		try {
			return PUser.parse(_post(appContext, CssyptUrlConfig.login_url, new HashMap<String, Object>() {{
				put("username", account);
				put("password", pwd);
			}}, null));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}
}
