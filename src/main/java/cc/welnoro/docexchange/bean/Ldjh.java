/*
 * Plain data holder for one record with a title, a document number, a publish time and a PDF link,
 * all kept as strings exactly as set, with no parsing or checks.
 */
package cc.welnoro.docexchange.bean;

import cc.welnoro.moa.bean.Entity;

/**
 * 领导讲话实体
 */
public class Ldjh extends Entity {

	private String title;//标题
	private String no;//文号
	private String pubDate;//发布时间
	private String pdfUrl;//pdf链接

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getPdfUrl() {
		return pdfUrl;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
}
