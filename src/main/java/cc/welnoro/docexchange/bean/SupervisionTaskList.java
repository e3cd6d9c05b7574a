/*
 * Reads one page of supervision tasks from an XML response. parse fills catalog, pageSize and
 * count from their elements and collects each DataRow into a list of SupervisionTask, matching
 * SupervisionTask's NODE_ element names case-insensitively. A task is created at a DataRow start
 * tag, filled from the child elements and appended at the matching end tag. The stream is closed
 * on every exit.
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
 * 督办工程任务列表实体
 */
public class SupervisionTaskList extends Entity {

	private int catalog;
	private int pageSize;
	private int count;
	private List<SupervisionTask> supervisionTaskList = new ArrayList<SupervisionTask>();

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
	 * Returns the same list the parser filled, so edits through it change this object.
	 */
	public List<SupervisionTask> getSupervisionTaskList() {
		return supervisionTaskList;
	}

	// 解析
	public static SupervisionTaskList parse(InputStream inputStream) throws IOException, AppException
	{
		
		SupervisionTaskList supervisionTaskList = new SupervisionTaskList();
		// Holds the row being filled. It is null outside a DataRow, which keeps field elements
		// outside rows from being stored.
		SupervisionTask supervisionTask = null;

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
				// The catalog, pageSize and Count checks come first, so an element with one of
				// those names inside a DataRow sets the page fields and not the task. count is the
				// Count text as given: Count 12 with three rows leaves count 12 and a list of size
				// 3.
				case XmlPullParser.START_TAG:
					// 标签的开头
					if (tag.equalsIgnoreCase("catalog")) {
						supervisionTaskList.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
					}
					else if (tag.equalsIgnoreCase("pageSize")) {
						supervisionTaskList.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (tag.equalsIgnoreCase("Count")) {
						supervisionTaskList.count = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if (tag.equalsIgnoreCase(SupervisionTask.NODE_START)) {
						// 解析列表中的一例
						supervisionTask = new SupervisionTask();
					}
					else if (supervisionTask != null) {
						if (tag.equalsIgnoreCase(SupervisionTask.NODE_ID)) {
							supervisionTask.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(SupervisionTask.NODE_PROJECTSUBJECT)) {
							supervisionTask.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(SupervisionTask.NODE_PROJECTTYPE)) {
							supervisionTask.setProjectType(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase(SupervisionTask.NODE_PROJECTOWNER)) {
							supervisionTask.setProjectOwner(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(SupervisionTask.NODE_SUMMARY)) {
							supervisionTask.setSummary(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase(SupervisionTask.NODE_PUBLISHDATE)) {
							supervisionTask.setPublishDate(xmlParser.nextText());
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					// 标签的结束
					if (tag.equalsIgnoreCase(SupervisionTask.NODE_START)) {
						// Only the DataRow end tag arrives here among row tags, because nextText
						// consumes each field's end tag. A second DataRow start before this end
						// replaces the unfinished task, which is then never added.
						if (supervisionTask != null) {
							supervisionTaskList.getSupervisionTaskList().add(supervisionTask);
							supervisionTask = null;
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			// The stack trace is printed before the exception is converted through
			// AppException.xml and rethrown.
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return supervisionTaskList;
	}
	
}
