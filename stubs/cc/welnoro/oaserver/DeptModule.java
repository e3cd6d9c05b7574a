/*
 * Part of the OA server stand-in (see OaServer): department OA — each user's mail folders (inbox, outbox,
 * drafts, recycle bin; a posted mail is stored in the sender's outbox and in the inbox of its recipient, a person
 * or each member of a department or of 全体人员), the duty roster, the net disk's folders and files (each file
 * served under Resource?Path=its name), the received and sent document archives (each entry is a finished
 * workflow of WorkflowModule, so its detail opens) and the public and private address books, on the
 * Services/OA/ URLs that UrlsUtils builds, in the XML the deptoa beans parse.
 */
package cc.welnoro.oaserver;

import static cc.welnoro.oaserver.WorkflowModule.esc;
import static cc.welnoro.oaserver.WorkflowModule.result;
import static cc.welnoro.oaserver.WorkflowModule.toInt;
import static cc.welnoro.oaserver.WorkflowModule.wrap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeptModule implements OaServer.Module {

    static final String BASE = "/Services/OA/";

    /** A mail in one user's folder (1 inbox, 2 outbox, 3 drafts, 4 recycle bin). */
    public static final class Mail {
        public int id, folder;
        public String owner, title, body, author, authorId, date;
        public final List<String[]> attachments = new ArrayList<>();   // title, url
    }

    private final Map<Integer, Mail> mails = new LinkedHashMap<>();
    private final List<String[]> duties = new ArrayList<>();          // date, week, leader, members
    private final List<String[]> dirs = new ArrayList<>();            // id, parent, name, isFile
    private final List<String[]> inArchive = new ArrayList<>();       // procInstID, procDefID, title, date, dept
    private final List<String[]> outArchive = new ArrayList<>();
    private final Map<String, List<String[]>> privateContacts = new LinkedHashMap<>();
    private int nextMail = 1;
    private OaServer server;

    public static DeptModule of(OaServer s) {
        return (DeptModule) s.store.get("dept");
    }

    @Override
    public void register(OaServer s) {
        server = s;
        s.store.put("dept", this);
        seed();
        s.route("GET", BASE + "MailList", this::mailList);
        s.route("GET", BASE + "MailDetail", this::mailDetail);
        s.route("POST", BASE + "MailPost", this::mailPost);
        s.route("GET", BASE + "DutyList", r -> {
            StringBuilder x = new StringBuilder();
            List<String[]> page = page(r, duties);
            for (String[] d : page) {
                x.append("<Duty><ID>").append(duties.indexOf(d) + 1).append("</ID><DutyDate>").append(d[0]).append("</DutyDate><DutyWeek>")
                        .append(d[1]).append("</DutyWeek><GroupLeader>").append(d[2]).append("</GroupLeader><GroupMember>").append(d[3])
                        .append("</GroupMember></Duty>");
            }
            r.xml(wrap("<pageSize>" + page.size() + "</pageSize><Count>" + page.size() + "</Count>" + x));
        });
        s.route("GET", BASE + "NetDiskDirectoryList", r -> r.xml(directory(r, "0")));
        s.route("GET", BASE + "NetDiskFileList", r -> r.xml(directory(r, "1")));
        s.route("GET", BASE + "InDocArchiveList", r -> r.xml(archive(page(r, inArchive))));
        s.route("GET", BASE + "OutDocArchiveList", r -> r.xml(archive(page(r, outArchive))));
        s.route("GET", BASE + "AddressBookPublicDeptList", this::publicDepts);
        s.route("GET", BASE + "AddressBookPublicContactList", this::publicContacts);
        s.route("GET", BASE + "AddressBookPrivateContactList", r -> {
            String user = r.user();
            if (user == null) {
                r.send(401, "text/plain", new byte[0]);
                return;
            }
            List<String[]> list = privateContacts.getOrDefault(user, new ArrayList<>());
            StringBuilder x = new StringBuilder("<Count>" + list.size() + "</Count>");
            for (String[] c : list) {
                x.append(contact(c[0], c[1], c[2], null, c[3]));
            }
            r.xml(wrap(x.toString()));
        });
        s.route("GET", "/files/mail/*", r -> r.send(200, "application/pdf",
                WorkflowModule.Pdf.page(r.path.substring(r.path.lastIndexOf('/') + 1))));
    }

    private void seed() {
        mail("chenzhiqiang", 1, "关于周五召开科室例会的通知", "<p>请各位同事周五下午三点到三楼会议室参加例会。</p>", "zhaomin", "2026-12-16 09:30:00");
        Mail m = mail("chenzhiqiang", 1, "年度考核材料", "<p>年度考核材料见附件，请查收。</p>", "wangjianguo", "2026-12-15 14:10:00");
        m.attachments.add(new String[]{"考核办法.pdf", "/files/mail/kaohe.pdf"});
        mail("chenzhiqiang", 2, "回复：档案整理进度", "<p>档案整理已完成八成，下周可完成。</p>", "chenzhiqiang", "2026-12-14 16:45:00");
        mail("chenzhiqiang", 3, "元旦慰问安排（草稿）", "<p>拟于12月30日慰问退休干部。</p>", "chenzhiqiang", "2026-12-13 11:00:00");
        mail("chenzhiqiang", 4, "会议室预约", "<p>本周三上午会议室已预约。</p>", "sunli", "2026-12-01 08:20:00");
        mail("zhaomin", 1, "请报送本月考勤", "<p>请于25日前报送本月考勤表。</p>", "chenzhiqiang", "2026-12-16 10:00:00");

        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[][] teams = {{"陈志强", "赵敏、周杰"}, {"孙丽", "吴海涛、郑晓红"}, {"黄伟", "林芳、郭阳"}, {"何强", "周杰、赵敏"}};
        Calendar c = new GregorianCalendar(2026, Calendar.DECEMBER, 1);
        for (int i = 0; i < 25; i++) {
            String[] t = teams[i % teams.length];
            duties.add(new String[]{new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), week[c.get(Calendar.DAY_OF_WEEK) - 1], t[0], t[1]});
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        dirs.add(new String[]{"1", "", "公务文档", "0"});
        dirs.add(new String[]{"2", "", "我的文件", "0"});
        dirs.add(new String[]{"3", "", "电子期刊", "0"});
        dirs.add(new String[]{"11", "1", "2026年工作总结.pdf", "1"});
        dirs.add(new String[]{"21", "2", "个人资料.pdf", "1"});
        dirs.add(new String[]{"31", "3", "法院工作2026年第12期.pdf", "1"});
        for (String[] d : dirs) {
            if (d[3].equals("1")) {
                MoaModule.resources(server).put(d[2], WorkflowModule.Pdf.page(d[2]));
            }
        }

        WorkflowModule wf = WorkflowModule.of(server);
        archive(wf, inArchive, "关于做好2027年元旦春节期间工作的通知", "市委办公室", "2026-12-12");
        archive(wf, inArchive, "关于开展法治宣传周活动的通知", "市司法局", "2026-11-28");
        archive(wf, outArchive, "关于印发2026年度工作总结的通知", "办公室", "2026-12-10");

        List<String[]> own = new ArrayList<>();
        own.add(new String[]{"李律师", "律师事务所", "13811112222", "lawyer.li@example.org"});
        own.add(new String[]{"王会计", "会计师事务所", "13822223333", "wang.kj@example.org"});
        privateContacts.put("chenzhiqiang", own);
    }

    private Mail mail(String owner, int folder, String title, String body, String author, String date) {
        Mail m = new Mail();
        m.id = nextMail++;
        m.owner = owner;
        m.folder = folder;
        m.title = title;
        m.body = body;
        m.authorId = author;
        Seed.Account a = Seed.accounts(server).get(author);
        m.author = a == null ? author : a.realName;
        m.date = date;
        synchronized (mails) {
            mails.put(m.id, m);
        }
        return m;
    }

    /** An archived document: a finished sending workflow whose detail the archive list opens. */
    private static void archive(WorkflowModule wf, List<String[]> to, String title, String dept, String date) {
        WorkflowModule.Instance in = wf.create("fwsp:1:102", title, "zhaomin", "10", "sign", "wangjianguo");
        wf.complete(wf.task(in, "wangjianguo"), "同意", new String[]{"f_sign_end"}, new String[0]);
        to.add(new String[]{in.procInstID, in.def.id, title, date, dept});
    }

    private static <T> List<T> page(OaServer.Request r, List<T> all) {
        int size = Math.max(1, toInt(r.param("PageSize"), 20));
        int from = Math.min(all.size(), toInt(r.param("PageIndex"), 0) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String mailXml(Mail m, boolean full) {
        StringBuilder x = new StringBuilder("<Mail><Id>" + m.id + "</Id><Title>" + esc(m.title) + "</Title><Url>" + BASE + "MailDetail?ID="
                + m.id + "</Url><Author>" + esc(m.author) + "</Author><Authorid>0</Authorid><PubDate>" + m.date + "</PubDate><Type>"
                + m.folder + "</Type><Authoruid2>0</Authoruid2>");
        if (full) {
            x.append("<Body>").append(esc(m.body)).append("</Body>");
            for (String[] a : m.attachments) {
                x.append("<relative><rtitle>").append(esc(a[0])).append("</rtitle><rurl>http://").append(server.host()).append(a[1])
                        .append("</rurl></relative>");
            }
        }
        return x.append("</Mail>").toString();
    }

    private void mailList(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        int folder = toInt(r.param("Catalog"), 1);
        List<Mail> list = new ArrayList<>();
        synchronized (mails) {
            for (Mail m : mails.values()) {
                if (m.owner.equals(user) && m.folder == folder) {
                    list.add(m);
                }
            }
        }
        list.sort((a, b) -> b.date.compareTo(a.date));
        List<Mail> page = page(r, list);
        StringBuilder x = new StringBuilder("<catalog>" + folder + "</catalog><pageSize>" + page.size() + "</pageSize><mailCount>" + list.size() + "</mailCount>");
        for (Mail m : page) {
            x.append(mailXml(m, false));
        }
        r.xml(wrap(x.toString()));
    }

    private void mailDetail(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        Mail m;
        synchronized (mails) {
            m = mails.get(toInt(r.param("ID"), 0));
        }
        r.xml(wrap(m == null || !m.owner.equals(user) ? "" : mailXml(m, true)));
    }

    private void mailPost(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        String title = r.param("Title"), body = r.param("Body");
        if (title == null || title.trim().isEmpty() || body == null || body.trim().isEmpty()) {
            r.xml(result(0, "标题和内容不能为空"));
            return;
        }
        String to = String.valueOf(r.param("Receiver")), date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<String> inboxes = new ArrayList<>();
        for (Map<String, Object> m : Seed.members(server).rows()) {
            String code = String.valueOf(m.get("userCode"));
            Map<String, Object> group = Seed.groupByCode(server, String.valueOf(m.get("groupCode")));
            boolean hit = to.equals("全体人员") || to.equals(group.get("groupName")) || to.equals(Seed.cardOf(server, code).get("realName"));
            if (hit && Seed.accounts(server).containsKey(code)) {
                inboxes.add(code);
            }
        }
        if (inboxes.isEmpty()) {
            r.xml(result(0, "收件人不存在"));
            return;
        }
        mail(user, 2, title, body, user, date);
        for (String owner : inboxes) {
            mail(owner, 1, title, body, user, date);
        }
        r.xml(result(1, "发送成功"));
    }

    /** Folders (isFile "0") or a page of files ("1") in a folder (FolderID; the top level without one). */
    private String directory(OaServer.Request r, String isFile) {
        String parent = r.param("FolderID") == null || "null".equals(r.param("FolderID")) ? "" : r.param("FolderID");
        List<String[]> list = new ArrayList<>();
        for (String[] d : dirs) {
            if (d[1].equals(parent) && d[3].equals(isFile)) {
                list.add(d);
            }
        }
        if (isFile.equals("1")) {
            list = page(r, list);
        }
        StringBuilder x = new StringBuilder("<Count>" + list.size() + "</Count>");
        for (String[] d : list) {
            x.append("<Directory><ID>").append(d[0]).append("</ID><ParentID>").append(d[1]).append("</ParentID><Name>").append(esc(d[2]))
                    .append("</Name></Directory>");
        }
        return wrap(x.toString());
    }

    private static String archive(List<String[]> page) {
        StringBuilder x = new StringBuilder("<Count>" + page.size() + "</Count>");
        for (String[] a : page) {
            x.append("<DataRow><ID>").append(a[0]).append("</ID><ProcInstID>").append(a[0]).append("</ProcInstID><ProcDefID>").append(a[1])
                    .append("</ProcDefID><Name>").append(esc(a[2])).append("</Name><ReceiveDate>").append(a[3]).append("</ReceiveDate><CREATE_TIME_>")
                    .append(a[3]).append("</CREATE_TIME_><DispatchDept>").append(esc(a[4])).append("</DispatchDept><ProcDefIDName>")
                    .append(esc(a[4])).append("</ProcDefIDName></DataRow>");
        }
        return wrap(x.toString());
    }

    /** The court's departments under ParentID (its inner code; the top ones without one). */
    private void publicDepts(OaServer.Request r) throws Exception {
        String parent = r.param("ParentID") == null ? "" : r.param("ParentID");
        StringBuilder x = new StringBuilder();
        int n = 0;
        for (Map<String, Object> g : Seed.groups(server).rows()) {
            String code = String.valueOf(g.get("innerCode"));
            boolean child = parent.isEmpty() ? ((Number) g.get("treeLevel")).intValue() == 2
                    : code.length() == parent.length() + 3 && code.startsWith(parent);
            if (child) {
                n++;
                x.append("<Dept><GroupName>").append(esc(String.valueOf(g.get("groupName")))).append("</GroupName><InnerCode>").append(code)
                        .append("</InnerCode></Dept>");
            }
        }
        r.xml(wrap("<Count>" + n + "</Count>" + x));
    }

    /** The contact cards of the department with the given inner code. */
    private void publicContacts(OaServer.Request r) throws Exception {
        String inner = String.valueOf(r.param("InnerCode"));
        String groupCode = null;
        for (Map<String, Object> g : Seed.groups(server).rows()) {
            if (inner.equals(g.get("innerCode"))) {
                groupCode = String.valueOf(g.get("groupCode"));
            }
        }
        StringBuilder x = new StringBuilder();
        int n = 0;
        for (Map<String, Object> m : Seed.members(server).rows()) {
            if (groupCode != null && groupCode.equals(m.get("groupCode"))) {
                Map<String, Object> card = Seed.cardOf(server, String.valueOf(m.get("userCode")));
                if (card != null) {
                    n++;
                    x.append(contact(card.get("realName"), card.get("dept"), card.get("mobile"), card.get("officeTel"), card.get("email")));
                }
            }
        }
        r.xml(wrap("<Count>" + n + "</Count>" + x));
    }

    private static String contact(Object name, Object dept, Object mobile, Object officeTel, Object email) {
        return "<User><RealName>" + esc(str(name)) + "</RealName><Dept>" + esc(str(dept)) + "</Dept><Mobile>" + esc(str(mobile))
                + "</Mobile><OfficeTel>" + esc(str(officeTel)) + "</OfficeTel><Email>" + esc(str(email)) + "</Email></User>";
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
