/*
 * Part of the OA server stand-in (see OaServer): each user's calendar events.
 * GET /api/calendar/eventList (startDate, endDate: yyyy-MM-dd) → {"OaCalendarEvent":[event...]} of the events
 * starting on those days; GET /api/calendar/doSaveEvent ([id], startDate "yyyy-MM-dd HH:mm", subject, memo,
 * isAlert, alertAheadMinute) adds or changes one; GET /api/calendar/doDeleteEvent (id) deletes one;
 * POST /api/calendar/doCalendarToWorkLogAdd (id) turns one into a work log, once; the older
 * GET /api/calendar/rcap/date?date= → {"F2CalendarEvent":[{id,subject,memo}]} and DELETE /api/calendar/rcap/<id>.
 * Answers to changes: {"result":{"status":"1"|"0","message":...}}.
 */
package cc.welnoro.oaserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarModule implements OaServer.Module {

    /** The events of all users, by id (each holds its addUser). */
    public static Map<Long, Map<String, Object>> events(OaServer s) {
        return s.table("calendarEvents", LinkedHashMap::new);
    }

    /** The work logs made from events: {id, userCode, eventId, subject, memo, logDate}. */
    public static List<Map<String, Object>> workLogs(OaServer s) {
        return s.table("workLogs", ArrayList::new);
    }

    @Override
    public void register(OaServer s) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        add(s, "wangjianguo", today + " 09:00", "院党组会", "第三会议室");
        add(s, "chenzhiqiang", today + " 14:30", "办公室周例会", "");
        s.route("GET", "/api/calendar/eventList", this::eventList);
        s.route("GET", "/api/calendar/doSaveEvent", this::save);
        s.route("GET", "/api/calendar/doDeleteEvent", r -> delete(r, r.param("id"), true));
        s.route("POST", "/api/calendar/doCalendarToWorkLogAdd", this::toWorkLog);
        s.route("GET", "/api/calendar/rcap/date", this::ofDate);
        s.route("DELETE", "/api/calendar/rcap/*", r -> delete(r, r.path.substring(r.path.lastIndexOf('/') + 1), false));
    }

    public static synchronized Map<String, Object> add(OaServer s, String user, String startDate, String subject, String memo) {
        Map<Long, Map<String, Object>> events = events(s);
        long id = events.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        String now = now();
        Map<String, Object> e = Json.obj("id", String.valueOf(id), "calendarType", "1", "subject", subject,
                "attendee", null, "location", null, "memo", memo, "isAllDay", "0", "startDate", startDate,
                "endDate", startDate, "addTime", now, "addUser", user, "modifyTime", now, "modifyUser", user,
                "isWorkLog", false, "isAlert", "false", "alertAheadMinute", "");
        events.put(id, e);
        return e;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user's event of that id, or null. */
    private static Map<String, Object> own(OaServer.Request r, String user, String id) {
        try {
            Map<String, Object> e = events(r.server).get(Long.parseLong(id));
            return e != null && user.equals(e.get("addUser")) ? e : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static List<Map<String, Object>> between(OaServer.Request r, String user, String from, String to) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (CalendarModule.class) {
            for (Map<String, Object> e : events(r.server).values()) {
                String day = ((String) e.get("startDate")).substring(0, 10);
                if (user.equals(e.get("addUser")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    out.add(e);
                }
            }
        }
        out.sort((a, b) -> ((String) a.get("startDate")).compareTo((String) b.get("startDate")));
        return out;
    }

    private void eventList(OaServer.Request r) throws Exception {
        String user = r.user();
        String from = r.param("startDate"), to = r.param("endDate");
        if (user == null || from == null || to == null) {
            r.send(user == null ? 401 : 400, "text/plain", new byte[0]);
            return;
        }
        r.json(Json.write(Json.obj("OaCalendarEvent", between(r, user, from, to))));
    }

    private void save(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        String subject = r.param("subject"), start = r.param("startDate");
        if (subject == null || subject.trim().isEmpty()) {
            r.json(Json.result(0, "日程主题不能为空"));
            return;
        }
        if (start == null || !start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            r.json(Json.result(0, "日程时间有误"));
            return;
        }
        String id = r.param("id");
        Map<String, Object> e;
        synchronized (CalendarModule.class) {
            if (id == null || id.isEmpty()) {
                e = add(r.server, user, start, subject, "");
            } else if ((e = own(r, user, id)) == null) {
                r.json(Json.result(0, "日程不存在"));
                return;
            }
            e.put("subject", subject);
            e.put("startDate", start);
            e.put("endDate", start);
            e.put("memo", r.param("memo") == null ? "" : r.param("memo"));
            e.put("isAlert", "true".equals(r.param("isAlert")) ? "true" : "false");
            e.put("alertAheadMinute", r.param("alertAheadMinute") == null ? "" : r.param("alertAheadMinute"));
            e.put("modifyTime", now());
            e.put("modifyUser", user);
        }
        r.json(Json.result(1, "保存成功"));
    }

    private void delete(OaServer.Request r, String id, boolean withMessage) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        boolean done;
        synchronized (CalendarModule.class) {
            done = own(r, user, id) != null && events(r.server).remove(Long.parseLong(id)) != null;
        }
        r.json(done ? Json.result(1, "删除成功") : Json.result(0, "日程不存在"));
    }

    private void toWorkLog(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        synchronized (CalendarModule.class) {
            Map<String, Object> e = own(r, user, r.param("id"));
            if (e == null) {
                r.json(Json.result(0, "日程不存在"));
                return;
            }
            if (Boolean.TRUE.equals(e.get("isWorkLog"))) {
                r.json(Json.result(0, "该日程已转存过日志"));
                return;
            }
            List<Map<String, Object>> logs = workLogs(r.server);
            logs.add(Json.obj("id", logs.size() + 1, "userCode", user, "eventId", e.get("id"), "subject", e.get("subject"),
                    "memo", e.get("memo"), "logDate", ((String) e.get("startDate")).substring(0, 10)));
            e.put("isWorkLog", true);
        }
        r.json(Json.result(1, "已转入工作日志"));
    }

    private void ofDate(OaServer.Request r) throws Exception {
        String user = r.user(), date = r.param("date");
        if (user == null || date == null) {
            r.send(user == null ? 401 : 400, "text/plain", new byte[0]);
            return;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : between(r, user, date, date)) {
            out.add(Json.obj("id", e.get("id"), "subject", e.get("subject"), "memo", e.get("memo")));
        }
        r.json(Json.write(Json.obj("F2CalendarEvent", out)));
    }
}
