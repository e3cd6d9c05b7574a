/*
 * Parses a paged list of duty records from XML. Top-level catalog, pageSize and Count values go
 * into the list's own fields. Each Duty element becomes a Duty that is appended when its end tag
 * arrives. The Duty.NODE_ constants keep the element names identical to those Duty.parse reads.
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
 *值班实体列表
 * 
 */
public class DutyList extends Entity{
	private int catalog;
	private int pageSize;
	/**
	 * Holds the Count element as sent, separate from dutylist.size(); for example, Count 25 with
	 * 10 Duty elements gives 25 here and 10 in the list.
	 */
	private int count;
	private List<Duty> dutylist = new ArrayList<Duty>();
	
	public int getCatalog() {
		return catalog;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public int getCount() {
		return count;
	}

	public List<Duty> getDutylist() {
		return dutylist;
	}
	
	public static DutyList parse(InputStream inputStream) throws IOException, AppException {
		DutyList dutylist = new DutyList();
		Duty duty = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int evtType = parser.getEventType();
			String tag;
			do {
				tag = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// These three names are tested before the Duty children, so they go into the
					// list fields wherever they appear, even inside a Duty element.
					if (tag.equalsIgnoreCase("catalog")) {
						dutylist.catalog = StringUtils.toInt(parser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						dutylist.pageSize = StringUtils.toInt(parser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("Count")) {
						dutylist.count = StringUtils.toInt(parser.nextText(), 0);
					} else if (tag.equalsIgnoreCase(Duty.NODE_START)) {
						duty = new Duty();
					} else if (duty != null) {
						if (tag.equalsIgnoreCase(Duty.NODE_ID)) {
							duty.id = StringUtils.toInt(parser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(Duty.NODE_DUTYDATE)) {
							duty.setDutyDate(parser.nextText());
						} else if (tag.equalsIgnoreCase(Duty.NODE_DUTYWEEK)) {
							duty.setDutyWeek(parser.nextText());
						} else if (tag.equalsIgnoreCase(Duty.NODE_GROUPLEADER)) {
							duty.setGroupLeader(parser.nextText());
						} else if (tag.equalsIgnoreCase(Duty.NODE_GROUPMEMBER)) {
							duty.setGroupMember(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Appending only at the Duty end tag and then clearing duty means children
					// that fall between two Duty elements are ignored.
					if (tag.equalsIgnoreCase(Duty.NODE_START) && duty != null) {
						dutylist.getDutylist().add(duty);
						duty = null;
					}
					break;
				}
				evtType = parser.next();
			} while (evtType != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// Closed in finally, so the stream is spent whether parsing succeeds or fails.
			inputStream.close();
		}
		return dutylist;
	}

}
