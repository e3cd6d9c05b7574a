/*
 * Parses a list of documents from XML into OpenDoc items, together with a numeric catalog and
 * count. Each DataRow start tag creates an OpenDoc, child elements named by OpenDoc's NODE_
 * constants fill it, and the DataRow end tag appends it. Catalog and Count are read wherever they
 * appear. The stream is closed whether parsing succeeds or fails, and XML errors become
 * AppException.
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
 * 公开文档列表业务实体
 */
@SuppressWarnings("serial")
public class OpenDocList extends Entity
{

	public static final String CATALOG_OUTDOCTOSEND = "Send";
	public static final String CATALOG_OUTDOCDRAFT = "Draft";
	public static final String CATALOG_ARCHIVE4SEND = "Archive4Send";
	public static final String CATALOG_INDOCTODO = "Todo";
	public static final String CATALOG_INDOCSIGNED = "Signed";
	public static final String CATALOG_ARCHIVE4RECEIVE = "Archive4Receive";
	
	/**
	 * Read as an int through toInt with a fallback of 0.
	 */
	private int catalog;
	private int count;
	
	private List<OpenDoc> docslist = new ArrayList<OpenDoc>();

	public int getCatalog() {
		return catalog;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the live list, not a copy made here.
	 */
	public List<OpenDoc> getOpenDoclist() {
		return docslist;
	}
	
	/**
	 * 解析xml串并存实体
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static OpenDocList parse(InputStream inputStream) throws IOException,AppException
	{
		OpenDocList object = new OpenDocList();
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
				    	// These tags are tested before the row check, so a catalog or Count
				    	// element inside a DataRow sets the list's value, not the row's.
				    	if(tagName.equalsIgnoreCase("catalog")){
				    		object.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
				    	}else if(tagName.equalsIgnoreCase("Count")){
				    		object.count = StringUtils.toInt(xmlParser.nextText(),0);
				    	}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_START)){
				    		// A DataRow that starts before the previous one ends discards the
				    		// unfinished row.
				    		openDoc = new OpenDoc();
				    	}else if(openDoc != null){
				    		// Unlike OpenDoc.parse, OtherUrl is not read here, so list items keep
				    		// otherUrl null.
				    		if(tagName.equalsIgnoreCase(OpenDoc.NODE_ID)){
				    			openDoc.id = StringUtils.toInt(xmlParser.nextText(), 0);
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_TITLE)){
				    			openDoc.setTitle(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_AUTHOR)){
				    			openDoc.setAuthor(xmlParser.nextText());	
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_PUBDATE)){
				    			openDoc.setPubDate(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_NO)){
				    			openDoc.setNo(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_RECEIVENO)){
				    			openDoc.setReceiveNo(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_DOCSTYPE)){
				    			openDoc.setDocsType(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_CONTENT)){
				    			openDoc.setContent(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase(OpenDoc.NODE_PDFURL)){
				    			openDoc.setPdfUrl(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase("PdfFileName")){
				    			// Overwrites any PdfUrl read earlier in the same row; the later
				    			// element wins.
				    			openDoc.setPdfUrl(xmlParser.nextText());
				    		}			
				    	}
				    	
					    break; 
				    case XmlPullParser.END_TAG: 
					    // Rows are added only on their end tag, so an unclosed DataRow is dropped.
					    if(tagName.equalsIgnoreCase(OpenDoc.NODE_START) && openDoc != null){
					    	object.getOpenDoclist().add(openDoc);
					    	openDoc = null;			    	
					    }
					    break; 
				}  
				evtType = xmlParser.next();
			}
		}catch(XmlPullParserException e){
			// The stack trace is printed before the error is wrapped.
			e.printStackTrace();
			 throw AppException.xml(e);
		}finally{
			// The stream is closed on both paths.
			inputStream.close();
		}
		return object;
	}
}
