/*
 * Reads the user's permission codes from a single PrivCode tag anywhere in the response.
 */
package cc.welnoro.moa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户权限实体类：PrivCode 为逗号分隔的权限代码，如 News,OpenDoc,Notice
 */
public class UserPriv extends Entity {

	/**
	 * Starts as "", so getPrivCode returns "" rather than null when the response has no PrivCode.
	 */
	private String privCode = "";

	public String getPrivCode() {
		return privCode;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;PrivCode/&gt;&lt;/Welnoro&gt;，流在返回前关闭
	 */
	public static UserPriv parse(InputStream stream) throws IOException, AppException {
		UserPriv priv = new UserPriv();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName() is called only on start tags here, where it has a value; if PrivCode
				// appears more than once, the last one wins.
				if (evtType == XmlPullParser.START_TAG && xmlParser.getName().equalsIgnoreCase("PrivCode")) {
					priv.privCode = xmlParser.nextText();
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return priv;
	}
}
