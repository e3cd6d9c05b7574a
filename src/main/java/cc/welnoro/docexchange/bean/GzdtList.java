/*
 * Parses a Gzdt list from XML: the Count element gives a total, and each News element becomes a
 * Gzdt filled by Gzdt.read. Each item is added when its end tag arrives. The stream is closed on
 * every exit, and XML errors become AppException.xml.
 */
package cc.welnoro.docexchange.bean;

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
 * 工作动态列表实体
 */
public class GzdtList extends Entity {

	/**
	 * count is the number sent in Count, not computed from gzdtList.
	 */
	private int count;
	private List<Gzdt> gzdtList = new ArrayList<Gzdt>();

	public int getCount() {
		return count;
	}

	public List<Gzdt> getGzdtList() {
		return gzdtList;
	}

	public static GzdtList parse(InputStream inputStream) throws IOException, AppException {
		GzdtList object = new GzdtList();
		Gzdt gzdt = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					// Count is tested before News and the item fields, so a Count tag is taken as
					// the list total wherever it appears.
					if (tagName.equalsIgnoreCase("Count")) {
						object.count = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tagName.equalsIgnoreCase("News")) {
						gzdt = new Gzdt();
					} else if (gzdt != null) {
						gzdt.read(tagName, xmlParser);
					}
				} else if (evtType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("News") && gzdt != null) {
					// Because items are added at the end tag, a News element cut off before its
					// end is not added.
					object.gzdtList.add(gzdt);
					gzdt = null;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return object;
	}
}
