/*
 * Part of the OA server stand-in (see OaServer): the caller's often-contacts (add, remove; /api/user/syncOften in
 * CoreModule serves the same Seed.often table) and the contact portraits, a small generated placeholder picture
 * per contact card (a figure on a square coloured by the user code).
 */
package cc.welnoro.oaserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContactsModule implements OaServer.Module {

    @Override
    public void register(OaServer s) {
        s.route("*", "/api/user/doSaveOften", this::saveOften);
        s.route("*", "/api/user/doDeleteOften", this::deleteOften);
        s.route("GET", "/upload/portrait/thumb/*", r -> portrait(r, 144));
        s.route("GET", "/upload/portrait/origin/*", r -> portrait(r, 480));
    }

    /** Adds the card contactId to the caller's often-contacts (status 1; 0 for an unknown card). */
    private void saveOften(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        long contactId = Long.parseLong(r.param("contactId"));
        if (Seed.cards(r.server).get(contactId) == null) {
            r.json(Json.result(0, "联系人不存在"));
            return;
        }
        Seed.SyncTable often = Seed.often(r.server);
        synchronized (often) {
            if (find(often, user, contactId) == null) {
                often.put(Json.obj("id", Seed.nextId(often), "userCode", user, "contactId", contactId));
            }
        }
        r.json(Json.result(1, "添加成功"));
    }

    /** Removes the card contactId from the caller's often-contacts (status 1; 0 when it was not one). */
    private void deleteOften(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        long contactId = Long.parseLong(r.param("contactId"));
        Seed.SyncTable often = Seed.often(r.server);
        Map<String, Object> row;
        synchronized (often) {
            row = find(often, user, contactId);
            if (row != null) {
                often.remove(((Number) row.get("id")).longValue());
            }
        }
        r.json(row == null ? Json.result(0, "不是常用联系人") : Json.result(1, "删除成功"));
    }

    private static Map<String, Object> find(Seed.SyncTable often, String user, long contactId) {
        for (Map<String, Object> o : often.rows()) {
            if (user.equals(o.get("userCode")) && ((Number) o.get("contactId")).longValue() == contactId) {
                return o;
            }
        }
        return null;
    }

    /** /upload/portrait/thumb/<userCode>_144x144.jpg or /upload/portrait/origin/<userCode>.jpg; 404 for no card. */
    private void portrait(OaServer.Request r, int size) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("(_144x144)?\\.jpg$", "");
        Map<String, Object> card = Seed.cardOf(r.server, name);
        if (card == null) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, size, size);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillOval(size * 3 / 8, size / 5, size / 4, size / 4);
        g.fillOval(size / 4, size / 2, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        r.send(200, "image/jpeg", out.toByteArray());
    }
}
