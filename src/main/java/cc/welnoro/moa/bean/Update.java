/*
 * Reads version information from the server into an Update. parse fills one working object from
 * whatever tags appear, but returns it only when a VersionCode tag was seen. A response without
 * VersionCode yields null, and callers must check for it.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用程序更新实体类：服务器上的版本号（VersionCode 为小版本号，Build 为大版本号）、安装包路径和更新说明
 */
public class Update extends Entity {

	private int versionCode;
	/**
	 * Kept as "0" when the response has no Build tag.
	 */
	private String build = "0";
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public String getBuild() {
		return build;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;VersionCode/&gt;&lt;Build/&gt;&lt;DownloadUrl/&gt;&lt;UpdateLog/&gt;&lt;/Welnoro&gt;；
	 * 没有 VersionCode 时返回 null。流在返回前关闭
	 */
	public static Update parse(InputStream stream) throws IOException, AppException {
		Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// Created before the loop so that Build, DownloadUrl and UpdateLog read before
			// VersionCode still end up in the object that is returned.
			Update u = new Update();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("VersionCode")) {
						// A non-numeric VersionCode still counts as present and gives versionCode
						// 0.
						u.versionCode = StringUtils.toInt(xmlParser.nextText(), 0);
						// Only this tag marks the object as the result; a reply carrying just
						// DownloadUrl and UpdateLog returns null.
						update = u;
					} else if (tag.equalsIgnoreCase("Build")) {
						u.build = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("DownloadUrl")) {
						u.downloadUrl = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("UpdateLog")) {
						u.updateLog = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return update;
	}
}
