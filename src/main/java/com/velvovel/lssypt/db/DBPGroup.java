/*
 * Reads and writes the PGroup table, whose groups form a tree through parentId, using a DBManager
 * from the caller. Multi-row reads build SQL and go through queryList. The single-value lookups
 * open their own cursor, take the first column of the first row, and fall back to 0 or an empty
 * string when nothing matches. Inserts and updates bind one statement per item, and del deletes
 * ids in groups of 500 placeholders.
 */
package com.velvovel.lssypt.db;

import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PGroup;


import java.util.ArrayList;
import java.util.List;

public class DBPGroup {
	/**
	 * All six columns (id, parentId, innerCode, groupCode, groupName, branchCode) are read with no
	 * check, so every SQL passed here must select them.
	 */
	public List<PGroup> queryList(String sql,String[] selectionArg,DBManager dbm){
		List<PGroup> list=new ArrayList<PGroup>();
		Cursor cursor = dbm.queryTheCursor(sql, selectionArg);
		while (cursor.moveToNext()) {
			PGroup p = new PGroup();
			p.setId(cursor.getLong(cursor.getColumnIndex("id")));
			p.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
			p.setInnerCode(cursor.getString(cursor.getColumnIndex("innerCode")));
			p.setGroupCode(cursor.getString(cursor.getColumnIndex("groupCode")));
			p.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
			p.setBranchCode(cursor.getString(cursor.getColumnIndex("branchCode")));
			list.add(p);
		}
		cursor.close();
		return list;
	}
	
	public List<PGroup> getListPGroups(String groupCode, DBManager dbm) {
		// groupCode is used as a LIKE pattern exactly as given, so a caller must add % for a
		// prefix or substring match. Without wildcards it must match the whole code,
		// case-insensitively for ASCII under SQLite's default LIKE.
		String sql="select id,parentId,innerCode,groupCode,groupName,branchCode from PGroup where groupCode like ? order by orderFlag,groupCode";
		String[] params={ groupCode };
		return queryList(sql,params,dbm);
	}

	//查询用户所在的分组
	public List<PGroup> getPGroupByUserCode(String userCode, DBManager dbm) {
		// Returns each group that has a PGroupMember row for this user code.
		String sql="select id,parentId,innerCode,groupCode,groupName,branchCode from PGroup where groupCode in (select groupCode from PGroupMember where userCode = ?)";
		String[] params={ userCode };
		return queryList(sql,params,dbm);
	}

	public List<PGroup> getListByPid(long pid, String groupName, DBManager dbm) {
		// pid is a long and is written into the SQL as a number, while the name is bound. pid 7
		// with name ab gives where parentId=7 and groupName like ? order by orderFlag, with
		// argument %ab%. A null name drops the name filter.
		String s="select id,parentId,innerCode,groupCode,groupName,branchCode from PGroup where parentId="+pid;
		String[] params=null;
		if (groupName!=null){
			s=s+" and groupName like ?";
			params=new String[]{ "%"+groupName+"%" };
		}
		s=s+" order by orderFlag";
		return queryList(s,params,dbm);
	}

	/**
	 *  通过parentId查询group的id
	 * @param parentId 传进来的参数
	 * @param dbm 数据库管理类
	 * @return 相应的parentId存在的id
	 */
	public long getIDByParentID(long parentId,DBManager dbm) {
		long id = 0;
		// Only the first child row's id is returned, and 0 when the parent has no child.
		String sql="select id from PGroup where parentId="+parentId;
		Cursor cursor=dbm.queryTheCursor(sql,null);
		if (cursor.getCount()>0) {
            cursor.moveToFirst();
            id=cursor.getLong(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 根据groupCode查询对应的parentId
	 * @param groupCode
	 * @param dbm
	 * @return
	 */
	public String getParentIdByCode(String groupCode, DBManager dbm) {
		// parentId is returned as text, or an empty string when no group has this code.
		String parentId="";
		String sql="select parentId from PGroup where groupCode=?";
		String[] params={ groupCode };
		Cursor cursor=dbm.queryTheCursor(sql,params);
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			parentId=cursor.getString(0);
		}
		cursor.close();
		return parentId;
	}

	/**
	 * 根据groupName查询对应的groupCode
	 * @param groupName
	 * @param dbm
	 * @return
	 */
	public String getGroupCodeByGroupName(String groupName,DBManager dbm) {
		String groupCode="";
		// Returns the code of the first row with this name, or an empty string.
		String sql="select groupCode from PGroup where groupName=?";
		String[] params={ groupName };
		Cursor cursor=dbm.queryTheCursor(sql,params);
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			groupCode=cursor.getString(0);
		}
		cursor.close();
		return groupCode;
	}

	public String getParentGroupNameByID(String groupCode, DBManager dbm) {
		String groupName="";
		// Selects the group p whose ID is the ParentID of the group with this code. The result is
		// therefore the parent's name, not the group's own name as in getCourtNameByID.
		String sql="select GroupName from PGroup p where exists(select 1 from PGroup where groupCode=? and ParentID=p.ID)";
		Cursor cursor=dbm.queryTheCursor(sql,new String[]{ String.valueOf(groupCode) });
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			groupName=cursor.getString(0);
		}
		cursor.close();
		return groupName;
	}
	public String getCourtNameByID(String groupCode, DBManager dbm) {
		String courtName="";
		String sql="select GroupName from PGroup where groupCode=?";
		Cursor cursor=dbm.queryTheCursor(sql,new String[]{ String.valueOf(groupCode) });
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			courtName=cursor.getString(0);
		}
		cursor.close();
		return courtName;
	}

	/**
	 * 根据groupCode查询对应的innerCode
	 * @param groupCode
	 * @param dbm
	 * @return
	 */
	public String getInnerCodeByGroupCode(String groupCode,DBManager dbm) {
		String innerCode="";
		String sql="select innerCode from PGroup where groupCode=?";
		Cursor cursor=dbm.queryTheCursor(sql,new String[]{ String.valueOf(groupCode) });
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			innerCode=cursor.getString(0);
		}
		cursor.close();
		return innerCode;
	}

	/**
	 *  添加或者批量添加..
	 * @param list
	 * @param dbm
	 */
	public void add(List<PGroup> list,DBManager dbm) {
		for(PGroup item:list){
			dbm.getDatabase().execSQL("insert into PGroup(id,parentId,innerCode,groupCode,groupName,groupType,branchType,branchLeader1,branchLeader2,orderFlag,treeLevel,isLeaf,branchCode) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{item.getId()
							,item.getParentId()
							,item.getInnerCode()
							,item.getGroupCode()
							,item.getGroupName()
							,item.getGroupType()
							,item.getBranchType()
							,item.getBranchLeader1()
							,item.getBranchLeader2()
							,item.getOrderFlag()
							,item.getTreeLevel()
							,item.getIsLeaf()
							,item.getBranchCode()});
		}
	}
	/**
	 *  更新..
	 * @param list
	 * @param dbm
	 */
	public void edit(List<PGroup> list,DBManager dbm) {
		for(PGroup item:list){
			// id is bound last for the WHERE clause, and every other listed column is overwritten
			// from the item.
			dbm.getDatabase().execSQL("update PGroup set parentId=?,innerCode=?,groupCode=?,groupName=?,groupType=?,branchType=?,branchLeader1=?,branchLeader2=?,orderFlag=?,treeLevel=?,isLeaf=?,branchCode=? where id=?",
					new Object[]{item.getParentId()
							,item.getInnerCode()
							,item.getGroupCode()
							,item.getGroupName()
							,item.getGroupType()
							,item.getBranchType()
							,item.getBranchLeader1()
							,item.getBranchLeader2()
							,item.getOrderFlag()
							,item.getTreeLevel()
							,item.getIsLeaf()
							,item.getBranchCode()
							,item.getId()});
		}
	}

	/**
	 * 删除PGroup
	 * @param list
	 * @param dbm
	 */
	public void del(List<String> list,DBManager dbm) {
		// Deletes at most 500 ids per statement; an empty list executes nothing.
		for (int i = 0; i < list.size(); i += 500) {
			List<String> part = list.subList(i, Math.min(i + 500, list.size()));
			dbm.getDatabase().execSQL("delete from PGroup where id in(" + placeholders(part.size()) + ")", part.toArray());
		}
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}
	public void delete(DBManager dbm) {
		dbm.getDatabase().execSQL("delete from PGroup");
	}
}
