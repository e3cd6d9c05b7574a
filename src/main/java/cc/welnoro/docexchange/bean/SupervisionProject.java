/*
 * Reads one supervision project out of an XML response stream. parse walks the pull-parser events
 * and starts a new SupervisionProject at each DataRow start tag. It then fills id, title, type,
 * end date and warning text from the child elements that follow. SupervisionProjectList uses the
 * same NODE_ element names when it reads many rows. Tag names match case-insensitively.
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
 * 对应单个督办工程实体
 */
public class SupervisionProject extends Entity {

	public static final String NODE_START = "DataRow";
	public static final String NODE_ID = "ID";
	public static final String NODE_SUBJECT = "Subject";
	public static final String NODE_PROJECTTYPE = "ProjectTypeName";
	public static final String NODE_ENDDATE = "EndDate";
	public static final String NODE_WARNMSG = "WarnMsg";
	
	private String projectType;
	private String endDate;
	private String warnMsg;
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getWarnMsg() {
		return warnMsg;
	}

	public void setWarnMsg(String warnMsg) {
		this.warnMsg = warnMsg;
	}

	
	/**
	 * Returns null when no DataRow start tag appears. If several appear, each one replaces the
	 * object being filled, so the values come from the last row. The object stays set after its
	 * DataRow closes, so later elements with matching names still write into it.
	 */
	public static SupervisionProject parse(InputStream inputStream)
			throws IOException, AppException {

		SupervisionProject supervisionProject = null;

		// 获得XmlPullParser解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType(); // 获得事件类型
			// 当前标签的名称
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName gives null for text and document events, but tag is only dereferenced
				// inside the START_TAG and END_TAG cases.
				tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						supervisionProject = new SupervisionProject();
					} else if (supervisionProject != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							supervisionProject.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(NODE_SUBJECT)) {
							// The Subject element fills title, which getTitle returns.
							supervisionProject.title = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase(NODE_PROJECTTYPE)) {
							supervisionProject.projectType = xmlParser.nextText();
						}else if (tag.equalsIgnoreCase(NODE_ENDDATE)) {
							supervisionProject.endDate = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase(NODE_WARNMSG)) {
							supervisionProject.warnMsg = xmlParser.nextText();
						}
					}

					break;
				case XmlPullParser.END_TAG:

					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Runs on every exit, so the caller's stream is closed after parse, whether it returns
			// or throws.
			inputStream.close();
		}
		return supervisionProject;
	}
	
	
}
