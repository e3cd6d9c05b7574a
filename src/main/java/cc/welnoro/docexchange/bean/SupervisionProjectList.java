/*
 * Reads one page of supervision projects from an XML response. parse fills the page fields
 * catalog, pageSize and count from their elements and gathers each DataRow into a list of
 * SupervisionProject, using that class's NODE_ element names. A row object lives only between its
 * DataRow start and end tags and is appended at the end tag. The input stream is closed on every
 * exit.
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
 * 督办工程列表实体
 */
public class SupervisionProjectList extends Entity {

	private int catalog;
	private int pageSize;
	private int count;
	private List<SupervisionProject> supervisionProjectList = new ArrayList<SupervisionProject>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the list the parser appends to, not a copy, so changes made through it change this
	 * object.
	 */
	public List<SupervisionProject> getSupervisionProjectList() {
		return supervisionProjectList;
	}

	// 解析
	public static SupervisionProjectList parse(InputStream inputStream) throws IOException, AppException
	{
		
		SupervisionProjectList supervisionProjectList = new SupervisionProjectList();
		SupervisionProject supervisionProject = null;

		XmlPullParser xmlParser = Xml.newPullParser();
		try {

			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType(); // 获得事件类型
			// 当前标签的名称
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT)
			{
				tag = xmlParser.getName();
				switch (evtType){
				// The page elements are tested before the row elements, so a catalog, pageSize or
				// Count element inside a DataRow sets the page fields instead. count keeps the
				// Count text and does not depend on how many rows are added: Count 37 with two
				// DataRow elements gives count 37 and a list of size 2.
				case XmlPullParser.START_TAG:
					// 标签的开头
					if (tag.equalsIgnoreCase("catalog")) {
						supervisionProjectList.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
					}
					else if (tag.equalsIgnoreCase("pageSize")) {
						supervisionProjectList.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (tag.equalsIgnoreCase("Count")) {
						supervisionProjectList.count = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (tag.equalsIgnoreCase(SupervisionProject.NODE_START)) {
						// 解析列表中的一例
						supervisionProject = new SupervisionProject();
					}
					else if (supervisionProject != null) {
						if (tag.equalsIgnoreCase(SupervisionProject.NODE_ID)) {
							supervisionProject.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(SupervisionProject.NODE_SUBJECT)) {
							supervisionProject.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(SupervisionProject.NODE_PROJECTTYPE)) {
							supervisionProject.setProjectType(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase(SupervisionProject.NODE_ENDDATE)) {
							supervisionProject.setEndDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(SupervisionProject.NODE_WARNMSG)) {
							supervisionProject.setWarnMsg(xmlParser.nextText());
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					// 标签的结束
					if (tag.equalsIgnoreCase(SupervisionProject.NODE_START)) {
						// The DataRow end tag reaches this case because its start tag never calls
						// nextText, while nextText consumes each field's end tag. Setting the row
						// back to null stops field elements outside a row from being stored.
						if (supervisionProject != null) {
							supervisionProjectList.getSupervisionProjectList().add(supervisionProject);
							supervisionProject = null;
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return supervisionProjectList;
	}
	
}
