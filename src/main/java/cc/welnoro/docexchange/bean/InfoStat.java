/*
 * Plain holder for one statistics row. The participation adapter reads logTypeName, useTitle,
 * useInfo and score, and the ranking adapter reads realName and score.
 */
package cc.welnoro.docexchange.bean;

import cc.welnoro.moa.bean.Entity;

/**
 * 信息报送统计实体：参与情况（类别、标题、采用情况、得分）与积分排名（姓名、得分）
 */
public class InfoStat extends Entity {

	private String logTypeName;
	private String useTitle;
	private String useInfo;
	/**
	 * The score is kept as a String and shown as given; it is never parsed as a number.
	 */
	private String score;
	private String realName;

	public String getLogTypeName() {
		return logTypeName;
	}
	public void setLogTypeName(String logTypeName) {
		this.logTypeName = logTypeName;
	}
	public String getUseTitle() {
		return useTitle;
	}
	public void setUseTitle(String useTitle) {
		this.useTitle = useTitle;
	}
	public String getUseInfo() {
		return useInfo;
	}
	public void setUseInfo(String useInfo) {
		this.useInfo = useInfo;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
}
