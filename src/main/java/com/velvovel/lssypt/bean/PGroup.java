/*
 * Mutable holder for one contact-group row, with no logic of its own. Groups form a tree through
 * parentId. treeLevel, isLeaf and orderFlag are stored as given and are not checked against that
 * tree.
 */
package com.velvovel.lssypt.bean;

/**
 * 通讯录分组，PGroup 表的一行；parentId 指向上级分组的 id，0 为根。
 */
public class PGroup {
	/**
	 * A primitive long that reads 0 until set, the same value parentId uses for the root.
	 */
	private long id; // 主键
	/**
	 * A primitive, so a group whose parent was never set reads 0 and looks like a root.
	 */
	private long parentId; // 上级分组id
	private String innerCode; // 内部编码
	private String groupCode; // 分组编码
	private String groupName; // 分组名称
	private String groupType; // 分组类型
	private String branchType; // 部门类型
	private String branchLeader1; // 部门领导1
	private String branchLeader2; // 部门领导2
	/**
	 * orderFlag, treeLevel and isLeaf are boxed and may be null; unboxing a null one throws.
	 */
	private Long orderFlag; // 排序
	private Long treeLevel; // 层级
	/**
	 * Holds 0 or 1 as a Long, so a test such as isLeaf == 1 unboxes it and throws when it is null.
	 */
	private Long isLeaf; // 是否叶子 0/1
	private String branchCode; // 部门编码

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getBranchType() {
		return branchType;
	}

	public String getBranchLeader1() {
		return branchLeader1;
	}

	public void setBranchLeader1(String branchLeader1) {
		this.branchLeader1 = branchLeader1;
	}

	public String getBranchLeader2() {
		return branchLeader2;
	}

	public void setBranchLeader2(String branchLeader2) {
		this.branchLeader2 = branchLeader2;
	}

	public Long getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(Long orderFlag) {
		this.orderFlag = orderFlag;
	}

	public Long getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(Long treeLevel) {
		this.treeLevel = treeLevel;
	}

	public Long getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(Long isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}
}
