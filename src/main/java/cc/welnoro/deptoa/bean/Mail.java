/*
 * Turns an XML stream into one Mail, filling its scalar fields, its nested MailType and a list of
 * Relative entries. parse walks pull-parser events, creates the Mail at a start tag named Mail,
 * then routes each recognised child tag to a setter or public field, and collects relative
 * elements between their start and end tags. Tag names match ignoring case, and the caller's
 * stream is closed whether parsing succeeds or fails.
 */
package cc.welnoro.deptoa.bean;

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

/**
 * 公文实体类
 * 
 */
@SuppressWarnings("serial")
public class Mail extends Entity {

	public final static String NODE_START = "Mail";
	public final static String NODE_ID = "Id";
	public final static String NODE_TITLE = "Title";
	public final static String NODE_URL = "Url";
	public final static String NODE_BODY = "Body";
	public final static String NODE_AUTHOR = "Author";
	public final static String NODE_AUTHORID = "Authorid";
	public final static String NODE_PUBDATE = "PubDate";
	
	public final static String NODE_MAILTYPE = "MailType";
	public final static String NODE_TYPE = "Type";
	public final static String NODE_AUTHORUID2 = "Authoruid2"; 
	
	
	/**
	 * 公文分类：
	 * 收件箱:1、发件箱:2、草稿箱:3、回收站:4
	 */
	public final static int MAILTYPE_INBOX = 1;
	public final static int MAILTYPE_OUTBOX = 2;
	public final static int MAILTYPE_DRAFTS = 3;
	public final static int MAILTYPE_RECYCLEBIN = 4;

	/**
	 * Created eagerly so parse can assign type and authoruid2 through getMailType() without a null
	 * check; passing null to setMailType would make those assignments throw.
	 */
	private MailType mailType = new MailType();
	private String pubDate;
	private String title;
	private String url;
	private String body;
	private String author;
	private int authorId;
	private String receiver;
	
	private List<Relative> relatives = new ArrayList<Relative>();

	public List<Relative> getRelatives() {
		return relatives;
	}
	public void setRelatives(List<Relative> relatives) {
		this.relatives = relatives;
	}
	public MailType getMailType() {
		return mailType;
	}
	public void setMailType(MailType mailType) {
		this.mailType = mailType;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getAuthorId() {
		return authorId;
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public static Mail parse(InputStream inputStream) throws IOException,
			AppException {
		// Stays null until a Mail start tag is seen, so a document without one returns null and
		// any field tag before it is skipped.
		Mail mail = null;
		Relative relative = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and other non-tag events, which is harmless because
				// only the two tag cases read it.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						// A later Mail start tag replaces this object and drops what was read; no
						// end tag clears mail, so field tags after the closing Mail still write
						// into it.
						mail = new Mail();
					} else if (mail != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the switch never sees that end event; an element with child
							// elements makes nextText throw, ending the parse with an
							// AppException. 0 is passed as toInt's fallback.
							mail.id  = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(NODE_TITLE)) {
							mail.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_URL)) {
							mail.setUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_BODY)) {
							mail.setBody(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_AUTHOR)) {
							mail.setAuthor(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_AUTHORID)) {
							mail.setAuthorId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_PUBDATE)) {
							mail.setPubDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_TYPE)) {
							mail.getMailType().type = (StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_AUTHORUID2)) {
							mail.getMailType().authoruid2 = (StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("relative")) {
							relative = new Relative();
						} else if (relative != null) {
							if (tag.equalsIgnoreCase("rtitle")) {
								relative.title = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("rurl")) {
								relative.url = xmlParser.nextText();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A relative is added only when its end tag arrives, so an unclosed one is
					// lost. Example: <relative><rtitle>A</rtitle></relative> adds one Relative
					// with title "A" and url null.
					if (tag.equalsIgnoreCase("relative") && mail != null && relative != null) {
						mail.getRelatives().add(relative);
						relative = null;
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
		return mail;
	}

	/**
	 * Inner class, so each instance holds a reference to its enclosing Mail; parse fills type and
	 * authoruid2 but no tag sets attachment.
	 */
	public class MailType implements Serializable {
		public int type;
		public int authoruid2;
		public String attachment;
	}
	
	public static class Relative implements Serializable {
		public String title;
		public String url;
	}
}
