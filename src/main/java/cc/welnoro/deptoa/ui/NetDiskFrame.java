package cc.welnoro.deptoa.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NetDiskFrame extends BaseActivity {
	
	private ImageView mHome;
	private ImageView mBack;
	private ListView lvNetDisk;
	/**
	 * 0 means the top level; 1 to 3 select a sub-folder, one higher than the clicked index in
	 * ndItems.
	 */
	private int position = 0;
	private boolean isChild = false;
	private String[] ndItems = { "公务文档", "我的文件", "电子期刊" };  
	private AppContext appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_netdisk);
		appContext = (AppContext)getApplication();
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
				// Returning to the top level restores the home button and the normal row selector
				// before rebuilding the list.
				isChild = false;
				NetDiskFrame.this.position = 0;
				mHome.setVisibility(View.VISIBLE);
				mBack.setVisibility(View.GONE);
				lvNetDisk.setSelector(R.drawable.listview_item_selector);
				initData();
			}					
		});
	}
	
	private void initData(){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
		
		// Any position outside 0 to 3 yields an empty list.
		switch (position) {
		case 0: //父目录 列出一级子目录
			for(int i=0;i<ndItems.length;i++){  
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemLeftImage", R.drawable.file_folder_icon);
				map.put("ItemTitle", ndItems[i]);  
				map.put("ItemRightImage", R.drawable.file_more_icon);
				listItem.add(map); 
			}
			break;
		case 1: //公务文档子目录
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("ItemLeftImage", R.drawable.file_doc_icon);
			map1.put("ItemTitle", "file1.doc");  
			map1.put("ItemRightImage", R.drawable.file_down_icon);
			listItem.add(map1);
			break;
		case 2: //我的文件子目录
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("ItemLeftImage", R.drawable.file_rar_icon);
			map2.put("ItemTitle", "file2.rar");  
			map2.put("ItemRightImage", R.drawable.file_down_icon);
			listItem.add(map2);
			break;
		case 3: //电子期刊子目录
			HashMap<String, Object> map3 = new HashMap<String, Object>();
			map3.put("ItemLeftImage", R.drawable.file_jpg_icon);
			map3.put("ItemTitle", "file3.pdf");  
			map3.put("ItemRightImage", R.drawable.file_down_icon);
			listItem.add(map3);
			break;
		}
		// The keys must match the to-ids in order: left image, title, right image.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem,
				R.layout.netdisk_listitem,       
				new String[] {"ItemLeftImage", "ItemTitle" , "ItemRightImage"},                
				new int[] {R.id.netdisk_listitem_left_image, R.id.netdisk_listitem_title , R.id.netdisk_listitem_right_image}
				);      
		lvNetDisk.setAdapter(listItemAdapter);  
		lvNetDisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	// Only top-level rows navigate; clicks inside a sub-folder are ignored, so the
		    	// depth is at most one.
		    	if(!isChild){
		    		// Example: tapping the second top-level row (index 1) sets position 2, the
		    		// "我的文件" folder.
		    		NetDiskFrame.this.position = position +1;
		    		isChild = true;
		    		mHome.setVisibility(View.GONE);
					mBack.setVisibility(View.VISIBLE);
		    		// A transparent selector hides the press highlight on file rows, which have no
		    		// action.
		    		lvNetDisk.setSelector(new ColorDrawable(0));
		    		initData();
		    	}
			}
		});
	}
}
