package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game server's app info and package download. GET /game/<id> answers the game
 * published under that id in the package-info format ({"appInfo": {...}, "files": [{downloadUrl, md5,
 * versionCode}]}, a game being appCategory 1, keyed by its id and carrying the core version it runs
 * on); GET /cpk/<id>.<version>.cpk answers its package, a .cpk zip made by {@link #publish}. Unknown ids are 404.
 */
public final class GameServer {
    /** A published game: its package bytes and the hash its info gives (the MD5 of the bytes unless set). */
    public static final class Game {
        public final String id;
        public final String name;
        public final int version;
        public final byte[] cpk;
        public String md5;
        /** The next this many package downloads answer 404, as a broken download would. */
        public int failures;

        Game(String id, String name, int version, byte[] cpk) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.cpk = cpk;
            this.md5 = md5(cpk);
        }
    }

    public static final Map<String, Game> games = new ConcurrentHashMap<>();

    private GameServer() {
    }

    /** Publishes a game whose package is a zip of the given files (name to text). */
    public static Game publish(String id, String name, int version, Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        Game game = new Game(id, name, version, bytes.toByteArray());
        games.put(id, game);
        return game;
    }

    static String info(StubServer.Request request) {
        Game game = games.get(request.path.substring("/game/".length()));
        if (game == null) {
            return null;
        }
        String url = StubServer.baseUrl() + "/cpk/" + game.id + "." + game.version + ".cpk";
        return "{\"appInfo\":{\"appId\":\"" + game.id + "\",\"appKey\":\"" + game.id + "\",\"appName\":\"" + game.name
                + "\",\"versionCode\":" + game.version + ",\"appCategory\":1,\"baseCoreVersion\":\"1.0.0\"},"
                + "\"files\":[{\"taskId\":\"" + game.id + "\",\"downloadUrl\":\"" + url + "\",\"md5\":\"" + game.md5
                + "\",\"versionCode\":" + game.version + "}]}";
    }

    static byte[] cpk(StubServer.Request request) {
        for (Game game : games.values()) {
            if (request.path.equals("/cpk/" + game.id + "." + game.version + ".cpk")) {
                if (game.failures > 0) {
                    game.failures--;
                    return null;
                }
                return game.cpk;
            }
        }
        return null;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
