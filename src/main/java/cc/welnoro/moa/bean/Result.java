/*
 * Carries the outcome of a server operation and parses it from XML. Status decides success through
 * OK, Code gives the detailed result and Message holds text for the user. code is package-private
 * so that User.parse can write it into the Result it embeds.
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
 * 操作结果实体类：Status 1 表示成功，Code 为服务器给出的结果代码（-1001 表示设备未注册）
 */
public class Result extends Entity {

	private int status;
	int code;
	private String message;

	/**
	 * True only for status 1; a missing or non-numeric Status parses to 0, so such a response
	 * counts as a failure.
	 */
	public boolean OK() {
		return status == 1;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 解析 &lt;Welnoro&gt;&lt;Status/&gt;&lt;Code/&gt;&lt;Message/&gt;&lt;/Welnoro&gt;，流在返回前关闭
	 */
	public static Result parse(InputStream stream) throws IOException, AppException {
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// The tags are matched at any depth in the document, and a repeated tag overwrites the
			// earlier value.
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("Status")) {
						// toInt falls back to 0 on missing or bad text.
						res.status = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("Code")) {
						res.code = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("Message")) {
						res.message = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return res;
	}
}
