// Stand-in for the card SDK's native OCR engine (libBCREngine.so): it decodes the card image, reads
// the QR code on it with ZXing (a vCard QR gives the card's fields and the card's rotation), scales,
// rotates and trims images, and answers BCRSDK's error codes for bad or unreadable input.
package com.pelrofen.nativelib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrofen.sdk.BCRSDK;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class BCREngine {
    /** DetectImageType: the frame carries a QR code, or none. */
    public static final int IMAGE_TYPE_CARD = 0;
    public static final int IMAGE_TYPE_QR = 1;
    private static final int[] LANGUAGES = {BCRSDK.ISLangOpt_Chinese_Simp, BCRSDK.ISLangOpt_Chinese_Trad,
            BCRSDK.ISLangOpt_English, BCRSDK.ISLangOpt_Japanese, BCRSDK.ISLangOpt_Korean, BCRSDK.ISLangOpt_Danish,
            BCRSDK.ISLangOpt_Dutch, BCRSDK.ISLangOpt_Finnish, BCRSDK.ISLangOpt_French, BCRSDK.ISLangOpt_German,
            BCRSDK.ISLangOpt_Italian, BCRSDK.ISLangOpt_Norwegian, BCRSDK.ISLangOpt_Portuguese, BCRSDK.ISLangOpt_Spanish,
            BCRSDK.ISLangOpt_Swedish, BCRSDK.ISLangOpt_Russia, BCRSDK.ISLangOpt_Hungarian};
    private static final int DARK_MEAN = 40;
    private static final int MIN_CONTRAST = 48;

    private static int[] sLanguages;
    private static BCRSDK.ProgressCallback sProgress;

    /** What RecognizeCard read: its code (BCRSDK's codes; 0 is success), the card's vCard and its clockwise rotation. */
    public static class Result {
        int resultCode = BCRSDK.BCR_ERROR_BADINPUTDATA;
        int rotateAngle;
        String vcard;

        public int getResultCode() {
            return resultCode;
        }

        public int getRotateAngle() {
            return rotateAngle;
        }

        public String getVCard() {
            return vcard;
        }
    }

    public static String GetVersion() {
        return "3.0.1";
    }

    public static String GetVendor() {
        return "PelroFen";
    }

    public static void SetLanguage(int[] languages) {
        sLanguages = languages;
    }

    /** Progress goes to the callback; an answer of 0 or less cancels the recognition. */
    public static void SetProgressCallback(BCRSDK.ProgressCallback callback) {
        sProgress = callback;
    }

    /** A token for the vendor's services: MD5 hex of the vendor and the time stamp. */
    public static String GenToken(String timeStamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((GetVendor() + ":" + timeStamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Result RecognizeCard(String image) {
        Result result = new Result();
        if (image == null) {
            result.resultCode = BCRSDK.BCR_ERROR_MEMORY_POINTER;
        } else {
            recognize(luminance(read(new File(image))), result);
        }
        return result;
    }

    /** The encoded image (JPEG, PNG, ...) as bytes. */
    public static Result RecognizeCard(byte[] image) {
        Result result = new Result();
        if (image == null) {
            result.resultCode = BCRSDK.BCR_ERROR_MEMORY_POINTER;
        } else {
            recognize(luminance(read(new ByteArrayInputStream(image))), result);
        }
        return result;
    }

    public static int RecognizeCardYUV(byte[] yuv, int w, int h, Result result) {
        recognize(isFrame(yuv, w, h) ? frame(yuv, w, h) : null, result);
        return result.resultCode;
    }

    /** The text of the QR code on the NV21 frame, or null when it carries none. */
    public static String DecodeQRYUV(byte[] yuv, int w, int h) {
        com.google.zxing.Result qr = isFrame(yuv, w, h) ? decode(frame(yuv, w, h)) : null;
        return qr == null ? null : qr.getText();
    }

    /** IMAGE_TYPE_QR or IMAGE_TYPE_CARD for an NV21 frame; BCR_LIGHT_TOO_WEAK for a dark one. */
    public static int DetectImageType(byte[] yuv, int w, int h) {
        if (!isFrame(yuv, w, h)) {
            return BCRSDK.BCR_ERROR_BADINPUTDATA;
        }
        long sum = 0;
        for (int i = 0; i < w * h; i++) {
            sum += yuv[i] & 0xff;
        }
        if (sum / (w * h) < DARK_MEAN) {
            return BCRSDK.BCR_LIGHT_TOO_WEAK;
        }
        return decode(frame(yuv, w, h)) != null ? IMAGE_TYPE_QR : IMAGE_TYPE_CARD;
    }

    /** Writes the card's corners on the NV21 frame into edges (see cardCorners); 0, or an error code. */
    public static int DetectCardEdge(byte[] yuv, int w, int h, int[] edges) {
        if (!isFrame(yuv, w, h) || edges == null || edges.length < 8) {
            return BCRSDK.BCR_ERROR_BADINPUTDATA;
        }
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = yuv[i] & 0xff;
        }
        int[] corners = cardCorners(luma, w, h);
        if (corners == null) {
            return BCRSDK.BCR_NOT_RECOGNIZABLE;
        }
        System.arraycopy(corners, 0, edges, 0, 8);
        return 0;
    }

    /**
     * Writes the image turned clockwise by angle (whole quarter turns) and scaled by scale as a
     * JPEG of that quality (0-100) to dst.
     */
    public static int ScaleImage(String src, int angle, float scale, int quality, String dst) {
        BufferedImage image = read(new File(src));
        if (image == null || scale <= 0) {
            return BCRSDK.BCR_ERROR_BADINPUTDATA;
        }
        image = rotate(image, Math.round((((angle % 360) + 360) % 360) / 90f) % 4);
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                scaled.setRGB(x, y, image.getRGB(x * image.getWidth() / w, y * image.getHeight() / h));
            }
        }
        return write(scaled, quality, dst);
    }

    /** Trims the image to the card on it and writes that as a JPEG to dst. */
    public static int ImageProcess(String src, String dst) {
        BufferedImage image = read(new File(src));
        if (image == null) {
            return BCRSDK.BCR_ERROR_BADINPUTDATA;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] luma = new int[w * h];
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < luma.length; i++) {
            luma[i] = luma(rgb[i]);
        }
        int[] corners = cardCorners(luma, w, h);
        if (corners == null) {
            return BCRSDK.BCR_NOT_RECOGNIZABLE;
        }
        int left = Math.min(corners[0], corners[6]);
        int top = Math.min(corners[1], corners[3]);
        int right = Math.max(corners[2], corners[4]);
        int bottom = Math.max(corners[5], corners[7]);
        return write(image.getSubimage(left, top, right - left + 1, bottom - top + 1), 90, dst);
    }

    private static void recognize(LuminanceSource source, Result result) {
        if (sLanguages != null) {
            for (int language : sLanguages) {
                boolean supported = false;
                for (int known : LANGUAGES) {
                    supported |= known == language;
                }
                if (!supported) {
                    result.resultCode = BCRSDK.BCR_LANGUAGE_NOT_SUPPORTED;
                    return;
                }
            }
        }
        if (source == null) {
            result.resultCode = BCRSDK.BCR_ERROR_BADINPUTDATA;
            return;
        }
        if (!progress(20)) {
            result.resultCode = BCRSDK.BCR_CANCELED_BY_USER;
            return;
        }
        com.google.zxing.Result qr = decode(source);
        if (!progress(90)) {
            result.resultCode = BCRSDK.BCR_CANCELED_BY_USER;
            return;
        }
        if (qr == null) {
            result.resultCode = BCRSDK.BCR_NO_TEXT_LINE_IN_PAGE;
            return;
        }
        String text = qr.getText().trim();
        if (!text.regionMatches(true, 0, "BEGIN:VCARD", 0, 11)) {
            result.resultCode = BCRSDK.BCR_NOT_RECOGNIZABLE;
            return;
        }
        // The finder patterns come as bottom-left, top-left, top-right: the card's top edge runs
        // from the second to the third.
        ResultPoint[] p = qr.getResultPoints();
        double degrees = Math.toDegrees(Math.atan2(p[2].getY() - p[1].getY(), p[2].getX() - p[1].getX()));
        result.rotateAngle = (int) (((Math.round(degrees / 90) * 90) % 360 + 360) % 360);
        result.vcard = text;
        result.resultCode = 0;
        progress(100);
    }

    private static boolean progress(int percent) {
        return sProgress == null || sProgress.onProgress(percent) > 0;
    }

    private static com.google.zxing.Result decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * The corners of the bright card on a darker ground, as x, y pairs: top-left, top-right,
     * bottom-right, bottom-left (the bright pixels with the least and most x + y and x - y); null
     * when the picture has too little contrast or too little bright area for a card.
     */
    static int[] cardCorners(int[] luma, int w, int h) {
        int min = 255;
        int max = 0;
        for (int v : luma) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < MIN_CONTRAST) {
            return null;
        }
        int threshold = (min + max) / 2;
        int[] corners = new int[8];
        int topLeft = Integer.MAX_VALUE, topRight = Integer.MIN_VALUE, bottomRight = Integer.MIN_VALUE, bottomLeft = Integer.MAX_VALUE;
        int count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (luma[y * w + x] <= threshold) {
                    continue;
                }
                count++;
                if (x + y < topLeft) { topLeft = x + y; corners[0] = x; corners[1] = y; }
                if (x - y > topRight) { topRight = x - y; corners[2] = x; corners[3] = y; }
                if (x + y > bottomRight) { bottomRight = x + y; corners[4] = x; corners[5] = y; }
                if (x - y < bottomLeft) { bottomLeft = x - y; corners[6] = x; corners[7] = y; }
            }
        }
        return count * 20 < w * h ? null : corners;
    }

    private static BufferedImage rotate(BufferedImage image, int quarterTurns) {
        if (quarterTurns == 0) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage out = quarterTurns == 2 ? new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                if (quarterTurns == 1) {
                    out.setRGB(h - 1 - y, x, rgb);
                } else if (quarterTurns == 2) {
                    out.setRGB(w - 1 - x, h - 1 - y, rgb);
                } else {
                    out.setRGB(y, w - 1 - x, rgb);
                }
            }
        }
        return out;
    }

    private static int write(BufferedImage image, int quality, String dst) {
        if (dst == null) {
            return BCRSDK.BCR_ERROR_MEMORY_POINTER;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
        try (OutputStream file = new FileOutputStream(dst); ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(rgb, null, null), param);
            return 0;
        } catch (IOException e) {
            return BCRSDK.BCR_ERROR_BADINPUTDATA;
        } finally {
            writer.dispose();
        }
    }

    private static BufferedImage read(File file) {
        try {
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static BufferedImage read(InputStream in) {
        try {
            return ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static LuminanceSource luminance(BufferedImage image) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }

    private static boolean isFrame(byte[] yuv, int w, int h) {
        return yuv != null && w > 0 && h > 0 && yuv.length >= w * h * 3 / 2;
    }

    private static LuminanceSource frame(byte[] yuv, int w, int h) {
        return new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false);
    }

    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }
}
