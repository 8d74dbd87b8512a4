package stubserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in image host for the image urls the servers hand out: /image/<w>x<h>/<rrggbb>.png answers a PNG of that
 * size filled with that colour; any other path is not found.
 */
final class ImageRoute implements StubServer.BytesRoute {

    private static final Pattern PATH = Pattern.compile("/image/([1-9]\\d{0,3})x([1-9]\\d{0,3})/([0-9a-fA-F]{6})\\.png");

    @Override
    public byte[] answer(StubServer.Request request) throws IOException {
        Matcher m = PATH.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(m.group(3), 16);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
