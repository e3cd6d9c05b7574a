/*
 * Holds one document's fields (type, date, title, links, body, sending unit and numbers) and
 * builds one from XML. The constants name the docs-type values and the element names that
 * OpenDocList's parser shares. parse runs a single pull-parser loop: a Welnoro start tag creates
 * the object, and later child elements, matched case-insensitively, fill its fields. End tags are
 * not handled, so a field element that appears after Welnoro closes still sets a value. The stream
 * is closed in every case.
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
 * 文档实体类
 */
public class OpenDoc extends Entity
{
	
	/**
	 * These values are the same strings as the CATALOG_ constants in OpenDocList.
	 */
	public static final String DOCSTYPE_OUTDOCTOSEND = "Send";
	public static final String DOCSTYPE_OUTDOCDRAFT = "Draft";
	public static final String DOCSTYPE_ARCHIVE4SEND = "Archive4Send";
	public static final String DOCSTYPE_INDOCTODO = "Todo";
	public static final String DOCSTYPE_INDOCSIGNED = "Signed";
	public static final String DOCSTYPE_ARCHIVE4RECEIVE = "Archive4Receive";
    
	/**
	 * parse in this class does not use this tag and starts on Welnoro instead; OpenDocList.parse
	 * uses it to mark each row.
	 */
	public static final String NODE_START = "DataRow";
	public static final String NODE_ID = "ID";
	/**
	 * The XML names differ from the field names: title comes from Name, content from HTML, author
	 * from DispatchUnit and pubDate from DispatchDate.
	 */
	public static final String NODE_TITLE = "Name";
	public static final String NODE_CONTENT = "HTML";
	public static final String NODE_PDFURL = "PdfUrl";
	public static final String NODE_AUTHOR = "DispatchUnit";
	public static final String NODE_PUBDATE = "DispatchDate";
	public static final String NODE_NO = "No";
	public static final String NODE_DOCSTYPE = "DocsType";
	public static final String NODE_RECEIVENO = "ReceiveNo";
	
	private String docsType;    //文档类型 
	private String pubDate;     //收文、发文日期
	private String title;       //文档标题
	/**
	 * parse never sets url; it changes only through setUrl.
	 */
	private String url;         //外部链接
	private String content;     //正文内容   
	private String pdfUrl;
	private String otherUrl;    //其它附件
	private String author;      //发文单位
	private String no;          //公文编号
	private String receiveNo;   //收文编号
	

	public String getDocsType() {
		return docsType;
	}

	public void setDocsType(String docsType) {
		this.docsType = docsType;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getOtherUrl() {
		return otherUrl;
	}

	public void setOtherUrl(String otherUrl) {
		this.otherUrl = otherUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getReceiveNo() {
		return receiveNo;
	}

	public void setReceiveNo(String receiveNo) {
		this.receiveNo = receiveNo;
	}

	public static OpenDoc parse(InputStream inputStream) throws IOException,AppException
	{
		// Stays null unless a Welnoro element appears, so callers must handle a null result.
		OpenDoc openDoc = null;
		
		XmlPullParser xmlParser = Xml.newPullParser();
		String tagName = null;
		try
		{
			//不带命名空间
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT)
			{ 
				tagName = xmlParser.getName();
				switch(evtType){  
				     case XmlPullParser.START_TAG: 
				    	// A second Welnoro element starts a fresh object and discards the fields
				    	// read so far; the last one wins.
				    	if(tagName.equalsIgnoreCase("Welnoro")){
				    		openDoc = new OpenDoc();
				    	}else if(openDoc != null){	
				    		if(tagName.equalsIgnoreCase(NODE_ID)){
				    			// id is inherited from Entity; 0 is passed to toInt as the
				    			// fallback.
				    			openDoc.id = StringUtils.toInt(xmlParser.nextText(), 0);
				    		}else if(tagName.equalsIgnoreCase(NODE_TITLE)){
				    			openDoc.setTitle(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(NODE_CONTENT)){
				    			// nextText accepts only text, so the HTML body must arrive escaped
				    			// or as CDATA; markup given as real child elements makes nextText
				    			// throw, and the error surfaces as AppException.
				    			openDoc.setContent(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(NODE_PDFURL)){
				    			openDoc.setPdfUrl(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase("PdfFileName")){
				    			// PdfFileName writes the same field as PdfUrl, so whichever of the
				    			// two comes later in the stream wins.
				    			openDoc.setPdfUrl(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(NODE_AUTHOR)){
				    			openDoc.setAuthor(xmlParser.nextText());	
				    		}else if(tagName.equalsIgnoreCase(NODE_PUBDATE)){
				    			openDoc.setPubDate(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(NODE_DOCSTYPE)){
				    			openDoc.setDocsType(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(NODE_NO)){
				    			openDoc.setNo(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(NODE_RECEIVENO)){
				    			openDoc.setReceiveNo(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase("OtherUrl")){
				    			openDoc.setOtherUrl(xmlParser.nextText());
				    		}   	
				    	}
					    break;   
				    // End tags and text events only advance the parser, so closing Welnoro does
				    // not stop field capture.
				    default: 
						break; 
				}  
				evtType = xmlParser.next();
			}
		}catch(XmlPullParserException e){
			 // IOException from reading the stream is not wrapped and passes straight to the
			 // caller.
			 throw AppException.xml(e);
		}finally{
			// The stream is closed on both paths.
			inputStream.close();
		}
		
		return openDoc;
	}
	
}
