/*
 * Part of the OA server stand-in (see OaServer): the web pages the app's WebViews load (plain HTML; each
 * names the bridge calls it makes through window.WebViewJavascriptBridge), the badge count of the home
 * page (today's calendar events of the user), the file upload the pages use
 * (stored, answered with its fileId) and a small PDF document for viewPDF.
 */
package cc.welnoro.oaserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebModule implements OaServer.Module {

    /** An uploaded file. */
    public static final class StoredFile {
        public final String name;
        public final byte[] data;

        StoredFile(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    private static final AtomicInteger NEXT_FILE = new AtomicInteger(1);

    /** Defines bridge(fn): runs fn with the bridge once the app has readied it in the page. */
    private static final String SCRIPT = "<script>"
            + "function bridge(fn){if(window.WebViewJavascriptBridge){fn(WebViewJavascriptBridge);}"
            + "else{document.addEventListener('WebViewJavascriptBridgeReady',function(){fn(WebViewJavascriptBridge);},false);}}"
            + "function call(name,data){bridge(function(b){b.callHandler(name,data);});}"
            + "function here(path){return location.protocol+'//'+location.host+path;}"
            + "</script>";

    public static Map<String, StoredFile> files(OaServer s) {
        return s.table("files", ConcurrentHashMap::new);
    }

    @Override
    public void register(OaServer s) {
        s.route("GET", "/interIndex.do", r -> {
            String m = r.param("method");
            if ("index".equals(m)) {
                r.html(page("首页", home()));
            } else if ("findinfo".equals(m)) {
                r.html(page("查询", findInfo()));
            } else if ("myinfo".equals(m)) {
                r.html(page("我的", myInfo()));
            } else if ("work".equals(m)) {
                r.html(page("办公", work(s, r.user())));
            } else {
                r.send(404, "text/plain; charset=utf-8", ("no page: " + m).getBytes(StandardCharsets.UTF_8));
            }
        });
        s.route("GET", "/project/demo/mobile/ewm/*", r -> r.html(page("二维码",
                "<p>移动办公客户端下载</p><p>请使用手机扫描二维码下载安装</p>")));
        s.route("*", "/Project/JcxyOA/MOA/WorkLogAdd.mhtml", r -> {
            if ("POST".equals(r.method)) {
                synchronized (CalendarModule.class) {
                    List<Map<String, Object>> logs = CalendarModule.workLogs(s);
                    logs.add(Json.obj("id", logs.size() + 1, "userCode", r.user(), "eventId", null,
                            "subject", r.param("subject"), "memo", r.param("memo"),
                            "logDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                }
                r.html(page("工作日志", "<p>日志已保存</p><script>call('closeLog',{});</script>"));
            } else {
                r.html(page("新增工作日志", "<form method='post'><p>标题：<input name='subject'></p>"
                        + "<p>内容：<textarea name='memo'></textarea></p><button type='submit'>保存</button></form>"
                        + "<button onclick=\"call('closeLog',{})\">关闭</button>"));
            }
        });
        s.route("GET", "/api/app/badgeInfo", r -> r.json("{\"Calendar\":\"" + todayEvents(s, r.user()) + "\"}"));
        s.route("POST", "/api/file/upload", r -> {
            List<StoredFile> parts = multipartFiles(r);
            if (parts.isEmpty()) {
                r.json("{\"status\":\"0\",\"message\":\"没有收到文件\"}");
                return;
            }
            String id = null;
            for (StoredFile f : parts) {
                id = String.valueOf(NEXT_FILE.getAndIncrement());
                files(s).put(id, f);
            }
            r.json("{\"status\":\"1\",\"message\":\"上传成功\",\"fileId\":\"" + id + "\"}");
        });
        s.route("GET", "/api/file/get", r -> {
            StoredFile f = files(s).get(String.valueOf(r.param("fileId")));
            if (f == null) {
                r.send(404, "text/plain", new byte[0]);
            } else {
                r.send(200, f.name.endsWith(".png") ? "image/png" : "image/jpeg", f.data);
            }
        });
        s.route("GET", "/files/web/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (name.endsWith(".pdf")) {
                r.send(200, "application/pdf", pdf(name.substring(0, name.length() - 4), 3));
            } else {
                r.send(404, "text/plain", new byte[0]);
            }
        });
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title>" + SCRIPT
                + "</head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String home() {
        return "<p><a onclick=\"call('pushOCModule',{moduleName:'Bpm'})\">流程审批</a></p>"
                + "<p><a onclick=\"call('pushOCModule',{moduleName:'Calendar'})\">日程安排</a>"
                + " <span id='badge-Calendar'>0</span></p>"
                + "<p><a onclick=\"call('pushOCModule',{moduleName:'AddressBook'})\">通讯录</a></p>"
                + "<p><a onclick=\"call('pushOCModule',{moduleName:'message'})\">消息</a></p>"
                + "<p><a onclick=\"call('pushUrl',{url:here('/interIndex.do?method=work')})\">办公</a></p>"
                + "<p><a onclick=\"call('pop',{url:here('/interIndex.do?method=myinfo'),type:1})\">我的</a></p>"
                + "<p><a onclick=\"call('startQQMail',{})\">QQ邮箱</a></p>"
                + "<script>function setBadgeNumber(name,n){var e=document.getElementById('badge-'+name);"
                + "if(e){e.innerHTML=n;}}</script>";
    }

    private static String findInfo() {
        return "<p><a onclick=\"call('pushOCModule',{moduleName:'Bpm'})\">流程查询</a></p>"
                + "<p><a onclick=\"call('pushOCModule',{moduleName:'Calendar'})\">日程查询</a>"
                + " <span id='badge-Calendar'>0</span></p>"
                + "<p><a onclick=\"call('pushOCModule',{moduleName:'AddressBook'})\">通讯录查询</a></p>"
                + "<p><a onclick=\"call('pushUrl',{url:here('/interIndex.do?method=work')})\">办公</a></p>"
                + "<p><a onclick=\"call('startQQMail',{})\">QQ邮箱</a></p>"
                + "<script>function setBadgeNumber(name,n){var e=document.getElementById('badge-'+name);"
                + "if(e){e.innerHTML=n;}}</script>";
    }

    private static String myInfo() {
        return "<p><button onclick=\"call('uploadImage',{url:here('/api/file/upload'),callback:'uploaded'})\">上传照片</button></p>"
                + "<p><button onclick=\"call('uploadSignature',{url:here('/api/file/upload'),callback:'uploaded'})\">手写签名</button></p>"
                + "<div id='files'></div>"
                + "<p><button onclick=\"call('goHome',{})\">返回</button></p>"
                + "<script>function uploaded(fileId){var i=document.createElement('img');"
                + "i.src=here('/api/file/get?fileId='+fileId);document.getElementById('files').appendChild(i);}</script>";
    }

    private static String work(OaServer s, String user) {
        StringBuilder b = new StringBuilder();
        b.append("<p><a onclick=\"call('viewPDF',{url:here('/files/web/notice.pdf')})\">查看正文（PDF）</a></p>");
        WorkflowModule wf = WorkflowModule.of(s);
        for (int id = 5001; wf != null && wf.instance(String.valueOf(id)) != null; id++) {
            WorkflowModule.Instance in = wf.instance(String.valueOf(id));
            if (user != null && wf.task(in, user) != null) {
                b.append("<p>待办：<a onclick=\"call('viewDetail',{procDefID:'").append(in.def.id).append("',procInstID:'")
                        .append(in.procInstID).append("'})\">").append(in.subject).append("</a></p>");
            }
        }
        b.append("<p><a onclick=\"call('pushUrl',{url:here('/interIndex.do?method=findinfo')})\">查询</a></p>");
        b.append("<p><a onclick=\"call('pop',{url:here('/interIndex.do?method=myinfo'),type:2})\">我的</a></p>");
        for (Seed.Account a : Seed.accounts(s).values()) {
            if (a.userCode.equals(user)) {
                continue;
            }
            b.append("<p>").append(a.realName).append(" <a onclick=\"call('StartMes',{uuid:'").append(a.userCode)
                    .append("',name:'").append(a.realName).append("'})\">发消息</a></p>");
        }
        b.append("<p><button onclick=\"call('goHome',{})\">返回</button></p>");
        return b.toString();
    }

    /** How many calendar events the user has today. */
    private static int todayEvents(OaServer s, String user) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int n = 0;
        synchronized (CalendarModule.class) {
            for (Map<String, Object> e : CalendarModule.events(s).values()) {
                if (user != null && user.equals(e.get("addUser")) && ((String) e.get("startDate")).startsWith(today)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The file parts of a multipart/form-data request body. */
    private static List<StoredFile> multipartFiles(OaServer.Request r) {
        List<StoredFile> out = new ArrayList<>();
        String type = r.header("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) {
            return out;
        }
        String boundary = "--" + type.substring(bi + 9).replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int pos = body.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (body.startsWith("--", start)) {
                break;
            }
            int headEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + boundary, start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(body.substring(start, headEnd));
            if (fn.find()) {
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(r.body, headEnd + 4, data, 0, data.length);
                out.add(new StoredFile(fn.group(1), data));
            }
            pos = next + 2;
        }
        return out;
    }

    /** A small PDF document of the given number of pages, each naming the document and its page. */
    static byte[] pdf(String title, int pages) {
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 72 720 Td (" + title + " - page " + (i + 1) + " of " + pages + ") Tj ET";
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
