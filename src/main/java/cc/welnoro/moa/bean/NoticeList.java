/*
 * Parses a list of notices and hands every field to Notice.read, so the per-field rules live in
 * one place. The loop opens a Notice on its start tag, feeds the start tags that follow to it, and
 * appends it on the Notice end tag. Tags before the first Notice or between two notices are
 * skipped.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通知公告列表实体类
 */
public class NoticeList extends Entity {

	private List<Notice> noticelist = new ArrayList<Notice>();

	public List<Notice> getNoticelist() {
		return noticelist;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;Notice&gt;...&lt;/Notice&gt;...&lt;/Welnoro&gt;，每个 Notice 的字段同 Notice.parse；流在返回前关闭
	 */
	public static NoticeList parse(InputStream stream) throws IOException, AppException {
		NoticeList list = new NoticeList();
		Notice notice = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("Notice")) {
						notice = new Notice();
					} else if (notice != null) {
						notice.read(tag, xmlParser);
					}
				} else if (evtType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("Notice") && notice != null) {
					// Appending at the end tag and then nulling the slot is what separates
					// consecutive notices.
					list.noticelist.add(notice);
					notice = null;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closed whatever the outcome.
			stream.close();
		}
		return list;
	}
}
