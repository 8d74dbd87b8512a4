package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game package host's subpackages: GET /cocos-runtime-demo/cpk/12/<appId>.<version>.<crc32 of
 * the root>.cpk answers the subpackage published for that game, version and root (a zip of the given files under
 * the root's folder). Unknown subpackages are 404.
 */
public final class GameSubpackages {
    static final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    private GameSubpackages() {
    }

    public static void publish(String appId, String version, String root, Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(root + "/" + file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        CRC32 crc = new CRC32();
        crc.update(root.getBytes());
        packages.put("/cocos-runtime-demo/cpk/12/" + appId + "." + version + "." + crc.getValue() + ".cpk", bytes.toByteArray());
    }

    static byte[] cpk(StubServer.Request request) {
        return packages.get(request.path);
    }
}
