/*
 * Builds the HTTP addresses of the server's OA service endpoints and turns a link string back into
 * a typed target. Every endpoint getter starts from the connect host held by the AppContext. Each
 * one then takes one of three base paths: the plain service root, the root chosen by the context's
 * curAppID, or the root chosen by a caller-supplied flag. It appends a fixed endpoint name to that
 * base. The static parseURL method works the other way: it normalises a link, checks its host and
 * fills a new UrlsUtils instance with a type code plus either a numeric id or a string key.
 */
package cc.welnoro.moa.common;

import cc.welnoro.moa.AppContext;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Instances only carry the result of parseURL: a type code from the URL_OBJ_TYPE constants, plus
 * either objId or objKey depending on which path segment matched.
 */
public class UrlsUtils implements Serializable {

    /**
     * Starts as an empty string, so results that store only an id still return a non-null key.
     */
    private String objKey = "";
    /**
     * Stays 0 for results that store a key instead of an id.
     */
    private int objId;
    private int objType;

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public String getObjKey() {
        return objKey;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    /**
     * Only used as a prefix, so every address built here and every link passed through formatURL
     * uses plain http unless the caller already supplied https.
     */
    private static final String HTTP = "http://";
    private static final String URL_HOST = "oa-portal.example";
    private static final String URL_WWW_HOST = "www.oa-portal.example";
    private static final String URL_SPLITTER = "/";
    private static final String AGENT_URL = "DocExchangeAgent/";
    private static final String SERVLET_URL = "Services/OA/";
    /**
     * Type codes written to objType by parseURL; both the Gzdt and Ldjh link paths map to
     * URL_OBJ_TYPE_NEWS.
     */
    public static final int URL_OBJ_TYPE_OTHER = 0; // 普通的url连接
    public static final int URL_OBJ_TYPE_NEWS = 1; // 新闻的url
    public static final int URL_OBJ_TYPE_NOTICE = 2; // 信息通知的url
    public static final int URL_OBJ_TYPE_WORKBENCH = 3; // 工作流的url
    public static final int URL_OBJ_TYPE_DOCS = 4; // 文档接口的url
    public static final int URL_OBJ_TYPE_MAIL = 5; // 邮件接口的url

    /**
     * Each path marker is the www host plus a section segment wrapped in slashes, so parseURL only
     * treats a link as that section when the section sits directly after the host.
     */
    private static final String URL_TYPE_GZDT = URL_WWW_HOST + URL_SPLITTER + "Gzdt" + URL_SPLITTER;
    private static final String URL_TYPE_LDJH = URL_WWW_HOST + URL_SPLITTER + "Ldjh" + URL_SPLITTER;
    private static final String URL_TYPE_NOTICE = URL_WWW_HOST + URL_SPLITTER + "Notice" + URL_SPLITTER;
    private static final String URL_TYPE_WORKBENCH = URL_WWW_HOST + URL_SPLITTER + "WorkBench" + URL_SPLITTER;
    private static final String URL_TYPE_DOCS = URL_WWW_HOST + URL_SPLITTER + "Docs" + URL_SPLITTER;
    private static final String URL_TYPE_MAIL = URL_WWW_HOST + URL_SPLITTER + "Mail" + URL_SPLITTER;

    /**
     * Unlike the other builders, this returns the host with no trailing slash and no service path.
     */
    public static final String getBaseUrl(AppContext appContext) {
        return HTTP + appContext.getConnectHost();
    }

    public static final String getUrlApiHost(AppContext appContext) {
        return HTTP + appContext.getConnectHost() + URL_SPLITTER + SERVLET_URL;
    }

    public static final String getUrlApiHostByCurAppID(AppContext appContext) {
        return appContext.curAppID == 0 ? getUrlApiHost(appContext) : getUrlApiHost(appContext) + AGENT_URL;
    }

    /**
     * Same choice as the curAppID variant, but the caller decides; true gives
     * ".../Services/OA/DocExchangeAgent/", false gives ".../Services/OA/".
     */
    public static final String getUrlApiHostByFlag(AppContext appContext, boolean isNeedAngent) {
        return (isNeedAngent == false) ? getUrlApiHost(appContext) : getUrlApiHost(appContext) + AGENT_URL;
    }

    private static final String LOGIN_VALIDATE = "LoginValidate";

    /**
     * The getters from here down to getSearchList all use the plain service root, whatever the
     * context's curAppID is.
     */
    public static final String getLoginValidate(AppContext appContext) {

        return getUrlApiHost(appContext) + LOGIN_VALIDATE;
    }

    private static final String DRIVER_ACCESS_CODE = "DriverAccessCode";

    public static final String getDriverAccessCode(AppContext appContext) {

        return getUrlApiHost(appContext) + DRIVER_ACCESS_CODE;
    }

    private static final String DRIVER_ACCESS_REGISTER = "DriverAccessRegister";

    public static final String getDriverAccessRegister(AppContext appContext) {

        return getUrlApiHost(appContext) + DRIVER_ACCESS_REGISTER;
    }

    private static final String CHECK_CONNECTION = "CheckConnection";

    public static final String getCheckConnection(AppContext appContext) {

        return getUrlApiHost(appContext) + CHECK_CONNECTION;
    }

    private static final String USER_PRIV = "UserPriv";

    public static final String getUserPriv(AppContext appContext) {

        return getUrlApiHost(appContext) + USER_PRIV;
    }

    private static final String USER_INFO = "UserInfo";

    public static final String getMyInfo(AppContext appContext) {

        return getUrlApiHost(appContext) + USER_INFO;
    }

    private static final String USERDEPT_LIST = "UserDeptList";

    public static final String getUserDeptList(AppContext appContext) {

        return getUrlApiHost(appContext) + USERDEPT_LIST;
    }

    private static final String USER_LIST = "UserList";

    public static final String getUserList(AppContext appContext) {

        return getUrlApiHost(appContext) + USER_LIST;
    }

    private static final String TODONUMTIP = "TodoNumTip";

    public static final String getTodoNumTip(AppContext appContext) {

        return getUrlApiHost(appContext) + TODONUMTIP;
    }

    private static final String NOTICE_CLEAR = "NoticeClear";

    public static final String getNoticeClear(AppContext appContext) {

        return getUrlApiHost(appContext) + NOTICE_CLEAR;
    }

    private static final String SEARCH_LIST = "SearchList";

    public static final String getSearchList(AppContext appContext) {

        return getUrlApiHost(appContext) + SEARCH_LIST;
    }

    /**
     * The endpoint name is written inline here instead of being kept in its own constant like its
     * neighbours.
     */
    public static final String getSearchResultList(AppContext appContext) {

        return getUrlApiHost(appContext) + "SearchResultList";
    }

    /**
     * 获取最新版本
     */
    private static final String UPDATE_VERSION = "MobileAppVersion";

    public static final String getMobileAppVersion(AppContext appContext) {

        return getUrlApiHost(appContext) + UPDATE_VERSION;
    }

    /**
     * 获取通知列表
     */
    private static final String NOTICE_LIST = "NoticeList";

    /**
     * The notice, address book and OpenDoc getters take the agent choice from their boolean
     * argument, so callers must pass true to reach the agent path.
     */
    public static final String getNoticeList(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + NOTICE_LIST;

    }

    /**
     * 获取通知内容
     */
    private static final String NOTICE_DETAIL = "NoticeDetail";

    public static final String getNoticeDetail(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + NOTICE_DETAIL;
    }

    /**
     * 签收通知
     */
    private static final String NOTICE_SIGNING = "NoticeSigning";

    public static final String getNoticeSigning(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + NOTICE_SIGNING;
    }

    private static final String ADDRESSBOOK_SHAREDEPT_LIST = "AddressBookShareDeptList";

    public static final String getAddressBookShareDeptList(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + ADDRESSBOOK_SHAREDEPT_LIST;
    }

    private static final String ADDRESSBOOK_PUBLICDEPT_LIST = "AddressBookPublicDeptList";

    /**
     * Passes a fixed false, so this address never includes the agent segment even though its
     * neighbours accept a flag.
     */
    public static final String getAddressBookPublicDeptList(AppContext appContext) {

        return getUrlApiHostByFlag(appContext, false) + ADDRESSBOOK_PUBLICDEPT_LIST;
    }

    private static final String ADDRESSBOOK_PRIVATE_LIST = "AddressBookPrivateContactList";

    public static final String getAddressBookPrivateList(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + ADDRESSBOOK_PRIVATE_LIST;
    }

    private static final String ADDRESSBOOK_SHAREUSER_LIST = "AddressBookShareContactList";

    public static final String getAddressBookShareUserList(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + ADDRESSBOOK_SHAREUSER_LIST;
    }

    private static final String ADDRESSBOOK_PUBLICUSER_LIST = "AddressBookPublicContactList";

    public static final String getAddressBookPublicUserList(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + ADDRESSBOOK_PUBLICUSER_LIST;
    }

    private static final String ADDRESSBOOK_DETAIL = "AddressBookDetail";

    public static final String getAddressBookDetail(AppContext appContext, boolean isNeedAngent) {

        return getUrlApiHostByFlag(appContext, isNeedAngent) + ADDRESSBOOK_DETAIL;
    }

    /**
     * 区局动态
     */
    private static final String GZDT_LIST = "GzdtList";

    /**
     * The Gzdt and Ldjh getters pick the agent segment from the context's curAppID, so the same
     * call gives different addresses as curAppID changes.
     */
    public static final String getGzdtList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + GZDT_LIST;
    }

    /**
     * 区局动态
     */
    private static final String GZDT_DETAIL = "GzdtDetail";

    public static final String getGzdtDetail(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + GZDT_DETAIL;

    }

    /**
     * 领导讲话
     */
    private static final String LDJH_LIST = "LdjhList";

    public static final String getLdjhList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + LDJH_LIST;
    }

    /**
     * 发送信息〈代办、已办、流程处理〉
     */
    private static final String OPENDOC_SEND = "OpenDocSending";

    public static final String getOpenDocSending(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_SEND;
    }

    /**
     * 签收信息〈收件箱〉
     */
    private static final String OPENDOC_RECIVED = "OpenDocSigning";

    public static final String getOpenDocSigning(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_RECIVED;
    }

    /**
     * 获取值班列表
     */
    private static final String DUTY_LIST = "DutyList";

    public static final String getDutyList(AppContext appContext) {

        return getUrlApiHost(appContext) + DUTY_LIST;
    }

    /**
     * 获取文档交换代理工作流类型
     */
    private static final String DEPTOAPROC_LIST = "DocExchangeDeptOAProcList";

    /**
     * Switches on curAppID like the news lists, not on a caller flag like the other agent-related
     * getters.
     */
    public static final String getDeptOAProcList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + DEPTOAPROC_LIST;
    }

    /**
     * 获取公文、文件、通知
     */
    private static final String OPENDOC_LIST = "OpenDocList";

    public static final String getOpenDocList(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_LIST;
    }

    /**
     * 获取公文、文件、通知(文档详细)
     */
    private static final String OPENDOC_DETAIL = "OpenDocDetail";

    public static final String getOpenDocDetail(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_DETAIL;
    }

    /**
     * 获取短信列表
     */
    private static final String OPENDOC_URGELIST = "OpenDocSmsUrgeList";

    public static final String getOpenDocSmsUrgeList(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_URGELIST;
    }

    /**
     * 短信催办
     */
    private static final String OPENDOC_URGESEND = "OpenDocSmsUrgeSending";

    public static final String getOpenDocSmsUrgeSending(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_URGESEND;
    }

    /**
     * 发文归档
     */
    private static final String OPENDOC_ARCHIVE4SEND = "OpenDocArchiving4Send";

    public static final String getOpenDocArchiving4Send(AppContext appContext, boolean isDocExchangeAgent) {

        return getUrlApiHostByFlag(appContext, isDocExchangeAgent) + OPENDOC_ARCHIVE4SEND;
    }

    /**
     * 获取工程项目督办
     */
    private static final String SUPERVISION_PROJECT_LIST = "SupervisionProjectList";

    public static final String getSupervisionProjectList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + SUPERVISION_PROJECT_LIST;
    }

    /**
     * 获取常规工作督查
     */
    private static final String SUPERVISION_TASK_LIST = "SupervisionTaskList";

    public static final String getSupervisionTaskList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + SUPERVISION_TASK_LIST;
    }

    /**
     * 获取统计信息
     */
    private static final String INFOSTAT_LIST = "InfoStatList";

    public static final String getInfoStatList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + INFOSTAT_LIST;
    }

    /**
     * 获取期刊信息
     */
    private static final String PERIODICAL_LIST = "PeriodicalList";

    public static final String getPeriodicalList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + PERIODICAL_LIST;
    }

    /**
     * 获取单位公文
     */
    private static final String DOCARCHIVE_LIST = "DocArchiveList";

    /**
     * Switches on curAppID; with curAppID 2 this yields
     * ".../Services/OA/DocExchangeAgent/DocArchiveList".
     */
    public static final String getDocArchiveList(AppContext appContext) {

        return getUrlApiHostByCurAppID(appContext) + DOCARCHIVE_LIST;
    }

    /**
     * 获取部门公文
     */
    public static final String getDeptDocArchiveList(AppContext appContext) {

        // Reuses the DocArchiveList endpoint name but always on the plain service root, so with
        // any curAppID it yields ".../Services/OA/DocArchiveList".
        return getUrlApiHost(appContext) + DOCARCHIVE_LIST;
    }

    /* /+ 工作流列表 +/ */
    private static final String WORKBENCH_LIST = "WorkflowList";

    /**
     * The workflow, archive-list, trash, import and mail getters below all use the plain service
     * root with no agent segment.
     */
    public static final String getWorkflowList(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKBENCH_LIST;
    }

    /**
     * 工作流 内容页
     */
    private static final String WORKBENCH_DETAIL = "WorkflowDetail";

    public static final String getWorkflowDetail(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKBENCH_DETAIL;
    }

    /**
     * 工作流 Do
     */
    private static final String WORKBENCH_DO = "WorkflowDo";

    public static final String getWorkflowDo(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKBENCH_DO;
    }

    /**
     * 工作流 保存
     */
    private static final String WORKFLOW_SAVEDOCUMENT = "WorkflowSaveDocument";

    public static final String getWorkflowSaveDocument(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKFLOW_SAVEDOCUMENT;
    }

    /**
     * 工作流 阅件已阅
     */
    private static final String WORKFLOW_READCOMPLETE = "WorkflowReadComplete";

    public static final String getWorkflowReadComplete(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKFLOW_READCOMPLETE;
    }

    /**
     * 工作流 收回
     */
    private static final String WORKFLOW_TAKEBACK = "WorkflowTakeBack";

    public static final String getWorkflowTakeBack(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKFLOW_TAKEBACK;
    }

    /**
     * 工作流 批量办理
     */
    private static final String WORKFLOW_BATCHCOMPLETE = "WorkflowBatchComplete";

    public static final String getWorkflowBatchComplete(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKFLOW_BATCHCOMPLETE;
    }

    /**
     * 获取工作流表单
     */
    private static final String WORKBENCH_FORM = "WorkflowForm";

    public static final String getWorkflowForm(AppContext appContext) {

        return getUrlApiHost(appContext) + WORKBENCH_FORM;
    }

    /**
     * 获取内部签报列表
     */
    private static final String INDOCARCHIVE_LIST = "InDocArchiveList";

    public static final String getInDocArchiveList(AppContext appContext) {

        return getUrlApiHost(appContext) + INDOCARCHIVE_LIST;
    }

    /**
     * 获取发文文件列表
     */
    private static final String OUTDOCARCHIVE_LIST = "OutDocArchiveList";

    public static final String getOutDocArchiveList(AppContext appContext) {

        return getUrlApiHost(appContext) + OUTDOCARCHIVE_LIST;
    }

    /**
     * 删除公文消息
     */
    private static final String OPENDOC_DELETE = "OpenDocToTrash";

    public static final String getOpenDocToTrash(AppContext appContext) {

        return getUrlApiHost(appContext) + OPENDOC_DELETE;
    }

    /**
     * 文件导入
     */
    private static final String IMPORTDOC = "DocExchangeImportDoc";

    public static final String getImportDoc(AppContext appContext) {

        return getUrlApiHost(appContext) + IMPORTDOC;
    }

    /**
     * 文件归档4Receive
     */
    private static final String OPENDOC_ARCHIVE4RECEIVE = "OpenDocArchiving4Receive";

    public static final String getOpenDocArchiving4Receive(AppContext appContext) {

        return getUrlApiHost(appContext) + OPENDOC_ARCHIVE4RECEIVE;
    }

    /* /+ 邮件列表 +/ */
    private static final String MAIL_LIST = "MailList";

    public static final String getMailList(AppContext appContext) {

        return getUrlApiHost(appContext) + MAIL_LIST;
    }

    /**
     * 邮件 内容页
     */
    private static final String MAIL_DETAIL = "MailDetail";

    public static final String getMailDetail(AppContext appContext) {

        return getUrlApiHost(appContext) + MAIL_DETAIL;
    }

    /**
     * 邮件 发送
     */
    private static final String MAIL_POST = "MailPost";

    public static final String getMailPost(AppContext appContext) {

        return getUrlApiHost(appContext) + MAIL_POST;
    }

    /**
     * 获取网络文件夹
     */
    private static final String FOLDER_LIST = "NetDiskDirectoryList";

    /**
     * The network folder, file list and blog getters likewise always use the plain service root.
     */
    public static final String getFolderList(AppContext appContext) {
        return getUrlApiHost(appContext) + FOLDER_LIST;
    }

    /**
     * 获取网络文件列表
     */
    private static final String FILE_LIST = "NetDiskFileList";

    public static final String getFileList(AppContext appContext) {
        return getUrlApiHost(appContext) + FILE_LIST;
    }

    /**
     * 获得微博列表
     */
    private static final String BLOG_LIST = "BlogList";

    public static final String getBlogList(AppContext appContext) {
        return getUrlApiHost(appContext) + BLOG_LIST;
    }

    /**
     * 解析url连接
     */
    public static final UrlsUtils parseURL(String URL) {
        // A null or empty input returns null before any parsing, the same result as an unparseable
        // link or a foreign host.
        if (StringUtils.isEmpty(URL))
            return null;

        URL = formatURL(URL);
        try {
            // The parameter named URL and the type java.net.URL share a name; Java tells them
            // apart by context, so this builds a URL object from the string.
            URL url = new URL(URL);
            UrlsUtils urls = null;
            // The host test is a substring match, so the www host and any other host containing
            // the base name pass. Hosts that fail it leave urls null, and null is returned without
            // an exception.
            if (url.getHost().contains(URL_HOST)) {
                urls = new UrlsUtils();
                // 判断是否是主站的URL地址
                if (URL.contains(URL_WWW_HOST)) {
                    // Checks run in this order and the first marker found wins. Gzdt, Ldjh and
                    // Notice links carry a numeric id, while WorkBench, Docs and Mail links carry
                    // a string key.
                    if (URL.contains(URL_TYPE_GZDT)) { // 区局动态
                        urls.setObjId(StringUtils.toInt(parseObjId(URL, URL_TYPE_GZDT)));
                        urls.setObjType(URL_OBJ_TYPE_NEWS);
                    } else if (URL.contains(URL_TYPE_LDJH)) { // 领导讲话
                        urls.setObjId(StringUtils.toInt(parseObjId(URL, URL_TYPE_LDJH)));
                        urls.setObjType(URL_OBJ_TYPE_NEWS);
                    } else if (URL.contains(URL_TYPE_NOTICE)) { // 信息通知
                        urls.setObjId(StringUtils.toInt(parseObjId(URL, URL_TYPE_NOTICE)));
                        urls.setObjType(URL_OBJ_TYPE_NOTICE);

                    } else if (URL.contains(URL_TYPE_WORKBENCH)) { // 工作流
                        // Key-based sections leave objId at 0, so callers must read objKey for
                        // these three types.
                        urls.setObjKey(parseObjKey(URL, URL_TYPE_WORKBENCH));
                        urls.setObjType(URL_OBJ_TYPE_WORKBENCH);
                    } else if (URL.contains(URL_TYPE_DOCS)) { // 文档接口页
                        urls.setObjKey(parseObjKey(URL, URL_TYPE_DOCS));
                        urls.setObjType(URL_OBJ_TYPE_DOCS);
                    } else if (URL.contains(URL_TYPE_MAIL)) { // 邮件页
                        urls.setObjKey(parseObjKey(URL, URL_TYPE_MAIL));
                        urls.setObjType(URL_OBJ_TYPE_MAIL);
                    } else {
                        // A www link with no known section marker keeps the whole normalised link
                        // as its key.
                        urls.setObjKey(URL);
                        urls.setObjType(URL_OBJ_TYPE_OTHER);
                    }
                } else { // 站外的URL地址
                    // Non-www hosts that passed the host check are also stored whole as type
                    // OTHER.
                    urls.setObjKey(URL);
                    urls.setObjType(URL_OBJ_TYPE_OTHER);
                }
            }
            // Reaching this line returns either a filled instance or null for a foreign host.
            return urls;

        } catch (Exception e) {
            // Malformed links thrown by the URL constructor, and any runtime error in the parsing
            // helpers, are only printed; the method then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text after the first occurrence of the marker and keeps only the part before the
     * next slash, so ids cannot contain slashes.
     */
    private static final String parseObjId(String URL, String url_type) {
        // indexOf finds the earliest occurrence, so a marker repeated later in the link is
        // ignored. Callers only reach this after contains confirmed the marker, so the index is
        // never -1 here.
        int p = URL.indexOf(url_type) + url_type.length();
        String result = URL.substring(p);
        // When nothing follows the marker, the result is an empty string and is returned as is.
        // "7/x" splits to "7", and "7" without a slash is returned unchanged.
        if (result.contains(URL_SPLITTER)) {
            String[] results = result.split(URL_SPLITTER);
            result = results[0];
        }
        // The returned text is not checked for digits here; turning it into a number is left to
        // StringUtils.toInt.
        return result;
    }

    /**
     * Unlike parseObjId, this keeps slashes and cuts only at the query string, so keys can span
     * several path segments.
     */
    private static final String parseObjKey(String URL, String url_type) {
        URL = URLDecoder.decode(URL);
        int p = URL.indexOf(url_type) + url_type.length();
        String result = URL.substring(p);
        // Everything from the first question mark on is dropped; "a/b?x=1" becomes "a/b", and a
        // key with no query is returned whole.
        if (result.contains("?")) {
            // split takes a regex, so the question mark has to be escaped
            String[] results = result.split("\\?");
            result = results[0];
        }
        return result;
    }

    /**
     * Called by parseURL before building the URL object, so later steps can rely on a scheme being
     * present.
     */
    private static final String formatURL(String URL) {
        if (!URL.startsWith(HTTP) && !URL.startsWith("https://")) {
            URL = HTTP + URL;
        }
        return URL;
    }
}
