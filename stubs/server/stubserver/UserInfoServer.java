package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server's user-info service (id 04300009), not a rebuilt server. It answers
 * POST {"appKey": key} with {"data": the user info it holds for that app}; an app it holds no user
 * for gets 404.
 */
public final class UserInfoServer {

    /** The user info held per app key. */
    public static final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    private UserInfoServer() {
    }

    static String answer(StubServer.Request request) {
        if (request.body.isEmpty()) {
            return null;
        }
        JsonObject user = users.get(JsonParser.parseString(request.body).getAsJsonObject().get("appKey").getAsString());
        if (user == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", user);
        return answer.toString();
    }
}
