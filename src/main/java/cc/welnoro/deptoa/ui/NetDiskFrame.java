/*
 * Browses a two-level network disk: the top level lists folders, tapping a folder lists its files,
 * and tapping a file opens it through the PDF viewer. The click listeners and initData share two
 * fields, isChild and folderID. A click sets them, then calls initData, which fetches the matching
 * list on a worker thread. A Handler then installs a folder adapter or a file adapter, depending
 * on the type of the result. The back arrow returns to the folder level and the home icon closes
 * the screen.
 */
package cc.welnoro.deptoa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.adapter.ListViewNetDiskFileAdapter;
import cc.welnoro.deptoa.adapter.ListViewNetDiskFolderAdapter;
import cc.welnoro.deptoa.bean.FileList;
import cc.welnoro.deptoa.bean.FolderList;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

public class NetDiskFrame extends BaseActivity {
	
	private ImageView mHome;
	private ImageView mBack;
	private ListView lvNetDisk;
	/**
	 * The folder whose files are listed while isChild is set.
	 */
	private String folderID;
	private boolean isChild = false;
	private DeptAppContext appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_netdisk);
		appContext = (DeptAppContext)getApplication();
		// This only warns; loading still goes ahead, and a failed fetch shows up later as an
		// AppException toast.
		if(!appContext.isNetworkConnected()){
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		initView();
		initData();
	}

	private void initView(){
		mHome = (ImageView) this.findViewById(R.id.netdisk_head_home);
		mBack = (ImageView) this.findViewById(R.id.netdisk_head_back);
		lvNetDisk = (ListView) this.findViewById(R.id.netdisk_listview);
		mHome.setOnClickListener(UIHelper.finish(this));
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChild is reset before initData so the reload fetches the folder list; the
				// icons swap back to the top-level state.
				isChild = false;
				mHome.setVisibility(View.VISIBLE);
				mBack.setVisibility(View.GONE);
				lvNetDisk.setSelector(R.drawable.listview_item_selector);
				initData();
			}					
		});
	}
	
	private void initData(){
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what stays 0 on success, so the class of msg.obj alone decides which adapter is
				// built.
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(NetDiskFrame.this);
				} else if (msg.obj instanceof FolderList) {
					lvNetDisk.setAdapter(new ListViewNetDiskFolderAdapter(NetDiskFrame.this, ((FolderList) msg.obj).getFolderList(), R.layout.netdisk_folder_listitem));
				} else {
					lvNetDisk.setAdapter(new ListViewNetDiskFileAdapter(NetDiskFrame.this, ((FileList) msg.obj).getFileList(), R.layout.netdisk_file_listitem));
				}
			}
		};
		// 父目录列出一级子目录，子目录列出其中的文件
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// isChild is read when the thread runs, so callers must set it, and folderID,
					// before calling initData, as both click paths do.
					msg.obj = isChild ? appContext.getFileList(folderID, 0, false) : appContext.getFolderList("", false);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		// Set again on each initData call, replacing the previous listener on the same ListView.
		lvNetDisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	// A folder row opens its folder, so the depth is at most one; a file row opens
		    	// the file. The tapped row decides, as isChild changes before the new list arrives.
		    	if(view.getTag() instanceof ListViewNetDiskFolderAdapter.ListItemView){
		    		// The row tag is a ListItemView whose name view carries the Folder object as
		    		// its own tag; only its id is kept.
		    		folderID = ((FolderList.Folder) ((ListViewNetDiskFolderAdapter.ListItemView) view.getTag()).name.getTag()).id;
		    		isChild = true;
		    		mHome.setVisibility(View.GONE);
					mBack.setVisibility(View.VISIBLE);
		    		initData();
		    	} else {
		    		FileList.File file = (FileList.File) ((ListViewNetDiskFileAdapter.ListItemView) view.getTag()).name.getTag();
		    		// Only the file's name is passed on; the false flag is passed through
		    		// unchanged.
		    		UIHelper.showPDF(NetDiskFrame.this, file.name, false);
		    	}
			}
		});
	}
}
