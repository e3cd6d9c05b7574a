/*
 * Holds one archived document's text fields; they are package-private with getters only, so
 * DocArchiveList.parse fills them directly and code in other packages can only read them.
 */
package cc.welnoro.moa.bean;

/**
 * 档案实体类
 */
public class DocArchive extends Entity {

	String title;
	String no;
	String author;
	String pubDate;
	String pdfUrl;
	String otherUrl;

	public String getTitle() {
		return title;
	}

	public String getNo() {
		return no;
	}

	public String getAuthor() {
		return author;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public String getOtherUrl() {
		return otherUrl;
	}
}
