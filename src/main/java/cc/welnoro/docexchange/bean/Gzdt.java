/*
 * Holds one Gzdt item and parses it from XML. read maps a child tag of a News element onto the
 * item's fields and is shared with GzdtList, so both parsers accept the same tags. parse creates
 * an item at each News start tag and feeds later tags to read; it returns null when the stream has
 * no News element.
 */
package cc.welnoro.docexchange.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作动态实体
 */
public class Gzdt extends Entity {

	private String title;//标题
	private String author;//发布人
	private String pubDate;//发布时间
	private String content;//正文
	private String fromType;//来源

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFromType() {
		return fromType;
	}
	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	/** Reads one News element's fields; true when the tag was one of them. */
	boolean read(String tagName, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
		// Tag names match regardless of case. ID goes into the id field inherited from Entity, and
		// toInt is given 0 as the fallback for text it cannot read.
		if (tagName.equalsIgnoreCase("ID")) {
			id = StringUtils.toInt(xmlParser.nextText(), 0);
		} else if (tagName.equalsIgnoreCase("Title")) {
			setTitle(xmlParser.nextText());
		} else if (tagName.equalsIgnoreCase("Author")) {
			setAuthor(xmlParser.nextText());
		} else if (tagName.equalsIgnoreCase("PublishDate")) {
			setPubDate(xmlParser.nextText());
		} else if (tagName.equalsIgnoreCase("Content")) {
			setContent(xmlParser.nextText());
		} else if (tagName.equalsIgnoreCase("FromType")) {
			setFromType(xmlParser.nextText());
		} else {
			// Any other tag leaves the parser where it was and reports false; both parsers shown
			// ignore the result.
			return false;
		}
		return true;
	}

	public static Gzdt parse(InputStream inputStream) throws IOException, AppException {
		Gzdt gzdt = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tagName.equalsIgnoreCase("News")) {
						// A second News element replaces the item, so with several, the last one
						// is returned. Unlike GzdtList, there is no end-tag handling.
						gzdt = new Gzdt();
					} else if (gzdt != null) {
						// Tags before the first News are skipped because gzdt is still null.
						gzdt.read(tagName, xmlParser);
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every exit, and a malformed document surfaces as
			// AppException.xml.
			inputStream.close();
		}
		return gzdt;
	}
}
