/*
 * Reads one supervision task out of an XML response stream. parse walks the pull-parser events and
 * starts a new SupervisionTask at each DataRow start tag. It then fills id, title, project type,
 * owner, summary and publish date from the child elements. SupervisionTaskList reuses the NODE_
 * element names for its rows. Tag names match case-insensitively, and the stream is closed once
 * parsing ends, whether or not it succeeds.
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
 * 对应单条督办任务实体
 */
public class SupervisionTask extends Entity {

	public static final String NODE_START = "DataRow";
	public static final String NODE_ID = "ID";
	public static final String NODE_PROJECTSUBJECT = "ProjectSubject";
	public static final String NODE_PROJECTTYPE = "ProjectTypeName";
	public static final String NODE_PROJECTOWNER = "ProjectOwnerName";
	public static final String NODE_SUMMARY = "Summary";
	public static final String NODE_PUBLISHDATE = "PublishDate";
	
	private String title;
	private String projectType;
	private String projectOwner;
	private String summary;
	private String publishDate;
	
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

	public String getProjectOwner() {
		return projectOwner;
	}

	public void setProjectOwner(String projectOwner) {
		this.projectOwner = projectOwner;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}


	/**
	 * Returns null if the stream holds no DataRow start tag. With several rows, each DataRow start
	 * discards the object being filled, so the last row's values are returned. Elements after a
	 * DataRow closes can still overwrite fields, because the object is not cleared at the end tag.
	 */
	public static SupervisionTask parse(InputStream inputStream) throws IOException, AppException {

		SupervisionTask supervisionTask = null;

		// 获得XmlPullParser解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType(); // 获得事件类型
			// 当前标签的名称
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// Read for every event but only dereferenced in the tag cases, since getName gives
				// null for text and document events.
				tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						supervisionTask = new SupervisionTask();
					} else if (supervisionTask != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							supervisionTask.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(NODE_PROJECTSUBJECT)) {
							// The ProjectSubject element, not a Subject element, fills title.
							supervisionTask.title = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase(NODE_PROJECTTYPE)) {
							supervisionTask.projectType = xmlParser.nextText();
						}else if (tag.equalsIgnoreCase(NODE_PROJECTOWNER)) {
							supervisionTask.projectOwner = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase(NODE_SUMMARY)) {
							supervisionTask.summary = xmlParser.nextText();
						}else if (tag.equalsIgnoreCase(NODE_PUBLISHDATE)) {
							supervisionTask.publishDate = xmlParser.nextText();
						}
					}

					break;
				case XmlPullParser.END_TAG:

					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// XmlPullParserException is converted through AppException.xml and rethrown;
			// IOException passes through unchanged.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return supervisionTask;
	}
	
	
}
