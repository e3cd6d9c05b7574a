/*
 * Part of the OA server stand-in (see OaServer): notices. A notice goes to everyone (sendToType 1) or to the
 * users listed in sendTo (sendToType 2); a user sees those and the ones he published, newest first.
 * POST /api/oa/notice (sendToType, title, content, sendTo) publishes one → {"result":{"status","message"}};
 * GET /api/oa/notice/list?pageSize=&pageNumber= (from 1) → {"F2Notice":{list:[{id,publishUser,publishDate,title}],
 * totalRow,pageNumber,totalPage}}; GET /project/wzzy/mobile/NoticeView.jsp?id= → the notice as a web page.
 * The same notices on the Services/OA/ (and DocExchangeAgent/) URLs, in XML: NoticeList (PageIndex from 0,
 * PageSize) → <Welnoro><Notice><ID/><Title/><Author/><PubDate/><Content/><Status/></Notice>...</Welnoro>
 * (Status 0: not yet signed by the user), NoticeDetail (ID), NoticeSigning (POST ID) → <Welnoro><Status/><Message/>.
 */
package cc.welnoro.oaserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NoticeModule implements OaServer.Module {

    /** A published notice. */
    public static final class Notice {
        public int id;
        public String title, content, publisher, publishDate, sendToType;
        public final List<String> sendTo = new ArrayList<>();
        public final Set<String> signedBy = new LinkedHashSet<>();

        boolean visibleTo(String user) {
            return "1".equals(sendToType) || sendTo.contains(user) || user.equals(publisher);
        }
    }

    /** All notices, oldest first. */
    public static List<Notice> notices(OaServer s) {
        return s.table("notices", ArrayList::new);
    }

    /** Stores a notice and returns it. */
    public static Notice publish(OaServer s, String publisher, String sendToType, String sendTo, String title,
                                 String content, String publishDate) {
        List<Notice> all = notices(s);
        synchronized (all) {
            Notice n = new Notice();
            n.id = all.size() + 1;
            n.publisher = publisher;
            n.sendToType = sendToType;
            if (sendTo != null && !sendTo.trim().isEmpty()) {
                n.sendTo.addAll(Arrays.asList(sendTo.trim().split("\\s*,\\s*")));
            }
            n.title = title;
            n.content = content;
            n.publishDate = publishDate;
            all.add(n);
            return n;
        }
    }

    @Override
    public void register(OaServer s) {
        publish(s, "chenzhiqiang", "1", null, "关于元旦放假安排的通知", "元旦放假一天，请各部门做好值班安排。", "2026-12-20 09:30");
        publish(s, "wangjianguo", "1", null, "关于召开年终工作总结会的通知", "定于12月28日下午在第一会议室召开年终工作总结会。", "2026-12-22 15:00");
        publish(s, "chenzhiqiang", "2", "wangjianguo,liuxiuying", "院领导值班表", "元旦期间院领导值班表见附件。", "2026-12-23 10:00");
        s.route("POST", "/api/oa/notice", this::add);
        s.route("GET", "/api/oa/notice/list", this::list);
        s.route("GET", "/project/wzzy/mobile/NoticeView.jsp", this::page);
        for (String base : new String[]{"/Services/OA/", "/Services/OA/DocExchangeAgent/"}) {
            s.route("GET", base + "NoticeList", this::moaList);
            s.route("GET", base + "NoticeDetail", this::moaDetail);
            s.route("POST", base + "NoticeSigning", this::moaSigning);
        }
    }

    /** The notices the user sees, newest first. */
    public static List<Notice> visible(OaServer s, String user) {
        List<Notice> out = new ArrayList<>();
        List<Notice> all = notices(s);
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).visibleTo(user)) {
                    out.add(all.get(i));
                }
            }
        }
        return out;
    }

    private static Notice find(OaServer s, String user, String id) {
        for (Notice n : visible(s, user)) {
            if (String.valueOf(n.id).equals(id)) {
                return n;
            }
        }
        return null;
    }

    private static String nameOf(OaServer s, String user) {
        Seed.Account a = Seed.accounts(s).get(user);
        return a == null ? user : a.realName;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private void add(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        String type = r.param("sendToType"), title = r.param("title"), content = r.param("content"), sendTo = r.param("sendTo");
        if (title == null || title.isEmpty() || content == null || content.isEmpty()) {
            r.json(Json.result(0, "标题和内容不能为空"));
        } else if (!"1".equals(type) && !("2".equals(type) && sendTo != null && !sendTo.trim().isEmpty())) {
            r.json(Json.result(0, "通知对象有误"));
        } else {
            publish(r.server, user, type, "1".equals(type) ? null : sendTo, title, content,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            r.json(Json.result(1, "发布成功"));
        }
    }

    private void list(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        int size = Math.max(1, number(r.param("pageSize"), 30)), page = Math.max(1, number(r.param("pageNumber"), 1));
        List<Notice> all = visible(r.server, user);
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Notice n = all.get(i);
            rows.add(Json.obj("id", String.valueOf(n.id), "publishUser", nameOf(r.server, n.publisher),
                    "publishDate", n.publishDate, "title", n.title));
        }
        r.json(Json.write(Json.obj("F2Notice", Json.obj("list", rows, "totalRow", all.size(), "pageNumber", page,
                "totalPage", (all.size() + size - 1) / size))));
    }

    private void page(OaServer.Request r) throws Exception {
        String user = r.user();
        Notice n = null;
        for (Notice each : notices(r.server)) {
            if (String.valueOf(each.id).equals(r.param("id")) && (user == null ? "1".equals(each.sendToType) : each.visibleTo(user))) {
                n = each;
            }
        }
        if (n == null) {
            r.send(404, "text/html; charset=utf-8", "<html><body>通知不存在</body></html>".getBytes("UTF-8"));
            return;
        }
        r.html("<html><head><meta charset=\"utf-8\"><title>" + x(n.title) + "</title></head><body><h3>" + x(n.title)
                + "</h3><p>" + x(nameOf(r.server, n.publisher)) + " " + x(n.publishDate) + "</p><div>" + x(n.content)
                + "</div></body></html>");
    }

    private static String x(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String xml(Notice n, OaServer s, String user) {
        return "<Notice><ID>" + n.id + "</ID><Title>" + x(n.title) + "</Title><Author>" + x(nameOf(s, n.publisher))
                + "</Author><PubDate>" + x(n.publishDate) + "</PubDate><Content>" + x(n.content) + "</Content><Status>"
                + (n.signedBy.contains(user) ? 1 : 0) + "</Status></Notice>";
    }

    private void moaList(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        int size = Math.max(1, number(r.param("PageSize"), 20)), index = Math.max(0, number(r.param("PageIndex"), 0));
        List<Notice> all = visible(r.server, user);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro>");
        for (int i = index * size; i < Math.min(all.size(), (index + 1) * size); i++) {
            sb.append(xml(all.get(i), r.server, user));
        }
        r.xml(sb.append("</Welnoro>").toString());
    }

    private void moaDetail(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        Notice n = find(r.server, user, r.param("ID"));
        r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro>" + (n == null ? "" : xml(n, r.server, user)) + "</Welnoro>");
    }

    private void moaSigning(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        Notice n = find(r.server, user, r.param("ID"));
        if (n != null) {
            synchronized (n) {
                n.signedBy.add(user);
            }
        }
        r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro><Status>" + (n == null ? 0 : 1) + "</Status><Message>"
                + (n == null ? "通知不存在" : "签收成功") + "</Message></Welnoro>");
    }
}
