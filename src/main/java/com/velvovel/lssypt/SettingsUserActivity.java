/*
 * Shows the current user's profile. It reads the user's contact card and parent group name from
 * the local database, then fills in the avatar, real name, department, branch, mobile and office
 * phone. If no card is found, a toast is shown and the views keep their layout defaults.
 */
package com.velvovel.lssypt;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.base.util.DBManager;
import com.velvovel.base.util.LoadPictrue;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.db.DBPContactCard;
import com.velvovel.lssypt.db.DBPGroup;
import com.velvovel.lssypt.util.ConfigUtil;

public class SettingsUserActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_userinfo);
		
		init_view();
	}
	private void init_view(){	
		PContactCard contactCard = null;
		String deptName ="";
		DBPContactCard db = new DBPContactCard();
		DBManager dbm = DBManager.getInstance();
		// The database is opened before both lookups and closed in finally, so it is released even
		// if a lookup throws. If the group lookup fails after the card was found, deptName stays
		// as the empty string.
		try {
			dbm.openDatabase();
			contactCard = db.getItemByUser(AppJcxy.PUSER.getUserCode() , dbm);
			deptName = new DBPGroup().getParentGroupNameByID(AppJcxy.PUSER.getGroupCode(), dbm);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbm.closeDB();
		}
		if(null==contactCard){
			Toast.makeText(SettingsUserActivity.this, "用户信息不存在", Toast.LENGTH_SHORT).show();
		}else{

			// Avatar, name and branch come from the cached AppJcxy.PUSER; only the department and
			// phone numbers come from the database reads above.
			ImageView ivHead = (ImageView) findViewById(R.id.settings_userinfo_img);
			String imgUrl = ConfigUtil.getHeadImgUrlByUserId(AppJcxy.PUSER.getUserCode());
			LoadPictrue loadPic = new LoadPictrue();
			loadPic.getPicture(imgUrl, ivHead);			
			
			TextView tvRealName = (TextView) findViewById(R.id.settings_userinfo_realname);
			tvRealName.setText(AppJcxy.PUSER.getRealName());
			
			TextView tvDept = (TextView) findViewById(R.id.settings_userinfo_deptname);
			tvDept.setText(deptName);		
			
			// The branch shows the user's own group name, while the department shows the parent
			// group found by group code.
			TextView tvBranch = (TextView) findViewById(R.id.settings_userinfo_branchname);
			tvBranch.setText(AppJcxy.PUSER.getGroupName());		
			
			TextView tvMobile = (TextView) findViewById(R.id.settings_userinfo_mobile);
			tvMobile.setText(contactCard.getMobile());		
			
			TextView tvTel = (TextView) findViewById(R.id.settings_userinfo_tel);
			tvTel.setText(contactCard.getOfficeTel());	
			
		}
	}

}
