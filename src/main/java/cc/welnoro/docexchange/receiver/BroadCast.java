package cc.welnoro.docexchange.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.welnoro.docexchange.ui.Main;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.R;

public class BroadCast extends BroadcastReceiver {

	private final static int NOTIFICATION_ID = R.layout.main;
	private static int lastNoticeCount ;

	@Override
	public void onReceive(Context context, Intent intent) {
		String ACTION_NAME = intent.getAction();
		if ("cc.welnoro.moa.action.APPWIDGET_UPDATE".equals(ACTION_NAME)) {
			
			// 获取消息总数
			int DZInDocCount = intent.getIntExtra("DZInDocCount", 0);
			int DZNoticeCount = intent.getIntExtra("DZNoticeCount", 0);
			int DZSupervisionCount = intent.getIntExtra("DZSupervisionCount", 0);
			int SFBNoticeCount = intent.getIntExtra("SFBNoticeCount", 0);
			int SFBMailCount = intent.getIntExtra("SFBMailCount", 0);
			int SFBNotesCount = intent.getIntExtra("SFBNotesCount", 0);
			int SFBDutyCount = intent.getIntExtra("SFBDutyCount", 0);
			
			int NoticeCount = DZInDocCount + DZNoticeCount + DZSupervisionCount + SFBNoticeCount + SFBMailCount + SFBNotesCount + SFBDutyCount;
			if (Main.bv_dz_indoc != null) {
				if (DZInDocCount > 0) {
					Main.bv_dz_indoc.setText(DZInDocCount + "");
					Main.bv_dz_indoc.show();
				} else {
					Main.bv_dz_indoc.setText("");
					Main.bv_dz_indoc.hide();
				}
			}
			if (Main.bv_dz_notice != null) {
				if (DZNoticeCount > 0) {
					Main.bv_dz_notice.setText(DZNoticeCount + "");
					Main.bv_dz_notice.show();
				} else {
					Main.bv_dz_notice.setText("");
					Main.bv_dz_notice.hide();
				}
			}
			if (Main.bv_dz_supervision != null) {
				if (DZSupervisionCount > 0) {
					Main.bv_dz_supervision.setText(DZSupervisionCount + "");
					Main.bv_dz_supervision.show();
				} else {
					Main.bv_dz_supervision.setText("");
					Main.bv_dz_supervision.hide();
				}
			}
			if (Main.bv_sfb_notice != null) {
				if (SFBNoticeCount > 0) {
					Main.bv_sfb_notice.setText(SFBNoticeCount + "");
					Main.bv_sfb_notice.show();
				} else {
					Main.bv_sfb_notice.setText("");
					Main.bv_sfb_notice.hide();
				}
			}
			if (Main.bv_sfb_mail != null) {
				if (SFBMailCount > 0) {
					Main.bv_sfb_mail.setText(SFBMailCount + "");
					Main.bv_sfb_mail.show();
				} else {
					Main.bv_sfb_mail.setText("");
					Main.bv_sfb_mail.hide();
				}
			}
			if (Main.bv_sfb_notes != null) {
				if (SFBNotesCount > 0) {
					Main.bv_sfb_notes.setText(SFBNotesCount + "");
					Main.bv_sfb_notes.show();
				} else {
					Main.bv_sfb_notes.setText("");
					Main.bv_sfb_notes.hide();
				}
			}
			if (Main.bv_sfb_duty != null) {
				if (SFBDutyCount > 0) {
					Main.bv_sfb_duty.setText(SFBDutyCount + "");
					Main.bv_sfb_duty.show();
				} else {
					Main.bv_sfb_duty.setText("");
					Main.bv_sfb_duty.hide();
				}
			}
			
			notification(context, NoticeCount);
		}
	}
	
	private void notification(Context context, int count) {
		// 获取系统通知管理器
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence from = "移动OA";
		CharSequence content = "您有 "+ count +" 条最新信息";
		if (count == 0) {
			notificationManager.cancelAll();
			lastNoticeCount = 0;
		} else if(count != lastNoticeCount) {
			int _lastNoticeCount = lastNoticeCount;
			lastNoticeCount = count;
			
			Notification nofity;
			if (count > _lastNoticeCount) {
				CharSequence ticker = "您有 " + (count - _lastNoticeCount) +" 条最新信息";
				nofity = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
			} else {
				nofity = new Notification();
			}

			// 定义Intent
			Intent intent = new Intent(context, Main.class);
			intent.putExtra("NOTICE", true);
			// FLAG_ACTIVITY_NEW_TASK:如果要启动的Activity已存在，会运行它
			// FLAG_ACTIVITY_CLEAR_TOP:如果要启动的Activity已存在，会把它调到最前面
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 定义Notification的各种属性
			nofity.setLatestEventInfo(context, from, content, pending);
			// 设置通知展开后是否在通知列表中自动消除
			nofity.flags = Notification.FLAG_AUTO_CANCEL; 
			// 默认情况下，手机接收信息之后，顶部状态栏会显示应用名称信息，这里可以设置手机在状态栏提示消息的方式
			if (count > _lastNoticeCount) {
				nofity.defaults |= Notification.DEFAULT_LIGHTS;// 提示灯
				if (((AppContext) context.getApplicationContext()).isAppSound()) {
					nofity.sound = Uri.parse("android.resource://" + context.getPackageName() + "/"	+ R.raw.notificationsound);
				}
			}
			
			notificationManager.notify(NOTIFICATION_ID, nofity);
		}
	}

}
