/*
 * Parses a list whose entries are either departments or users into nested User records. The loop
 * opens a record on a User start tag, and fills ID, Name and IsUser only while one is open. It
 * appends the record on the User end tag. Inside this file the nested User hides the package's
 * User bean, so User here always means UserList.User.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户单位列表实体类：部门（isuser 为 0）或用户（isuser 为 1）
 */
public class UserList extends Entity {

	private List<User> userList = new ArrayList<User>();

	public List<User> getUserList() {
		return userList;
	}

	/**
	 * 用户或部门
	 */
	public static class User implements Serializable {
		/**
		 * Kept as text, unlike the int Entity.id, so it holds exactly what the server sent.
		 */
		public String id;
		public String name;
		/**
		 * Raw text of IsUser, not converted; null when the tag is absent.
		 */
		public String isuser;
		/**
		 * parse never sets it, so every parsed entry starts false.
		 */
		public boolean opt;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;User&gt;&lt;ID/&gt;&lt;Name/&gt;&lt;IsUser/&gt;&lt;/User&gt;...&lt;/Welnoro&gt;，流在返回前关闭
	 */
	public static UserList parse(InputStream stream) throws IOException, AppException {
		UserList list = new UserList();
		User user = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("User")) {
						user = new User();
					} else if (user != null) {
						if (tag.equalsIgnoreCase("ID")) {
							user.id = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Name")) {
							user.name = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("IsUser")) {
							user.isuser = xmlParser.nextText();
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("User") && user != null) {
					// The user != null check stops a stray User end tag from adding null.
					list.userList.add(user);
					user = null;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return list;
	}
}
