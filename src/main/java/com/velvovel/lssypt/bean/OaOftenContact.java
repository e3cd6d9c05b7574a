/*
 * Plain holder for one frequent-contact link: the owning account's userCode, the linked card's id
 * and the row's own id.
 */
package com.velvovel.lssypt.bean;

/**
 * 常用联系人，OaOftenContact 表的一行。
 */
public class OaOftenContact {
	private long id; // 主键
	private String userCode; // 所属账号
	private long contactId; // 联系人id（PContactCard.id）

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
}
