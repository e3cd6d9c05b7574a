/*
 * Builds a single duty record from an XML stream. parse walks the pull-parser events and creates a
 * Duty at each Duty start tag. It then fills the date, week, leader and member strings from the
 * child elements that follow. The NODE_ constants name those elements, and DutyList uses the same
 * constants to read Duty records inside a list.
 */
package cc.welnoro.deptoa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 组内值日实体
 * 
 */
public class Duty extends Entity {
	

	private String dutyDate;
	
	private String dutyWeek;
	
	private String groupLeader;
	
	private String groupMember;
	
	
	
	public final static String NODE_START = "Duty";
	public final static String NODE_ID = "ID";
	public final static String NODE_DUTYDATE = "DutyDate";
	public final static String NODE_DUTYWEEK = "DutyWeek";
	public final static String NODE_GROUPLEADER = "GroupLeader";
	public final static String NODE_GROUPMEMBER = "GroupMember";
	
	
	public String getDutyDate() {
		return dutyDate;
	}

	public void setDutyDate(String dutyDate) {
		this.dutyDate = dutyDate;
	}
	
	public String getDutyWeek() {
		return dutyWeek;
	}

	public void setDutyWeek(String dutyWeek) {
		this.dutyWeek = dutyWeek;
	}
	
	public String getGroupLeader() {
		return groupLeader;
	}

	public void setGroupLeader(String groupLeader) {
		this.groupLeader = groupLeader;
	}

	public String getGroupMember() {
		return groupMember;
	}

	public void setGroupMember(String groupMember) {
		this.groupMember = groupMember;
	}

	/**
	 * Returns null when no Duty element occurs. Each Duty start tag replaces the current record,
	 * so with several Duty elements the last one's fields win. Child elements seen before the
	 * first Duty tag are dropped because duty is still null.
	 */
	public static Duty parse(InputStream inputStream) throws IOException,
			AppException {
		Duty duty = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int evtType = parser.getEventType();
			String tag;
			do {
				// getName is null on START_DOCUMENT and text events, but tag is only dereferenced
				// inside the START_TAG case.
				tag = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						duty = new Duty();
					} else if (duty != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							// nextText consumes the element's text and leaves the parser on its
							// end tag, which the next() call below then steps past.
							duty.id = StringUtils.toInt(parser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(NODE_DUTYDATE)) {
							duty.setDutyDate(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_DUTYWEEK)) {
							duty.setDutyWeek(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_GROUPLEADER)) {
							duty.setGroupLeader(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_GROUPMEMBER)) {
							duty.setGroupMember(parser.nextText());
						}
					}
					break;
				}
				evtType = parser.next();
			} while (evtType != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed here on both success and failure, so callers cannot reuse it.
			inputStream.close();
		}
		return duty;
	}
}
