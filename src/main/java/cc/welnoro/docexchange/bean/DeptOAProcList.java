/*
 * Parses an XML stream into a list of Proc rows, one per DataRow element, each holding a
 * department name, a status name and a date as strings. A row is built between a DataRow start tag
 * and its end tag and is added to the list at the end tag. The stream is closed on every exit, and
 * XML errors are rethrown as AppException.xml.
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
 * 受文单位办理情况列表实体：每行一个受文单位及其办理状态、时间
 */
public class DeptOAProcList extends Entity {

	/** 一个受文单位的办理情况 */
	public static class Proc extends Entity {
		public String deptName;
		public String statusName;
		public String procDate;
	}

	private List<Proc> procList = new ArrayList<Proc>();

	/**
	 * This is the live internal list, so callers see and can change its contents.
	 */
	public List<Proc> getProcList() {
		return procList;
	}

	public static DeptOAProcList parse(InputStream inputStream) throws IOException, AppException {
		DeptOAProcList object = new DeptOAProcList();
		// proc is non-null only inside a DataRow, so DeptName, StatusName or ProcDate tags outside
		// a row are ignored.
		Proc proc = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName returns null for text and document events, so tagName is compared only
				// after the event type confirms a tag.
				String tagName = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tagName.equalsIgnoreCase("DataRow")) {
						proc = new Proc();
					} else if (proc != null) {
						if (tagName.equalsIgnoreCase("DeptName")) {
							proc.deptName = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("StatusName")) {
							proc.statusName = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("ProcDate")) {
							proc.procDate = xmlParser.nextText();
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("DataRow") && proc != null) {
					// Example: a DataRow holding only a DeptName element with text A adds one Proc
					// with deptName A and the other two fields null.
					object.procList.add(proc);
					proc = null;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closing in finally covers both a normal end and a thrown error. An IOException from
			// reading is not wrapped.
			inputStream.close();
		}
		return object;
	}
}
