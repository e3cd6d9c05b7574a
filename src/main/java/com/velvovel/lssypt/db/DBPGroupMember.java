/*
 * Maintains the PGroupMember table. updateOrder rebuilds orderFlag from a chain in which each
 * row's prevMemberId holds the previous member's userCode. Chain positions are staged in
 * PGroupMemberOrder and then copied back by id. add, edit and del write member rows directly, and
 * only edit writes prevMemberId.
 */
package com.velvovel.lssypt.db;

import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PGroupMember;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据操作
 *
 */
public class DBPGroupMember {
	/**
	 * 获取PGroupMember成员顺序并更新
	 * @param dbm
	 */
	public void updateOrder(DBManager dbm) {
		// pMap steps forward from a userCode to the next member, and dMap gives that member's row
		// id. The row with a null prevMemberId is the head; if there are several heads, the last
		// one read wins.
		Map<String,String> pMap=new HashMap<>();//key=preUserCode,value=nextUserCode
		Map<String,Long> dMap=new HashMap<>();//key=nextUserCode,value=id
		String userCode="";//第一个成员的userCode
		long id0=0;//第一个成员的id
		String sql="select id,userCode,prevMemberId from PGroupMember";
		Cursor cursor=dbm.queryTheCursor(sql,null);
		while (cursor.moveToNext()) {
			long id=cursor.getLong(0);
			String userCode2=cursor.getString(1);
			String prevMemberId=cursor.getString(2);
			if(prevMemberId==null){//找到第一个成员
				userCode=userCode2;
				id0=id;
			}else {
				pMap.put(prevMemberId, userCode2);
				dMap.put(userCode2, id);
			}
		}
		cursor.close();
		// Without a head, nothing is rewritten and PGroupMemberOrder is left as it was.
		if(id0!=0&&!"".equals(userCode)) {
			dbm.getDatabase().execSQL("delete from PGroupMemberOrder");
			StringBuilder sb = new StringBuilder("insert into PGroupMemberOrder(id,orderFlag) select "+id0+",1");
			// The walk takes at most pMap.size() steps and stops where the chain ends. Step i
			// gives orderFlag i+2, after the head's 1.
			for(int i=0;i<pMap.size();i++){//i:0起------插入到PGroupMemberOrder(id,orderFlag)
				userCode=pMap.get(userCode);
				if (userCode==null) break;
				long id=dMap.get(userCode);
				// A statement runs just before orders 500, 1000 and so on, keeping each compound
				// SELECT within SQLite's default cap of 500 terms. The first statement holds
				// orders 1 to 499 and each later one holds 500.
				if((i+2)%500==0){
					//每500条执行一次插入
					dbm.getDatabase().execSQL(sb.toString());
					sb = new StringBuilder("insert into PGroupMemberOrder(id,orderFlag) select "+id+","+(i+2));
				}else {
					sb.append(" union all select "+id+","+(i+2));
				}
			}
			dbm.getDatabase().execSQL(sb.toString());
			// Only staged ids get a new orderFlag. For any other row the subquery is null, the
			// WHERE fails and its orderFlag stays.
			dbm.getDatabase().execSQL("update PGroupMember set orderFlag="+
					"(select orderFlag from PGroupMemberOrder where id=PGroupMember.id)"+
					" where id=(select id from PGroupMemberOrder where id=PGroupMember.id)");
		}
	}
	
	public void add(List<PGroupMember> list,DBManager dbm) {
			for(PGroupMember item:list){
				dbm.getDatabase().execSQL("insert into PGroupMember(id,groupCode,memberType,contactCardId,userCode,orderFlag) values(?, ?, ?, ?, ?, ?)",
				new Object[]{item.getId()
				,item.getGroupCode()
				,item.getMemberType()
				,item.getContactCardId()
				,item.getUserCode()
				,item.getOrderFlag()});
			}
	}

	public void edit(List<PGroupMember> list,DBManager dbm) {
			for(PGroupMember item:list){
				dbm.getDatabase().execSQL("update PGroupMember set groupCode=?,memberType=?,contactCardId=?,userCode=?,orderFlag=?,prevMemberId=? where id=?",
				new Object[]{item.getGroupCode()
				,item.getMemberType()
				,item.getContactCardId()
				,item.getUserCode()
				,item.getOrderFlag()
				,item.getPrevMemberId()
				,item.getId()});
			}
	}

	/**
	 * 删除PGroupMember
	 * @param list
	 * @param dbm
	 */
	public void del(List<String> list,DBManager dbm) {
		for (int i = 0; i < list.size(); i += 500) {
			List<String> part = list.subList(i, Math.min(i + 500, list.size()));
			dbm.getDatabase().execSQL("delete from PGroupMember where id in(" + placeholders(part.size()) + ")", part.toArray());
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
		dbm.getDatabase().execSQL("delete from PGroupMember");
	}
}
