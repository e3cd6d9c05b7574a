/*
 * Reads a contact-book XML response into a count and a list of contacts. parse makes one pass over
 * the pull-parser events. A User start tag opens a fresh nested User, and field tags fill it only
 * while one is open, so field tags outside any User element are ignored. The matching User end tag
 * appends the record and clears the slot. Count is read from its own tag and is never checked
 * against the number of contacts actually read.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通讯录联系人列表实体类
 */
public class AddressBookList extends Entity {

	/**
	 * Value of the Count tag; stays 0 when the tag is missing or not a number, and may differ from
	 * userList.size().
	 */
	private int count;
	private List<User> userList = new ArrayList<User>();

	public int getCount() {
		return count;
	}

	public List<User> getUserList() {
		return userList;
	}

	/**
	 * 联系人
	 */
	public static class User implements Serializable {
		public String realname;
		public String dept;
		public String mobile;
		public String vmobile;
		public String officeTel;
		public String email;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;Count/&gt;&lt;User&gt;&lt;RealName/&gt;&lt;Dept/&gt;&lt;Mobile/&gt;&lt;VMobile/&gt;&lt;OfficeTel/&gt;&lt;Email/&gt;&lt;/User&gt;...&lt;/Welnoro&gt;，
	 * 流在返回前关闭
	 */
	public static AddressBookList parse(InputStream stream) throws IOException, AppException {
		AddressBookList list = new AddressBookList();
		User user = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("Count")) {
						// nextText leaves the parser on Count's end tag, so the next() at the
						// bottom of the loop steps past it instead of meeting it as an event.
						list.count = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("User")) {
						user = new User();
					} else if (user != null) {
						if (tag.equalsIgnoreCase("RealName")) {
							user.realname = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Dept")) {
							user.dept = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Mobile")) {
							user.mobile = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("VMobile")) {
							user.vmobile = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("OfficeTel")) {
							user.officeTel = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Email")) {
							user.email = xmlParser.nextText();
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("User") && user != null) {
					// The user != null test in the condition keeps a stray User end tag from
					// adding null; clearing the slot afterwards stops later field tags from
					// changing a contact already in the list.
					list.userList.add(user);
					user = null;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closing in finally means the caller's stream is closed whether parsing returns,
			// throws AppException or throws IOException.
			stream.close();
		}
		return list;
	}
}
