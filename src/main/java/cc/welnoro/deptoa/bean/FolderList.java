/*
 * Turns an XML listing of Directory elements into Folder objects. A new Folder is started at each
 * Directory start tag, its ID, ParentID and Name texts are stored as strings, and it is added to
 * the list at the matching end tag. Count is read wherever it appears and kept independent of how
 * many folders were collected.
 */
package cc.welnoro.deptoa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作文件夹实体列表
 * 
 */
public class FolderList extends Entity {

	private int count;
	private List<Folder> folderList = new ArrayList<Folder>();

	public int getCount() {
		return count;
	}

	public List<Folder> getFolderList() {
		return folderList;
	}

	/**
	 * Replaces the list that getFolderList returns; parse always builds its own list on a new
	 * instance.
	 */
	public void setFolderList(List<Folder> folderList) {
		this.folderList = folderList;
	}

	public static FolderList parse(InputStream inputStream) throws IOException, AppException {
		FolderList folderList = new FolderList();
		Folder folder = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int evtType = parser.getEventType();
			String tag;
			do {
				tag = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Not chained with else, so the Directory checks below still run for a Count
					// tag, but none match that name and no field changes.
					if (tag.equalsIgnoreCase("Count")) {
						folderList.count = StringUtils.toInt(parser.nextText());
					}
					if (tag.equalsIgnoreCase("Directory")) {
						folder = new Folder();
					} else if (folder != null) {
						if (tag.equalsIgnoreCase("ID")) {
							folder.id = parser.nextText();
						} else if (tag.equalsIgnoreCase("ParentID")) {
							folder.parentID = parser.nextText();
						} else if (tag.equalsIgnoreCase("Name")) {
							folder.name = parser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A Directory element with no ID, ParentID or Name still yields a Folder, with
					// those fields left null.
					if (tag.equalsIgnoreCase("Directory") && folder != null) {
						folderList.getFolderList().add(folder);
						folder = null;
					}
					break;
				}
				evtType = parser.next();
			} while (evtType != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return folderList;
	}

	/**
	 * Serializable holder with public fields, assigned directly by parse.
	 */
	public static class Folder implements Serializable {
		public String id;
		public String parentID;
		public String name;
	}
}
