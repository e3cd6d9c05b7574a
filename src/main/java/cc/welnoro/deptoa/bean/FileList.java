/*
 * Reads a directory listing from XML into File entries. Each Directory element starts a new File
 * whose ID, ParentID and Name texts are kept as strings. The File is appended when Directory
 * closes. A Count element anywhere sets count, which is stored apart from the list size.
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
 * 档案文件目录实体列表
 * 
 */
public class FileList extends Entity {

	private int count;
	private List<File> folderList = new ArrayList<File>();

	public int getCount() {
		return count;
	}

	public List<File> getFileList() {
		return folderList;
	}

	public void setFileList(List<File> folderList) {
		this.folderList = folderList;
	}

	public static FileList parse(InputStream inputStream) throws IOException, AppException {
		FileList folderList = new FileList();
		File folder = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int evtType = parser.getEventType();
			String tag;
			do {
				tag = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// This is a separate if rather than an else-if, so after Count is read control
					// still reaches the Directory checks. Since tag is still Count, none of them
					// match and nothing else changes.
					if (tag.equalsIgnoreCase("Count")) {
						folderList.count = StringUtils.toInt(parser.nextText());
					}
					if (tag.equalsIgnoreCase("Directory")) {
						folder = new File();
					} else if (folder != null) {
						if (tag.equalsIgnoreCase("ID")) {
							// IDs stay as raw strings here, unlike the int ids parsed for Duty.
							folder.id = parser.nextText();
						} else if (tag.equalsIgnoreCase("ParentID")) {
							folder.parentID = parser.nextText();
						} else if (tag.equalsIgnoreCase("Name")) {
							folder.name = parser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("Directory") && folder != null) {
						// Entries are added only when Directory closes; folder is then cleared, so
						// ID, ParentID or Name outside a Directory is ignored.
						folderList.getFileList().add(folder);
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
	 * Serializable holder with public fields that parse fills directly.
	 */
	public static class File implements Serializable {
		public String id;
		public String parentID;
		public String name;
	}
}
