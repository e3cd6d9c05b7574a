/*
 * Parses a list of DataRow elements from XML into WorkBench objects and stores the Count element
 * in workbenchCount. A WorkBench is created at each DataRow start tag, filled from its child
 * elements, and appended when that DataRow closes.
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

public class InOutDocArchiveList extends Entity{
	private int catalog;
	private int pageSize;
	/**
	 * Set from the Count element as sent, not derived from the size of workbenchlist.
	 */
	private int workbenchCount;
	private List<WorkBench> workbenchlist = new ArrayList<WorkBench>();
	
	public int getCatalog() {
		return catalog;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public int getWorkBenchCount() {
		return workbenchCount;
	}

	public List<WorkBench> getWorkBenchlist() {
		return workbenchlist;
	}
	
	public static InOutDocArchiveList parse(InputStream inputStream) throws IOException, AppException {
		InOutDocArchiveList workbenchlist = new InOutDocArchiveList();
		WorkBench workbench = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int evtType = parser.getEventType();
			String tag;
			do {
				tag = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Count is checked before the row fields, so a Count element inside a DataRow
					// is taken as the list total rather than a row field.
					if (tag.equalsIgnoreCase("Count")) {
						workbenchlist.workbenchCount = StringUtils.toInt(parser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("DataRow")) {
						workbench = new WorkBench();
					} else if (workbench != null) {
						if (tag.equalsIgnoreCase("ID")) {
							// The ID text is converted with StringUtils.toInt, passing 0 as the
							// fallback argument.
							workbench.id = StringUtils.toInt(parser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("Name")) {
							// Row fields map onto WorkBench setters: Name goes to title,
							// ReceiveDate to date and DispatchDept to addTime.
							workbench.setTitle(parser.nextText());
						} else if (tag.equalsIgnoreCase("ReceiveDate")) {
							workbench.setDate(parser.nextText());
						} else if (tag.equalsIgnoreCase("DispatchDept")) {
							workbench.setAddTime(parser.nextText());
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					// Rows are added only at their end tag; workbench is then cleared so fields
					// outside any DataRow are skipped.
					if (tag.equalsIgnoreCase("DataRow") && workbench != null) {
						workbenchlist.getWorkBenchlist().add(workbench);
						workbench = null;
					}
					break;
				}
				evtType = parser.next();
			} while (evtType != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// Closed in finally on every path, so callers are left with a consumed stream.
			inputStream.close();
		}
		return workbenchlist;
	}
}
