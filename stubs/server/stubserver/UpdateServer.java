package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the debugger's update server: answers GET /update?pkg=...&versionCode=... with the latest
 * version published for that package, {"versionCode":N}, or 404 when none is.
 */
public final class UpdateServer {
    /** Latest published versionCode by package name; a test or the start command publishes one. */
    public static final Map<String, Integer> published = new ConcurrentHashMap<>();

    private UpdateServer() {
    }

    static String answer(StubServer.Request request) {
        String pkg = null;
        for (String pair : String.valueOf(request.query).split("&")) {
            if (pair.startsWith("pkg=")) {
                pkg = pair.substring(4);
            }
        }
        Integer latest = pkg == null ? null : published.get(pkg);
        return latest == null ? null : "{\"versionCode\":" + latest + "}";
    }
}
