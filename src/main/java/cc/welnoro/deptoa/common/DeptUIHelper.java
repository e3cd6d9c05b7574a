/*
 * Static helpers that open the department office screens. Each one builds an explicit Intent for
 * one Activity class, attaches the extras that screen is given (mail_id, Catalog, ProcDefID,
 * ProcInstID, WorkBench, Params) and starts it from the given context. The redirect methods choose
 * the target from a list row: mail rows by mail type, and workbench rows by catalog and task type.
 * Task and form screens are started with startActivityForResult. The caller's onActivityResult
 * therefore sees request code 9 after a task screen and 10 after a form screen.
 */
package cc.welnoro.deptoa.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.deptoa.ui.DeptAddressBookFrame;
import cc.welnoro.deptoa.ui.DeptDocArchiveFrame;
import cc.welnoro.deptoa.ui.DutyFrame;
import cc.welnoro.deptoa.ui.MailDetail;
import cc.welnoro.deptoa.ui.MailFrame;
import cc.welnoro.deptoa.ui.MailPost;
import cc.welnoro.deptoa.ui.NetDiskFrame;
import cc.welnoro.deptoa.ui.NotesFrame;
import cc.welnoro.deptoa.ui.WorkBenchDetail;
import cc.welnoro.deptoa.ui.WorkBenchDo;
import cc.welnoro.deptoa.ui.WorkBenchDoCy;
import cc.welnoro.deptoa.ui.WorkBenchFormDetail;
import cc.welnoro.deptoa.ui.WorkBenchFrame;
import cc.welnoro.moa.common.UIHelper;

import java.util.HashMap;

public class DeptUIHelper extends UIHelper {

	// ==================================== Mail =======================================
	
	/**
	 * 显示邮件列表
	 * @param activity
	 */
	public static void showMailFrame(Context activity){
		Intent intent = new Intent(activity, MailFrame.class);
		activity.startActivity(intent);
	}

	/**
	 * Mail types 1 to 4 all open the detail screen for the mail's id, and any other type does
	 * nothing. Both mail and its mail type are dereferenced before the switch, so neither may be
	 * null.
	 */
	public static void showMailRedirect(Context activity , Mail mail){
		int id = mail.getId();
		int mail_type = mail.getMailType().type;
		
		switch(mail_type){
		case 1: 
			showMailDetail(activity, id);
			break;
		case 2: 
			showMailDetail(activity, id);
			break;
		case 3: 
			showMailDetail(activity, id);
			break;
		case 4: 
			showMailDetail(activity, id);
			break;
		}
	}
	
	public static void showMailDetail(Context activity, int id){
		Intent intent = new Intent(activity,MailDetail.class);
		// The mail id is the only extra, under the key mail_id.
		intent.putExtra("mail_id", id);
		activity.startActivity(intent);
	}
	
	public static void showMailPost(Context activity){
		Intent intent = new Intent(activity,MailPost.class);		
		activity.startActivity(intent);	
	}
	
	
	//	==================================== WorkBench =======================================
	
	public static void showWorkBenchFrame(Context activity, String catalog) {
		Intent intent = new Intent(activity, WorkBenchFrame.class);
		intent.putExtra("Catalog", catalog);
		activity.startActivity(intent);		
	}
	
	public static void showWorkBenchRedirect(Context activity, WorkBench workbench, String catalog){
		String ProcDefID = workbench.getProcDefID();
		String ProcInstID = workbench.getProcInstID();
		
		if("Todo".equals(catalog)) {
			// Comparing from the literal side means a null task type falls through to WorkBenchDo
			// instead of throwing.
			if("2".equals(workbench.getTaskType()))
				showWorkBenchDoCy((Activity)activity, ProcDefID, ProcInstID);
			else
				showWorkBenchDo((Activity)activity, ProcDefID, ProcInstID);
		}
		else if("HadTodo".equals(catalog)) {
			showWorkBenchDetail(activity, ProcDefID, ProcInstID);
		}
		else if("MyDoc".equals(catalog)) {
			showWorkBenchDetail(activity, ProcDefID, ProcInstID);
		}
		else if("EndDoc".equals(catalog)) {
			showWorkBenchDetail(activity, ProcDefID, ProcInstID);
		}
		else if("BeEntrustDoc".equals(catalog)) {
			showWorkBenchDetail(activity, ProcDefID, ProcInstID);
		}
		else if("Favorite".equals(catalog)) {
			showWorkBenchDetail(activity, ProcDefID, ProcInstID);
		}
	}
	
	public static void showWorkBenchDetail(Context activity, String ProcDefID, String ProcInstID){
		Intent intent = new Intent(activity, WorkBenchDetail.class);
		// Both process ids are passed as strings under the keys ProcDefID and ProcInstID, the same
		// keys the two task screens use.
		intent.putExtra("ProcDefID", ProcDefID);
		intent.putExtra("ProcInstID", ProcInstID);
		activity.startActivity(intent);		
	}

	public static void showWorkBenchDo(Activity activity, String ProcDefID, String ProcInstID){
		Intent intent = new Intent(activity, WorkBenchDo.class);
		intent.putExtra("ProcDefID", ProcDefID);
		intent.putExtra("ProcInstID", ProcInstID);
		// Request code 9 is the same as in showWorkBenchDoCy, so both task screens come back to
		// the caller's onActivityResult under one code.
		activity.startActivityForResult(intent, 9);	
	}
	
	public static void showWorkBenchDoCy(Activity activity, String ProcDefID, String ProcInstID){
		Intent intent = new Intent(activity, WorkBenchDoCy.class);
		intent.putExtra("ProcDefID", ProcDefID);
		intent.putExtra("ProcInstID", ProcInstID);
		activity.startActivityForResult(intent, 9);	
	}
	
	public static void showWorkBenchForm(Activity activity, WorkBenchForm workbenchform, HashMap<String, String> params) {
		Intent intent = new Intent(activity, WorkBenchFormDetail.class);
		intent.putExtra("WorkBench", workbenchform);
		// The HashMap goes through the Serializable overload of putExtra, and the result comes
		// back under request code 10, apart from the task screens' 9.
		intent.putExtra("Params", params);
		activity.startActivityForResult(intent, 10);
	}
	
	//	==================================== Notes =======================================
	
	/**
	 * 显示本单位便签界面
	 * @param activity
	 */
	public static void showNotesFrame(Context activity){
		Intent intent = new Intent(activity, NotesFrame.class);		
		activity.startActivity(intent);	
	}
	
	/**
	 * 显示本单位值班界面
	 * @param activity
	 */
	public static void showDutyFrame(Context activity) {
		Intent intent = new Intent(activity, DutyFrame.class);		
		activity.startActivity(intent);		
	}

	//	==================================== NetDisk =========================================

	public static void showNetDiskFrame(Context context) {
		Intent intent = new Intent(context, NetDiskFrame.class);
		context.startActivity(intent);		
	}

	//	==================================== DocArchive =========================================
	
	public static void showDocArchiveFrame(Activity context) {
		Intent intent = new Intent(context, DeptDocArchiveFrame.class);
		context.startActivity(intent);
	}
	
//	 ====================================== Address Book ===========================================
	
	public static void showAddressBookFrame(Context context) {
    	Intent intent = new Intent(context, DeptAddressBookFrame.class);
    	context.startActivity(intent);
    }
}
