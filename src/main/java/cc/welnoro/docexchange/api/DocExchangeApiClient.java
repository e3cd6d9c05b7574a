/*
 * Static wrappers for the document-exchange server calls: each asks UrlsUtils for an endpoint,
 * then either builds a GET URL with query parameters via _MakeURL and parses the reply into a
 * bean, or posts a parameter map via http_post and returns its Result. Where an isDocExchangeAgent
 * flag is taken, it is only passed to UrlsUtils to choose the endpoint. Every method uses the same
 * error rule: an AppException from the call or parse is rethrown unchanged, and any other
 * exception is wrapped by AppException.network, so callers see only AppException.
 */
package cc.welnoro.docexchange.api;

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
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.DocArchiveList;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UrlsUtils;

import java.util.HashMap;
import java.util.Map;

public class DocExchangeApiClient extends ApiClient {

	
	/**
	 * 工作动态列表接口
	 * @param appContext
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static GzdtList getGzdtList(final AppContext appContext,final int pageIndex,final int pageSize)throws AppException{
		// The parameter map uses double-brace initialization, an anonymous HashMap subclass whose
		// initializer reads the final arguments; PageIndex and PageSize page the list.
		String gzdtUrl = _MakeURL(UrlsUtils.getGzdtList(appContext), new HashMap<String, Object>(){{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try{
			return GzdtList.parse(http_get(appContext, gzdtUrl));
		} catch (Exception e ){
            // The instanceof check keeps AppExceptions from http_get or parse as they are instead
            // of rewrapping them as network errors.
            if (e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 *工作动态详情接口
	 * @param appContext
	 * @param gzdt_id
	 * @param fromType 
	 * @return
	 * @throws AppException
	 */
	public static Gzdt getGzdtDetail(final AppContext appContext, final int gzdt_id, final String fromType) throws AppException{
		// The detail request sends both the item ID and the FromType string given by the caller.
		String gzdtUrl = _MakeURL(UrlsUtils.getGzdtDetail(appContext), new HashMap<String, Object>(){ { put("FromType", fromType); put("ID", gzdt_id);}});
		try {
			return Gzdt.parse(http_get(appContext, gzdtUrl));
		} catch (Exception e) {
            if (e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	
	/**
	 * 领导讲话列表接口
	 * @param appContext
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static LdjhList getLdjhList(final AppContext appContext,final int pageIndex,final int pageSize)throws AppException{
		// Same paging request as the work-news list, aimed at the leader-speech endpoint and
		// parsed as LdjhList.
		String newsUrl = _MakeURL(UrlsUtils.getLdjhList(appContext), new HashMap<String, Object>(){{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try{
			return LdjhList.parse(http_get(appContext, newsUrl));
		} catch (Exception e ){
            if (e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
		}
	}
	

	/**
	 * 公文归档列表
	 * @param appContext
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static DocArchiveList getDocArchiveList(final AppContext appContext,final int pageIndex,final int pageSize)throws AppException{
		// The archive list has no agent flag; its endpoint depends only on the context.
		String url = _MakeURL(UrlsUtils.getDocArchiveList(appContext), new HashMap<String, Object>(){{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return DocArchiveList.parse(http_get(appContext, url));
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 广播文件列表
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param catalog
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static OpenDocList getOpenDocsList(AppContext appContext,final boolean isDocExchangeAgent,final String catalog,final int pageIndex,final int pageSize)throws AppException{
		// isDocExchangeAgent selects which endpoint UrlsUtils returns, and Catalog goes into the
		// query together with the paging values.
		String url = _MakeURL(UrlsUtils.getOpenDocList(appContext, isDocExchangeAgent), new HashMap<String, Object>(){{
			put("Catalog", catalog);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return OpenDocList.parse(http_get(appContext, url));
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 广播文件详情
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param opendoc_id
	 * @return
	 * @throws AppException
	 */
	public static OpenDoc getOpenDocDetail(AppContext appContext,final boolean isDocExchangeAgent,final int opendoc_id)throws AppException{
		// Fetches one broadcast document by its ID, with the endpoint again chosen by the agent
		// flag.
		String url = _MakeURL(UrlsUtils.getOpenDocDetail(appContext, isDocExchangeAgent), new HashMap<String, Object>(){{
			put("ID",opendoc_id);
		}});
		try {
			return OpenDoc.parse(http_get(appContext, url));
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 获取短信督办用户
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param out_id
	 * @return
	 * @throws AppException
	 */
	public static UrgeList getUrgeList(AppContext appContext,final boolean isDocExchangeAgent,final int out_id)throws AppException{
		// The ID sent here is the outgoing document's id; the parsed UrgeList supplies the users
		// shown by ListViewUrgeListAdapter.
		String url = _MakeURL(UrlsUtils.getOpenDocSmsUrgeList(appContext, isDocExchangeAgent), new HashMap<String, Object>(){ { put("ID",out_id); }});
		try {
			return UrgeList.parse(http_get(appContext, url));
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 督办短信发送
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param phones
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static Result opendocUrge(AppContext appContext,final boolean isDocExchangeAgent,String phones,String content)throws AppException{
		  // The reminder is a POST whose form holds the recipients in SendTo and the text in
		  // SMSContent; phones is sent as one string, in whatever format the caller built.
		  Map<String, Object> params = new HashMap<String, Object>();
		  params.put("SendTo", phones);
		  params.put("SMSContent", content);
		try {
			// The call returns the Result from http_post as it is; it does not check it.
			return http_post(appContext, UrlsUtils.getOpenDocSmsUrgeSending(appContext, isDocExchangeAgent), params, null);
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	
	/**
	 * 广播公文发送
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param docsid
	 * @return
	 * @throws AppException
	 */
	public static Result sendOpenDoc(AppContext appContext,final boolean isDocExchangeAgent,int docsid)throws AppException{
		  // Sending a broadcast document posts only its id under the key "ID".
		  Map<String, Object> params = new HashMap<String, Object>();
		  params.put("ID", docsid);
		try {
			return http_post(appContext, UrlsUtils.getOpenDocSending(appContext, isDocExchangeAgent), params, null);
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 广播公文签收
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param docsid
	 * @return
	 * @throws AppException
	 */
	public static Result recivedOpenDoc(AppContext appContext,final boolean isDocExchangeAgent,int docsid)throws AppException{
		  // Signing posts the single id under the plural key "IDs", so the request carries one
		  // document per call.
		  Map<String, Object> params = new HashMap<String, Object>();
		  params.put("IDs", docsid);
		try {
			// The signing endpoint is chosen by the agent flag in the same way as sending.
			return http_post(appContext, UrlsUtils.getOpenDocSigning(appContext, isDocExchangeAgent), params, null);
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 获取受文单位办理情况列表
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static DeptOAProcList getDeptOAProcList(AppContext appContext,final int id)throws AppException{
		// Unlike the other GETs, this one sends its id under "IDs" in the query to list how each
		// receiving unit handled the document.
		String url = _MakeURL(UrlsUtils.getDeptOAProcList(appContext), new HashMap<String, Object>(){{
			put("IDs",id);
		}});
		try {
			return DeptOAProcList.parse(http_get(appContext, url));
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 删除公文（草稿）
	 */
	public static Result delDocs(AppContext appContext, final int docsid) throws AppException {
		// Deleting a draft posts its id under "ID" to a trash endpoint that has no agent variant.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ID", docsid);
		try {
			return http_post(appContext, UrlsUtils.getOpenDocToTrash(appContext), params, null);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 广播公文办结已发
	 * @param appContext
	 * @param isDocExchangeAgent
	 * @param docsid
	 * @return
	 * @throws AppException
	 */
	public static Result opendocArchive4Send(AppContext appContext,final boolean isDocExchangeAgent,final int docsid)throws AppException{
		  // Marking a sent document finished posts its id under "IDs", like signing.
		  Map<String, Object> params = new HashMap<String, Object>();
		  params.put("IDs", docsid);
		try {
			// The archive endpoint is chosen by the agent flag.
			return http_post(appContext, UrlsUtils.getOpenDocArchiving4Send(appContext, isDocExchangeAgent), params, null);
		} catch (Exception e) {
            if (e instanceof AppException)
            	throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 信息制发列表
	 * @param appContext
	 * @param catalog
	 * @return
	 * @throws AppException
	 */
	public static InfoStatList getInfoStatList(AppContext appContext,final String catalog) throws AppException{
		// The info-statistics list takes only a Catalog filter and is not paged.
		String workbenchUrl = _MakeURL(UrlsUtils.getInfoStatList(appContext), new HashMap<String, Object>(){{
			put("Catalog", catalog);
		}});
		try{
			return InfoStatList.parse(http_get(appContext, workbenchUrl));
		}catch(Exception e){
            if (e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 督查督办
	 * @param appContext
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static SupervisionProjectList getSupervisionProjectList(final AppContext appContext,final int pageIndex,final int pageSize)throws AppException{
		// Project supervision list, paged by PageIndex and PageSize.
		String supervisionUrl = _MakeURL(UrlsUtils.getSupervisionProjectList(appContext), new HashMap<String, Object>(){{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try{
			return SupervisionProjectList.parse(http_get(appContext, supervisionUrl));
		} catch (Exception e ){
            if (e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 事项任务
	 * @param appContext
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static SupervisionTaskList getSupervisionTaskList(final AppContext appContext,final int pageIndex,final int pageSize)throws AppException{
		// Same paging request as the project list, sent to the task endpoint and parsed as
		// SupervisionTaskList.
		String supervisionUrl = _MakeURL(UrlsUtils.getSupervisionTaskList(appContext), new HashMap<String, Object>(){{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try{
			return SupervisionTaskList.parse(http_get(appContext, supervisionUrl));
		} catch (Exception e ){
            if (e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
		}
	}
	
	/**
	 * 期刊文章列表接口
	 * @param appContext
	 * @param catalog
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static PeriodicalList getPeriodicalList(AppContext appContext,final String catalog,final int pageIndex,final int pageSize) throws AppException{
		// The periodical list sends Catalog plus the paging values, like the broadcast document
		// list but with no agent flag.
		String workbenchUrl = _MakeURL(UrlsUtils.getPeriodicalList(appContext), new HashMap<String, Object>(){{
			put("Catalog", catalog);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try{
			return PeriodicalList.parse(http_get(appContext, workbenchUrl));
		}catch(Exception e){
            if (e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
		}
	}
}
