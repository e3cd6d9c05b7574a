/*
 * Reads an archive-list XML response into a count and a list of DocArchive rows. parse makes one
 * pass over the pull-parser events. A DataRow start tag opens a new DocArchive, and field tags
 * fill it only while one is open. The DataRow end tag appends the row and clears the slot. Count
 * comes from its own tag and is not compared with the number of rows read.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 档案列表实体类
 */
public class DocArchiveList extends Entity {

	/**
	 * Stays 0 when Count is absent or is not an integer.
	 */
	private int count;
	private List<DocArchive> docArchivelist = new ArrayList<DocArchive>();

	public int getCount() {
		return count;
	}

	public List<DocArchive> getDocArchivelist() {
		return docArchivelist;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;Count/&gt;&lt;DataRow&gt;&lt;ID/&gt;&lt;Title/&gt;&lt;No/&gt;&lt;Author/&gt;&lt;PublishDate/&gt;&lt;PdfUrl/&gt;&lt;OtherUrl/&gt;&lt;/DataRow&gt;...&lt;/Welnoro&gt;，
	 * 行在 DataRow 结束时加入列表；流在返回前关闭
	 */
	public static DocArchiveList parse(InputStream stream) throws IOException, AppException {
		DocArchiveList list = new DocArchiveList();
		DocArchive doc = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("Count")) {
						list.count = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("DataRow")) {
						doc = new DocArchive();
					} else if (doc != null) {
						if (tag.equalsIgnoreCase("ID")) {
							// ID goes into the inherited Entity.id; text such as "12a" fails toInt
							// and leaves 0.
							doc.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("Title")) {
							doc.title = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("No")) {
							doc.no = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Author")) {
							doc.author = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("PublishDate")) {
							doc.pubDate = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("PdfUrl")) {
							doc.pdfUrl = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("OtherUrl")) {
							doc.otherUrl = xmlParser.nextText();
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("DataRow") && doc != null) {
					// The doc != null check in the condition keeps a DataRow end tag with no open
					// row from adding null; nulling doc afterwards sends later field tags nowhere
					// until the next DataRow.
					list.docArchivelist.add(doc);
					doc = null;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The caller's stream is closed on every exit, including a parse failure.
			stream.close();
		}
		return list;
	}
}
