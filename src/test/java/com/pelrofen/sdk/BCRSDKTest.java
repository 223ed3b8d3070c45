/*
 * Robolectric tests for card recognition through `BCRSDK`. Each input is a generated PNG of a card
 * on a dark ground, optionally carrying a vCard as a QR code and turned by quarter turns. Before
 * each test a local service is started and the SDK's API root is pointed at it, and engine init is
 * called and refused with the key error. Recognition is then called with the card, and the three
 * callbacks record their codes and JSON in `codes` and `got` by index. The tests check the contact
 * fields, the rotation, the trimmed image's size and folder, the thread behaviour without a
 * callback, and the codes for a blank card and for an unreachable service.
 */
package com.pelrofen.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrofen.sdk.inner.BaseAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.CardVendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BCRSDKTest {
    /**
     * A vCard 3.0 with a structured name, an organization with a department, one cell phone and
     * one work email, all read back by the recognition test.
     */
    public static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;;;\nFN:Ann Lee\nORG:Acme Ltd;R&D\n"
            + "TEL;TYPE=CELL:+86 138 0000 0000\nEMAIL;TYPE=WORK:ann@acme.example\nEND:VCARD";
    static final int SIZE = 600;

    final BCRSDK sdk = BCRSDK.getInstance();
    final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Index 0 holds onRecognize, 1 onImageProcessed and 2 onReceivePrecisedResult.
     */
    final JSONObject[] got = new JSONObject[3];
    /**
     * Codes start at 1, so a callback that never runs looks the same as one that reports 1.
     */
    final int[] codes = {1, 1, 1};
    final BCRSDK.ResultCallback callback = new BCRSDK.ResultCallback() {
        // Only this callback assumes a non-null contact; the other two store null when given null.
        public boolean onRecognize(int code, ContactInfo info) { return keep(0, code, info.toJSONObject()); }
        public boolean onImageProcessed(int code, String path) { return keep(1, code, path == null ? null : new JSONObject()); }
        public boolean onReceivePrecisedResult(int code, ContactInfo info) { return keep(2, code, info == null ? null : info.toJSONObject()); }
    };

    boolean keep(int i, int code, JSONObject o) {
        codes[i] = code;
        got[i] = o;
        return true;
    }

    /** A white 480x300 card at (60, 150) carrying text (if any) as a QR code, on a dark 600x600 ground, turned clockwise. */
    static int[] pixels(String text, int quarterTurns) throws Exception {
        int[] px = new int[SIZE * SIZE];
        Arrays.fill(px, 0xff303030);
        // The 280x280 QR code sits at (70, 160), a 10-pixel margin inside the card's top-left
        // corner.
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 280, 280);
        for (int y = 150; y < 450; y++) {
            for (int x = 60; x < 540; x++) {
                boolean dark = qr != null && x >= 70 && x < 350 && y >= 160 && y < 440 && qr.get(x - 70, y - 160);
                int tx = x, ty = y;
                // Each pass turns the point clockwise about the 600x600 square: (x, y) goes to
                // (599 - y, x). For example, the card's corner (60, 150) moves to (449, 60), so
                // after one turn the card spans x 150–449 and y 60–539.
                for (int t = 0; t < quarterTurns; t++) { int nx = SIZE - 1 - ty; ty = tx; tx = nx; }
                px[ty * SIZE + tx] = dark ? 0xff000000 : 0xffffffff;
            }
        }
        return px;
    }

    public static File card(File dir, String text, int quarterTurns) throws Exception {
        // The name comes from the turns and the text length, e.g. "card1" plus the vCard's length.
        // The file goes into the cache folder's parent, so copies the SDK writes under the same
        // name in the cache folder do not overwrite it.
        File file = new File(dir.getParentFile(), "card" + quarterTurns + (text == null ? "" : text.length()) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels(text, quarterTurns), SIZE, SIZE, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void behindTheLicence() throws Exception {
        CardVendorServer.start();
        System.setProperty(BaseAPI.API_ROOT_SETTING, CardVendorServer.ROOT);
        // Every test runs after this refused init; recognition below still returns its own codes.
        assertEquals(BCRSDK.SDK_INIT_KEY_ERROR, sdk.InitEngine(RuntimeEnvironment.getApplication(), dir, "v", "no-key", null, false));
    }

    @Test
    public void turnedCardGivesContactPreciseResultAndUprightTrim() throws Exception {
        int[] languages = {BCRSDK.ISLangOpt_English};
        assertEquals(0, sdk.RecognizeCard(card(dir, VCARD, 1).getPath(), languages, true, true, callback));
        assertArrayEquals(new int[]{0, 0, 0}, codes);
        JSONObject contact = got[0];
        assertEquals("Ann Lee", contact.getString("name"));
        // One clockwise quarter turn is reported as a rotation of 90.
        assertEquals(90, contact.getInt("rotation"));
        assertEquals("{\"type\":2,\"value\":\"+86 138 0000 0000\"}", contact.getJSONArray("phones").get(0).toString());
        assertEquals("ann@acme.example", contact.getJSONArray("emails").getJSONObject(0).getString("value"));
        assertEquals("{\"company\":\"Acme Ltd\",\"department\":\"R&D\"}", contact.getJSONArray("organizations").get(0).toString());
        // The service read the scaled image, which the SDK had turned upright.
        assertEquals("Ann Lee", got[2].getString("name"));
        assertEquals(0, got[2].getInt("rotation"));
        BitmapFactory.Options trim = new BitmapFactory.Options();
        trim.inJustDecodeBounds = true;
        // The trimmed copy has the input's file name but sits in the cache folder. Its size within
        // 3 px of 480x300, not 300x480, shows it was turned upright.
        BitmapFactory.decodeFile(new File(dir, "card1" + VCARD.length() + ".png").getPath(), trim);
        assertTrue(trim.outWidth + "x" + trim.outHeight, Math.abs(trim.outWidth - 480) <= 3 && Math.abs(trim.outHeight - 300) <= 3);
    }

    @Test
    public void noCallbackAndPixelInputKeepToTheirThreadAndFolder() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] uncaught = new Throwable[1];
        // Catches exceptions thrown on any background thread the SDK starts while it has no
        // callback.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        File card = card(dir, VCARD, 0);
        try {
            assertEquals(0, sdk.RecognizeCard(card.getPath(), null, false, true, null));
        } finally {
            // Restored in finally so later tests run with the original handler even if the call
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(uncaught[0]);

        // A recognized buffer is written, scaled and trimmed in the SDK's folder, and the trim stays.
        byte[] image = Files.readAllBytes(card.toPath());
        final List<String> outside = new ArrayList<>();
        final String[] trimPath = new String[1];
        List<String> before = Arrays.asList(dir.getParentFile().list());
        assertEquals(0, sdk.RecognizeCard(image, null, true, false, new BCRSDK.ResultCallback() {
            public boolean onRecognize(int code, ContactInfo info) { return true; }
            public boolean onImageProcessed(int code, String path) {
                // Listed while the SDK is mid-work, so any working file it put beside the cache
                // folder would show up here.
                outside.addAll(Arrays.asList(dir.getParentFile().list()));
                trimPath[0] = path;
                return true;
            }
            public boolean onReceivePrecisedResult(int code, ContactInfo info) { return true; }
        }));
        outside.removeAll(before);
        // Nothing new appeared in the parent folder; the cache folder itself was already listed in
        // `before`.
        assertEquals(Collections.emptyList(), outside);
        File trim = new File(trimPath[0]);
        assertEquals(dir, trim.getParentFile());
        assertTrue(trim.exists());
    }

    @Test
    public void unreadableInputGivesTheEngineCodes() throws Exception {
        // A card with no QR code gives the engine's no-text-line code, with an empty name rather
        // than a null contact.
        assertEquals(BCRSDK.BCR_NO_TEXT_LINE_IN_PAGE, sdk.RecognizeCard(card(dir, null, 0).getPath(), null, true, true, callback));
        assertEquals("", got[0].getString("name"));
        // Given the starting value of 1, this only shows that onImageProcessed did not report 0.
        assertEquals(1, codes[1]);
        // With no licence service to ask, the init fails on its own code.
        System.setProperty(BaseAPI.API_ROOT_SETTING, "http://127.0.0.1:9");
        assertEquals(BCRSDK.SDK_INIT_ERROR_INITIALIZE, sdk.InitEngine(RuntimeEnvironment.getApplication(), dir, "v", "no-key", null, false));
    }
}
