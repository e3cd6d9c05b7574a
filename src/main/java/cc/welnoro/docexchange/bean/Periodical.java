/*
 * Holds one briefing item (title, pdf link, author, status, publish date) and parses one from XML.
 * parse creates an object at a DataRow start tag and fills it from later child elements, matched
 * case-insensitively by the NODE_ constants, which PeriodicalList's parser also uses. End tags are
 * ignored, so every further DataRow replaces the object and the last row is returned. If no
 * DataRow appears, the result is null.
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
 * 简报信息实体
 */

public class Periodical extends Entity{

	/**
	 * These are the same strings as the CATALOG_ constants in PeriodicalList.
	 */
	public static final String PERIODICALTYPE_ZBXX = "zbxx";
	public static final String PERIODICALTYPE_JJXX = "jjxx";
	public static final String PERIODICALTYPE_YJXX = "yjxx";
	public static final String PERIODICALTYPE_ZWXX = "zwxx";
	public static final String NODE_START ="DataRow";
	public static final String NODE_ID ="ID";
	public static final String NODE_TITLE ="Title";
	public static final String NODE_PDFURL = "PdfUrl";
	/**
	 * author is read from AddUserName and status from StatusName.
	 */
	public static final String NODE_AUTHOR = "AddUserName";
	public static final String NODE_STATUS = "StatusName";
	public static final String NODE_PUBDATE = "PublishDate";
	
	private String pubDate;//发布时间
	private String title;//标题
	private String pdfUrl;//pdf链接
	private String author;//作者
	private String status;//状态
	
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getPdfUrl() {
		return pdfUrl;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public static Periodical parse(InputStream inputstream) throws IOException,AppException{
		// Stays null until a DataRow start tag arrives, so callers must handle a null result.
		Periodical periodical = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		String tagName = null;
		
		
		try{
			xmlParser.setInput(inputstream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				tagName = xmlParser.getName();
				// Only START_TAG has a case here; every other event just moves the parser on.
				switch (evtType){
				case XmlPullParser.START_TAG:
					// For two rows, the second DataRow makes a fresh object, so the result holds
					// only the second row's values, and a field missing from that row stays null
					// instead of keeping the first row's value.
					if(tagName.equalsIgnoreCase(NODE_START)){
						periodical = new Periodical();
					}else if(null != periodical){
						if(tagName.equalsIgnoreCase(NODE_ID)){
							// id is inherited from Entity; 0 is passed to toInt as the fallback.
							periodical.id = StringUtils.toInt(xmlParser.nextText(),0);
						}else if(tagName.equalsIgnoreCase(NODE_TITLE)){
							periodical.setTitle(xmlParser.nextText());
						}else if(tagName.equalsIgnoreCase(NODE_PDFURL)){
							periodical.setPdfUrl(xmlParser.nextText());
						}else if(tagName.equalsIgnoreCase(NODE_AUTHOR)){
			    			periodical.setAuthor(xmlParser.nextText());	
			    		}else if(tagName.equalsIgnoreCase(NODE_STATUS)){
			    			periodical.setStatus(xmlParser.nextText());
			    		}else if(tagName.equalsIgnoreCase(NODE_PUBDATE)){
			    			periodical.setPubDate(xmlParser.nextText());
			    		}
					}
					break;
				}
				evtType = xmlParser.next();
			}
		}catch(XmlPullParserException e){
			// IOException is not wrapped and reaches the caller as is.
			throw AppException.xml(e);
		}finally{
			// The stream is closed on both paths.
			inputstream.close();
		}
		return periodical;
	}
	
	
}
