/*
 * Holds the logged-in user's credentials, profile and login flags, and parses the login or profile
 * response. parse fills the profile fields and a nested Result from one flat set of tags, so a
 * single response gives both the identity and whether the server accepted it. isAutoLogin, isLogin
 * and pwd are never read from XML; callers set them.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登录用户实体类：登录名、密码、登录状态和服务器的验证结果
 */
public class User extends Entity {

	private String userName;
	private String pwd;
	private String realName;
	private String branchName;
	private String mobile;
	private boolean isAutoLogin;
	private boolean isLogin;
	/**
	 * The server's verdict on the login; parse always creates it, even when the response lacks
	 * Status, in which case OK() is false.
	 */
	private Result validate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	/**
	 * 解析登录验证结果：&lt;Welnoro&gt; 下的 Status、Code、Message（验证结果）与 ID、UserName、RealName（我的资料另有 BranchName、Mobile）
	 */
	public static User parse(InputStream stream) throws IOException, AppException {
		User user = new User();
		// Created before parsing so the Status, Code and Message branches can write into it
		// without null checks.
		user.validate = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// Tags are matched at any depth, so a nested element with one of these names
				// overwrites the earlier value; the last occurrence wins.
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("Status")) {
						user.validate.setStatus(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("Code")) {
						user.validate.code = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("Message")) {
						user.validate.setMessage(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("ID")) {
						// Stored in Entity.id; 0 when missing or not a number.
						user.id = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("UserName")) {
						user.userName = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("RealName")) {
						user.setRealName(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("BranchName")) {
						// When the response has no BranchName or Mobile these fields stay null.
						user.branchName = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("Mobile")) {
						user.mobile = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closed on every exit path, including a parse failure.
			stream.close();
		}
		return user;
	}
}
