/*
 * Mutable holder for one contact card, with a getter and setter per column. It does no validation,
 * so any value, including null, is stored as given.
 */
package com.velvovel.lssypt.bean;

/**
 * 通讯录联系人，PContactCard 表（及 PFrequent 表）的一行。
 */
public class PContactCard {
	/**
	 * A primitive long, so a new card reads 0 until setId is called.
	 */
	private long id; // 主键
	private String userCode; // 账号
	private String realName; // 姓名
	private String dept; // 部门
	private String post; // 职务
	/**
	 * Phone numbers are plain strings with no format checks, so leading zeros and symbols are kept
	 * as given.
	 */
	private String mobile; // 手机号码
	private String vMobile; // 虚拟手机号码
	private String officeTel; // 办公电话
	private String vOfficeTel; // 虚拟办公电话
	private String familyTel; // 家庭电话
	private String email; // 邮箱
	private String qq; // QQ
	private String fgzw; // 分管职务
	private String memo; // 备注
	/**
	 * Stored as given; nothing here derives it from realName.
	 */
	private String searchLetter; // 拼音首字母
	/**
	 * A boxed Long that may be null; unboxing a null value into a long throws
	 * NullPointerException.
	 */
	private Long orderFlag; // 排序
	private String groupCode; // 所在组（查询时联表得到）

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

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * The accessors for vMobile are named getVMobile and setVMobile, with a capital V. vOfficeTel
	 * follows the same pattern.
	 */
	public String getVMobile() {
		return vMobile;
	}

	public void setVMobile(String vMobile) {
		this.vMobile = vMobile;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	public String getVOfficeTel() {
		return vOfficeTel;
	}

	public void setVOfficeTel(String vOfficeTel) {
		this.vOfficeTel = vOfficeTel;
	}

	public String getFamilyTel() {
		return familyTel;
	}

	public void setFamilyTel(String familyTel) {
		this.familyTel = familyTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getFgzw() {
		return fgzw;
	}

	public void setFgzw(String fgzw) {
		this.fgzw = fgzw;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSearchLetter() {
		return searchLetter;
	}

	public void setSearchLetter(String searchLetter) {
		this.searchLetter = searchLetter;
	}

	public Long getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(Long orderFlag) {
		this.orderFlag = orderFlag;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
}
