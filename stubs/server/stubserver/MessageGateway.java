package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the message gateways ("/rdt-gateway/rest/message") that take the wallet's tracking
 * events, the analytics upload and the aggregate payment events. All three post the same envelope
 * {clientId, clientType, content:[{..., msgContent}], certSerial, encryptType, sign, timeStamp}.
 * A well-formed envelope with at least one message is accepted with code "000000"; anything else
 * gets code "400001"; another path under the route is not found (404). What arrived stays in
 * {@link StubServer#received}.
 */
final class MessageGateway {

    private MessageGateway() {
    }

    static String answer(StubServer.Request request) {
        if (!request.path.endsWith("/rdt-gateway/rest/message")) {
            return null;
        }
        int count = 0;
        try {
            JsonObject envelope = JsonParser.parseString(request.body).getAsJsonObject();
            JsonArray content = envelope.getAsJsonArray("content");
            for (JsonElement message : content) {
                if (!message.getAsJsonObject().has("msgContent") || !envelope.has("clientId")) {
                    count = 0;
                    break;
                }
                count++;
            }
        } catch (RuntimeException e) {
            count = 0;
        }
        return count > 0 ? "{\"code\":\"000000\",\"message\":\"" + count + " received\"}"
                : "{\"code\":\"400001\",\"message\":\"no message\"}";
    }
}
