/*
 * Part of the OA server stand-in (see OaServer): document exchange — news and leader speeches, incoming
 * and outgoing documents (sign, send, archive, delete, SMS urge), document archive, periodicals,
 * supervision, information statistics, the shared address book and the user's privileges (Seed), on the
 * Services/OA/ and Services/OA/DocExchangeAgent/ URLs that UrlsUtils builds, in the XML the app's
 * parsers read; they answer the logged-in user (401 without a login). Each document goes to its receiving
 * units (procs): a user's incoming lists (Todo, Signed) are the documents of the user's unit (Seed's
 * groups), and signing marks that unit only. Each document, archive row and search hit has its own PDF and page.
 */
package cc.welnoro.oaserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class DocExchangeModule implements OaServer.Module {

    /**
     * An open document: outgoing (Draft, Send, Archive4Send), received from outside (Received) or archived
     * (Archive4Receive). A sent or received one is in the Todo or Signed list of each of its receiving units.
     */
    public static final class Doc {
        public int id;
        public String type, title, no, unit, date, html;
        public final List<String[]> procs = new ArrayList<>();   // receiving unit, status (未签收/已签收), date
    }

    private final Map<Integer, Doc> docs = new LinkedHashMap<>();
    private final List<String[]> urges = new ArrayList<>();       // mobiles, sms content
    private int nextId = 100;

    public List<String[]> urges() {
        return urges;
    }

    public Map<Integer, Doc> docs() {
        return docs;
    }

    @Override
    public void register(OaServer s) {
        s.store.put("docexchange", this);
        doc("Received", "关于做好年终安全生产工作的通知", "市政府办〔2026〕58号", "市政府办公室", "2026-12-16", "<p>各单位：请于年底前完成安全生产大检查。</p>", "院领导", "办公室");
        doc("Received", "关于开展冬季防火检查的通知", "市应急〔2026〕31号", "市应急管理局", "2026-12-15", "<p>请各单位组织开展冬季防火检查。</p>", "院领导", "立案庭");
        Doc signed = doc("Received", "关于印发2026年工作要点的通知", "市政府办〔2026〕12号", "市政府办公室", "2026-03-02", "<p>现将工作要点印发给你们。</p>", "院领导", "办公室");
        sign(signed.procs.get(0), "2026-03-02 09:30");
        sign(signed.procs.get(1), "2026-03-02 10:15");
        Doc sent = doc("Send", "关于报送年度工作总结的通知", "局办〔2026〕40号", "局办公室", "2026-12-10", "<p>请各科室于12月25日前报送年度工作总结。</p>", "办公室", "院领导");
        sign(sent.procs.get(0), "2026-12-10 15:20");
        doc("Send", "关于召开年终总结会的通知", "局办〔2026〕42号", "局办公室", "2026-12-14", "<p>定于12月28日召开年终总结会。</p>", "院领导", "立案庭");
        doc("Draft", "关于元旦放假安排的通知（草稿）", "", "局办公室", "2026-12-17", "<p>元旦放假一天。</p>", "立案庭", "民事审判庭");
        doc("Archive4Receive", "关于加强公文管理的意见", "市政府办〔2026〕5号", "市政府办公室", "2026-02-01", "<p>加强公文管理。</p>");
        doc("Archive4Send", "关于调整内设机构的通知", "局办〔2026〕3号", "局办公室", "2026-01-20", "<p>内设机构调整如下。</p>");

        for (String base : new String[]{"/Services/OA/", "/Services/OA/DocExchangeAgent/"}) {
            route(s, "GET", base + "UserPriv", r -> r.xml(wrap("<PrivCode>" + Seed.accounts(r.server).get(r.user()).privCode + "</PrivCode>")));
            route(s, "GET", base + "GzdtList", r -> r.xml(page(r, NEWS, n -> news(n, true))));
            route(s, "GET", base + "GzdtDetail", r -> {
                int id = Integer.parseInt(r.param("ID"));
                String[] n = NEWS.get(Math.max(0, Math.min(NEWS.size() - 1, id - 1)));
                r.xml(wrap(news(n, true)));
            });
            route(s, "GET", base + "LdjhList", r -> r.xml(page(r, SPEECHES, n -> news(n, false))));
            route(s, "GET", base + "OpenDocList", r -> {
                String catalog = r.param("Catalog"), unit = unitOf(r);
                boolean incoming = "Todo".equals(catalog) || "Signed".equals(catalog);
                List<Doc> list = new ArrayList<>();
                synchronized (docs) {
                    for (Doc d : docs.values()) {
                        if ((incoming ? catalog(d, unit) : d.type).equals(catalog)) {
                            list.add(d);
                        }
                    }
                }
                r.xml(page(r, list, d -> row(d, catalog, false)));
            });
            route(s, "GET", base + "OpenDocDetail", r -> {
                Doc d = docs.get(Integer.parseInt(r.param("ID")));
                r.xml(d == null ? "<Welnoro></Welnoro>" : "<Welnoro>" + row(d, catalog(d, unitOf(r)), true) + "</Welnoro>");
            });
            route(s, "POST", base + "OpenDocSigning", r -> {
                boolean ok;
                synchronized (docs) {
                    Doc d = docs.get(parse(r.param("IDs"), null));
                    String[] p = d == null ? null : proc(d, unitOf(r));
                    ok = p != null && p[1].equals("未签收");
                    if (ok) {
                        sign(p, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    }
                }
                r.xml(result(ok, ok ? "签收成功" : "公文状态已改变"));
            });
            route(s, "POST", base + "OpenDocSending", r -> r.xml(change(r.param("ID"), "Draft", "Send", "发送成功")));
            route(s, "POST", base + "OpenDocArchiving4Send", r -> r.xml(change(r.param("IDs"), "Send", "Archive4Send", "归档成功")));
            route(s, "*", base + "OpenDocToTrash", r -> {
                Doc d = docs.get(parse(r.param("ID"), r.param("IDs")));
                boolean ok = d != null && d.type.equals("Draft") && docs.remove(d.id) != null;
                r.xml(result(ok, ok ? "删除成功" : "只能删除草稿"));
            });
            route(s, "GET", base + "OpenDocSmsUrgeList", r -> {
                Doc d = docs.get(parse(r.param("ID"), null));
                StringBuilder x = new StringBuilder();
                int n = 0;
                for (String[] p : d == null ? List.<String[]>of() : d.procs) {
                    for (Map<String, Object> m : Seed.members(r.server).rows()) {
                        Map<String, Object> g = Seed.groupByCode(r.server, (String) m.get("groupCode"));
                        Map<String, Object> c = Seed.cardOf(r.server, (String) m.get("userCode"));
                        if (!p[1].equals("已签收") && g != null && p[0].equals(g.get("groupName"))) {
                            n++;
                            x.append("<User><UserName>").append(m.get("userCode")).append("</UserName><Prop1>").append(c.get("realName"))
                                    .append("</Prop1><RealName>").append(p[0]).append("</RealName><Mobile>").append(c.get("mobile")).append("</Mobile></User>");
                        }
                    }
                }
                r.xml(wrap("<Count>" + n + "</Count><SMSContent>请尽快签收公文</SMSContent>" + x));
            });
            route(s, "POST", base + "OpenDocSmsUrgeSending", r -> {
                String to = r.param("SendTo");
                boolean ok = to != null && !to.isEmpty();
                if (ok) {
                    synchronized (urges) {
                        urges.add(new String[]{to, r.param("SMSContent")});
                    }
                }
                r.xml(result(ok, ok ? "催收成功" : "没有收信人"));
            });
            route(s, "GET", base + "DocExchangeDeptOAProcList", r -> {
                Doc d = docs.get(Integer.parseInt(r.param("IDs")));
                StringBuilder x = new StringBuilder();
                if (d != null) {
                    for (String[] p : d.procs) {
                        x.append("<DataRow><DeptName>").append(p[0]).append("</DeptName><StatusName>").append(p[1])
                                .append("</StatusName><ProcDate>").append(p[2]).append("</ProcDate></DataRow>");
                    }
                }
                r.xml(wrap(x.toString()));
            });
            route(s, "GET", base + "DocArchiveList", r -> r.xml(page(r, ARCHIVE, DocExchangeModule::archiveRow)));
            route(s, "GET", base + "PeriodicalList", r -> {
                List<String[]> list = new ArrayList<>();
                for (String[] p : PERIODICALS) {
                    if (p[0].equals(r.param("Catalog"))) {
                        list.add(p);
                    }
                }
                r.xml(page(r, list, p -> "<DataRow><ID>" + p[1] + "</ID><Title>" + p[2] + "</Title><AddUserName>" + p[3]
                        + "</AddUserName><StatusName>已发布</StatusName><PublishDate>" + p[4] + "</PublishDate><PdfUrl>/files/doc/" + p[1] + ".pdf</PdfUrl></DataRow>"));
            });
            route(s, "GET", base + "SupervisionProjectList", r -> r.xml(page(r, PROJECTS, p -> "<DataRow><ID>" + p[0] + "</ID><Subject>" + p[1]
                    + "</Subject><ProjectTypeName>" + p[2] + "</ProjectTypeName><EndDate>" + p[3] + "</EndDate><WarnMsg>" + p[4] + "</WarnMsg></DataRow>")));
            route(s, "GET", base + "SupervisionTaskList", r -> r.xml(page(r, TASKS, p -> "<DataRow><ID>" + p[0] + "</ID><ProjectSubject>" + p[1]
                    + "</ProjectSubject><ProjectTypeName>" + p[2] + "</ProjectTypeName><ProjectOwnerName>" + p[3]
                    + "</ProjectOwnerName><Summary>" + p[4] + "</Summary><PublishDate>" + p[5] + "</PublishDate></DataRow>")));
            route(s, "GET", base + "InfoStatList", r -> {
                StringBuilder x = new StringBuilder();
                if ("jfpm".equals(r.param("Catalog"))) {
                    for (String[] p : new String[][]{{"王建国", "36"}, {"刘秀英", "28"}, {"陈志强", "15"}}) {
                        x.append("<DataRow><RealName>").append(p[0]).append("</RealName><Score>").append(p[1]).append("</Score></DataRow>");
                    }
                } else {
                    for (String[] p : new String[][]{{"政务信息", "全市冬季安全生产检查全面展开", "市政府网采用", "6"}, {"工作动态", "我局召开年终总结会", "未采用", "0"}}) {
                        x.append("<DataRow><LogTypeName>").append(p[0]).append("</LogTypeName><UseTitle>").append(p[1])
                                .append("</UseTitle><UseInfo>").append(p[2]).append("</UseInfo><Score>").append(p[3]).append("</Score></DataRow>");
                    }
                }
                r.xml(wrap(x.toString()));
            });
            route(s, "GET", base + "AddressBookShareDeptList", r -> {
                StringBuilder x = new StringBuilder("<Count>" + DEPTS.length + "</Count>");
                for (String[] d : DEPTS) {
                    x.append("<Dept><GroupName>").append(d[1]).append("</GroupName><InnerCode>").append(d[0]).append("</InnerCode></Dept>");
                }
                r.xml(wrap(x.toString()));
            });
            route(s, "GET", base + "AddressBookShareContactList", r -> {
                StringBuilder x = new StringBuilder();
                int n = 0;
                for (String[] u : CONTACTS) {
                    if (u[0].equals(r.param("InnerCode"))) {
                        n++;
                        x.append("<User><RealName>").append(u[1]).append("</RealName><Dept>").append(u[2]).append("</Dept><Mobile>")
                                .append(u[3]).append("</Mobile><VMobile>").append(u[4]).append("</VMobile><OfficeTel>").append(u[5])
                                .append("</OfficeTel><Email>").append(u[6]).append("</Email></User>");
                    }
                }
                r.xml(wrap("<Count>" + n + "</Count>" + x));
            });
        }
        route(s, "GET", "/Services/OA/SearchList", r -> {
            String key = r.param("Keyword") == null ? "" : r.param("Keyword");
            List<String[]> hits = new ArrayList<>();
            for (String[] a : archived()) {
                if (a[1].contains(key)) {
                    hits.add(a);
                }
            }
            r.xml(page(r, hits, DocExchangeModule::archiveRow));
        });
        s.route("GET", "/files/doc/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (!name.endsWith(".html")) {
                r.send(200, "application/pdf", WorkflowModule.Pdf.page(name));
                return;
            }
            for (String[] a : archived()) {
                if (name.equals(a[0] + ".html")) {
                    Doc d = docs.get(parse(a[0], null));
                    r.html("<html><body><h3>" + a[1] + "</h3><p>" + a[2] + " " + a[3] + " " + a[4] + "</p>" + (d == null ? "" : d.html) + "</body></html>");
                    return;
                }
            }
            r.send(404, "text/plain", new byte[0]);
        });
    }

    /** The documents, archived documents and periodicals as archive rows: ID, title, number, author, date. */
    private List<String[]> archived() {
        List<String[]> all = new ArrayList<>();
        synchronized (docs) {
            for (Doc d : docs.values()) {
                all.add(new String[]{String.valueOf(d.id), d.title, d.no, d.unit, d.date});
            }
        }
        all.addAll(ARCHIVE);
        for (String[] p : PERIODICALS) {
            all.add(new String[]{p[1], p[2], "", p[3], p[4]});
        }
        return all;
    }

    /** The name of the logged-in user's unit (the group of his first membership), or null. */
    private static String unitOf(OaServer.Request r) {
        Map<String, Object> g = Seed.groupByCode(r.server, Seed.groupOf(r.server, r.user()));
        return g == null ? null : (String) g.get("groupName");
    }

    /** The unit's receiving record of a document that reached it (a draft reaches no one), or null. */
    private static String[] proc(Doc d, String unit) {
        for (String[] p : d.type.equals("Draft") ? List.<String[]>of() : d.procs) {
            if (p[0].equals(unit)) {
                return p;
            }
        }
        return null;
    }

    /** The catalog a document is in for a unit: Todo or Signed where it reached the unit, else its type. */
    private static String catalog(Doc d, String unit) {
        String[] p = proc(d, unit);
        return p == null ? d.type : p[1].equals("已签收") ? "Signed" : "Todo";
    }

    private static void sign(String[] proc, String date) {
        proc[1] = "已签收";
        proc[2] = date;
    }

    /** A route that answers the logged-in user only; without a login 401, as the other modules answer. */
    private static void route(OaServer s, String method, String path, OaServer.Handler handler) {
        s.route(method, path, r -> {
            if (r.user() == null) {
                r.send(401, "text/plain", new byte[0]);
            } else {
                handler.handle(r);
            }
        });
    }

    /** A document with its receiving units, none of them signed yet. */
    private Doc doc(String type, String title, String no, String unit, String date, String html, String... units) {
        Doc d = new Doc();
        d.id = ++nextId;
        d.type = type;
        d.title = title;
        d.no = no;
        d.unit = unit;
        d.date = date;
        d.html = html;
        for (String u : units) {
            d.procs.add(new String[]{u, "未签收", ""});
        }
        docs.put(d.id, d);
        return d;
    }

    /** Moves a document from one state to another, as the action does on the real server. */
    private String change(String id, String from, String to, String okMessage) {
        synchronized (docs) {
            Doc d = docs.get(parse(id, null));
            if (d == null || !d.type.equals(from)) {
                return result(false, "公文状态已改变");
            }
            d.type = to;
            return result(true, okMessage);
        }
    }

    private static int parse(String a, String b) {
        String v = a != null ? a : b;
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String row(Doc d, String type, boolean detail) {
        return "<DataRow><ID>" + d.id + "</ID><Name>" + d.title + "</Name><No>" + d.no + "</No><DispatchUnit>" + d.unit
                + "</DispatchUnit><DispatchDate>" + d.date + "</DispatchDate><DocsType>" + type + "</DocsType>"
                + (detail ? "<HTML><![CDATA[" + d.html + "]]></HTML>" : "") + "<PdfUrl>/files/doc/" + d.id + ".pdf</PdfUrl></DataRow>";
    }

    private static String archiveRow(String[] a) {
        return "<DataRow><ID>" + a[0] + "</ID><Title>" + a[1] + "</Title><No>" + a[2] + "</No><Author>" + a[3] + "</Author><PublishDate>"
                + a[4] + "</PublishDate><PdfUrl>/files/doc/" + a[0] + ".pdf</PdfUrl><OtherUrl>/files/doc/" + a[0] + ".html</OtherUrl></DataRow>";
    }

    private static String news(String[] n, boolean gzdt) {
        return "<News><ID>" + n[0] + "</ID><Title>" + n[1] + "</Title>" + (gzdt ? "<Author>" + n[2] + "</Author>" : "<No>" + n[2] + "</No>")
                + "<PublishDate>" + n[3] + "</PublishDate>" + (gzdt ? "<FromType>gzdt</FromType><Content><![CDATA[<p>" + n[1]
                + "。</p>]]></Content>" : "<PdfUrl>/files/doc/" + n[0] + ".pdf</PdfUrl>") + "</News>";
    }

    static String wrap(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro>" + body + "</Welnoro>";
    }

    static String result(boolean ok, String message) {
        return wrap("<Status>" + (ok ? 1 : 0) + "</Status><Message>" + message + "</Message>");
    }

    /** One page (PageIndex from 0, PageSize rows); Count is the number of rows in the page. */
    static <T> String page(OaServer.Request r, List<T> all, Function<T, String> row) {
        int size = r.param("PageSize") == null ? 20 : Integer.parseInt(r.param("PageSize"));
        int index = r.param("PageIndex") == null ? 0 : Integer.parseInt(r.param("PageIndex"));
        StringBuilder x = new StringBuilder();
        int n = 0;
        for (int i = index * size; i < all.size() && n < size; i++, n++) {
            x.append(row.apply(all.get(i)));
        }
        return wrap("<Count>" + n + "</Count>" + x);
    }

    private static final List<String[]> NEWS = List.of(
            new String[]{"1", "全市冬季安全生产检查全面展开", "办公室", "2026-12-16"},
            new String[]{"2", "我局召开2026年度工作总结会", "办公室", "2026-12-12"},
            new String[]{"3", "市领导调研基层公共服务工作", "综合科", "2026-12-08"});
    private static final List<String[]> SPEECHES = List.of(
            new String[]{"11", "在全市经济工作会议上的讲话", "讲话〔2026〕9号", "2026-12-05"},
            new String[]{"12", "在安全生产工作会议上的讲话", "讲话〔2026〕8号", "2026-11-20"});
    private static final List<String[]> ARCHIVE = List.of(
            new String[]{"21", "2026年度预算执行情况报告", "财〔2026〕7号", "财务科", "2026-11-30"},
            new String[]{"22", "关于规范公务接待的规定", "办〔2026〕2号", "办公室", "2026-06-18"});
    private static final List<String[]> PERIODICALS = List.of(
            new String[]{"zwxx", "31", "政务信息（第48期）", "办公室", "2026-12-14"},
            new String[]{"zwxx", "32", "政务信息（第47期）", "办公室", "2026-12-07"},
            new String[]{"zbxx", "33", "值班信息（12月第2期）", "值班室", "2026-12-13"},
            new String[]{"jjxx", "34", "紧急信息：寒潮预警", "应急办", "2026-12-11"});
    private static final List<String[]> PROJECTS = List.of(
            new String[]{"41", "城区道路改造工程", "重点项目", "2026-12-31", "距截止还有13天"},
            new String[]{"42", "老旧小区加装电梯", "民生实事", "2027-03-31", ""});
    private static final List<String[]> TASKS = List.<String[]>of(
            new String[]{"51", "年终安全生产大检查", "日常督查", "李四", "检查已完成八成", "2026-12-01"});
    private static final String[][] DEPTS = {{"001001", "市政府办公室"}, {"001002", "市财政局"}};
    private static final String[][] CONTACTS = {
            {"001001", "赵六", "市政府办公室", "13900000011", "611", "0851-1234567", "zhaoliu@example.org"},
            {"001001", "钱七", "市政府办公室", "13900000012", "612", "0851-1234568", "qianqi@example.org"},
            {"001002", "孙八", "市财政局", "13900000021", "621", "0851-2234567", "sunba@example.org"}};
}
