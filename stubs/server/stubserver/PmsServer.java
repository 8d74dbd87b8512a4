package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.model.PluginInfo;
import com.qx.wuji.pms.response.MaxAgeInfo;
import com.qx.wuji.pms.response.PkgRequestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server's package management service (PMS), not a rebuilt server. It answers
 * POST /pms {"type": n} from the packages it holds for that request type: with a max age set, the
 * component and its max age; otherwise the app info, plugin, files and component it holds. A type
 * it holds nothing for gets 404.
 */
public final class PmsServer {

    /** What the server holds for one request type. */
    public static final class Packages {
        public PMSAppInfo appInfo;
        public PluginInfo plugin;
        public final List<PackageInfo2> files = new ArrayList<>();
        public ComponentTask component;
        public Long maxAge;
    }

    public static final Map<Integer, Packages> held = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private PmsServer() {
    }

    /** The packages held for a type, created empty on first use. */
    public static Packages hold(int type) {
        return held.computeIfAbsent(type, t -> new Packages());
    }

    static String answer(StubServer.Request request) {
        if (request.body.isEmpty()) {
            return null;
        }
        Packages packages = held.get(JsonParser.parseString(request.body).getAsJsonObject().get("type").getAsInt());
        if (packages == null) {
            return null;
        }
        if (packages.maxAge != null) {
            MaxAgeInfo info = new MaxAgeInfo();
            info.maxAge = packages.maxAge;
            info.versionInfo = packages.component;
            return GSON.toJson(info);
        }
        PkgRequestInfo info = new PkgRequestInfo();
        info.appInfo = packages.appInfo;
        info.checkInfo = packages.plugin;
        info.files = packages.files;
        info.versionInfo = packages.component;
        return GSON.toJson(info);
    }
}
