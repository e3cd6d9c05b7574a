/*
 * Parses an XML stream of statistic rows into a list of InfoStat entries with the Android pull
 * parser. Each DataRow start tag begins a new InfoStat, the known child tags inside it fill its
 * fields, and the matching DataRow end tag appends it to the list. The stream is closed whether
 * parsing succeeds or fails, and XML errors are rethrown as AppException.
 */
package cc.welnoro.docexchange.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 信息报送统计列表实体
 */
public class InfoStatList extends Entity {

	/**
	 * Filled only by parse; it is never null, and it stays empty when the stream holds no complete
	 * DataRow.
	 */
	private List<InfoStat> infoStatlist = new ArrayList<InfoStat>();

	public List<InfoStat> getInfoStatlist() {
		return infoStatlist;
	}

	public static InfoStatList parse(InputStream inputStream) throws IOException, AppException {
		InfoStatList object = new InfoStatList();
		InfoStat stat = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					// Tag names match without regard to case. A child tag seen outside a DataRow
					// is ignored because stat is null there, and an unrecognised child leaves the
					// entry unchanged.
					if (tagName.equalsIgnoreCase("DataRow")) {
						stat = new InfoStat();
					} else if (stat != null) {
						if (tagName.equalsIgnoreCase("LogTypeName")) {
							stat.setLogTypeName(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("UseTitle")) {
							stat.setUseTitle(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("UseInfo")) {
							stat.setUseInfo(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Score")) {
							stat.setScore(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("RealName")) {
							stat.setRealName(xmlParser.nextText());
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("DataRow") && stat != null) {
					object.infoStatlist.add(stat);
					stat = null;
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
