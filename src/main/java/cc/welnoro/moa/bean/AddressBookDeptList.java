/*
 * Turns the address book's department reply into a reported count and a list of name and code
 * pairs by walking the XML with a pull parser; the caller's stream is closed in every case, and a
 * malformed document surfaces as AppException.xml.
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
 * 通讯录部门列表实体类
 */
public class AddressBookDeptList extends Entity {

	private int count;
	private List<Dept> deptList = new ArrayList<Dept>();

	public int getCount() {
		return count;
	}

	public List<Dept> getDeptList() {
		return deptList;
	}

	/**
	 * 部门：名称和内部编码（下级部门、联系人按内部编码查询）
	 */
	public static class Dept implements Serializable {
		public String groupName;
		public String innerCode;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;Count/&gt;&lt;Dept&gt;&lt;GroupName/&gt;&lt;InnerCode/&gt;&lt;/Dept&gt;...&lt;/Welnoro&gt;，流在返回前关闭
	 */
	public static AddressBookDeptList parse(InputStream stream) throws IOException, AppException {
		AddressBookDeptList list = new AddressBookDeptList();
		Dept dept = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("Count")) {
						// Count is what the server reports and need not equal the list size; a
						// non-numeric value gives 0.
						list.count = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("Dept")) {
						dept = new Dept();
					} else if (dept != null) {
						if (tag.equalsIgnoreCase("GroupName")) {
							dept.groupName = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("InnerCode")) {
							dept.innerCode = xmlParser.nextText();
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("Dept") && dept != null) {
					// A Dept is added only at its end tag, so one left unclosed at the end of the
					// document is dropped.
					list.deptList.add(dept);
					dept = null;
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
