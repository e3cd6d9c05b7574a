/*
 * Reads and writes the PContactCard address-book table through a DBManager supplied on each call.
 * Reads go through queryList, which closes its cursor in a finally block and copies optional
 * columns only when they were selected. getListById queries large id lists in groups of 500 and
 * concatenates the results, and getItemByUser keeps only the first row of a join with
 * PGroupMember. Inserts and updates bind item fields one statement per item, and del removes ids
 * in groups of 500 bound placeholders.
 */
package com.velvovel.lssypt.db;

import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PContactCard;


import java.util.ArrayList;
import java.util.List;

public class DBPContactCard {
    /**
     * 根据自定义SQL语句查询信息，有传参
     * @param sql sql语句
     * @param selectionArg 参数
     * @param dbm 数据库管理对象
     * @return List<PContactCard>
     */
    public List<PContactCard> queryList(String sql, String[] selectionArg, DBManager dbm){
        // id, userCode and realName are read with no column check, so any SQL given here must
        // select all three. Every other field is filled only when getColumnIndex finds its column.
        List<PContactCard> list = new ArrayList<PContactCard>();
        Cursor cursor = dbm.queryTheCursor(sql, selectionArg);
        try {
        while (cursor.moveToNext()) {
            PContactCard con = new PContactCard();
            con.setId(cursor.getLong(cursor.getColumnIndex("id")));
            con.setUserCode(cursor.getString(cursor.getColumnIndex("userCode")));
            con.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
            if (cursor.getColumnIndex("id") > -1) {
                con.setId(cursor.getLong(cursor.getColumnIndex("id")));
            }
            if (cursor.getColumnIndex("groupCode") > -1) {
                con.setGroupCode(cursor.getString(cursor.getColumnIndex("groupCode")));
            }
            if (cursor.getColumnIndex("post") > -1) {
                con.setPost(cursor.getString(cursor.getColumnIndex("post")));
            }
            if (cursor.getColumnIndex("fgzw") > -1) {
                con.setFgzw(cursor.getString(cursor.getColumnIndex("fgzw")));
            }
            if (cursor.getColumnIndex("mobile") > -1) {
                con.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            }
            if (cursor.getColumnIndex("vMobile") > -1) {
                con.setVMobile(cursor.getString(cursor.getColumnIndex("vMobile")));
            }
            if (cursor.getColumnIndex("officeTel") > -1) {
                con.setOfficeTel(cursor.getString(cursor.getColumnIndex("officeTel")));
            }
            if (cursor.getColumnIndex("email") > -1) {
                con.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            }
            list.add(con);
        }
        } finally {
            // The cursor is released after all rows are copied, or when a read fails.
            cursor.close();
        }
        return list;
    }

    /**
     * 根据id集合查询联系人
     * @param ids 联系人id集合
     * @param dbm 数据库管理类
     * @return 相应id的pContactCard集合
     */
    public List<PContactCard> getListById(List<String> ids, DBManager dbm) {
        List<PContactCard> result = new ArrayList<PContactCard>();
        // Ids are queried 500 at a time to keep each IN list within SQLite's bound-parameter
        // limit, and the results are appended in group order. With no ORDER BY, rows within a
        // group come in whatever order SQLite returns. Ids with no row are simply missing, and
        // only id, userCode, realName and post are filled.
        for (int i = 0; i < ids.size(); i += 500) {
            List<String> part = ids.subList(i, Math.min(i + 500, ids.size()));
            result.addAll(queryList("select c.id,c.userCode,c.RealName,c.Post from PContactCard c " +
                            "where id in (" + placeholders(part.size()) + ")"
                    , part.toArray(new String[0]), dbm));
        }
        return result;
    }

    /**
     * Produces count comma-separated question marks, so 2 gives ?,?. getListById and del pass the
     * size of each non-empty group.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * 查询全部通讯录成员
     * @param dbm 数据库管理对象
     * @return List<PContactCard>
     */
    public List<PContactCard> getListAll(DBManager dbm) {
        // Selects id, userCode and realName, which queryList reads unconditionally.
        return queryList("select id,UserCode,RealName from PContactCard", null, dbm);
    }
    /**
     * 通过groupCode查询通讯录成员
     * @param groupCode group的groupCode字段
     * @param dbm 数据库管理对象
     * @return List<PContactCard>
     */
    public List<PContactCard> getListByGroup(String groupCode, DBManager dbm) {
        // Filtering on g.GroupCode drops contacts with no membership in that group. Ordering puts
        // longer user codes first, then the member's OrderFlag. A null groupCode becomes the text
        // null through String.valueOf.
        return queryList("select c.id,c.UserCode,c.RealName,g.GroupCode,c.Post,c.FGZW,c.Mobile,c.vMobile,c.OfficeTel,c.Email " +
                "from PContactCard c left join PGroupMember g on g.UserCode=c.UserCode " +
                "where g.GroupCode=? order by length(c.UserCode) desc,g.OrderFlag",new String[]{ String.valueOf(groupCode) },dbm);
    }

    /**
     * 获取指定账号信息
     * @param userCode pcontactcard的userCode字段
     * @param dbm 数据库管理对象
     * @return 第一条匹配的PContactCard，没有则为null
     */
    public PContactCard getItemByUser(String userCode, DBManager dbm){
        // Each PGroupMember row of the user gives one joined row, or a single row with a null
        // GroupCode when there is none. Only the first row is returned, so its group depends on
        // SQLite's row order; no match returns null.
        List<PContactCard> list = queryList("select c.id,c.UserCode,c.RealName,g.GroupCode,c.Post,c.FGZW,c.Mobile,c.vMobile,c.OfficeTel,c.Email " +
                "from PContactCard c left join PGroupMember g on g.UserCode=c.UserCode " +
                "where c.UserCode=?",new String[]{ userCode },dbm);
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 添加PContactCard数据
     * @param list 需要添加的联系人集合
     * @param dbm
     */
    public void add(List<PContactCard> list,DBManager dbm) {
        // Inserts one row per item with the caller's id. No transaction is opened here, so a
        // failure partway leaves the earlier rows inserted.
        for(PContactCard item:list){
            dbm.getDatabase().execSQL("insert into PContactCard(id,userCode,realName,dept,post,mobile,vMobile,officeTel,vOfficeTel,familyTel,email,qq,fgzw,memo,searchLetter,orderFlag) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{item.getId()
                            , item.getUserCode()
                            ,item.getRealName()
                            ,item.getDept()
                            ,item.getPost()
                            ,item.getMobile()
                            ,item.getVMobile()
                            ,item.getOfficeTel()
                            ,item.getVOfficeTel()
                            ,item.getFamilyTel()
                            ,item.getEmail()
                            ,item.getQq()
                            ,item.getFgzw()
                            ,item.getMemo()
                            ,item.getSearchLetter()
                            ,item.getOrderFlag()});
        }
    }

    /**
     * Rewrites all listed columns of the row with the item's id, which is bound last to match the
     * WHERE placeholder. An unknown id updates nothing.
     */
    public void edit(List<PContactCard> list,DBManager dbm) {
        for(PContactCard item:list){
            dbm.getDatabase().execSQL("update PContactCard set userCode=?,realName=?,dept=?,post=?,mobile=?,vMobile=?,officeTel=?,vOfficeTel=?,familyTel=?,email=?,qq=?,fgzw=?,memo=?,searchLetter=?,orderFlag=? where id=?",
                    new Object[]{item.getUserCode()
                            , item.getRealName()
                            ,item.getDept()
                            ,item.getPost()
                            ,item.getMobile()
                            ,item.getVMobile()
                            ,item.getOfficeTel()
                            ,item.getVOfficeTel()
                            ,item.getFamilyTel()
                            ,item.getEmail()
                            ,item.getQq()
                            ,item.getFgzw()
                            ,item.getMemo()
                            ,item.getSearchLetter()
                            ,item.getOrderFlag()
                            ,item.getId()});
        }
    }

    /**
     * 删除PContactCard数据
     * @param list 需要删除的id集合
     * @param dbm
     */
    public void del(List<String> list,DBManager dbm) {
        // Deletes at most 500 ids per statement, so 1000 ids give two statements and an empty list
        // gives none.
        for (int i = 0; i < list.size(); i += 500) {
            List<String> part = list.subList(i, Math.min(i + 500, list.size()));
            dbm.getDatabase().execSQL("delete from PContactCard where id in(" + placeholders(part.size()) + ")", part.toArray());
        }
    }

    public void delete(DBManager dbm) {
        // Removes every row, with no condition.
        dbm.getDatabase().execSQL("delete from PContactCard");
    }
}
