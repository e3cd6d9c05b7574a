/*
 * Reads and writes the PFrequent table of frequently used contacts through a DBManager that the
 * caller passes to each public method. Each read goes through queryList, which turns cursor rows
 * into PContactCard objects and copies the optional columns only when the query selected them.
 * getItemByUser cuts that list down to its first row. Writes bind item fields as statement
 * arguments, one statement per item, and del removes ids in groups of 500 placeholders built by
 * placeholders.
 */
package com.velvovel.lssypt.db;

import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PContactCard;


import java.util.ArrayList;
import java.util.List;

public class DBFrequent {
    /**
     * 根据自定义SQL语句查询信息，有传参
     * @param sql sql语句
     * @param selectionArg 参数
     * @param dbm 数据库管理对象
     * @return List<PContactCard>
     */
    public List<PContactCard> queryList(String sql , String[] selectionArg , DBManager dbm){
        // userCode and realName are read with no column check, so any SQL passed here must select
        // both. Each other field stays unset when getColumnIndex returns -1 for its column.
        List<PContactCard> list = new ArrayList<PContactCard>();
        Cursor cursor = dbm.queryTheCursor(sql, selectionArg);
        while (cursor.moveToNext()) {
            PContactCard con = new PContactCard();
            con.setUserCode(cursor.getString(cursor.getColumnIndex("userCode")));
            con.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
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
        cursor.close();
        return list;
    }

    /**
     * 查询全部常用联系人
     * @param dbm 数据库管理对象
     * @return List<PContactCard>
     */
    public List<PContactCard> getListAll(DBManager dbm) {
        // Only user code and name are selected, so these cards carry no group, post or phone
        // fields.
        return queryList("select UserCode,RealName from PFrequent", null, dbm);
    }
    /**
     * 通过groupCode查询通讯录成员
     * @param groupCode group的groupCode字段
     * @param dbm 数据库管理对象
     * @return List<PContactCard>
     */
    public List<PContactCard> getListByGroup(String groupCode, DBManager dbm) {
        // The WHERE on g.GroupCode keeps only contacts that have a membership row in that group.
        // Rows come longest user code first, then by the member's OrderFlag. String.valueOf turns
        // a null groupCode into the text null.
        return queryList("select c.UserCode,c.RealName,g.GroupCode,c.Post,c.FGZW,c.Mobile,c.vMobile,c.OfficeTel,c.Email " +
                "from PFrequent c left join PGroupMember g on g.UserCode=c.UserCode " +
                "where g.GroupCode=? order by length(c.UserCode) desc,g.OrderFlag",new String[]{ String.valueOf(groupCode) },dbm);
    }

    /**
     * 获取指定账号信息
     * @param userCode pcontactcard的userCode字段
     * @param dbm 数据库管理对象
     * @return 第一条匹配的PContactCard，没有则为null
     */
    public PContactCard getItemByUser(String userCode, DBManager dbm){
        // The left join gives one row per group membership of the user, or one row with a null
        // GroupCode when there is none. Several memberships give several rows and only the first
        // is returned; no match returns null.
        List<PContactCard> list = queryList("select c.UserCode,c.RealName,g.GroupCode,c.Post,c.FGZW,c.Mobile,c.vMobile,c.OfficeTel,c.Email " +
                "from PFrequent c left join PGroupMember g on g.UserCode=c.UserCode " +
                "where c.UserCode=?",new String[]{ userCode },dbm);
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 添加PFrequent数据
     * @param list 需要添加的联系人集合
     * @param dbm
     */
    public void add(List<PContactCard> list,DBManager dbm) {
        // Inserts one row per item using the caller's id, with no transaction opened here. A
        // failing insert throws out of the loop and leaves the earlier items written.
        for(PContactCard item:list){
            dbm.getDatabase().execSQL("insert into PFrequent(id,userCode,realName,dept,post,mobile,vMobile,officeTel,vOfficeTel,familyTel,email,qq,fgzw,memo,searchLetter,orderFlag) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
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
     * Overwrites every listed column of the row matching item.getId(). The id is bound last to
     * fill the WHERE placeholder, and an id with no row changes nothing.
     */
    public void edit(List<PContactCard> list,DBManager dbm) {
        for(PContactCard item:list){
            dbm.getDatabase().execSQL("update PFrequent set userCode=?,realName=?,dept=?,post=?,mobile=?,vMobile=?,officeTel=?,vOfficeTel=?,familyTel=?,email=?,qq=?,fgzw=?,memo=?,searchLetter=?,orderFlag=? where id=?",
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
     * 删除PFrequent数据
     * @param list 需要删除的id集合
     * @param dbm
     */
    public void del(List<String> list,DBManager dbm) {
        // Deletes at most 500 ids per statement to stay within SQLite's limit on bound parameters.
        // For 1201 ids, i runs 0, 500, 1000 with 500, 500 and 201 placeholders; an empty list runs
        // no statement.
        for (int i = 0; i < list.size(); i += 500) {
            List<String> part = list.subList(i, Math.min(i + 500, list.size()));
            dbm.getDatabase().execSQL("delete from PFrequent where id in(" + placeholders(part.size()) + ")", part.toArray());
        }
    }

    /**
     * Joins count question marks with commas: 3 gives ?,?,? and 0 gives an empty string. Callers
     * pass only non-empty groups.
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
     * 删除PFrequent某一条数据
     * @param userCode 需要删除的userCode
     * @param dbm
     */
    public void delByUserCode(String userCode, DBManager dbm) {
        // Matches on userCode rather than id, so every row with this code is removed.
        dbm.getDatabase().execSQL("delete from PFrequent where userCode = ?", new Object[]{userCode});
    }

    public void delete(DBManager dbm) {
        dbm.getDatabase().execSQL("delete from PFrequent");
    }
}
