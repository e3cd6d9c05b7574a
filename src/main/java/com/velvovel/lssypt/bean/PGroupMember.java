/*
 * Plain data holder for one group-member row. It has no logic, and callers fill and read it
 * through the accessors.
 */
package com.velvovel.lssypt.bean;

/**
 * 分组成员，PGroupMember 表的一行。
 */
public class PGroupMember {
	private long id; // 主键
	private String groupCode; // 分组编码
	private String memberType; // 成员类型
	private long contactCardId; // 联系人id
	private String userCode; // 账号
	/**
	 * Boxed Long, unlike the primitive id and contactCardId, which default to 0 when unset, so
	 * this one can hold null when no order is stored; unboxing a null value into a long throws.
	 */
	private Long orderFlag; // 排序
	private String prevMemberId; // 上一成员的账号

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public long getContactCardId() {
		return contactCardId;
	}

	public void setContactCardId(long contactCardId) {
		this.contactCardId = contactCardId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public Long getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(Long orderFlag) {
		this.orderFlag = orderFlag;
	}

	public String getPrevMemberId() {
		return prevMemberId;
	}
}
