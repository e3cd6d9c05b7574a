/*
 * Application context that fills in default settings, installs the bundled contact database and
 * wires the RongIM messaging SDK at startup, then serves login, contact and workflow data to the
 * rest of the app. initProperty fills missing host, VPN and image-path properties, reads the
 * package version, and registers RongIM providers and listeners backed by the local database.
 * Last, it copies the database when it is missing or the version has changed. Login state lives in
 * the "userInfo" shared preferences, and the static PUSER must be set before contact lookups or
 * connRongCloud run. Most data getters fetch from JcxyApiClient when online and fall back to a
 * cached object on failure or when offline.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.moa.AppConfig;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.NoticeList;
import cc.welnoro.moa.bean.Result;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.bean.UserList;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.VpnUtils;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.api.JcxyApiClient;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.db.DBPContactCard;
import com.velvovel.lssypt.db.DBPUser;
import com.velvovel.lssypt.model.login.WorkBenchUIHelper;
import com.velvovel.lssypt.util.ConfigUtil;

import io.rong.imkit.DemoRongActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.message.ModuleNotificationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AppJcxy extends DeptAppContext {
	private final static String TAG = AppJcxy.class.getSimpleName();

  	/**
  	 * Current user, shared across the app; getUserInfoList and connRongCloud read it directly, so
  	 * it must be assigned before either runs.
  	 */
  	public static PUser PUSER;
  	/**
  	 * Starts as "1.0" and is replaced by the package versionName in initProperty before dealDB
  	 * compares it with the stored database version.
  	 */
  	public static String Version="1.0";
  	/**
  	 * Counter used as the notification id; it is pre-incremented for each notice, so every notice
  	 * gets a new id and earlier ones are not replaced.
  	 */
  	public static int NoticeIndex=0;
  	/**
  	 * Both listeners are built in initProperty and attached to RongIM only after connRongCloud
  	 * connects successfully.
  	 */
  	public static RongIM.OnReceiveMessageListener listener;
  	public static RongIM.ConversationBehaviorListener clistener;

  	public static boolean rongIMOnDevice=true;
			
	private String username;
	private String password;
	private Handler unLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1 shows the lost-login toast and the login dialog; any other code
			// is ignored.
			if (msg.what == 1) {
				WorkBenchUIHelper.ToastMessage(AppJcxy.this, getString(R.string.msg_login_lost));
				WorkBenchUIHelper.showLoginDialog(AppJcxy.this);
			}
		}
	};

	private Handler connectionChangeHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than the connect code is treated as a lost connection and shows a
			// short "cannot connect to network" toast.
			if (msg.what != VpnUtils.HANDLER_CODE_CONNECT)
				Toast.makeText(getApplicationContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void initProperty() {
		curAppID=1;
		// Each property is read first, and a default is written back only when it is empty, so
		// later starts keep a value the user has changed.
		connectHost=getProperty("connect_host");
		if (StringUtils.isEmpty(connectHost)){
			connectHost="203.0.113.10:8001";
			setProperty("connect_host",connectHost);
		}		


		vpnAddress=getProperty("vpn_address");
		if (StringUtils.isEmpty(vpnAddress)){
			vpnAddress="vpn.campus.example";
			setProperty("vpn_address",vpnAddress);
		}		

		saveImagePath=getProperty("save_image_path");
		if (StringUtils.isEmpty(saveImagePath)){
			saveImagePath=AppConfig.DEFAULT_SAVE_IMAGE_PATH+"jcxy"+File.separator;
			setProperty("save_image_path",saveImagePath);
		}
		
		// Version must be set here, before dealDB runs at the end of this method, because dealDB
		// compares it with the version stored in preferences.
		Version=getVersion();
		
		// Failures in SDK init and message-type registration are only logged, so the rest of
		// startup, including the database copy, still runs.
		try{
			RongIM.init(this);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		
		try {
			RongIM.registerMessageType(ModuleNotificationMessage.class);
		} catch (AnnotationNotFoundException e) {
			e.printStackTrace();
		}
        // 用户信息提供者，SDK 通过该接口从本地库获取用户信息
        RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {

            @Override
            public RongIMClient.UserInfo getUserInfo(String userId) {
                return getUserInfoFromLocalCache(userId);
            }

        }, false);    
        // 好友列表提供者，返回当前用户所在组的联系人
        RongIM.setGetFriendsProvider(new RongIM.GetFriendsProvider() {
            @Override
            public List<RongIMClient.UserInfo> getFriends() {
				return getUserInfoList();
            }
        });
        
        // 群组信息提供者，SDK 通过该接口从本地库获取群组信息
        RongIM.setGetGroupInfoProvider(new RongIM.GetGroupInfoProvider() {

            @Override
            public RongIMClient.Group getGroupInfo(String groupId) {
            		return getGroupInfoFromLocalCache(groupId);
            }
        });        
     
        listener =  new RongIM.OnReceiveMessageListener() {

            /**
             * 收到消息的处理：模块通知消息在状态栏提示。
             *
             * @param message 收到的消息实体。
             */
            @Override
            public void onReceived(RongIMClient.Message message, int left) {
                 Log.d("Receive:", message.getObjectName());
                 // Only module notification messages raise a status-bar notice; every other
                 // message type is just logged.
                 if (message.getContent() instanceof ModuleNotificationMessage){
                 	ModuleNotificationMessage textMessage=(ModuleNotificationMessage)message.getContent();                
                 	String moduleCode=textMessage.getModuleCode();
                 	// The module code picks the activity to open; an unknown or null code falls
                 	// back to DemoRongActivity.
                 	Class<?> cls=ConfigUtil.SoftwareClassMapx.get(moduleCode);
                 	if (cls==null)cls=DemoRongActivity.class;
                 	
			                  	
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		            Intent intent = new Intent(getApplicationContext(), cls);
								
		            PendingIntent pd = PendingIntent.getActivity(getApplicationContext(), 0,  intent, 0);
								
								Notification baseNF = new Notification();
								baseNF.icon = R.drawable.icon;
								baseNF.tickerText = "新消息";
								baseNF.defaults |= Notification.DEFAULT_SOUND;
								baseNF.defaults |= Notification.DEFAULT_VIBRATE;
								// Auto-cancel removes the notice when it is tapped, and the
								// defaults add the system sound and vibration.
								baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
								baseNF.setLatestEventInfo(getApplicationContext(), "新消息",  textMessage.getContent(), pd);
                    nm.notify(++NoticeIndex, baseNF); 
                 }
                 }
        };
        
        clistener=new RongIM.ConversationBehaviorListener(){

			@Override
			public boolean onClickMessage(Context context, RongIMClient.Message message) {
				// Returns true only for module notification messages, after starting their mapped
				// activity; other messages return false and are left to the SDK.
				boolean flag=false;
         if (message.getContent() instanceof ModuleNotificationMessage){
         	flag=true;
         	ModuleNotificationMessage textMessage=(ModuleNotificationMessage)message.getContent();                
         	String moduleCode=textMessage.getModuleCode();
         	Class<?> cls=ConfigUtil.SoftwareClassMapx.get(moduleCode);
         	if (cls==null)cls=DemoRongActivity.class;
		    Intent intent = new Intent(getApplicationContext(), cls);             	
			context.startActivity(intent);         	
         }			
				return flag;
			}

			@Override
			public boolean onClickUserPortrait(Context arg0,
					RongIMClient.ConversationType arg1, RongIMClient.UserInfo arg2) {
				// Portrait clicks always return false, so this listener never handles them.
				return false;
			}
  	
        };
        
        dealDB();
        
	}
	/**
	 * Keeps the bundled database in step with the app version. If the file is missing, it is
	 * copied. If it exists but the stored version differs, it is deleted and copied again. The new
	 * version is recorded only when the copy succeeds, so a failed copy is retried on the next
	 * start. When the file exists and the versions match, nothing is done.
	 */
	private void dealDB(){
		String dbfile=DBManager.DB_PATH+"/"+"jcxy.db";
		
		 SharedPreferences sp = getSharedPreferences("dbVersion", MODE_WORLD_READABLE);
     
     if (new File(dbfile).exists()){
     		//判断是否有升级
     		String dbVersion = sp.getString("Version", "");
     		if (!dbVersion.equals(Version)){
     			//版本变化，重新复制数据库
     			new File(dbfile).delete();	
     			if (copyDB(dbfile)) {
           SharedPreferences.Editor editor = sp.edit();
           editor.putString("Version", Version);
           editor.commit();   				
     			}
     		}
      	 	
     }
     else {
      	 if (copyDB(dbfile)) {
           SharedPreferences.Editor editor = sp.edit();
           editor.putString("Version", Version);
           editor.commit();
      	 }
      	
     }
	}
	/**
	 * Copies the raw resource into dbfile in 10 KB chunks. Streams are closed in finally. On any
	 * exception, the partial file is deleted and false is returned, so dealDB does not record the
	 * version.
	 */
	private boolean copyDB(String dbfile){
		try {
			File file=new File(DBManager.DB_PATH);
			if (!file.exists()){
				// mkdir creates only the last directory level, so the parent of DB_PATH must
				// already exist.
				file.mkdir();
			}
	  		InputStream is = getResources().openRawResource(R.raw.jcxy); 	  	
	  		FileOutputStream fos = null;
	  		try {
	  		fos = new FileOutputStream(dbfile);
	  		byte[] buffer = new byte[10*1024];  
	  		int count = 0;
	  		// read returns -1 at end of stream, which ends the loop; each pass writes only the
	  		// count bytes actually read.
	  		while((count = is.read(buffer))>0){  
	  		    fos.write(buffer, 0, count);  
	  		}  
	  		} finally {
	  			if (fos != null) fos.close();
	  			is.close();
	  		}
	  		return true;
		}
		catch (Exception ex){
			ex.printStackTrace();
			new File(dbfile).delete();
			return false;
		}

		
	}
	/**
	 * Builds the RongIM friend list from contacts in PUSER's group. If PUSER is null or the query
	 * throws, the error is logged and the list stays empty, so an empty list is returned. The
	 * database is closed in finally either way.
	 */
	protected List<RongIMClient.UserInfo> getUserInfoList(){
		   DBManager dbm = DBManager.getInstance();

		   List<PContactCard> set = new ArrayList<PContactCard>();
		   
		   try {
				dbm.openDatabase();
				set=new DBPContactCard().getListByGroup(PUSER.getGroupCode(),dbm);				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dbm.closeDB();
			}		   
			List<RongIMClient.UserInfo> list = new ArrayList<RongIMClient.UserInfo>();
			for (int i=0;i<set.size();i++){
				PContactCard item=set.get(i);
				String userId=item.getUserCode();
				list.add(new RongIMClient.UserInfo(userId, item.getRealName(), ConfigUtil.getHeadImgUrlByUserId(userId)));
			}
			
			return list;
	}	
	
	protected RongIMClient.Group getGroupInfoFromLocalCache(String groupId) {
	  		     String groupName="";
	  		     // The SDK id carries a "QZ" marker that the local table lacks; for example,
	  		     // "QZ12" is looked up as "12" and returned again as "QZ12". replace removes every
	  		     // occurrence, not only a leading one.
	  		     groupId=groupId.replace("QZ","");
	  		     DBManager dbm=DBManager.getInstance();
	  		try{
	  				dbm.openDatabase();
	  				PUser puser=new DBPUser().getRongGroupByGroupID(groupId,dbm);
	  				// If the lookup throws, or returns null so that this call throws, the
	  				// exception is caught and the group name stays empty.
	  				groupName=puser.getGroupName();
	  		}
	  		catch (Exception ex){
	  			ex.printStackTrace();
	  		}
	  		finally{
	  				dbm.closeDB();
	  		}		
		return new RongIMClient.Group("QZ"+groupId,groupName, "http://rongcloud-web.qiniudn.com/docs_demo_rongcloud_logo.png");
	}

	/**
	 * Despite its name, groupName holds the user's real name. It stays empty when the lookup
	 * fails, and the portrait URL is still derived from userId.
	 */
	protected RongIMClient.UserInfo getUserInfoFromLocalCache(String userId) {
	  		     String groupName="";
	  		     DBManager dbm=DBManager.getInstance();
	  		try{
	  				dbm.openDatabase();
	  				PUser puser=new DBPUser().getRongUserByUserID(userId,dbm);
	  				groupName=puser.getRealName();
	  		}
	  		catch (Exception ex){
	  			ex.printStackTrace();
	  		}
	  		finally{
	  				dbm.closeDB();
	  		}		
		return new RongIMClient.UserInfo(userId,groupName, ConfigUtil.getHeadImgUrlByUserId(userId));
	}

	
	
	/**
	 * Connects with the token stored on PUSER. A null PUSER or an SDK exception is caught and
	 * logged. Listeners are attached only in onSuccess, and an error code is only logged.
	 */
	public void connRongCloud(){
  		try{
				RongIM.connect(PUSER.getRongCloudToken(),new RongIMClient.ConnectCallback() {
				
				@Override
				public void onSuccess(String id) {			
						Log.d("Connect:", "连接融云服务器成功");
					 RongIM.getInstance();
					 RongIM.setConversationBehaviorListener(clistener);
					 RongIM.getInstance().setReceiveMessageListener(listener);
				}
						
				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
						Log.d("Connect:", "连接融云服务器失败:"+errorCode);
				}
				});
  		}
  		catch (Exception ex){
  			ex.printStackTrace();
  		}
	   
	}	
	
	@Override
	public UserList getUserList(String innerCode,int includeChild,boolean isRefresh) throws AppException {
		UserList list = null;
		String key = "userlist_"+innerCode+"_"+includeChild;
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				list = JcxyApiClient.getUserList(this,innerCode,includeChild);
				if(list != null){
					// 数据保存到缓存文件
					TodoNumTip tnt=list.getTodoNumTip();
					list.setTodoNumTip(null);
					list.setCacheKey(key);
					saveObject(list, key);
					list.setTodoNumTip(tnt);
				}
			}
			catch(AppException e){
				//出现异常则读取文件缓存
				list = (UserList)readObject(key);
				if(list == null)
					throw e;
			}
		} else {
			list = (UserList)readObject(key);
			if(list == null)
				list = new UserList();
		}
		return list;
	}
	
	/**
	 * Returns the package versionName, or "1.0" if the lookup throws.
	 */
	public String getVersion()
	{
	    PackageManager manager ;
	    PackageInfo info ;
	    String v;
	 try {
	        manager = this.getPackageManager();
	        info = manager.getPackageInfo(this.getPackageName(), 0);
	        v= info.versionName;
	    } catch (Exception e) {
	        e.printStackTrace();
	        v= "1.0";
	    }	    
	    return v;
	}

	@Override
	public Handler getUnLoginHandler() {
		return unLoginHandler;
	}
	
	public Handler getConnectionChangeHandler(){
		return connectionChangeHandler;
	}
	
	@Override
	public User loginVerify(String account, String pwd) throws AppException {
		return JcxyApiClient.login(this, account, pwd);
	}

	@Override
	public User getLoginInfo() {
		// Rebuilds a PUser from preferences each call; if nothing was ever saved, the flags are
		// false and the strings empty.
		PUser puser=new PUser();
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
    puser.setAutoLogin(sp.getBoolean("ISAUTOLOGIN", false));
    puser.setLogin(sp.getBoolean("ISLOGIN", false));
    puser.setRongcloudToken(sp.getString("RONGCLOUD_TOKEN", ""));
    puser.setBearerToken(sp.getString("BEARER_TOKEN", ""));
    puser.setUserCode(sp.getString("USER_ID"+"", ""));
    puser.setPwd(CyptoUtils.decode("welnoroApp", sp.getString("PASSWORD", ""))); //获取到密码肯定是加密的
    puser.setUserName(sp.getString("USER_NAME", ""));
    puser.setGestureEnabled(sp.getBoolean("GESTURE_ENABLE", false));
    return puser;
	}

	
	@Override
	public String getUserAuth(){
		// Reads preferences again on every call, so the token reflects the last saveLoginInfo or
		// an empty string after cleanLoginInfo.
		PUser puser=(PUser)this.getLoginInfo();
		return puser.getBearerToken();
	}

	
	@Override
	public void saveLoginInfo(final User user) {
   
		// The cast requires a PUser; any other User subtype throws ClassCastException before
		// anything is written.
		PUser pUser=(PUser)user;
		
    SharedPreferences.Editor sp = this.getSharedPreferences("userInfo", MODE_PRIVATE).edit();
    sp.putString("USER_NAME", pUser.getUserName());
    // The password is stored encoded with the same key that getLoginInfo uses to decode it; the
    // two must stay in step.
    sp.putString("PASSWORD", CyptoUtils.encode("welnoroApp", pUser.getPwd()));
    sp.putString("USER_ID", pUser.getUserCode());
    sp.putString("BEARER_TOKEN",pUser.getBearerToken());
    sp.putString("RONGCLOUD_TOKEN",pUser.getRongCloudToken());
    
    sp.putBoolean("ISAUTOLOGIN", pUser.isAutoLogin());
    sp.putBoolean("ISLOGIN", pUser.isLogin());
    sp.putBoolean("GESTURE_ENABLE", pUser.isGestureEnabled());
    sp.commit();
    
    initLoginInfo(); //sp 保存以后就直接登录
		
	}

	@Override
	public void cleanLoginInfo() {
		SharedPreferences.Editor sp = this.getSharedPreferences("userInfo", MODE_PRIVATE).edit();
    // Removes every key in "userInfo", including the auto-login and gesture flags, not only the
    // credentials.
    sp.clear();
    sp.commit();
	}	
	
	@Override
	public void Logout(){	
		// Cookies are cleared for both the shared ApiClient and this context before the stored
		// login is wiped.
		ApiClient.cleanCookie();
		this.cleanCookie();
		cleanLoginInfo();
	}
	
	
	@Override
	public WorkBenchForm getWorkBenchDo(String procDefID,String procInstID,boolean isRefresh) throws AppException {
		WorkBenchForm list = null;
		// Cached per process instance only; procDefID is not part of the key, so two definitions
		// with the same instance id share one cache entry.
		String key = "workbenchform_"+procInstID;
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				list = JcxyApiClient.getWorkBenchDo(this, procDefID, procInstID);
				if(list != null){					
					// 数据保存到缓存文件
					TodoNumTip tnt=list.getTodoNumTip();
					list.setTodoNumTip(null);
					list.setCacheKey(key);					
					saveObject(list, key);
					list.setTodoNumTip(tnt);
				}
			}catch(AppException e){
				list = (WorkBenchForm)readObject(key);
				if(list == null)
					throw e;
			}
		}else{
			list = (WorkBenchForm)readObject(key);
			if(list == null)
				list = new WorkBenchForm();
		}
		return list;
	}
	
	@Override
	public WorkBench getWorkBenchDetail(String procDefID,String procInstID,boolean isRefresh) throws AppException {
		WorkBench work=null;
		String key = "workbench_"+procInstID;
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				work=JcxyApiClient.getWorkBenchDetail(this, procDefID, procInstID);
				if(work != null){					
					// 数据保存到缓存文件
					TodoNumTip tnt=work.getTodoNumTip();
					work.setTodoNumTip(null);
					work.setCacheKey(key);					
					saveObject(work, key);
					work.setTodoNumTip(tnt);
				}
			}catch(AppException e){
				work = (WorkBench)readObject(key);
				if(work == null)
					throw e;
			}
		}else{
			work = (WorkBench)readObject(key);
			if(work == null)
				work = new WorkBench();
		}
		return work;
	}
	
	@Override
	public Result workflowSaveDocument(HashMap<String,Object> params) throws AppException {
		 return JcxyApiClient.workflowSaveDocument(this, params);
	}
	
	@Override
	public NoticeList getNoticeList(int pageIndex, boolean isRefresh,boolean isNeedAngent) throws AppException {
		NoticeList list = null;
		// The key encodes the mode, the page and a fixed size of 20; for example, page 0 in agent
		// mode is "docexchange_noticelist_0_20".
		String key = (isNeedAngent ? "docexchange_" : "")+"noticelist_"+pageIndex+"_20";
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				list = JcxyApiClient.getNoticeList(this,pageIndex,20,isNeedAngent);
				// Only page 0 is saved, so offline reads of later pages find no cache and return
				// an empty NoticeList.
				if(list != null && pageIndex == 0){
					// 数据保存到缓存文件
					TodoNumTip tnt=list.getTodoNumTip();
					list.setTodoNumTip(null);
					list.setCacheKey(key);
					saveObject(list, key);
					list.setTodoNumTip(tnt);
				}
			}catch(AppException e){
				list = (NoticeList)readObject(key);
				if(list == null)
					throw e;
			}
		}else{
			list = (NoticeList)readObject(key);
			if(list == null)
				list = new NoticeList();
		}
		return list;
	}
	
	/**
	 * isRefresh is ignored; every call goes to the network with a page size of 20.
	 */
	@Override
	public WorkBenchList getWorkBenchList(String catalog, int pageIndex, boolean isRefresh) throws AppException {
		//本版本实现中，不支持缓存工作流列表
		return JcxyApiClient.getWorkBenchList(this,catalog,pageIndex,20);
	}	
	
	@Override
	public Result doWorkflowBatchComplete(DeptAppContext appContext,
			String procInstIDs) throws AppException {
		// Passes the caller's context through rather than this instance.
		return JcxyApiClient.doWorkflowBatchComplete(appContext, procInstIDs);
	}
	
	@Override
	public Result doReadComplete(AppContext appContext,
			String procDefID,String procInstID) throws AppException {
		return JcxyApiClient.workflowReadComplete(appContext, procDefID,procInstID);
	}
	
	/**
	 * Unlike the cached getters, an AppException is swallowed here and replaced by an empty list,
	 * so callers cannot tell a failed search from one with no results.
	 */
	@Override
	public WorkBenchList getSearchResultList(String keyword, int pageIndex,
			boolean isRefresh, String catalog) throws AppException {
		WorkBenchList searchList = null;
		// 有网络则从网络获取，无网络或出错则返回空列表
		if (isNetworkConnected()) {
			try {
				searchList = JcxyApiClient.getSearchResultList(this, keyword,
						pageIndex, 20, catalog);
				if (searchList != null && pageIndex == 0) {
					TodoNumTip tnt=searchList.getTodoNumTip();
					searchList.setTodoNumTip(null);
					searchList.setTodoNumTip(tnt);
				}

			} catch (AppException e) {
					searchList = new WorkBenchList();
			}
		} else {
					searchList = new WorkBenchList();
		}
		return searchList;
	}		
	
}
