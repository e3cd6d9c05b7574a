/*
 * Parses an XML stream of news items into a list entity that also holds a catalog string and a
 * count. A single pull-parser loop reads Catalog and Count wherever they appear. Each News start
 * tag opens a new Ldjh, its child elements fill that item's fields, and the matching News end tag
 * appends it to the list. The stream is closed whether parsing succeeds or fails, and XML errors
 * are rethrown as AppException.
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
 * 列表业务实体
 */

public class LdjhList extends Entity
{

	private String catalog;
	/**
	 * Set from the Count element rather than from the list size, so it can differ from
	 * getLdjhList().size(); 0 is passed to toInt as the fallback.
	 */
	private int count;
	
	private List<Ldjh> ldjhList = new ArrayList<Ldjh>();

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the live list, so a caller's changes show up in this object.
	 */
	public List<Ldjh> getLdjhList() {
		return ldjhList;
	}
	
	/**
	 * 解析xml串并存实体
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static LdjhList parse(InputStream inputStream) throws IOException,AppException
	{
		LdjhList object = new LdjhList();
		// Holds the item being filled between a News start tag and its end tag; while it is null,
		// ID, Title and the other field tags are ignored.
		Ldjh ldjh = null;
		
		XmlPullParser xmlParser = Xml.newPullParser();
		String tagName = null;
		try
		{
			//不带命名空间
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT)
			{ 
				// getName is null for text events, but tagName is only read in the tag cases
				// below.
				tagName = xmlParser.getName();
				switch(evtType){  
				     case XmlPullParser.START_TAG: 
				    	if(tagName.equalsIgnoreCase("Catalog")){
				    		// nextText moves the parser to the element's end tag, so the next() at
				    		// the bottom of the loop steps past it; an element holding child
				    		// elements makes nextText throw.
				    		object.setCatalog(xmlParser.nextText());
				    	}else if(tagName.equalsIgnoreCase("Count")){
				    		object.count = StringUtils.toInt(xmlParser.nextText(),0);
				    	}else if(tagName.equalsIgnoreCase("News")){
				    		// A News start that comes before the previous item's end tag discards
				    		// that unfinished item.
				    		ldjh = new Ldjh();
				    	}else if(ldjh != null){
				    		if(tagName.equalsIgnoreCase("ID")){
				    			ldjh.id = StringUtils.toInt(xmlParser.nextText(), 0);
				    		}else if(tagName.equalsIgnoreCase("Title")){
				    			ldjh.setTitle(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase("No")){
				    			ldjh.setNo(xmlParser.nextText());		
				    		}else if(tagName.equalsIgnoreCase("PublishDate")){
				    			ldjh.setPubDate(xmlParser.nextText());
				    		}else if(tagName.equalsIgnoreCase("PdfUrl")){
				    			ldjh.setPdfUrl(xmlParser.nextText());
				    		}
				    	}
				    	
					    break; 
				    case XmlPullParser.END_TAG: 
					    // Items are added only here, so a News element that is never closed is
					    // lost.
					    if(tagName.equalsIgnoreCase("News") && ldjh != null){
					    	object.getLdjhList().add(ldjh);
					    	ldjh = null;			    	
					    }
					    break; 
				}  
				evtType = xmlParser.next();
			}
		}catch(XmlPullParserException e){
			e.printStackTrace();
			 throw AppException.xml(e);
		}finally{
			// Runs on success and on failure, so the caller's stream is always closed and cannot
			// be reused.
			inputStream.close();
		}
		return object;
	}

}
