/*
 * Static helpers that open the document-exchange screens by building an explicit Intent for each
 * target Activity and starting it. They pass ids, type strings, list row positions and agent flags
 * as extras. The detail and VPN screens are started for a result with distinct request codes (6,
 * 7, 8, 9), so the calling Activity's onActivityResult can tell which screen returned and which
 * row it concerned. Login state is read from the AppContext application object to decide between
 * opening the login screen and the requested one. showMainUnconnect changes the visibility of
 * views held in static fields of Main.
 */
package cc.welnoro.docexchange.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cc.welnoro.docexchange.ui.AddressBookFrame;
import cc.welnoro.docexchange.ui.DocArchiveFrame;
import cc.welnoro.docexchange.ui.GzdtDetail;
import cc.welnoro.docexchange.ui.InDocDetail;
import cc.welnoro.docexchange.ui.InDocFrame;
import cc.welnoro.docexchange.ui.InfoFrame;
import cc.welnoro.docexchange.ui.InfoStatFrame;
import cc.welnoro.docexchange.ui.Login;
import cc.welnoro.docexchange.ui.LoginVPN;
import cc.welnoro.docexchange.ui.Main;
import cc.welnoro.docexchange.ui.NoticeFrame;
import cc.welnoro.docexchange.ui.OutDocDetail;
import cc.welnoro.docexchange.ui.OutDocFrame;
import cc.welnoro.docexchange.ui.OutDocUrge;
import cc.welnoro.docexchange.ui.PeriodicalFrame;
import cc.welnoro.docexchange.ui.Setting;
import cc.welnoro.docexchange.ui.SiteMonitorFrame;
import cc.welnoro.docexchange.ui.SupervisionFrame;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.NoticeDetail;
import cc.welnoro.moa.ui.UserInfo;

public class DocExchangeUIHelper extends UIHelper
{

	/***
	 * 显示设置
	 * 
	 * @param context
	 */
	public static void showSetting(Context context)
	{
		Intent intent = new Intent(context, Setting.class);
		context.startActivity(intent);
	}

	/***
	 * 显示home页面
	 * 
	 * @param activity
	 */
	public static void showHome(Activity activity)
	{
		Intent intent = new Intent(activity, Main.class);

		activity.startActivity(intent);

		// Finishing the caller removes it from the back stack, so pressing back on the home page
		// does not return to the screen that opened it.
		activity.finish();
	}

	/**
	 * 显示登录界面
	 * 
	 * @param context
	 */
	public static void showLoginDialog(Context context)
	{
		Intent intent = new Intent(context, Login.class);
		// The LOGINTYPE extra tells Login whether it came from the home page or from settings. Any
		// other context gets FLAG_ACTIVITY_NEW_TASK instead, which Android requires when starting
		// an Activity from a context that is not an Activity.
		if (context instanceof Main)
			intent.putExtra("LOGINTYPE", Login.LOGIN_MAIN);
		else if (context instanceof Setting)
			intent.putExtra("LOGINTYPE", Login.LOGIN_SETTING);
		else
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	/**
	 * pubone登录
	 * 
	 * @param context
	 * @param isAppStart
	 *            app启动进行pubone登录
	 */
	public static void showLoginVPN(Activity context, boolean isAppStart)
	{
		Intent intent = new Intent(context, LoginVPN.class);
		intent.putExtra("IsAppStart", isAppStart);
		// Request code 8 identifies the VPN login result in the caller's onActivityResult;
		// IsAppStart lets LoginVPN tell a login at app start from one the user asked for.
		context.startActivityForResult(intent, 8);
	}

	/**
	 * 显示用户信息
	 * 
	 * @param context
	 */
	public static void showUserInfo(Activity context)
	{
		AppContext ac = (AppContext) context.getApplicationContext();
		// When nobody is logged in, the login screen opens instead of user info, so UserInfo is
		// only reached with an active session.
		if (!ac.isLogin())
		{
			DocExchangeUIHelper.showLoginDialog(context);
		} else
		{
			Intent intent = new Intent(context, UserInfo.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 点击登录/退出
	 */
	public static void loginOrLogout(Activity activity)
	{
		AppContext ac = (AppContext) activity.getApplication();
		if (ac.isLogin())
		{
			// After logging out the login screen is shown at once, so both branches end on the
			// login screen and only the logged-in branch shows a toast first.
			ac.Logout();
			ToastMessage(activity, "已退出登录");
			showLoginDialog(activity);
		} else
		{
			DocExchangeUIHelper.showLoginDialog(activity);
		}
	}

	/***
	 * 显示信息报送
	 * 
	 * @param context
	 */
	public static void showInfoFrame(Context context)
	{
		Intent intent = new Intent(context, InfoFrame.class);
		context.startActivity(intent);
	}

	/**
	 * 显示GzdtDetail
	 * 
	 * @param context
	 * @param gzdtID
	 */
	public static void showGzdtDetail(Context context, int gzdtID,
			String fromType)
	{
		Intent intent = new Intent(context, GzdtDetail.class);
		// Extras are looked up by these exact key strings in the opened screen, so a key renamed
		// here must be renamed where it is read.
		intent.putExtra("gzdt_id", gzdtID);
		intent.putExtra("fromtype", fromType);
		context.startActivity(intent);
	}

	/**
	 * 显示信息采编
	 * 
	 * @param context
	 */
	public static void showInfoStatFrame(Context context)
	{
		Intent intent = new Intent(context, InfoStatFrame.class);
		context.startActivity(intent);
	}

	/**
	 * 显示网站监测
	 * 
	 * @param context
	 */
	public static void showSiteMonitorFrame(Context context)
	{
		Intent intent = new Intent(context, SiteMonitorFrame.class);
		context.startActivity(intent);
	}

	/**
	 * 显示政务督查
	 * 
	 * @param context
	 */
	public static void showSupervisionFrame(Context context)
	{
		Intent intent = new Intent(context, SupervisionFrame.class);
		context.startActivity(intent);
	}

	/**
	 * 显示收文管理
	 * 
	 * @param context
	 */
	public static void showInDocFrame(Context context, boolean isDocExchangeAgent)
	{
		Intent intent = new Intent(context, InDocFrame.class);
		intent.putExtra("isDocExchangeAgent", isDocExchangeAgent);
		context.startActivity(intent);
	}

	/**
	 * 显示通知公告
	 * 
	 * @param context
	 * @param isNeedAngent
	 */
	public static void showNoticeFrame(Context context, boolean isNeedAngent)
	{
		Intent intent = new Intent(context, NoticeFrame.class);
		intent.putExtra("IsNeedAngent", isNeedAngent);
		context.startActivity(intent);
	}

	/***
	 * 显示通知详情（未签收的通知在详情里签收，返回 RESULT_OK 和所在行）
	 */
	public static void showNoticeDetail(Activity context, boolean isNeedAngent,
			int noticeID, int status, int pos)
	{
		Intent intent = new Intent(context, NoticeDetail.class);
		intent.putExtra("IsNeedAngent", isNeedAngent);
		intent.putExtra("notice_id", noticeID);
		intent.putExtra("status", status);
		intent.putExtra("position", pos);
		// Request code 9 marks a notice result; the position extra travels to the detail screen so
		// it can report back which list row to update after signing.
		context.startActivityForResult(intent, 9);
	}

	/**
	 * 显示文书档案
	 * 
	 * @param context
	 */
	public static void showDocArchiveFrame(Activity context)
	{
		Intent intent = new Intent(context, DocArchiveFrame.class);
		context.startActivity(intent);
	}

	/**
	 * 显示发文管理
	 * 
	 * @param context
	 */
	public static void showOutDocFrame(Context context, boolean isDocExchangeAgent)
	{
		Intent intent = new Intent(context, OutDocFrame.class);
		intent.putExtra("isDocExchangeAgent", isDocExchangeAgent);
		context.startActivity(intent);
	}

	/***
	 * 显示收文详情
	 * 
	 * @param context
	 * @param indocID
	 */
	public static void showInDocDetail(Activity context, boolean isDocExchangeAgent,
			int indocID, String indocType, int pos)
	{
		Intent intent = new Intent(context, InDocDetail.class);
		intent.putExtra("isDocExchangeAgent", isDocExchangeAgent);
		intent.putExtra("indoc_id", indocID);
		intent.putExtra("indoc_type", indocType);
		intent.putExtra("position", pos);
		// Request code 6 marks an incoming-document result, and position identifies the row in the
		// caller's list.
		context.startActivityForResult(intent, 6);
	}

	/***
	 * 显示发文详情
	 * 
	 * @param context
	 * @param outdocID
	 */
	public static void showOutDocDetail(Activity context, boolean isDocExchangeAgent,
			int outdocID, String outdocType, int pos)
	{
		Intent intent = new Intent(context, OutDocDetail.class);
		intent.putExtra("isDocExchangeAgent", isDocExchangeAgent);
		intent.putExtra("outdoc_id", outdocID);
		intent.putExtra("outdoc_type", outdocType);
		intent.putExtra("position", pos);
		// Request code 7 marks an outgoing-document result; it must stay distinct from 6, 8 and 9
		// so the caller can tell the results apart.
		context.startActivityForResult(intent, 7);
	}

	/***
	 * 显示催办公文
	 * 
	 * @param context
	 * @param outdocID
	 */
	public static void showOutDocUrge(Context context, boolean isDocExchangeAgent,
			int outdocID, String outdocType)
	{
		Intent intent = new Intent(context, OutDocUrge.class);
		intent.putExtra("isDocExchangeAgent", isDocExchangeAgent);
		intent.putExtra("outdoc_id", outdocID);
		intent.putExtra("outdoc_type", outdocType);
		// Unlike the detail screens, this one is started without a request code, so the caller
		// receives no result from it.
		context.startActivity(intent);
	}

	/***
	 * 显示通讯录
	 * 
	 * @param context
	 * @param isNeedAngent
	 */
	public static void showAddressBookFrame(Context context,
			boolean isNeedAngent)
	{
		Intent intent = new Intent(context, AddressBookFrame.class);
		intent.putExtra("IsNeedAngent", isNeedAngent);
		context.startActivity(intent);
	}

	/**
	 * 显示期刊列表
	 * 
	 * @param context
	 */
	public static void showPeriodicalFrame(Context context)
	{
		Intent intent = new Intent(context, PeriodicalFrame.class);
		context.startActivity(intent);
	}
	
	/**
	 * 显示/隐藏首页未连接提示及VPN按钮
	 * 
	 * @param showUnconnect
	 * @param showBtn
	 */
	public static void showMainUnconnect(boolean showUnconnect, boolean showBtn){
		// Both static views are null until Main has set them, and the call then does nothing.
		// Since it changes views, it has to run on the UI thread.
		if(Main.unConnect!=null&&Main.vpnBtn!=null){
			if(showUnconnect){
				Main.unConnect.setVisibility(View.VISIBLE);				
			}else{
				Main.unConnect.setVisibility(View.GONE);
			}
			if(showBtn){
				Main.vpnBtn.setVisibility(View.VISIBLE);				
			}else{
				Main.vpnBtn.setVisibility(View.GONE);
			}
		}
	}
	
	
	
}
