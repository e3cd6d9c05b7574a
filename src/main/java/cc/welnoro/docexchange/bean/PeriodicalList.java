/*
 * Parses a list of briefing items from XML into Periodical objects, together with a numeric
 * catalog and count. Each DataRow start tag creates a Periodical, child elements named by
 * Periodical's NODE_ constants fill it, and the matching end tag appends it. The stream is closed
 * whether parsing succeeds or fails, and XML errors become AppException.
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

public class PeriodicalList extends Entity{
	
	
	public static final String CATALOG_ZBXX = "zbxx";
	public static final String CATALOG_JJXX = "jjxx";
	public static final String CATALOG_YJXX = "yjxx";
	public static final String CATALOG_ZWXX = "zwxx";
	/**
	 * Read from the catalog element as an int, with a fallback of 0.
	 */
	private int catalog;
	/**
	 * Taken from the Count element, independent of how many rows are parsed.
	 */
	private int count;
	private List<Periodical> periodicallist = new ArrayList<Periodical>();
	
	
	public int getCatalog() {
		return catalog;
	}
	public int getCount() {
		return count;
	}
	/**
	 * Returns the live list held by this object.
	 */
	public List<Periodical> getPeriodicallist() {
		return periodicallist;
	}
	public static PeriodicalList parse(InputStream inputstream) throws IOException, AppException{
		PeriodicalList pericallist = new PeriodicalList();
		Periodical periodical = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		String tagName = null;
		try{
			//不带命名空间
			xmlParser.setInput(inputstream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Tested before the row check, so these elements set the list's values even
					// when nested in a DataRow.
					if(tagName.equalsIgnoreCase("catalog")){
						pericallist.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if(tagName.equalsIgnoreCase("Count")){
						pericallist.count = StringUtils.toInt(xmlParser.nextText(), 0);
					}else if(tagName.equalsIgnoreCase(Periodical.NODE_START)){
						// A DataRow that starts before the previous one ends discards the
						// unfinished item.
						periodical = new Periodical();
					}else if(periodical != null){
						if(tagName.equalsIgnoreCase(Periodical.NODE_ID)){
							periodical.id = StringUtils.toInt(xmlParser.nextText(), 0);
						}else if(tagName.equalsIgnoreCase(Periodical.NODE_TITLE)){
							periodical.setTitle(xmlParser.nextText());
						}else if(tagName.equalsIgnoreCase(Periodical.NODE_PDFURL)){
							periodical.setPdfUrl(xmlParser.nextText());
						}else if(tagName.equalsIgnoreCase(Periodical.NODE_AUTHOR)){
			    			periodical.setAuthor(xmlParser.nextText());	
			    		}else if(tagName.equalsIgnoreCase(Periodical.NODE_STATUS)){
			    			periodical.setStatus(xmlParser.nextText());
			    		}else if(tagName.equalsIgnoreCase(Periodical.NODE_PUBDATE)){
			    			periodical.setPubDate(xmlParser.nextText());
			    		}
					}
					break;
				case XmlPullParser.END_TAG:
					// Items are added only on their end tag, so an unclosed DataRow is lost.
					if(tagName.equalsIgnoreCase(Periodical.NODE_START) && periodical != null){
						pericallist.getPeriodicallist().add(periodical);
						periodical = null;
					}
					break;
				}
				evtType = xmlParser.next();
				
			}
		}catch(XmlPullParserException e){
			// The trace is printed, then the error is wrapped.
			e.printStackTrace();
			throw AppException.xml(e);
		}finally{
			// The stream is closed on both paths.
			inputstream.close();
		}
		return pericallist;
	}

}
