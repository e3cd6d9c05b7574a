/*
 * Stores and reads OaOftenContact rows that link a userCode to a contactId, through a DBManager
 * supplied by the caller. query turns a map of column-value pairs into an AND-joined WHERE clause
 * and maps the cursor rows back to objects. getAllID returns only the contactId column, and delete
 * removes rows by id in groups of 500 placeholders.
 */
package com.velvovel.lssypt.db;

import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.OaOftenContact;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBOaOftenContact {
    /**
     *  添加 DBOaOftenContact
     * @param list
     * @param dbm
     */
    public void save(List<OaOftenContact> list,DBManager dbm) {
        for(OaOftenContact item:list){
            dbm.getDatabase().execSQL("insert into OaOftenContact (id,userCode,contactId) values (?,?,?)",
                    new Object[]{item.getId()
                            ,item.getUserCode()
                            ,item.getContactId()});
        }
    }
    /**
     *  修改（未实现）
     */
    public void modify() {

    }
    /**
     *  按条件查询
     * @param conditionKV 条件信息
     * @return 符合条件的OaOftenContact集合
     */
    public List<OaOftenContact> query(Map<String, Object> conditionKV,DBManager dbm) {
        // Keys go into the SQL text as column names, while their values are bound in the same
        // iteration, so each key stays paired with its value. Every value must be non-null because
        // toString is called on it. For {userCode=u1, contactId=9} the clause is userCode = ? and
        // contactId = ? with args [u1, 9], in the map's key order.
        List<OaOftenContact> list = new ArrayList<OaOftenContact>();
        Set<String> set = conditionKV.keySet();
        Iterator<String> ite = set.iterator();
        StringBuffer sb = new StringBuffer("");
        String[] selectionArgs = new String[conditionKV.size()];
        int n = 0;
        while (ite.hasNext()) {
            String key = ite.next();
            sb.append(key).append(" = ? and ");
            selectionArgs[n++] = conditionKV.get(key).toString();
        }
        String sql = "";
        if(sb.length() > 0) {
            // 去掉末尾多余的" and "
            sql = "select * from OaOftenContact where "+sb.substring(0, sb.length() - 5);
        }else {
            // An empty map gives no WHERE clause and an empty argument array, so every row is
            // returned.
            sql = "select * from OaOftenContact";
        }
        Cursor cursor = dbm.queryTheCursor(sql, selectionArgs);
        while (cursor.moveToNext()) {
            OaOftenContact t = new OaOftenContact();
            if(cursor.getColumnIndex("id")>-1) {
                t.setId(cursor.getLong(cursor.getColumnIndex("id")));
            }
            if(cursor.getColumnIndex("userCode")>-1) {
                t.setUserCode(cursor.getString(cursor.getColumnIndex("userCode")));
            }
            if(cursor.getColumnIndex("contactId")>-1) {
                t.setContactId(cursor.getLong(cursor.getColumnIndex("contactId")));
            }
            list.add(t);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取全部的contactId
     * @param dbm 数据库管理对象
     */
    public List<String> getAllID(DBManager dbm) {
        List<String> list = new ArrayList<String>();
        String sql = "select contactId from OaOftenContact";
        Cursor cursor = dbm.queryTheCursor(sql, null);
        while (cursor.moveToNext()) {
            // contactId is read with getString, so the list holds its text form.
            list.add(cursor.getString(cursor.getColumnIndex("contactId")));
        }
        cursor.close();
        return list;
    }

    /**
     * 删除指定的数据
     * @param list 需要删除的id集合
     * @param dbm 数据库管理对象
     */
    public void delete(List<String> list,DBManager dbm) {
        // Deletes at most 500 ids per statement; an empty list issues no statement.
        for (int i = 0; i < list.size(); i += 500) {
            List<String> part = list.subList(i, Math.min(i + 500, list.size()));
            dbm.getDatabase().execSQL("delete from OaOftenContact where id in(" + placeholders(part.size()) + ")", part.toArray());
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

    /**
     * 删除所有的数据
     * @param dbm 数据库管理对象
     */
    public void deleteAll(DBManager dbm) {
        dbm.getDatabase().execSQL("delete from OaOftenContact");
    }

    /**
     *  按条件删除（未实现）
     * @param conditionKV 条件信息
     */
    public void delete(Map<String, Object> conditionKV,DBManager dbm) {

    }
}
