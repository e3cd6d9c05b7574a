/*
 * Reads an urge list from XML. parse takes the Count element into urgeCount and the SMSContent
 * element into smsContent. It builds one User for each User element and appends it to urgeList at
 * that element's end tag. User holds four public strings and implements Serializable. Tag names
 * match case-insensitively, and the input stream is closed whether parsing succeeds or throws.
 */
package cc.welnoro.docexchange.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UrgeList extends Entity {

	private int urgeCount;
	private String smsContent;
	private List<User> urgeList = new ArrayList<User>();

	public String getSMSContent() {
		return smsContent;
	}

	public void setSMSContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public int getUserCount() {
		return urgeCount;
	}

	public void setUserCount(int urgeCount) {
		this.urgeCount = urgeCount;
	}

	/**
	 * Returns the list the parser appends to, or the one last passed to setUrgeList, not a copy.
	 */
	public List<User> getUrgeList() {
		return urgeList;
	}

	public void setUrgeList(List<User> urgeList) {
		this.urgeList = urgeList;
	}

	public static UrgeList parse(InputStream inputStream) throws IOException,
			AppException {

		UrgeList urgeList = new UrgeList();

		User user = null;
		// 获得XmlPullParser解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType(); // 获得事件类型
			// 当前标签的名称
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:

					// Count is tested in its own if, ahead of the SMSContent/User chain. After
					// nextText the tag is still Count, which matches nothing in that chain.
					if (tag.equalsIgnoreCase("Count")) {
						urgeList.setUserCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					}

					if (tag.equalsIgnoreCase("SMSContent")) {
						urgeList.setSMSContent(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("User")) {
						user = new User();
					} else if (user != null) {
						if (tag.equalsIgnoreCase("UserName")) {
							user.username = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Prop1")) {
							// The Prop1 element fills realname and the RealName element fills
							// dept, so element and field names differ here.
							user.realname = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("RealName")) {
							user.dept = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Mobile")) {
							user.mobile = xmlParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 标签的结束
					if (tag.equalsIgnoreCase("User")) {
						// The User start tag never calls nextText, so its end tag reaches this
						// case. Resetting to null keeps UserName and similar elements outside a
						// User from being stored.
						if (user != null) {
							urgeList.getUrgeList().add(user);
							user = null;
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return urgeList;
	}

	public static class User implements Serializable {
		public String username;
		public String realname;
		public String dept;
		public String mobile;
	}

}
