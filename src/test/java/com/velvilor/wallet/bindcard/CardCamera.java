package com.velvilor.wallet.bindcard;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * The device's camera (a device stand-in for tests and the start command): Robolectric's camera, whose picture is
 * the one given here. {@link #cardPhoto} is a portrait photo of a card face that carries its number as a QR code
 * in the band the scanner crops.
 */
@Implements(Camera.class)
public class CardCamera extends ShadowCamera {

    /** The JPEG the next picture gives. */
    public static volatile byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(picture, camera);
    }

    /** The device creates the preview's surface, as it does once the view is on screen. */
    public static void showSurface(SurfaceView preview) {
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** A 720x1280 JPEG of a card whose number is printed as a QR code. */
    public static byte[] cardPhoto(String cardNo) throws Exception {
        BufferedImage photo = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 720, 1280);
        BitMatrix code = new QRCodeWriter().encode(cardNo, BarcodeFormat.QR_CODE, 280, 280);
        g.setColor(Color.BLACK);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                if (code.get(x, y)) {
                    g.fillRect(220 + x, 400 + y, 1, 1);
                }
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        return jpeg.toByteArray();
    }
}
