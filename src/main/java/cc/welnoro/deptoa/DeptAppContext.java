/*
 * Serves the department module's data to screens by wrapping DeptApiClient calls and passing
 * itself as the request context. Most getters share one read-through cache pattern. Each builds a
 * per-type key and fetches from the server when the network is connected and either
 * isReadDataCache rejects the stored copy or a refresh is asked for. A successful result is stored
 * with saveObject under that key, and readObject is used instead when offline or when the request
 * throws AppException. List keys end in the fixed page size 20, which most list calls also send to
 * the server. Write and action calls, such as saving a workflow document or posting mail, go
 * straight to the client with no caching.
 */
package cc.welnoro.deptoa;

import cc.welnoro.deptoa.api.DeptApiClient;
import cc.welnoro.deptoa.bean.DutyList;
import cc.welnoro.deptoa.bean.FileList;
import cc.welnoro.deptoa.bean.FolderList;
import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.deptoa.bean.MailList;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.DocArchiveList;
import cc.welnoro.moa.bean.Result;
import com.velvovel.lssypt.bean.TodoNumTip;

import java.util.HashMap;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class DeptAppContext extends DocExchangeAppContext {
    /**
     * Always asks the server for the given catalog and page at 20 items per page; nothing is read
     * from or written to the cache, so isRefresh has no effect and any AppException from the
     * client reaches the caller.
     */
    public WorkBenchList getWorkBenchList(String catalog, int pageIndex, boolean isRefresh) throws AppException {
        //不做缓存，每次都是获取最新的
        return DeptApiClient.getWorkBenchList(this, catalog, pageIndex, 20);
    }

    /**
     * Fetches the workflow form for one process instance with the shared cache pattern; procDefID
     * is sent to the server but only procInstID is in the key, so calls for the same instance
     * share one cached form.
     */
    public WorkBenchForm getWorkBenchDo(String procDefID, String procInstID, boolean isRefresh) throws AppException {
        String key = "workbenchform_" + procInstID;
        WorkBenchForm workbenchform = null;
        // The server is used only when connected and either isReadDataCache says not to use the
        // stored copy or the caller forces a refresh; otherwise the cache alone answers.
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                workbenchform = DeptApiClient.getWorkBenchDo(this, procDefID, procInstID);
                if (workbenchform != null) {
                    TodoNumTip tip = workbenchform.getTodoNumTip();
                    workbenchform.setTodoNumTip(null);//缓存不包括提醒信息
                    workbenchform.setCacheKey(key);
                    saveObject(workbenchform, key);

                    workbenchform.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                // On a failed request the cached form is served instead; the original AppException
                // is rethrown only when nothing is stored under the key.
                workbenchform = (WorkBenchForm) readObject(key);
                if (workbenchform == null)
                    throw e;
            }
        } else {
            // The cache-only path never throws for a missing entry; it returns an empty
            // WorkBenchForm so callers get a non-null object even on a first run without network.
            workbenchform = (WorkBenchForm) readObject(key);
            if (workbenchform == null)
                workbenchform = new WorkBenchForm();
        }
        return workbenchform;
    }

    /**
     * Passes the map straight to the client with no cache or fallback, so an AppException goes to
     * the caller.
     */
    public Result workflowSaveDocument(HashMap<String, Object> paramMap) throws AppException{
        return DeptApiClient.workflowSaveDocument(this, paramMap);
    }

    /**
     * Uses the AppContext passed in, not this instance, for the request; no cache is involved.
     */
    public Result doReadComplete(AppContext aty, String procDefID, String procInsID) throws AppException {
        return DeptApiClient.workflowReadComplete(aty, procDefID, procInsID);
    }

    /**
     * Same cache pattern as getWorkBenchDo, but the workbench_ prefix keeps the detail apart from
     * the form stored under workbenchform_ for the same instance, which matters because each
     * readObject result is cast to the type its method expects.
     */
    public WorkBench getWorkBenchDetail(String procDefID, String procInstID, boolean isRefresh) throws AppException {
        String key = "workbench_" + procInstID;
        WorkBench workbench = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                workbench = DeptApiClient.getWorkBenchDetail(this, procDefID, procInstID);
                if (workbench != null) {
                    TodoNumTip tip = workbench.getTodoNumTip();
                    workbench.setTodoNumTip(null);//缓存不包括提醒信息
                    workbench.setCacheKey(key);
                    saveObject(workbench, key);

                    workbench.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                workbench = (WorkBench) readObject(key);
                if (workbench == null)
                    throw e;
            }
        } else {
            workbench = (WorkBench) readObject(key);
            if (workbench == null)
                workbench = new WorkBench();
        }
        return workbench;
    }

    /**
     * Imports through the client and returns the resulting WorkBench without caching it.
     */
    public WorkBench importDoc(String importEntityTypeCode, String taskID) throws AppException {
        return DeptApiClient.importDoc(this, importEntityTypeCode, taskID);
    }

    public String getUserAuth() {
        return "";
    }

    /**
     * Paged mail list with the shared cache pattern, except that only the first page is saved.
     */
    public MailList getMailList(int catalog, int pageIndex, boolean isRefresh) throws AppException {
        // Example: catalog 1, page 0 gives maillist_1_0_20; page 3 gives maillist_1_3_20, a key
        // this method never writes.
        String key = "maillist_" + catalog + "_" + pageIndex + "_" + 20;
        MailList mailList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                mailList = DeptApiClient.getMailList(this, catalog, pageIndex, 20);
                // Since only page 0 is stored, a later page loaded offline comes back as an empty
                // MailList, and a failed request for it rethrows unless an entry already exists
                // under that key.
                if (mailList != null && pageIndex == 0) {
                    TodoNumTip tip = mailList.getTodoNumTip();
                    mailList.setTodoNumTip(null);//缓存不包括提醒信息
                    mailList.setCacheKey(key);
                    saveObject(mailList, key);

                    mailList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                mailList = (MailList) readObject(key);
                if (mailList == null)
                    throw e;
            }
        } else {
            mailList = (MailList) readObject(key);
            if (mailList == null)
                mailList = new MailList();
        }
        return mailList;
    }

    /**
     * Mail detail keyed by its id, e.g. mail 42 uses mail_42; every successful fetch is cached, so
     * a mail opened once can be shown offline.
     */
    public Mail getMail(int mail_id, boolean isRefresh) throws AppException {
        String key = "mail_" + mail_id;
        Mail mail = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                mail = DeptApiClient.getMailDetail(this, mail_id);
                if (mail != null) {
                    TodoNumTip tip = mail.getTodoNumTip();
                    mail.setTodoNumTip(null);//缓存不包括提醒信息
                    mail.setCacheKey(key);
                    saveObject(mail, key);

                    mail.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                mail = (Mail) readObject(key);
                if (mail == null)
                    throw e;
            }
        } else {
            mail = (Mail) readObject(key);
            if (mail == null)
                mail = new Mail();
        }
        return mail;
    }

    /**
     * Sends the mail through the client with no caching.
     */
    public Result mailPost(Mail mail) throws AppException {
        return DeptApiClient.mailPost(this, mail);
    }

    /**
     * The key carries 20 though no page size is sent for folders, and every fetched folder list is
     * cached, not just a first page.
     */
    public FolderList getFolderList(String folderID, boolean isRefresh) throws AppException {
        String key = "folderlist_" + folderID + "_" + 20;
        FolderList folderList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                folderList = DeptApiClient.getFolderList(this, folderID);
                if (folderList != null) {
                    TodoNumTip tip = folderList.getTodoNumTip();
                    folderList.setTodoNumTip(null);//缓存不包括提醒信息
                    folderList.setCacheKey(key);
                    saveObject(folderList, key);

                    folderList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                folderList = (FolderList) readObject(key);
                if (folderList == null)
                    throw e;
            }
        } else {
            folderList = (FolderList) readObject(key);
            if (folderList == null)
                folderList = new FolderList();
        }
        return folderList;
    }

    /**
     * Unlike the mail and duty lists, every page of files is cached, so folder f1 page 2 is stored
     * as filelist_f1_2_20 and can be read offline.
     */
    public FileList getFileList(String folderId, int pageIndex, boolean isRefresh) throws AppException {
        String key = "filelist_" + folderId + "_" + pageIndex + "_" + 20;
        FileList fileList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                fileList = DeptApiClient.getFileList(this, folderId, pageIndex, 20);
                if (fileList != null) {
                    TodoNumTip tip = fileList.getTodoNumTip();
                    fileList.setTodoNumTip(null);//缓存不包括提醒信息
                    fileList.setCacheKey(key);
                    saveObject(fileList, key);

                    fileList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                fileList = (FileList) readObject(key);
                if (fileList == null)
                    throw e;
            }
        } else {
            fileList = (FileList) readObject(key);
            if (fileList == null)
                fileList = new FileList();
        }
        return fileList;
    }

    /**
     * Same pattern as getMailList: only page 0 is saved, under dutylist_0_20.
     */
    public DutyList getDutyList(int pageIndex, boolean isRefresh) throws AppException {
        String key = "dutylist_" + pageIndex + "_" + 20;
        DutyList dutyList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                dutyList = DeptApiClient.getDutyList(this, pageIndex, 20);
                if (dutyList != null && pageIndex == 0) {
                    TodoNumTip tip = dutyList.getTodoNumTip();
                    dutyList.setTodoNumTip(null);//缓存不包括提醒信息
                    dutyList.setCacheKey(key);
                    saveObject(dutyList, key);

                    dutyList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                dutyList = (DutyList) readObject(key);
                if (dutyList == null)
                    throw e;
            }
        } else {
            dutyList = (DutyList) readObject(key);
            if (dutyList == null)
                dutyList = new DutyList();
        }
        return dutyList;
    }

    /**
     * Shared cache pattern; only page 0 is cached, under deptdocarchivelist_0_20.
     */
    public DocArchiveList getDpetDocArchiveList(int pageIndex, boolean isRefresh) throws AppException {
        String key = "deptdocarchivelist_" + pageIndex + "_" + 20;
        DocArchiveList docArchiveList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                docArchiveList = DeptApiClient.getDeptDocArchiveList(this, pageIndex, 20);
                if (docArchiveList != null && pageIndex == 0) {
                    TodoNumTip tip = docArchiveList.getTodoNumTip();
                    docArchiveList.setTodoNumTip(null);//缓存不包括提醒信息
                    docArchiveList.setCacheKey(key);
                    saveObject(docArchiveList, key);

                    docArchiveList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                docArchiveList = (DocArchiveList) readObject(key);
                if (docArchiveList == null)
                    throw e;
            }
        } else {
            docArchiveList = (DocArchiveList) readObject(key);
            if (docArchiveList == null)
                docArchiveList = new DocArchiveList();
        }
        return docArchiveList;
    }

    /**
     * Only page 0 is cached, under outdocarchivelist_0_20, a key distinct from
     * getInDocArchiveList's so the two lists never overwrite each other.
     */
    public WorkBenchList getOutDocArchiveList(int pageIndex, boolean isRefresh) throws AppException {
        String key = "outdocarchivelist_" + pageIndex + "_" + 20;
        WorkBenchList workbenchList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                workbenchList = DeptApiClient.getOutDocArchiveList(this, pageIndex, 20);
                if (workbenchList != null && pageIndex == 0) {
                    TodoNumTip tip = workbenchList.getTodoNumTip();
                    workbenchList.setTodoNumTip(null);//缓存不包括提醒信息
                    workbenchList.setCacheKey(key);
                    saveObject(workbenchList, key);

                    workbenchList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                workbenchList = (WorkBenchList) readObject(key);
                if (workbenchList == null)
                    throw e;
            }
        } else {
            workbenchList = (WorkBenchList) readObject(key);
            if (workbenchList == null)
                workbenchList = new WorkBenchList();
        }
        return workbenchList;
    }

    /**
     * Mirror of getOutDocArchiveList under the indocarchivelist_ prefix; again only page 0 is
     * saved.
     */
    public WorkBenchList getInDocArchiveList(int pageIndex, boolean isRefresh) throws AppException {
        String key = "indocarchivelist_" + pageIndex + "_" + 20;
        WorkBenchList workbenchList = null;
        if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
            try {
                workbenchList = DeptApiClient.getInDocArchiveList(this, pageIndex, 20);
                if (workbenchList != null && pageIndex == 0) {
                    TodoNumTip tip = workbenchList.getTodoNumTip();
                    workbenchList.setTodoNumTip(null);//缓存不包括提醒信息
                    workbenchList.setCacheKey(key);
                    saveObject(workbenchList, key);

                    workbenchList.setTodoNumTip(tip);
                }
            } catch (AppException e) {
                workbenchList = (WorkBenchList) readObject(key);
                if (workbenchList == null)
                    throw e;
            }
        } else {
            workbenchList = (WorkBenchList) readObject(key);
            if (workbenchList == null)
                workbenchList = new WorkBenchList();
        }
        return workbenchList;
    }

    /**
     * Passes the procInstIDs string to the client unchanged and uses the given context rather than
     * this; how several IDs are joined in that string is left to caller and server.
     */
    public Result doWorkflowBatchComplete(DeptAppContext appContext, String procInstIDs) throws AppException {
        return DeptApiClient.doWorkflowBatchComplete(appContext, procInstIDs);
    }
}
