/*
 * Part of the OA server stand-in (see OaServer): the workflow (BPM) engine behind the deptoa workbench
 * screens. It keeps process definitions (steps, routes fixed/exclusive/optional with their candidate
 * handlers and min/max counts, preset remarks), instances with their tasks (to handle, or to read when
 * circulated), history and state, and the users' favourites. It answers the Services/OA/Workflow* URLs,
 * SearchResultList and TodoNumTip in the XML (JSON for TodoNumTip) the app's parsers read, and changes
 * state on save, read, take-back and batch completion.
 */
package cc.welnoro.oaserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkflowModule implements OaServer.Module {

    static final String BASE = "/Services/OA/";
    public static final String END = "end";
    public static final int FIXED = 1, EXCLUSIVE = 2, OPTIONAL = 3;
    public static final int HANDLE = 1, READ = 2;

    /** A route out of a step. */
    public static final class Route {
        public String id, name, target;
        public int type, min, max;
        public boolean selectAll, selectOther, selected;
        public String[] users = {};
    }

    /** A step (user task) of a process definition. */
    public static final class Step {
        public String key, name;
        public boolean circulate;
        public final List<Route> routes = new ArrayList<>();
    }

    public static final class Def {
        public String id, name;
        public final Map<String, Step> steps = new LinkedHashMap<>();
        public final List<String> remarks = new ArrayList<>();
    }

    public static final class Task {
        public int id, type;
        public Instance inst;
        public String user, step, created, done;
        public Action by;
    }

    /** One user's completion of a task, with the tasks it created (what take-back undoes). */
    public static final class Action {
        public Task task;
        public final List<Task> created = new ArrayList<>();
        public boolean takenBack;
    }

    public static final class Instance {
        public int id;
        public String procInstID, subject, number, starter, priority = "10", created, content;
        public Def def;
        public boolean ended;
        public final List<Task> tasks = new ArrayList<>();
        public final List<Action> actions = new ArrayList<>();
        public final List<String[]> history = new ArrayList<>();   // time, step, user, action, remark
    }

    private final Map<String, Def> defs = new LinkedHashMap<>();
    private final Map<String, Instance> instances = new LinkedHashMap<>();
    private final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    private int nextId = 1, nextTask = 1000;
    private long clock = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
    private OaServer server;

    public static WorkflowModule of(OaServer s) {
        return (WorkflowModule) s.store.get("workflow");
    }

    @Override
    public void register(OaServer s) {
        server = s;
        s.store.put("workflow", this);
        seed();
        s.route("GET", BASE + "WorkflowList", r -> list(r, r.param("Catalog"), null));
        s.route("GET", BASE + "SearchResultList", r -> list(r, r.param("Catalog"), r.param("Keyword")));
        s.route("GET", BASE + "WorkflowDetail", this::detail);
        s.route("GET", BASE + "WorkflowDo", this::form);
        s.route("GET", BASE + "WorkflowForm", this::form);
        s.route("POST", BASE + "WorkflowSaveDocument", this::save);
        s.route("POST", BASE + "WorkflowReadComplete", this::read);
        s.route("POST", BASE + "WorkflowTakeBack", this::takeBack);
        s.route("POST", BASE + "WorkflowBatchComplete", this::batch);
        s.route("GET", BASE + "TodoNumTip", this::todoNumTip);
        s.route("GET", "/files/workflow/*", r -> r.send(200, "application/pdf", Pdf.page(r.path.substring(r.path.lastIndexOf('/') + 1))));
    }

    // ------------------------------------------------------------------ definitions and seed

    private static Route route(Step from, String id, String name, int type, String target, int min, int max, String... users) {
        Route rt = new Route();
        rt.id = id;
        rt.name = name;
        rt.type = type;
        rt.target = target;
        rt.min = min;
        rt.max = max;
        rt.users = users;
        from.routes.add(rt);
        return rt;
    }

    private static Step step(Def d, String key, String name) {
        Step st = new Step();
        st.key = key;
        st.name = name;
        d.steps.put(key, st);
        return st;
    }

    private Def def(String id, String name, String... remarks) {
        Def d = new Def();
        d.id = id;
        d.name = name;
        d.remarks.addAll(Arrays.asList(remarks));
        defs.put(id, d);
        return d;
    }

    private void seed() {
        Def qj = def("qjsp:1:101", "请假审批", "同意", "不同意", "请按规定办理");
        Step apply = step(qj, "apply", "填写申请");
        Step dept = step(qj, "dept", "部门审核");
        Step leader = step(qj, "leader", "院领导审批");
        route(apply, "f_apply_dept", "送部门审核", FIXED, "dept", 1, 1, "chenzhiqiang").selectAll = true;
        route(dept, "f_dept_leader", "同意，送院领导审批", EXCLUSIVE, "leader", 1, 1, "wangjianguo", "liuxiuying");
        route(dept, "f_dept_end", "不同意，结束", EXCLUSIVE, END, 0, 0);
        route(leader, "f_leader_end", "办结", FIXED, END, 0, 0);

        Def fw = def("fwsp:1:102", "发文审批", "同意", "请修改后再报", "拟同意，请领导签发");
        Step draft = step(fw, "draft", "拟稿");
        Step check = step(fw, "check", "办公室核稿");
        Step sign = step(fw, "sign", "领导签发");
        step(fw, "cy", "传阅").circulate = true;
        Route toCheck = route(draft, "f_draft_check", "送办公室核稿", FIXED, "check", 1, 2, "chenzhiqiang", "zhaomin");
        toCheck.selectOther = true;
        route(check, "f_check_sign", "送领导签发", OPTIONAL, "sign", 1, 1, "wangjianguo", "liuxiuying").selected = true;
        Route cy = route(check, "f_check_cy", "送传阅", OPTIONAL, "cy", 1, 4, "sunli", "wuhaitao", "huangwei", "heqiang");
        cy.selectAll = true;
        cy.selectOther = true;
        route(sign, "f_sign_end", "签发", FIXED, END, 0, 0);

        create("qjsp:1:101", "赵敏请假申请（年假3天）", "zhaomin", "10", "dept", "chenzhiqiang");
        create("fwsp:1:102", "关于做好年终安全检查的通知", "zhaomin", "30", "check", "chenzhiqiang");
        Instance sent = create("fwsp:1:102", "关于元旦值班安排的通知", "chenzhiqiang", "10", "check", "chenzhiqiang");
        complete(task(sent, "chenzhiqiang"), "请领导签发", new String[]{"f_check_sign"}, new String[]{"wangjianguo$sign"});
        Instance done = create("qjsp:1:101", "周杰请假申请（事假1天）", "zhoujie", "10", "dept", "chenzhiqiang");
        complete(task(done, "chenzhiqiang"), "同意", new String[]{"f_dept_leader"}, new String[]{"wangjianguo$leader"});
        complete(task(done, "wangjianguo"), "同意", new String[]{"f_leader_end"}, new String[0]);
        Instance cyDoc = create("fwsp:1:102", "关于调整冬季作息时间的通知", "zhaomin", "10", "check", "chenzhiqiang");
        complete(task(cyDoc, "chenzhiqiang"), "请阅", new String[]{"f_check_sign", "f_check_cy"},
                new String[]{"liuxiuying$sign", "sunli$cy", "chenzhiqiang$cy"});
        create("qjsp:1:101", "林芳请假申请（病假2天）", "linfang", "10", "dept", "huangwei");
        favorites("chenzhiqiang").add(done.procInstID);
    }

    private Set<String> favorites(String user) {
        return favorites.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private String now() {
        clock += 60_000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(clock));
    }

    private String realName(String user) {
        Seed.Account a = Seed.accounts(server).get(user);
        return a == null ? user : a.realName;
    }

    /**
     * A new instance of a definition, started and sent by its starter to the given step and handlers (the
     * instance tests and the seed begin from).
     */
    public synchronized Instance create(String defId, String subject, String starter, String priority, String stepKey, String... handlers) {
        Instance in = new Instance();
        in.id = nextId++;
        in.def = defs.get(defId);
        in.procInstID = String.valueOf(5000 + in.id);
        in.subject = subject;
        in.number = "BPM-" + in.procInstID;
        in.starter = starter;
        in.priority = priority;
        in.created = now();
        in.content = "<table border=\"1\" cellpadding=\"4\"><tr><td>事项</td><td>" + esc(subject) + "</td></tr><tr><td>申请人</td><td>"
                + esc(realName(starter)) + "</td></tr><tr><td>流程</td><td>" + in.def.name + "</td></tr></table>";
        instances.put(in.procInstID, in);
        Step first = in.def.steps.values().iterator().next();
        Task t = newTask(in, starter, first.key, HANDLE);
        Action a = close(t, "提交", "");
        for (String h : handlers) {
            a.created.add(newTask(in, h, stepKey, HANDLE));
        }
        return in;
    }

    private Task newTask(Instance in, String user, String step, int type) {
        Task t = new Task();
        t.id = nextTask++;
        t.inst = in;
        t.user = user;
        t.step = step;
        t.type = type;
        t.created = now();
        in.tasks.add(t);
        return t;
    }

    private Action close(Task t, String action, String remark) {
        t.done = now();
        Action a = new Action();
        a.task = t;
        t.inst.actions.add(a);
        t.inst.history.add(new String[]{t.done, t.inst.def.steps.get(t.step).name, realName(t.user), action, remark});
        return a;
    }

    /** The user's open task on an instance (a task to handle first), or null. */
    public synchronized Task task(Instance in, String user) {
        Task found = null;
        for (Task t : in.tasks) {
            if (t.done == null && t.user.equals(user) && (found == null || t.type == HANDLE)) {
                found = t;
            }
        }
        return found;
    }

    public synchronized Instance instance(String procInstID) {
        return instances.get(procInstID);
    }

    /**
     * Completes a handling task along the chosen routes to the chosen users (user$taskDefKey). Returns an
     * error message, or null when done. The routes must leave the task's step, an exclusive route excludes
     * the optional ones, and each chosen node needs between its min and max handlers.
     */
    public synchronized String complete(Task t, String remark, String[] flowIds, String[] users) {
        if (t == null || t.done != null || t.type != HANDLE) {
            return "没有可办理的任务";
        }
        Step st = t.inst.def.steps.get(t.step);
        List<Route> chosen = new ArrayList<>();
        for (String id : flowIds) {
            for (Route rt : st.routes) {
                if (rt.id.equals(id) && !chosen.contains(rt)) {
                    chosen.add(rt);
                }
            }
        }
        if (chosen.isEmpty()) {
            return "请选择后续环节";
        }
        boolean exclusive = false, other = false;
        for (Route rt : chosen) {
            exclusive |= rt.type == EXCLUSIVE;
            other |= rt.type != EXCLUSIVE;
        }
        int exclusiveCount = 0;
        for (Route rt : chosen) {
            exclusiveCount += rt.type == EXCLUSIVE ? 1 : 0;
        }
        if (exclusiveCount > 1 || (exclusive && other && !onlyFixedBesides(chosen))) {
            return "所选环节不能同时办理";
        }
        Map<Route, List<String>> handlers = new LinkedHashMap<>();
        for (Route rt : chosen) {
            List<String> us = new ArrayList<>();
            for (String u : users) {
                int i = u.lastIndexOf('$');
                if (i > 0 && u.substring(i + 1).equals(rt.target) && !us.contains(u.substring(0, i))) {
                    us.add(u.substring(0, i));
                }
            }
            if (!END.equals(rt.target) && (us.size() < rt.min || us.size() > rt.max)) {
                return "环节(" + t.inst.def.steps.get(rt.target).name + ")处理人数应在" + rt.min + "到" + rt.max + "之间";
            }
            handlers.put(rt, us);
        }
        StringBuilder to = new StringBuilder();
        for (Route rt : chosen) {
            to.append(to.length() > 0 ? "、" : "").append(END.equals(rt.target) ? "结束" : t.inst.def.steps.get(rt.target).name);
        }
        Action a = close(t, "提交至" + to, remark);
        // the others who had the same step open are done with it too
        for (Task o : t.inst.tasks) {
            if (o.done == null && o.type == HANDLE && o.step.equals(t.step)) {
                o.done = t.done;
            }
        }
        for (Map.Entry<Route, List<String>> e : handlers.entrySet()) {
            Step target = t.inst.def.steps.get(e.getKey().target);
            for (String u : e.getValue()) {
                Task n = newTask(t.inst, u, target.key, target.circulate ? READ : HANDLE);
                n.by = a;
                a.created.add(n);
            }
        }
        t.inst.ended = openHandles(t.inst) == 0;
        return null;
    }

    private static boolean onlyFixedBesides(List<Route> chosen) {
        for (Route rt : chosen) {
            if (rt.type == OPTIONAL) {
                return false;
            }
        }
        return true;
    }

    private static int openHandles(Instance in) {
        int n = 0;
        for (Task t : in.tasks) {
            n += t.done == null && t.type == HANDLE ? 1 : 0;
        }
        return n;
    }

    /**
     * Takes back the user's last sending on the instance: allowed while none of the tasks it created has
     * been acted on. Returns false when that is no longer so.
     */
    public synchronized boolean takeBack(Instance in, String user) {
        Action last = null;
        for (Action a : in.actions) {
            if (a.task.user.equals(user) && a.task.type == HANDLE && !a.takenBack && !a.created.isEmpty()) {
                last = a;
            }
        }
        if (last == null) {
            return false;
        }
        for (Task c : last.created) {
            if (c.done != null) {
                return false;
            }
        }
        in.tasks.removeAll(last.created);
        last.takenBack = true;
        newTask(in, user, last.task.step, HANDLE);
        in.history.add(new String[]{now(), in.def.steps.get(last.task.step).name, realName(user), "收回", ""});
        in.ended = false;
        return true;
    }

    // ------------------------------------------------------------------ handlers

    private String userOr401(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
        }
        return user;
    }

    private synchronized List<String[]> rows(String user, String catalog, String keyword) {
        List<String[]> rows = new ArrayList<>();   // sort key, xml
        for (Instance in : instances.values()) {
            if (keyword != null && !in.subject.contains(keyword) && !in.number.contains(keyword)) {
                continue;
            }
            boolean involved = in.starter.equals(user), acted = false;
            for (Task t : in.tasks) {
                involved |= t.user.equals(user);
                acted |= t.user.equals(user) && t.done != null && t != in.tasks.get(0);
            }
            if ("Todo".equals(catalog)) {
                for (Task t : in.tasks) {
                    if (t.done == null && t.user.equals(user)) {
                        rows.add(new String[]{t.created, row(in, t.id, t)});
                    }
                }
                continue;
            }
            boolean take = "HadTodo".equals(catalog) ? acted && !in.ended
                    : "MyDoc".equals(catalog) ? in.starter.equals(user)
                    : "EndDoc".equals(catalog) ? involved && in.ended
                    : "Favorite".equals(catalog) && favorites(user).contains(in.procInstID);
            if (take) {
                rows.add(new String[]{in.history.get(in.history.size() - 1)[0], row(in, in.id, null)});
            }
        }
        rows.sort((a, b) -> b[0].compareTo(a[0]));
        return rows;
    }

    private void list(OaServer.Request r, String catalog, String keyword) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        List<String[]> rows = rows(user, catalog, keyword);
        int size = Math.max(1, toInt(r.param("PageSize"), 20));
        int from = Math.min(rows.size(), toInt(r.param("PageIndex"), 0) * size);
        List<String[]> page = rows.subList(from, Math.min(rows.size(), from + size));
        StringBuilder x = new StringBuilder("<Catalog>" + esc(catalog) + "</Catalog><PageSize>" + size + "</PageSize><Count>" + page.size() + "</Count>");
        for (String[] row : page) {
            x.append(row[1]);
        }
        r.xml(wrap(x.toString()));
    }

    private String current(Instance in, boolean names) {
        StringBuilder sb = new StringBuilder();
        Set<String> seen = new LinkedHashSet<>();
        for (Task t : in.tasks) {
            if (t.done == null && t.type == HANDLE && seen.add(names ? t.user : t.step)) {
                sb.append(sb.length() > 0 ? "," : "").append(names ? realName(t.user) : in.def.steps.get(t.step).name);
            }
        }
        return in.ended ? (names ? "" : "已办结") : sb.toString();
    }

    private String fields(Instance in) {
        return "<Number>" + in.number + "</Number><Subject>" + esc(in.subject) + "</Subject><AddTime>" + in.created
                + "</AddTime><ProcDefIDName>" + in.def.name + "</ProcDefIDName><ProcDefID>" + in.def.id + "</ProcDefID><ProcInstID>"
                + in.procInstID + "</ProcInstID><CurrentTaskUserName>" + esc(current(in, true)) + "</CurrentTaskUserName><Priority>"
                + in.priority + "</Priority><PdfUrl>" + pdfUrl(in) + "</PdfUrl>";
    }

    private String pdfUrl(Instance in) {
        return "http://" + server.host() + "/files/workflow/" + in.procInstID + ".pdf";
    }

    private String row(Instance in, int id, Task t) {
        String taskName = t == null ? current(in, false) : in.def.steps.get(t.step).name;
        return "<DataRow><ID>" + id + "</ID>" + fields(in) + "<CurrentTaskName>" + esc(taskName) + "</CurrentTaskName><CREATE_TIME_>"
                + (t == null ? in.created : t.created) + "</CREATE_TIME_><TaskType>" + (t == null ? HANDLE : t.type)
                + "</TaskType><TaskTypeName>" + (t != null && t.type == READ ? "传阅" : "") + "</TaskTypeName></DataRow>";
    }

    private String remarkList(Instance in) {
        StringBuilder sb = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th>时间</th><th>环节</th><th>办理人</th><th>操作</th><th>意见</th></tr>");
        for (String[] h : in.history) {
            sb.append("<tr>");
            for (String c : h) {
                sb.append("<td>").append(esc(c)).append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table>").toString();
    }

    private void detail(OaServer.Request r) throws Exception {
        if (userOr401(r) == null) {
            return;
        }
        Instance in = instance(r.param("ProcInstID"));
        if (in == null) {
            r.xml(wrap(""));
            return;
        }
        synchronized (this) {
            r.xml(wrap("<ID>" + in.id + "</ID>" + fields(in) + "<CurrentTaskName>" + esc(current(in, false)) + "</CurrentTaskName><CREATE_TIME_>"
                    + in.created + "</CREATE_TIME_><ContentForm>" + esc(in.content) + "</ContentForm><WorkflowRemarkList>"
                    + esc(remarkList(in)) + "</WorkflowRemarkList>"));
        }
    }

    private void form(OaServer.Request r) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        Instance in = instance(r.param("ProcInstID"));
        if (in == null) {
            r.xml(wrap(""));
            return;
        }
        StringBuilder x = new StringBuilder();
        synchronized (this) {
            Task t = task(in, user);
            x.append("<ContentForm>").append(esc(in.content)).append("</ContentForm><PdfUrl>").append(pdfUrl(in))
                    .append("</PdfUrl><WorkflowRemarkList>").append(esc(remarkList(in))).append("</WorkflowRemarkList>");
            if (t != null && t.type == HANDLE) {
                Step st = in.def.steps.get(t.step);
                x.append("<WorkBenchID>").append(t.id).append("</WorkBenchID><ApprovalMsg>请选择办理环节和处理人</ApprovalMsg><UserTask><TaskDefKey>")
                        .append(st.key).append("</TaskDefKey><TaskName>").append(st.name).append("</TaskName></UserTask>");
                for (Route rt : st.routes) {
                    boolean end = END.equals(rt.target);
                    x.append("<OutgoingTransition><ID>").append(rt.id).append("</ID><Name>").append(rt.name).append("</Name><IsSelected>")
                            .append(rt.selected ? 1 : 0).append("</IsSelected><RouterType>").append(rt.type).append("</RouterType><TaskDefKey>")
                            .append(rt.target).append("</TaskDefKey><TaskName>").append(end ? "结束" : in.def.steps.get(rt.target).name)
                            .append("</TaskName><SelectOther>").append(rt.selectOther ? 1 : 0).append("</SelectOther><SelectAll>")
                            .append(rt.selectAll ? 1 : 0).append("</SelectAll>");
                    if (!end) {
                        StringBuilder real = new StringBuilder();
                        for (String u : rt.users) {
                            real.append(real.length() > 0 ? "," : "").append(realName(u));
                        }
                        x.append("<UserNames>").append(String.join(",", rt.users)).append("</UserNames><RealNames>").append(real)
                                .append("</RealNames><MinUserNum>").append(rt.min).append("</MinUserNum><MaxUserNum>").append(rt.max).append("</MaxUserNum>");
                    }
                    x.append("</OutgoingTransition>");
                }
                for (String remark : in.def.remarks) {
                    x.append("<Remark>").append(esc(remark)).append("</Remark>");
                }
                x.append("<Button><ID>BU1001</ID><Text>提交</Text><Action>GoToNextNode</Action></Button>");
            }
        }
        r.xml(wrap(x.toString()));
    }

    private static String[] csv(String s) {
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    private static String procInst(OaServer.Request r) {
        String id = r.param("WF_ProcInstID");
        return id != null ? id : r.param("ProcInstID");
    }

    private void save(OaServer.Request r) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        Instance in = instance(procInst(r));
        if (in == null) {
            r.xml(result(0, "流程不存在"));
            return;
        }
        if (!"GoToNextNode".equals(r.param("WF_Action"))) {
            r.xml(result(0, "不支持的操作"));
            return;
        }
        String error = complete(task(in, user), r.param("WF_Remark"), csv(r.param("WF_NextFlowId")), csv(r.param("WF_NextUserList")));
        r.xml(error == null ? result(1, "提交成功") : result(0, error));
    }

    private void read(OaServer.Request r) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        Instance in = instance(r.param("ProcInstID"));
        r.xml(in != null && read(in, user) ? result(1, "已阅") : result(0, "没有需要阅读的文件"));
    }

    /** Marks the user's circulated copy of the instance read; false when there is none to read. */
    public synchronized boolean read(Instance in, String user) {
        Task t = task(in, user);
        if (t == null || t.type != READ) {
            return false;
        }
        close(t, "已阅", "");
        return true;
    }

    private void takeBack(OaServer.Request r) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        Instance in = instance(r.param("ProcInstID"));
        boolean ok = in != null && takeBack(in, user);
        r.xml(wrap("<Status>" + (ok ? 1 : 0) + "</Status><Message>" + (ok ? "收回成功" : "该流程已无法收回")
                + "</Message><TakeBackStatus>" + (ok ? 1 : 0) + "</TakeBackStatus>"));
    }

    /**
     * Completes each given to-do along its default routes: fixed and preselected ones, to their preset handlers;
     * a step that can't be completed so is refused, its reason in the message.
     */
    private void batch(OaServer.Request r) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        int n = 0;
        StringBuilder refused = new StringBuilder();
        synchronized (this) {
            for (String id : csv(r.param("ProcInstIDs"))) {
                Instance in = instance(id);
                Task t = in == null ? null : task(in, user);
                if (t == null) {
                    continue;
                }
                if (t.type == READ) {
                    close(t, "已阅", "");
                    n++;
                    continue;
                }
                List<String> flows = new ArrayList<>(), users = new ArrayList<>();
                for (Route rt : in.def.steps.get(t.step).routes) {
                    if (rt.type == FIXED || rt.selected) {
                        flows.add(rt.id);
                        for (int i = 0; i < rt.users.length && (rt.selectAll || i < Math.max(1, rt.min)); i++) {
                            users.add(rt.users[i] + "$" + rt.target);
                        }
                    }
                }
                String error = complete(t, "同意", flows.toArray(new String[0]), users.toArray(new String[0]));
                if (error == null) {
                    n++;
                } else {
                    refused.append("；").append(in.subject).append("：").append(error);
                }
            }
        }
        r.xml(n > 0 || refused.length() > 0 ? result(n > 0 ? 1 : 0, "已办理" + n + "件" + refused) : result(0, "没有可批量办理的事项"));
    }

    /** Counts of the user's to-dos: WorkFlow (open workflow tasks) and Notice (visible notices not yet signed). */
    private void todoNumTip(OaServer.Request r) throws Exception {
        String user = userOr401(r);
        if (user == null) {
            return;
        }
        int workflow = rows(user, "Todo", null).size();
        int notice = 0;
        List<NoticeModule.Notice> notices = NoticeModule.notices(server);
        synchronized (notices) {
            for (NoticeModule.Notice n : notices) {
                notice += n.visibleTo(user) && !n.signedBy.contains(user) ? 1 : 0;
            }
        }
        String inner = "{\\\"Notice\\\":" + notice + ",\\\"WorkFlow\\\":" + workflow + "}";
        r.json("{\"NeedTodo\":\"" + inner + "\"}");
    }

    // ------------------------------------------------------------------ xml

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String wrap(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro>" + body + "</Welnoro>";
    }

    static String result(int status, String message) {
        return wrap("<Status>" + status + "</Status><Message>" + esc(message) + "</Message>");
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A one-page PDF showing a line of ASCII text (the document a workflow or an attachment stands for). */
    static final class Pdf {
        static byte[] page(String text) {
            return WebModule.pdf(text.replaceAll("[^A-Za-z0-9 ._-]", ""), 1);
        }
    }
}
