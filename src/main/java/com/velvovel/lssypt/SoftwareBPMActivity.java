package com.velvovel.lssypt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Result;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.widget.BadgeView;

import com.velvovel.base.app.BPMAdapter;
import com.velvovel.lssypt.api.JcxyApiClient;
import com.velvovel.lssypt.app.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 软件定制 BPM 列表
 */
public class SoftwareBPMActivity extends BaseActivity {
	public static Map<String,BadgeView> bvs=new HashMap<String,BadgeView>();
	private AppJcxy appContext;
	/**
	 * Each row is a map with "key", "img", "title" and "content"; the click handler reads "key" to
	 * pick the screen.
	 */
	ArrayList<Map<String, Object>> mData=new ArrayList<Map<String, Object>>();
	private ListView lvView;  
	private boolean isFirst=true;//表示第一次进去未更新提示数差数
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.pw_normal_listview);
		appContext = (AppJcxy) getApplicationContext();
		//读取ListView数据源
		set_ListView_Adapter();
		
     
	}
	/**
	   * 更新待办角标数量
	   */
	  private void updateTodoNumTip()
	  {
		// 增加角标
				BadgeView bv=bvs.get("Todo");
				if (bv!=null)
				{
			        // Reads the count saved by foreachUserNotice; for example "3" shows a badge of
			        // 3, while 0 or less clears the text and hides it.
			        int num=StringUtils.toInt(appContext.getProperty("TodoNumTip.WDDB"));
			        if (num>0){
			        	bv.setText(String.valueOf(num));
			        	bv.show();
			        } else {
			        	bv.setText("");
			        	bv.hide();
			        }
				}
		
	  }
	  
	  @Override
		protected void onResume() {
		  super.onResume();
		  // Refetching on every resume updates the badge after the user comes back from a work
		  // bench screen.
		  foreachUserNotice();
		}
	  
	  /** 
	 * 清空提示数据
	 */
	private void ClearNotice(final int type){
		final String username = appContext.getLoginUser();
		// This Handler binds to the looper of the thread that creates it, so handleMessage runs on
		// the UI thread when the method is called from the main thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1 && msg.obj != null){
					Result res = (Result)msg.obj;
					if(res.OK() && res.getTodoNumTip()!=null){
						UIHelper.sendBroadCast(SoftwareBPMActivity.this, res.getTodoNumTip());
					}
				}else{
					((AppException)msg.obj).makeToast(SoftwareBPMActivity.this);
				}
			}
		};
		// The network call runs off the UI thread; its result or exception travels back to the
		// handler in msg.obj.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.noticeClear(username, 1);
					msg.what = 1;
					msg.obj = res;
				}catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	  
	/**
	 * 获取用户消息数量
	 */
	private void foreachUserNotice(){
		// An empty user name skips the request and sends what = 0, which the handler ignores apart
		// from clearing isFirst.
		final String username = AppJcxy.PUSER.getUserName();
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					final TodoNumTip todoNumTip = (TodoNumTip)msg.obj;
					// An anonymous Properties subclass whose initializer sets the single workflow
					// count to save.
					appContext.setProperties(new Properties(){
						{
							setProperty("TodoNumTip.WDDB",String.valueOf(todoNumTip.getWorkFlow()));
						}
					});
					//此处通知栏角标
					updateTodoNumTip();
					
					//通知Activity更新消息
					UIHelper.sendBroadCast(SoftwareBPMActivity.this, (TodoNumTip)msg.obj);
				}
				isFirst=false;
			
			}
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					if(!"".equals(username)){
						TodoNumTip todoNumTip = JcxyApiClient.getTodoNumTip(appContext);
						msg.what = 1;//成功
						msg.obj = todoNumTip;
					}else{
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				}catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**  
	  * 设置 ListView Adapter  
	  */  
	 private void set_ListView_Adapter()  
	 {  
	  // Fills mData before the adapter is built; rows are appended, so this is safe only because
	  // it runs once from onCreate.
	  getmData();  
	  BPMAdapter adapter=new BPMAdapter(this, mData,R.layout.software_list);  
	  lvView=(ListView)findViewById(R.id.pw_lv_normal);  
	  lvView.setAdapter(adapter);  
	 //为ListView绑定监听器，监听用户点击列表的哪一项  
	  lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		  //  AdapterView<?> 代表发生点击动作的控件   view 当前点击项的视图索引  position 代表当前点击项在列表中的位置  
		    @Override  
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
		      long arg3) {  
		     //调用AdapterView.getItemAtPosition(int position)方法获取当前所点击项的信息，然后取出对应的关键字  
		    	
		     HashMap<String, Object> obj = (HashMap<String, Object>)lvView.getItemAtPosition(position);
		     // The tag is passed on unchanged to showWorkBenchFrame; a key that matches no branch
		     // does nothing.
		     String privTag = (String) obj.get("key");
		     if("Todo".equals(privTag)){
		    	 DeptUIHelper.showWorkBenchFrame(SoftwareBPMActivity.this,privTag);
		     }else if("HadTodo".equals(privTag)){
		    	 DeptUIHelper.showWorkBenchFrame(SoftwareBPMActivity.this,privTag);
		     }else if("MyDoc".equals(privTag)){
		    	 DeptUIHelper.showWorkBenchFrame(SoftwareBPMActivity.this,privTag);
		     }else if("EndDoc".equals(privTag)){
		    	 DeptUIHelper.showWorkBenchFrame(SoftwareBPMActivity.this,privTag);
		     }else if("BeEntrustDoc".equals(privTag)){
		    	 DeptUIHelper.showWorkBenchFrame(SoftwareBPMActivity.this,privTag);
		     }else if("Favorite".equals(privTag)){
		    	 DeptUIHelper.showWorkBenchFrame(SoftwareBPMActivity.this,privTag);
		     }
		     
		    }  
		   });  
	 }  
	 
	 /** 
	     * 给数据源赋值的方法 
	     */  
	    private void getmData()  
	    {  
	    	// The order of the adds sets the row order, with the to-do entry first.
	    	Map<String,Object> map=new HashMap<String, Object>();
	    	map.put("key", "Todo");
	    	map.put("img", R.drawable.pw_db);
	        map.put("title", "我的待办");
	        map.put("content", "等待我办理或审批事项");
	        mData.add(map);
	      
	        Map<String,Object> map1=new HashMap<String, Object>();
	        map1.put("key", "HadTodo");//已办
	        map1.put("img", R.drawable.pw_yb);
	        map1.put("title", "我的已办");
	        map1.put("content", "我已经办理或审批掉且流程未完结的事项");
	        mData.add(map1);
	        
	        Map<String,Object> map2=new HashMap<String, Object>();
	    	map2.put("key", "MyDoc");//主办
	    	map2.put("img", R.drawable.pw_zb);
	    	map2.put("title", "我的主办");
	        map2.put("content", "由我发起的事项");
	        mData.add(map2);
	      
	        Map<String,Object> map3=new HashMap<String, Object>();
	    	map3.put("key", "EndDoc");//已办结
	    	map3.put("img", R.drawable.pw_bj);
	    	
	        map3.put("title", "已办结的");
	        map3.put("content", "我经受过且流程已经完结的事项");
	        mData.add(map3);
	    	
	    	Map<String,Object> map4=new HashMap<String, Object>();
	    	map4.put("key", "Favorite");//我的收藏
	    	map4.put("img", R.drawable.pw_sc);
	    	map4.put("title", "我的收藏");
	    	map4.put("content", "被我加入到收藏中的事项");
	    	mData.add(map4);
	    	
	    }  
	
	
	
}
