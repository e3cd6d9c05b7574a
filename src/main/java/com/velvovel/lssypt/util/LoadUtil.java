/*
 * Downloads contact data from the server and mirrors it into the local database: address-book
 * cards, groups, group members and frequent contacts. Each loader opens the shared DBManager and
 * starts a transaction. It reads the stored last-sync time to build an incremental query, sends an
 * authenticated GET with headers from getHeaderParams, records the new sync time, then applies the
 * server's insert, update and delete arrays before committing. LoadData first clears the data
 * tables and the sync-stamp table, so its loaders fetch everything. Any exception leaves the
 * transaction unmarked, so endTransaction rolls it back and the error is only printed.
 */
package com.velvovel.lssypt.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velvovel.base.util.DBManager;
import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.bean.OaOftenContact;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.bean.PGroupMember;
import com.velvovel.lssypt.bean.PSyncStamp;
import com.velvovel.lssypt.db.DBOaOftenContact;
import com.velvovel.lssypt.db.DBPContactCard;
import com.velvovel.lssypt.db.DBPGroup;
import com.velvovel.lssypt.db.DBPGroupMember;
import com.velvovel.lssypt.db.DBPSyncStamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUtil {
	/**
	 * 加载信息
	 */
	public static void LoadData(Context context) {
		Log.i("sjxz","下载数据库");
		clearDB();
		LoadAddressBook(context);          //加载通信录
		LoadOftenContact(context);        //下载常用联系人
	}
	
	/**
	 * All five deletes share one transaction; if any of them throws, endTransaction without
	 * setTransactionSuccessful rolls back every table.
	 */
	private static void clearDB(){
		DBManager dbm = DBManager.getInstance();
		DBOaOftenContact dbOftenContact = new DBOaOftenContact();
		DBPSyncStamp dbSync = new DBPSyncStamp();
		DBPContactCard dbContactCard = new DBPContactCard();
		DBPGroup dbGroup = new DBPGroup();
		DBPGroupMember dbGroupMember = new DBPGroupMember();
		try {
			dbm.openDatabase();
			dbm.getDatabase().beginTransaction();
			dbOftenContact.deleteAll(dbm);
			dbSync.delete(dbm);
			dbContactCard.delete(dbm);
			dbGroup.delete(dbm);
			dbGroupMember.delete(dbm);
			
			dbm.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.getDatabase().endTransaction();
			dbm.closeDB();
		}
	}
	
	//加载常用联系人
	public static void LoadOftenContact(Context context){
		// Incremental sync of frequent contacts under the stamp name "OftenContact". The server's
		// insert array is saved and its delete array is removed by id. This section has no update
		// branch.
		DBManager dbm = DBManager.getInstance();
		DBOaOftenContact dbOftenContact = new DBOaOftenContact();
		DBPSyncStamp dbSync = new DBPSyncStamp();
		PSyncStamp itemSync = new PSyncStamp();
		itemSync.setSyncName("OftenContact");
		try {
			dbm.openDatabase();
			dbm.getDatabase().beginTransaction();
			
			String strUrl = getLastSync(itemSync,dbSync,dbm);
			
			// strUrl is either empty or a complete "?lastSyncTime=..." query, so it is appended
			// straight to the endpoint path.
			String result = HttpUtils.sendGetMessage(ConfigUtil.HttpUrlPreFix_OftenCalendar_Sync + strUrl, "UTF-8",getHeaderParams(context));
			JSONObject syncObject = new JSONObject(result);
			
			// The new stamp is written before the data arrays are applied, but both sit in the
			// same transaction. A later failure also discards the new sync time, so the next run
			// asks for the same changes again.
			itemSync.setLastSyncTime(syncObject.getString("lastSyncTime"));
			doSyncStamp(strUrl,itemSync,dbSync,dbm);
			
			JSONObject oaOftenContact = syncObject.getJSONObject("OaOftenContact");
			
			// has() together with isNull() skips both a missing key and an explicit JSON null, and
			// the length check skips empty arrays, so no empty save is issued.
			if (oaOftenContact.has("insert") && !oaOftenContact.isNull("insert")){
				JSONArray array = oaOftenContact.getJSONArray("insert");
				if (array != null && array.length() > 0) {
					dbOftenContact.save(getListOaOftenContact(array), dbm);
				}
			}
			
			if (oaOftenContact.has("delete") && !oaOftenContact.isNull("delete")){
				JSONArray array = oaOftenContact.getJSONArray("delete");
				if (array != null && array.length() > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						list.add((String) array.getJSONObject(i).get("id"));
					}
					dbOftenContact.delete(list, dbm);
				}
			}
			
			dbm.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.getDatabase().endTransaction();
			dbm.closeDB();
		}
	}
	
	/**
	 * Maps each element's id, userCode and contactId. If any of these is missing, getLong or
	 * getString throws JSONException, which aborts the whole sync in the caller.
	 */
	private static List<OaOftenContact> getListOaOftenContact(JSONArray array) throws JSONException{
		List<OaOftenContact> list = new ArrayList<OaOftenContact>();
		for (int i = 0; i < array.length(); i++){
			JSONObject obj = array.getJSONObject(i);
			OaOftenContact item = new OaOftenContact();
			item.setId(obj.getLong("id"));
			item.setUserCode(obj.getString("userCode"));
			item.setContactId(obj.getLong("contactId"));
			
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * Builds the headers for every sync request: a bearer token from AppJcxy.PUSER, which must be
	 * non-null here, plus a Json-Agent flag of "1". The User-Agent has the form
	 * package/version/android/osRelease/model/deviceId, for example
	 * "com.velvovel.lssypt/2.0/android/11/M1/abc" for version 2.0, OS release 11, model M1 and
	 * device id abc.
	 */
	public static Map<String, String> getHeaderParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken());
		params.put("Json-Agent", "1");
		String str = "";
		str = str + '/';
		str = str + AppJcxy.Version;
		str = str + "/android";
		str = str + "/" + Build.VERSION.RELEASE;
		str = str + "/" + Build.MODEL;
		str = str + "/" + new ToolUtils(context).getDeviceId();
		params.put("User-Agent", "com.velvovel.lssypt" + str);
		return params;
	}
	
	/**
	 * Returns exactly the same string that getHeaderParams puts in the User-Agent header, without
	 * building the other headers.
	 */
	public static String getUserAgent(Context context) {
		String str = "";
		str = str + '/';
		str = str + AppJcxy.Version;
		str = str + "/android";
		str = str + "/" + Build.VERSION.RELEASE;
		str = str + "/" + Build.MODEL;
		str = str + "/" + new ToolUtils(context).getDeviceId();
		return "com.velvovel.lssypt" + str;
	}
	
	//-- 获取最后一次同步数据时间
	public static String getLastSync(PSyncStamp itemSync,DBPSyncStamp dbSync,DBManager dbm) {
		// Returns "" when no stamp exists for the sync name, as on a first sync or after clearDB;
		// doSyncStamp treats that as the signal to insert. Spaces in the stored time become '+',
		// so a stored value "T1 T2" yields "?lastSyncTime=T1+T2".
		String strUrl = "";
		String strTime = dbSync.getLastSyncTimeByAppName(itemSync
				.getSyncName(), dbm);
		if (strTime != null && !"".equals(strTime)) {
			strUrl = "?lastSyncTime="
					+ strTime.replace(' ', '+');
		}
		return strUrl;
	}
	
	//-- 保存表PSyncStamp，首次同步插入，之后更新
	public static void doSyncStamp(String strUrl,PSyncStamp itemSync,DBPSyncStamp dbSync,DBManager dbm) throws Exception {		
		// The empty-URL test stands in for "no stamp row yet". The stamp passed in must already
		// carry the sync name and the server's new lastSyncTime.
		if ("".equals(strUrl)) {
			dbSync.insert(itemSync, dbm);
		} else {
			dbSync.update(itemSync, dbm);
		}
	}
	
	//加载通信录
	public static boolean LoadAddressBook(Context context) {
		// These flags record whether any card, group or member change was applied. The method
		// returns true only if at least one non-empty insert, update or delete array arrived and
		// the transaction committed, because the catch block resets all three flags.
		Boolean flagInsert = false;
		Boolean flagUpdate = false;
		Boolean flagDelete = false;
		
		DBManager dbm = DBManager.getInstance();
		DBPContactCard dbCard = new DBPContactCard();
		DBPGroupMember dbMember = new DBPGroupMember();
		DBPGroup dbGroup = new DBPGroup();
		DBPSyncStamp dbSync = new DBPSyncStamp();
		PSyncStamp itemSync = new PSyncStamp();
		itemSync.setSyncName("AddressBook");
		try {
			dbm.openDatabase();
			dbm.getDatabase().beginTransaction();

			String strUrl = getLastSync(itemSync,dbSync,dbm);
			
			// One request returns changes for three tables under the keys PContactCard, PGroup and
			// PGroupMember. Each key must be present, or getJSONObject throws and the whole sync
			// rolls back.
			String result = HttpUtils
					.sendGetMessage(
							ConfigUtil.HttpUrlPreFix_AddressBook_Sync + strUrl,
							"UTF-8",getHeaderParams(context));
			JSONObject syncObject = new JSONObject(result);
			
			itemSync.setLastSyncTime(syncObject.getString("lastSyncTime"));
			doSyncStamp(strUrl,itemSync,dbSync,dbm);
			
			JSONObject jsonObject = syncObject.getJSONObject("PContactCard");
			if (jsonObject.has("insert") && !jsonObject.isNull("insert")){
				JSONArray array = jsonObject.getJSONArray("insert");
				if (array != null && array.length() > 0) {
					flagInsert = true;
					dbCard.add(getListPContactCard(array), dbm);
				}
			}
			
			if (jsonObject.has("update") && !jsonObject.isNull("update")){
				JSONArray array = jsonObject.getJSONArray("update");
				if (array != null && array.length() > 0) {
					flagUpdate = true;
					dbCard.edit(getListPContactCard(array), dbm);
				}
			}
			
			if (jsonObject.has("delete") && !jsonObject.isNull("delete")){
				JSONArray array = jsonObject.getJSONArray("delete");
				if (array != null && array.length() > 0) {
					flagDelete = true;
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						list.add((String) obj.get("id"));
					}
					dbCard.del(list,dbm);
				}
			}
			// jsonObject is reused for the group section and then for the member section, and the
			// same insert, update and delete handling is repeated for each.
			jsonObject = syncObject.getJSONObject("PGroup");
			if (jsonObject.has("insert") && !jsonObject.isNull("insert")){
				JSONArray array = jsonObject.getJSONArray("insert");
				if (array != null && array.length() > 0) {
					flagInsert = true;
					dbGroup.add(getListPGroup(array),dbm);
				}
			}
			
			if (jsonObject.has("update") && !jsonObject.isNull("update")){
				JSONArray array = jsonObject.getJSONArray("update");
				if (array != null && array.length() > 0) {
					flagUpdate = true;
					dbGroup.edit(getListPGroup(array),dbm);
				}
			}
			
			if (jsonObject.has("delete") && !jsonObject.isNull("delete")){
				JSONArray array = jsonObject.getJSONArray("delete");
				if (array != null && array.length() > 0) {
					flagDelete = true;
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						list.add((String) obj.get("id"));
					}
					dbGroup.del(list,dbm);
				}
			}
			jsonObject = syncObject.getJSONObject("PGroupMember");
			int order = 0;
			
			if (jsonObject.has("insert") && !jsonObject.isNull("insert")){
				JSONArray array = jsonObject.getJSONArray("insert");
				if (array != null && array.length() > 0) {
					flagInsert = true;
					dbMember.add(getListPGroupMember(array),dbm);
					order++;
				}
			}
			
			if (jsonObject.has("update") && !jsonObject.isNull("update")){
				JSONArray array = jsonObject.getJSONArray("update");
				if (array != null && array.length() > 0) {
					flagUpdate = true;
					dbMember.edit(getListPGroupMember(array),dbm);
					int nextOrder = order + 1;
				}
			}
			
			if (jsonObject.has("delete") && !jsonObject.isNull("delete")){
				JSONArray array = jsonObject.getJSONArray("delete");
				if (array != null && array.length() > 0) {
					flagDelete = true;
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						list.add((String) obj.get("id"));
					}
					dbMember.del(list,dbm);
				}
			}
			
			// A single commit covers the sync stamp and all three tables, so a failure in any
			// section leaves none of them changed.
			dbm.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The flags are cleared so that a failed sync reports no change, even when some arrays
			// were applied before the exception; those writes are rolled back in the finally
			// block.
			flagInsert = false;
			flagUpdate = false;
			flagDelete = false;
		} finally {
			dbm.getDatabase().endTransaction();
			dbm.closeDB();
		}
		
		if (flagInsert || flagUpdate || flagDelete){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The fields id, userCode, realName and dept are required and throw if absent. Every other
	 * field is set only when it is present and non-null (isNull is true for a missing key as
	 * well); otherwise the bean keeps its default.
	 */
	public static List<PContactCard> getListPContactCard(JSONArray array) throws Exception {
		List<PContactCard> list = new ArrayList<PContactCard>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PContactCard item = new PContactCard();
			item.setId(obj.getLong("id"));
			item.setUserCode(obj.getString("userCode"));
			item.setRealName(obj.getString("realName"));
			item.setDept(obj.getString("dept"));
			if (!obj.isNull("post"))
				item.setPost(obj.getString("post"));
			if (!obj.isNull("mobile"))
				item.setMobile(obj.getString("mobile"));
			if (!obj.isNull("vMobile"))
				item.setVMobile(obj.getString("vMobile"));
			if (!obj.isNull("officeTel"))
				item.setOfficeTel(obj.getString("officeTel"));
			if (!obj.isNull("vOfficeTel"))
				item.setVOfficeTel(obj.getString("vOfficeTel"));
			if (!obj.isNull("familyTel"))
				item.setFamilyTel(obj.getString("familyTel"));
			if (!obj.isNull("email"))
				item.setEmail(obj.getString("email"));
			if (!obj.isNull("qq"))
				item.setQq(obj.getString("qq"));
			if (!obj.isNull("fgzw"))
				item.setFgzw(obj.getString("fgzw"));
			if (!obj.isNull("memo"))
				item.setMemo(obj.getString("memo"));
			if (!obj.isNull("searchLetter"))
				item.setSearchLetter(obj.getString("searchLetter"));
			if (!obj.isNull("orderFlag"))
				item.setOrderFlag(obj.getLong("orderFlag"));
			
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * The fields id, parentId, innerCode, groupCode, groupName, groupType and branchCode are
	 * required; the two branch leaders are optional.
	 */
	public static List<PGroup> getListPGroup(JSONArray array) throws Exception {
		List<PGroup> list = new ArrayList<PGroup>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			
			PGroup item = new PGroup();
			item.setId(obj.getLong("id"));
			item.setParentId(obj.getLong("parentId"));
			item.setInnerCode(obj.getString("innerCode"));
			item.setGroupCode(obj.getString("groupCode"));
			item.setGroupName(obj.getString("groupName"));
			item.setGroupType(obj.getString("groupType"));
			item.setBranchCode(obj.getString("branchCode"));
			if (!obj.isNull("branchLeader1")) {
				item.setBranchLeader1(obj.getString("branchLeader1"));
			}
			if (!obj.isNull("branchLeader2")) {
				item.setBranchLeader2(obj.getString("branchLeader2"));
			}
			// Catching Exception here means a missing or non-numeric orderFlag, and likewise
			// treeLevel below, becomes 0 instead of failing the whole group list.
			try {
				item.setOrderFlag(obj.getLong("orderFlag"));
			} catch (Exception ex) {
				item.setOrderFlag(0L);
			}
			try {
				item.setTreeLevel(obj.getLong("treeLevel"));
			} catch (Exception ex) {
				item.setTreeLevel(0L);
			}
			// getBoolean throws if isLeaf is absent, so unlike orderFlag it is mandatory. The flag
			// is stored as 1L or 0L.
			if (obj.getBoolean("isLeaf")) {
				item.setIsLeaf(1L);
			} else {
				item.setIsLeaf(0L);
			}
			
			item.setBranchCode(obj.getString("branchCode"));
			
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * Every field except orderFlag is required; orderFlag falls back to 0 when it is missing or
	 * cannot be read as a long.
	 */
	public static List<PGroupMember> getListPGroupMember(JSONArray array) throws Exception {
		List<PGroupMember> list = new ArrayList<PGroupMember>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			
			PGroupMember item = new PGroupMember();
			item.setId(obj.getLong("id"));
			item.setGroupCode(obj.getString("groupCode"));
			item.setMemberType(obj.getString("memberType"));
			item.setContactCardId(obj.getLong("contactCardId"));
			item.setUserCode(obj.getString("userCode"));
			
			try {
				item.setOrderFlag(obj.getLong("orderFlag"));
			} catch (Exception ex) {
				item.setOrderFlag(0L);
			}
			
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * Clears only the address book: cards, groups, members and the "AddressBook" stamp. The next
	 * LoadAddressBook then does a full download, while frequent-contact rows and their stamp stay.
	 */
	public static void deleteAddressBook() {
		DBManager dbm = DBManager.getInstance();
		DBPContactCard dbCard = new DBPContactCard();
		DBPGroupMember dbMember = new DBPGroupMember();
		DBPGroup dbGroup = new DBPGroup();
		DBPSyncStamp dbSync = new DBPSyncStamp();
		
		try {
			dbm.openDatabase();
			dbm.getDatabase().beginTransaction();
			
			dbCard.delete(dbm);
			dbGroup.delete(dbm);
			dbMember.delete(dbm);
			dbSync.delete("AddressBook", dbm);
			
			dbm.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.getDatabase().endTransaction();
			dbm.closeDB();
		}
	}
}
