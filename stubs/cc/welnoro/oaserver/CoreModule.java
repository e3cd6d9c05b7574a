/* Part of the OA server stand-in (see OaServer): connection check, version, login and contact sync. */
package cc.welnoro.oaserver;

public class CoreModule implements OaServer.Module {
    @Override
    public void register(OaServer s) {
        s.route("*", "/Services/OA/CheckConnection", r -> r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro><Result><Code>1</Code></Result></Welnoro>"));
    }
}
