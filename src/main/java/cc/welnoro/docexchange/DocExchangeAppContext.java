/*
 * Application context for the document-exchange app: it fills in default connection settings on
 * first run, supplies the handler that reacts to a lost login, and wraps DocExchangeApiClient
 * calls. The fetch methods share one pattern. Each builds a cache key from its arguments, with the
 * page size fixed at 20. It fetches from the server when the network is up and either
 * isReadDataCache declines the key or a refresh is forced, saves the result under that key, and
 * falls back to the cached object when the fetch throws. Offline or cache-preferred calls return
 * the cached object or, if none exists, a new empty one. The action methods call the client
 * directly without caching.
 */
package cc.welnoro.docexchange;

import android.os.Handler;
import android.os.Message;

import cc.welnoro.docexchange.api.DocExchangeApiClient;
import cc.welnoro.docexchange.bean.DeptOAProcList;
import cc.welnoro.docexchange.bean.Gzdt;
import cc.welnoro.docexchange.bean.GzdtList;
import cc.welnoro.docexchange.bean.InfoStatList;
import cc.welnoro.docexchange.bean.LdjhList;
import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.docexchange.bean.OpenDocList;
import cc.welnoro.docexchange.bean.PeriodicalList;
import cc.welnoro.docexchange.bean.SupervisionProjectList;
import cc.welnoro.docexchange.bean.SupervisionTaskList;
import cc.welnoro.docexchange.bean.UrgeList;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppConfig;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.DocArchiveList;
import cc.welnoro.moa.bean.Result;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.common.StringUtils;

import java.io.File;

/**
 * 应用程序类：用于保存和调用全局应用配置及访问网络数据
 * 
 */

public class DocExchangeAppContext extends AppContext {
	//未登录处理
	private Handler unLoginHandler = new Handler() {
		// Only message code 1 is acted on, with a login-lost toast followed by the login dialog;
		// other codes are ignored.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DocExchangeUIHelper.ToastMessage(DocExchangeAppContext.this, getString(R.string.msg_login_lost));
				DocExchangeUIHelper.showLoginDialog(DocExchangeAppContext.this);
			}
		}
	};

	//初始化属性
	@Override
	protected void initProperty() {
		// Each setting is read from stored properties; when it is empty, a built-in default is
		// used and written back, so later starts read the stored value instead of falling to the
		// default again.
		curAppID = 0;
		
		connectHost = getProperty("connect_host");
		if(StringUtils.isEmpty(connectHost)){
			connectHost = "203.0.113.10:8001";
			setProperty("connect_host",connectHost);
		}
		
		vpnAddress = getProperty("vpn_address");
		if(StringUtils.isEmpty(vpnAddress)){
			vpnAddress = "vpn.example";
			setProperty("vpn_address",vpnAddress);
		}
		saveImagePath = getProperty("save_image_path");
		if(StringUtils.isEmpty(saveImagePath)){
			// The default image folder is a DocExchange subfolder of
			// AppConfig.DEFAULT_SAVE_IMAGE_PATH and ends with a separator, so file names can be
			// appended directly.
			saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "DocExchange" + File.separator;
			setProperty("save_image_path", saveImagePath);
		}
	}
	
	@Override
	public Handler getUnLoginHandler() {
		return this.unLoginHandler;
	}

	/**
	 * 获取阅文动态列表
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public GzdtList getGzdtList(int pageIndex, boolean isRefresh) throws AppException{
		
		GzdtList gzdtList = null;		
		
		// The page size 20 is part of the key, so page 2 is cached as gzdtlist_2_20.
		String key = "gzdtlist_"+pageIndex+"_"+20;
		
		// A server fetch happens only with a connection and either a forced refresh or
		// isReadDataCache declining the key; in every other case the cache is read instead.
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {			
			// On an AppException the cached copy is returned instead; the exception is rethrown
			// only when nothing is cached, so callers see an error only when there is no data to
			// show.
			try{
				gzdtList = DocExchangeApiClient.getGzdtList(this, pageIndex, 20);
				// Only the first page is written to cache, so a cache read for another page finds
				// nothing stored by this method. It then yields an empty list, or the exception
				// after a failed fetch.
				if(gzdtList != null && pageIndex == 0){
					// The to-do tip is detached before saving and reattached afterwards, so the
					// cached copy carries no tip while the caller still gets the fresh one.
					TodoNumTip todoNumTip = gzdtList.getTodoNumTip();
					gzdtList.setTodoNumTip(null);
					gzdtList.setCacheKey(key);
					saveObject(gzdtList, key);
					gzdtList.setTodoNumTip(todoNumTip);
				}			
			}
			catch(AppException e) {	
				//有异常获取缓存数据
				gzdtList = (GzdtList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(gzdtList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			gzdtList = (GzdtList)readObject(key);
			//如果没有缓存数据新建
			if(gzdtList == null)					
				gzdtList = new GzdtList();			
		}		
		
		return gzdtList;
	}
	
	/**
	 * 获取阅文动态信息
	 * @param gzdt_id
	 * @return
	 */
	public Gzdt getGzdt(int gzdt_id, String fromType, boolean isRefresh) throws AppException {
		
		Gzdt gzdt = null;
		
		// Unlike the paged lists, a detail is cached for any id, under gzdt_ plus the id. fromType
		// is sent to the server but is not part of the key, so calls that differ only in fromType
		// share one cache entry.
		String key = "gzdt_"+gzdt_id;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				gzdt = DocExchangeApiClient.getGzdtDetail(this, gzdt_id, fromType);
				if(gzdt != null){
					TodoNumTip todoNumTip = gzdt.getTodoNumTip();
					gzdt.setTodoNumTip(null);
					gzdt.setCacheKey(key);
					saveObject(gzdt, key);
					gzdt.setTodoNumTip(todoNumTip);
				}				
			}
			catch(AppException e) {
				//有异常获取缓存数据
				gzdt = (Gzdt)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(gzdt == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			gzdt = (Gzdt)readObject(key);
			//如果没有缓存数据新建
			if(gzdt == null)					
				gzdt = new Gzdt();
		}		
		
		return gzdt;
	}
	
	
	/**
	 * 获取来电记录列表
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 */
	public LdjhList getLdjhList(int pageIndex, boolean isRefresh)throws AppException{
		
		LdjhList ldjhList = null;		
		
		// Same page-0-only caching as the other paged lists; for example, page 0 is saved as
		// ldjhlist_0_20.
		String key = "ldjhlist_"+pageIndex+"_"+20;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {			
			try{
				ldjhList = DocExchangeApiClient.getLdjhList(this, pageIndex, 20);
				if(ldjhList != null && pageIndex == 0){
					TodoNumTip todoNumTip = ldjhList.getTodoNumTip();
					ldjhList.setTodoNumTip(null);
					ldjhList.setCacheKey(key);
					saveObject(ldjhList, key);
					ldjhList.setTodoNumTip(todoNumTip);
				}
			}
			catch(AppException e) {	
				//有异常获取缓存数据
				ldjhList = (LdjhList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(ldjhList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			ldjhList = (LdjhList)readObject(key);
			//如果没有缓存数据新建
			if(ldjhList == null)					
				ldjhList = new LdjhList();
		}		
		
		return ldjhList;
	}
	
	/**
	 * 获取发文列表信息
	 * @param isDocExchangeAgent
	 * @param catalog
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public OpenDocList getOpenDocList(boolean isDocExchangeAgent, String catalog, int pageIndex, boolean isRefresh) throws AppException{
		
		OpenDocList openDocList = null;		
		
		// The prefix separates the agent and non-agent views of the same catalog and page: with
		// the agent flag, catalog 3 page 0 becomes docexchange_opendoclist_3_0_20, and without it
		// opendoclist_3_0_20.
		String key = (isDocExchangeAgent?"docexchange_":"") + "opendoclist_"+catalog+"_"+pageIndex+"_"+20;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {			
			try{
				openDocList = DocExchangeApiClient.getOpenDocsList(this, isDocExchangeAgent, catalog, pageIndex, 20);
				if(openDocList != null && pageIndex == 0){
					TodoNumTip todoNumTip = openDocList.getTodoNumTip();
					openDocList.setTodoNumTip(null);
					openDocList.setCacheKey(key);
					saveObject(openDocList, key);
					openDocList.setTodoNumTip(todoNumTip);
				}			
			}
			catch(AppException e) {	
				//有异常获取缓存数据
				openDocList = (OpenDocList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(openDocList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			openDocList = (OpenDocList)readObject(key);
			//如果没有缓存数据新建
			if(openDocList == null)					
				openDocList = new OpenDocList();			
		}		
		
		return openDocList;
	}
	
	/**
	 * 获取发文信息
	 * @param isDocExchangeAgent
	 * @param opendoc_id
	 * @return
	 */
	public OpenDoc getOpenDoc(boolean isDocExchangeAgent, int opendoc_id, boolean isRefresh) throws AppException {
		
		OpenDoc opendoc = null;		
		
		// The same agent prefix keeps the two views of one document apart, for example
		// docexchange_opendoc_5 versus opendoc_5; every successful fetch is saved, whatever the
		// id.
		String key = (isDocExchangeAgent?"docexchange_":"") + "opendoc_"+opendoc_id;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {			
			try{
				opendoc = DocExchangeApiClient.getOpenDocDetail(this, isDocExchangeAgent, opendoc_id);
				if(opendoc != null){
					TodoNumTip todoNumTip = opendoc.getTodoNumTip();
					opendoc.setTodoNumTip(null);					
					opendoc.setCacheKey(key);
					saveObject(opendoc, key);
					opendoc.setTodoNumTip(todoNumTip);
				}				
			}
			catch(AppException e) {
				//有异常获取缓存数据
				opendoc = (OpenDoc)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(opendoc == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			opendoc = (OpenDoc)readObject(key);
			//如果没有缓存数据新建
			if(opendoc == null)					
				opendoc = new OpenDoc();			
		}
		
		return opendoc;
	}
	
	/**
	 * 获取发文、收文催办列表数据
	 * 
	 * @param isDocExchangeAgent
	 * @param outdocId
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public UrgeList getUrgeList( boolean isDocExchangeAgent, int outdocId, boolean isRefresh) throws AppException {
		UrgeList urgeList = null;		
		
		// Keyed by document id and agent flag only; there is no paging, so every non-null fetched
		// list is saved.
		String key = (isDocExchangeAgent?"docexchange_":"") + "urgelist_"+outdocId;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				urgeList = DocExchangeApiClient.getUrgeList(this, isDocExchangeAgent, outdocId);
				if(urgeList != null){
					TodoNumTip todoNumTip = urgeList.getTodoNumTip();
					urgeList.setTodoNumTip(null);
					urgeList.setCacheKey(key);
					saveObject(urgeList, key);
					urgeList.setTodoNumTip(todoNumTip);
				} 
			}
			catch(AppException e) {
				//有异常获取缓存数据
				urgeList = (UrgeList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(urgeList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			urgeList = (UrgeList)readObject(key);
			//如果没有缓存数据新建
			if(urgeList == null)					
				urgeList = new UrgeList();
		}		
		return urgeList;
	}
	
	/**
	 * 
	 * @param isDocExchangeAgent
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public Result recivedOpenDoc(boolean isDocExchangeAgent, int id) throws AppException{
		// Action calls like this one go straight to the server with no cache lookup or fallback,
		// so an AppException always reaches the caller.
		return DocExchangeApiClient.recivedOpenDoc(this, isDocExchangeAgent, id);
	}
	
	/**
	 * 获取部门人员信息
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public DeptOAProcList getDeptOAProcList(int id)throws AppException{
		// Not cached: each call asks the server again for the given id.
		return DocExchangeApiClient.getDeptOAProcList(this, id);
	}
	
	/**
	 * 发送催办
	 * @param isDocExchangeAgent 是否是收文
	 * @param mobiles 手机号码
	 * @param smsContent 发送内容
	 * @return
	 * @throws AppException
	 */
	public Result opendocUrge(boolean isDocExchangeAgent, String mobiles, String smsContent)throws AppException{		
		// mobiles and smsContent are passed to the client unchanged; no local check is made on
		// them here.
		return DocExchangeApiClient.opendocUrge(this, isDocExchangeAgent, mobiles, smsContent);
	}
	
	/**
	 * 发文归档/立档
	 * @param isDocExchangeAgent
	 * @param docsid
	 * @return
	 * @throws AppException
	 */
	public Result opendocArchive4Send(boolean isDocExchangeAgent, int docsid)throws AppException{
		return DocExchangeApiClient.opendocArchive4Send(this, isDocExchangeAgent, docsid);
	}
	
	/**
	 * 删除文档
	 * @param docsid
	 * @return
	 * @throws AppException
	 */
	public Result delDocs(int docsid)throws AppException{		
		return DocExchangeApiClient.delDocs(this, docsid);
	}
	
	/**
	 * 发送收文
	 * @param isDocExchangeAgent
	 * @param docsid
	 * @return
	 * @throws AppException
	 */
	public Result sendDocs(boolean isDocExchangeAgent, int docsid)throws AppException{
		// Delegates to the client's sendOpenDoc with the same arguments and touches no cached
		// entries.
		return DocExchangeApiClient.sendOpenDoc(this, isDocExchangeAgent, docsid);
	}
	

	
	/**
	 * 获取信息统计
	 * @return
	 * @throws AppException
	 */
	public InfoStatList getInfoStatList(String catalog, boolean isRefresh)throws AppException{
		InfoStatList infoStatList = null;
		
		// Statistics are keyed by catalog alone and saved on every successful fetch, since there
		// is no page index.
		String key = "infostatlist_"+catalog;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				infoStatList = DocExchangeApiClient.getInfoStatList(this, catalog);
				if(infoStatList != null){
					TodoNumTip todoNumTip = infoStatList.getTodoNumTip();
					infoStatList.setTodoNumTip(null);
					infoStatList.setCacheKey(key);
					saveObject(infoStatList, key);
					infoStatList.setTodoNumTip(todoNumTip);
				}
			}
			catch(AppException e) {
				//有异常获取缓存数据
				infoStatList = (InfoStatList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(infoStatList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			infoStatList = (InfoStatList)readObject(key);
			//如果没有缓存数据新建
			if(infoStatList == null)					
				infoStatList = new InfoStatList();
		}
		
		return infoStatList;
	}
	
	
	/**
	 * 获取督办工程列表
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public SupervisionProjectList getSupervisionProjectList(int pageIndex, boolean isRefresh)throws AppException{
		SupervisionProjectList supervisionProjectList = null;		
		
		// Paged like the other lists: only page 0 is saved, under supervisionprojectlist_0_20.
		String key = "supervisionprojectlist_"+pageIndex+"_"+20;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				supervisionProjectList = DocExchangeApiClient.getSupervisionProjectList(this, pageIndex, 20);
				if(supervisionProjectList != null && pageIndex == 0){
					TodoNumTip todoNumTip = supervisionProjectList.getTodoNumTip();
					supervisionProjectList.setTodoNumTip(null);
					supervisionProjectList.setCacheKey(key);
					saveObject(supervisionProjectList, key);
					supervisionProjectList.setTodoNumTip(todoNumTip);
				}
			}
			catch(AppException e) {
				//有异常获取缓存数据
				supervisionProjectList = (SupervisionProjectList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(supervisionProjectList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			supervisionProjectList = (SupervisionProjectList)readObject(key);
			//如果没有缓存数据新建
			if(supervisionProjectList == null)					
				supervisionProjectList = new SupervisionProjectList();
		}
		
		return supervisionProjectList;
	}
	
	/**
	 * 获取督办任务列表
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public SupervisionTaskList getSupervisionTaskList(int pageIndex, boolean isRefresh)throws AppException{
		SupervisionTaskList supervisionTaskList = null;		
		
		// Same page-0-only rule; page 1 would use supervisiontasklist_1_20, but nothing is saved
		// under that key here.
		String key = "supervisiontasklist_"+pageIndex+"_"+20;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				supervisionTaskList = DocExchangeApiClient.getSupervisionTaskList(this, pageIndex, 20);
				if(supervisionTaskList != null && pageIndex == 0){
					TodoNumTip todoNumTip = supervisionTaskList.getTodoNumTip();
					supervisionTaskList.setTodoNumTip(null);
					supervisionTaskList.setCacheKey(key);
					saveObject(supervisionTaskList, key);
					supervisionTaskList.setTodoNumTip(todoNumTip);
				}
			}
			catch(AppException e) {
				//有异常获取缓存数据
				supervisionTaskList = (SupervisionTaskList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(supervisionTaskList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			supervisionTaskList = (SupervisionTaskList)readObject(key);
			//如果没有缓存数据新建
			if(supervisionTaskList == null)					
				supervisionTaskList = new SupervisionTaskList();
		}
		
		return supervisionTaskList;
	}
	
	/**
     * 获取档案查询列表，数据包括：档案、财务资料、业务资料
     * @param pageIndex
     * @param isRefresh
     * @return
     * @throws AppException
     */
    public DocArchiveList getDocArchiveList(int pageIndex, boolean isRefresh)throws AppException{
      DocArchiveList docArchiveList = null;    
        
      // Archive pages follow the same key and page-0 saving rule as the document-exchange lists,
      // even though DocArchiveList comes from the shared moa beans.
      String key = "docarchivelist_"+pageIndex+"_"+20;
        
      if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
        try{
          docArchiveList = DocExchangeApiClient.getDocArchiveList(this, pageIndex, 20);
          if(docArchiveList != null && pageIndex == 0){
          	TodoNumTip todoNumTip = docArchiveList.getTodoNumTip();
          	docArchiveList.setTodoNumTip(null);
            docArchiveList.setCacheKey(key);
            saveObject(docArchiveList, key);
            docArchiveList.setTodoNumTip(todoNumTip);
          }          
        }
        catch(AppException e) {              
          //有异常获取缓存数据
          docArchiveList = (DocArchiveList)readObject(key);
          //如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
          if(docArchiveList == null)
            throw e;
        }
      } else {
        //有缓存数据获取缓存数据
        docArchiveList = (DocArchiveList)readObject(key);
        //如果没有缓存数据新建
        if(docArchiveList == null)          
          docArchiveList = new DocArchiveList();
      }
      
      return docArchiveList;
    }
	
	/**
	 * 获取杂志列表
	 * @param catalog 分类ID
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public PeriodicalList getPeriodicalList(String catalog, int pageIndex, boolean isRefresh)throws AppException{
		PeriodicalList periodicalList = null;		
		
		// Both catalog and page enter the key, so catalog 7, page 0 gives periodicallist_7_0_20,
		// and each catalog keeps its own first-page cache.
		String key = "periodicallist_"+catalog+"_"+pageIndex+"_"+20;
		
		if(isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try{
				periodicalList = DocExchangeApiClient.getPeriodicalList(this, catalog, pageIndex, 20);
				if(periodicalList != null && pageIndex == 0){
					TodoNumTip todoNumTip = periodicalList.getTodoNumTip();
					periodicalList.setTodoNumTip(null);
					periodicalList.setCacheKey(key);
					saveObject(periodicalList, key);
					periodicalList.setTodoNumTip(todoNumTip);
				}
			}
			catch(AppException e) {
				//有异常获取缓存数据
				periodicalList = (PeriodicalList)readObject(key);
				//如果没有缓存数据抛出异常，进入重新登录或刷新失败提示
				if(periodicalList == null)
					throw e;
			}			
		} else {
			//有缓存数据获取缓存数据
			periodicalList = (PeriodicalList)readObject(key);
			//如果没有缓存数据新建
			if(periodicalList == null)					
				periodicalList = new PeriodicalList();
		}
		
		return periodicalList;
	}

}
