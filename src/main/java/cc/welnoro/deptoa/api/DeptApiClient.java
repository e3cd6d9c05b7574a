/*
 * Wraps the department office server's endpoints as static calls that each take an AppContext.
 * Each method builds its parameter map, resolves the endpoint through UrlsUtils and sends the
 * request with the helpers inherited from ApiClient. The response is then handed to a bean's parse
 * method, or the Result is returned directly. Every method follows the same error rule: an
 * AppException raised inside passes through unchanged, and any other exception is wrapped by
 * AppException.network, so callers handle one exception type. No state is kept between calls.
 */
package cc.welnoro.deptoa.api;

import cc.welnoro.deptoa.bean.DutyList;
import cc.welnoro.deptoa.bean.FileList;
import cc.welnoro.deptoa.bean.FolderList;
import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.deptoa.bean.MailList;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.deptoa.bean.WorkflowTakeBackResponse;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.DocArchiveList;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UrlsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 部门办公接口：工作流、邮件、网络硬盘、值班和归档。读取用 GET（参数拼在地址后），
 * 操作用 POST（表单），应答的 XML 由各实体类解析；待办数和用户权限见 ApiClient。
 */
public class DeptApiClient extends ApiClient {

	/**
	 * 工作流列表
	 */
	public static WorkBenchList getWorkBenchList(AppContext appContext, final String catalog, final int pageIndex, final int pageSize) throws AppException {
		// Double-brace initialization makes an anonymous HashMap subclass, which is why the
		// captured parameters are final. In this static method it holds no reference to an
		// enclosing instance. The int page values are autoboxed into the Object map.
		String url = _MakeURL(UrlsUtils.getWorkflowList(appContext), new HashMap<String, Object>() {{
			put("Catalog", catalog);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			// http_get yields the response that WorkBenchList.parse reads. Failures from either
			// step land in the catch below.
			return WorkBenchList.parse(http_get(appContext, url));
		} catch (Exception e) {
			// AppException is tested first so that errors already classified, such as the XML
			// errors the beans raise while parsing, keep their kind instead of being rewrapped as
			// network errors.
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 办理工作流：取得流程表单
	 */
	public static WorkBenchForm getWorkBenchDo(AppContext appContext, final String procDefID, final String procInstID) throws AppException {
		// The request has the same shape as the detail call, but the response is read as a
		// WorkBenchForm.
		String url = _MakeURL(UrlsUtils.getWorkflowDo(appContext), new HashMap<String, Object>() {{
			put("ProcDefID", procDefID);
			put("ProcInstID", procInstID);
		}});
		try {
			return WorkBenchForm.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 提交流程表单（参数为表单的全部字段）
	 */
	public static Result workflowSaveDocument(AppContext appContext, HashMap<String, Object> params) throws AppException {
		try {
			// The caller's map is sent as the form unchanged, so it must already hold every field
			// the server expects. http_post returns the Result itself, so no bean parse follows.
			return http_post(appContext, UrlsUtils.getWorkflowSaveDocument(appContext), params, null);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 阅毕
	 */
	public static Result workflowReadComplete(AppContext appContext, final String procDefID, final String procInstID) throws AppException {
		// Unlike the read calls, the identifiers go in the POST form rather than the address.
		Map<String, Object> form = new HashMap<String, Object>() {{
			put("ProcDefID", procDefID);
			put("ProcInstID", procInstID);
		}};
		try {
			return http_post(appContext, UrlsUtils.getWorkflowReadComplete(appContext), form, null);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 工作流详情
	 */
	public static WorkBench getWorkBenchDetail(AppContext appContext, final String procDefID, final String procInstID) throws AppException {
		String url = _MakeURL(UrlsUtils.getWorkflowDetail(appContext), new HashMap<String, Object>() {{
			put("ProcDefID", procDefID);
			put("ProcInstID", procInstID);
		}});
		try {
			return WorkBench.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 把公文导入为工作流
	 */
	public static WorkBench importDoc(AppContext appContext, final String importEntityTypeCode, final String taskID) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>() {{
			put("ImportEntityTypeCode", importEntityTypeCode);
			put("TaskID", taskID);
		}};
		try {
			// _post is used here instead of http_post because its response goes to
			// WorkBench.parse, whereas http_post returns a Result.
			return WorkBench.parse(_post(appContext, UrlsUtils.getImportDoc(appContext), params, null));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 邮件列表（catalog：1 收件箱、2 发件箱、3 草稿箱、4 回收站）
	 */
	public static MailList getMailList(AppContext appContext, final int catalog, final int pageIndex, final int pageSize) throws AppException {
		// Catalog is an int here, unlike the String catalog of the workflow list.
		String url = _MakeURL(UrlsUtils.getMailList(appContext), new HashMap<String, Object>() {{
			put("Catalog", catalog);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return MailList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 邮件详情
	 */
	public static Mail getMailDetail(AppContext appContext, final int mailId) throws AppException {
		String url = _MakeURL(UrlsUtils.getMailDetail(appContext), new HashMap<String, Object>() {{
			// The mail is selected by its numeric ID alone.
			put("ID", mailId);
		}});
		try {
			return Mail.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 发送邮件
	 */
	public static Result mailPost(AppContext appContext, final Mail mail) throws AppException {
		// Only author, title, body and receiver are sent; any other field of the Mail is not part
		// of the form.
		Map<String, Object> form = new HashMap<String, Object>() {{
			put("Author", mail.getAuthor());
			put("Title", mail.getTitle());
			put("Body", mail.getBody());
			put("Receiver", mail.getReceiver());
		}};
		try {
			return http_post(appContext, UrlsUtils.getMailPost(appContext), form, null);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 网络硬盘的目录列表
	 */
	public static FolderList getFolderList(AppContext appContext, final String folderID) throws AppException {
		String url = _MakeURL(UrlsUtils.getFolderList(appContext), new HashMap<String, Object>() {{
			put("FolderID", folderID);
		}});
		try {
			return FolderList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 网络硬盘目录中的文件列表
	 */
	public static FileList getFileList(AppContext appContext, final String folderId, final int pageIndex, final int pageSize) throws AppException {
		// Paging values are passed as given, with no check of their range.
		String url = _MakeURL(UrlsUtils.getFileList(appContext), new HashMap<String, Object>() {{
			put("FolderID", folderId);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return FileList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 值班表
	 */
	public static DutyList getDutyList(AppContext appContext, final int pageIndex, final int pageSize) throws AppException {
		// Only paging is sent; this list takes no other filter.
		String url = _MakeURL(UrlsUtils.getDutyList(appContext), new HashMap<String, Object>() {{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return DutyList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 部门归档文件列表
	 */
	public static DocArchiveList getDeptDocArchiveList(AppContext appContext, final int pageIndex, final int pageSize) throws AppException {
		String url = _MakeURL(UrlsUtils.getDeptDocArchiveList(appContext), new HashMap<String, Object>() {{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			// The parsed type is DocArchiveList from the shared moa bean package, not a department
			// bean.
			return DocArchiveList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 发文归档列表
	 */
	public static WorkBenchList getOutDocArchiveList(AppContext appContext, final int pageIndex, final int pageSize) throws AppException {
		String url = _MakeURL(UrlsUtils.getOutDocArchiveList(appContext), new HashMap<String, Object>() {{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			// Outgoing archives come back as WorkBenchList, the same bean as the workflow list.
			return WorkBenchList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 收文归档列表
	 */
	public static WorkBenchList getInDocArchiveList(AppContext appContext, final int pageIndex, final int pageSize) throws AppException {
		String url = _MakeURL(UrlsUtils.getInDocArchiveList(appContext), new HashMap<String, Object>() {{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			// Only the endpoint differs from the outgoing archive call.
			return WorkBenchList.parse(http_get(appContext, url));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 批量阅毕（ProcInstIDs 为逗号分隔的流程实例编号）
	 */
	public static Result doWorkflowBatchComplete(AppContext appContext, final String procInstIDs) throws AppException {
		Map<String, Object> form = new HashMap<String, Object>() {{
			// The ID string goes through as one field and is not split or checked here.
			put("ProcInstIDs", procInstIDs);
		}};
		try {
			return http_post(appContext, UrlsUtils.getWorkflowBatchComplete(appContext), form, null);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	/**
	 * 收回工作流
	 */
	public static WorkflowTakeBackResponse doWorkflowTakeBack(AppContext appContext, final String procDefID, final String procInstID) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>() {{
			put("ProcDefID", procDefID);
			put("ProcInstID", procInstID);
		}};
		try {
			// The take-back response is read with _post and parsed into its own bean rather than
			// returned as a Result.
			return WorkflowTakeBackResponse.parse(_post(appContext, UrlsUtils.getWorkflowTakeBack(appContext), params, null));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}
}
