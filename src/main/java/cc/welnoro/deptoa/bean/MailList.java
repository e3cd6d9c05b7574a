/*
 * Builds a MailList from an XML stream: three paging counters read wherever their tags occur, plus
 * one Mail per closed mail element. Each Mail is assembled field by field between its start and
 * end tags using Mail's tag constants matched ignoring case, and appended when the end tag
 * arrives; the stream is closed on every exit.
 */
package cc.welnoro.deptoa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 公文列表实体类
 * 
 */
public class MailList extends Entity {

	/**
	 * Values 1 to 4 are the same numbers as the Mail.MAILTYPE_ constants.
	 */
	public final static int CATALOG_ALL = 0;
	public final static int CATALOG_INBOX = 1;
	public final static int CATALOG_OUTBOX = 2;
	public final static int CATALOG_DRAFTS = 3;
	public final static int CATALOG_RECYCLEBIN = 4;

	private int catalog;
	private int pageSize;
	private int mailCount;
	private List<Mail> maillist = new ArrayList<Mail>();
	
	public int getCatalog() {
		return catalog;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getMailCount() {
		return mailCount;
	}
	public List<Mail> getMaillist() {
		return maillist;
	}

	public static MailList parse(InputStream inputStream) throws IOException,
			AppException {
		// Created up front, so a document with no recognised tags returns an empty list with
		// catalog, pageSize and mailCount all 0 rather than null.
		MailList maillist = new MailList();
		Mail mail = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// These counters are checked before the mail fields, so they are read even
					// inside a mail element. Example:
					// <catalog>2</catalog><pageSize>20</pageSize><mail><id>5</id></mail> gives
					// catalog 2, pageSize 20 and one Mail with id 5.
					if (tag.equalsIgnoreCase("catalog")) {
						maillist.catalog = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						maillist.pageSize = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("mailCount")) {
						maillist.mailCount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase(Mail.NODE_START)) {
						mail = new Mail();
					} else if (mail != null) {
						if (tag.equalsIgnoreCase(Mail.NODE_ID)) {
							mail.id = StringUtils.toInt(xmlParser.nextText(),
									0);
						} else if (tag.equalsIgnoreCase(Mail.NODE_TITLE)) {
							mail.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mail.NODE_URL)) {
							mail.setUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mail.NODE_AUTHOR)) {
							mail.setAuthor(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mail.NODE_AUTHORID)) {
							mail.setAuthorId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mail.NODE_PUBDATE)) {
							mail.setPubDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(Mail.NODE_TYPE)) {
							mail.getMailType().type = (StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(Mail.NODE_AUTHORUID2)) {
							mail.getMailType().authoruid2 = (StringUtils.toInt(
									xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A mail is appended only on its own end tag, so an unclosed mail element is
					// dropped; resetting mail to null stops later field tags from touching it.
					if (tag.equalsIgnoreCase("mail") && mail != null) {
						maillist.getMaillist().add(mail);
						mail = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return maillist;
	}
}
