/*
 * Models one notice and parses a single-notice XML response. read is the shared field dispatcher:
 * both parse here and NoticeList.parse call it for each start tag met after a Notice tag, so a new
 * field needs a change in read only. status is the one field with a setter.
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
 * 通知公告实体类：Status 为 0 表示未签收
 */
public class Notice extends Entity {

	String title;
	String author;
	String pubDate;
	String content;
	/**
	 * 0 when Status is missing or not a number, which the class comment reads as not yet signed
	 * for.
	 */
	int status;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** 读取一个通知的字段 */
	void read(String tag, XmlPullParser xmlParser) throws IOException, XmlPullParserException {
		if (tag.equalsIgnoreCase("ID")) {
			id = StringUtils.toInt(xmlParser.nextText(), 0);
		} else if (tag.equalsIgnoreCase("Title")) {
			title = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("Author")) {
			author = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("PubDate")) {
			pubDate = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("Content")) {
			content = xmlParser.nextText();
		} else if (tag.equalsIgnoreCase("Status")) {
			status = StringUtils.toInt(xmlParser.nextText(), 0);
		}
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;Notice&gt;&lt;ID/&gt;&lt;Title/&gt;&lt;Author/&gt;&lt;PubDate/&gt;&lt;Content/&gt;&lt;Status/&gt;&lt;/Notice&gt;&lt;/Welnoro&gt;；
	 * 没有 Notice 时返回 null。流在返回前关闭
	 */
	public static Notice parse(InputStream stream) throws IOException, AppException {
		Notice notice = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					// Each Notice start tag replaces the object, so when two Notice elements
					// arrive the second one is returned.
					if (tag.equalsIgnoreCase("Notice")) {
						notice = new Notice();
					} else if (notice != null) {
						notice.read(tag, xmlParser);
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		// Still null when no Notice tag was seen, so callers must check before use.
		return notice;
	}
}
