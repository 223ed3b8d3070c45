package com.melbebex.www.jcprintersdk;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The printer SDK's entry: one Bluetooth connection to a label printer and one print job at a
 * time. A job is drawn page by page at the printer's 8 dots per millimetre; each page goes to the
 * printer as rows of dots in frames (see Constant) and the printer answers it with its page
 * number. Every exchange with the printer runs on the connection's own thread.
 */
public class JCAPI {
    private static final String TAG = "JCAPI";
    /** The serial port service the printer offers over RFCOMM. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int DOTS_PER_MM = 8;
    private static final long REPLY_TIMEOUT_MS = 2000;
    /** How long printing one page may take before its page number counts as missing. */
    private static final long PAGE_TIMEOUT_MS = 5000;

    private static JCAPI sInstance;

    private volatile Callback mCallback;
    private volatile BluetoothSocket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ExecutorService mLink;

    private double mPageWidth;
    private double mPageHeight;
    private int mPageCount;
    private final List<byte[][]> mPages = new ArrayList<>();
    private Bitmap mPage;

    /** The one JCAPI; its connection events go to the callback given last. */
    public static synchronized JCAPI getInstance(Callback callback) {
        if (sInstance == null) {
            sInstance = new JCAPI();
        }
        sInstance.mCallback = callback;
        return sInstance;
    }

    /**
     * Connects to the printer at the address, after closing an earlier connection. 0 when the
     * printer answered the heartbeat on the new connection, else -1.
     */
    public synchronized int openPrinterByAddress(Application application, String address, int type) {
        close();
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        try {
            mSocket = manager.getAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
        } catch (IOException e) {
            Log.w(TAG, "connect " + address, e);
            release();
            return -1;
        }
        mLink = Executors.newSingleThreadExecutor();
        if (!heartBeat()) {
            release();
            return -1;
        }
        mCallback.onConnectSuccess(address, type);
        return 0;
    }

    /** Closes the connection; the callback hears of it when there was one. */
    public synchronized void close() {
        if (release()) {
            mCallback.onDisConnect();
        }
    }

    /**
     * 0 while connected, else -1. With the heartbeat on (HeartBeatConstant), the printer must answer
     * it, and a printer that does not is disconnected; with it off, the socket decides.
     */
    public int isConnection() {
        BluetoothSocket socket = mSocket;
        if (socket == null || !socket.isConnected()) {
            return -1;
        }
        if (!HeartBeatConstant.getInstance().isBeat() || heartBeat()) {
            return 0;
        }
        close();
        mCallback.onHeartDisConnect();
        return -1;
    }

    /** Starts a job of pageCount pages, each width × height millimetres. */
    public void startJob(double width, double height, int pageCount) {
        mPageWidth = width;
        mPageHeight = height;
        mPageCount = pageCount;
        mPages.clear();
        mPage = null;
    }

    public void startPage() {
        mPage = Bitmap.createBitmap(dots(mPageWidth), dots(mPageHeight), Bitmap.Config.ARGB_8888);
        mPage.eraseColor(Color.WHITE);
    }

    /**
     * Draws the content as a QR code, width millimetres wide, at x, y; errorLevel 0 to 3 is the
     * correction level L, M, Q, H. False when the content cannot be encoded.
     */
    public boolean drawQrCode(String content, double x, double y, double width, int errorLevel) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[errorLevel]);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, dots(width), dots(width), hints);
        } catch (WriterException e) {
            Log.w(TAG, "drawQrCode", e);
            return false;
        }
        int left = dots(x);
        int top = dots(y);
        for (int j = 0; j < matrix.getHeight() && top + j < mPage.getHeight(); j++) {
            for (int i = 0; i < matrix.getWidth() && left + i < mPage.getWidth(); i++) {
                if (matrix.get(i, j)) {
                    mPage.setPixel(left + i, top + j, Color.BLACK);
                }
            }
        }
        return true;
    }

    /**
     * Draws text into the box at x, y of width × height millimetres, turned by rotate degrees about
     * the box's corner; what falls outside the box is cut off. fontSize is the letter height in
     * millimetres (0: the box's height), lineSpacing multiplies it for the next line, alignment is
     * 0 left, 1 centre, 2 right, fontStyle a Typeface style, letterSpacing in millimetres,
     * autoReturn wraps lines at the box's width, and an empty fontFamily is the default font.
     */
    public boolean drawText(String text, double x, double y, double width, double height, double fontSize, int rotate, float lineSpacing,
                            byte alignment, int fontStyle, int letterSpacing, boolean autoReturn, String fontFamily) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dots(fontSize > 0 ? fontSize : height));
        paint.setTypeface(Typeface.create(fontFamily == null || fontFamily.isEmpty() ? null : fontFamily, fontStyle));
        if (letterSpacing != 0) {
            paint.setLetterSpacing(letterSpacing * DOTS_PER_MM / paint.getTextSize());
        }
        paint.setTextAlign(alignment == 1 ? Paint.Align.CENTER : alignment == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float left = dots(x);
        float top = dots(y);
        float boxWidth = dots(width);
        Canvas canvas = new Canvas(mPage);
        canvas.rotate(rotate, left, top);
        canvas.clipRect(left, top, left + boxWidth, top + dots(height));
        float anchor = left + boxWidth * Math.min(alignment, 2) / 2f;
        float baseline = top - paint.ascent();
        for (String line : lines(text, paint, autoReturn ? boxWidth : Float.MAX_VALUE)) {
            canvas.drawText(line, anchor, baseline, paint);
            baseline += paint.getTextSize() * lineSpacing;
        }
        return true;
    }

    public void endPage() {
        mPages.add(rows(mPage));
        mPage = null;
    }

    /**
     * Sends the job: the printer gets the density, label type and the total of pageCount × copies
     * pages, then each drawn page copies times, and answers each with its page number. The
     * callback hears the progress and the end. Call it while connected.
     */
    public void commitJob(int copies, int density, int labelType, PrintCallback callback) {
        List<byte[][]> pages = new ArrayList<>(mPages);
        int total = mPageCount * copies;
        ExecutorService link = mLink;
        InputStream in = mInputStream;
        OutputStream out = mOutputStream;
        link.execute(() -> {
            try {
                byte[] start = DataGenerator.frame(Constant.PRINT_START, (byte) density, (byte) labelType, (byte) (total >> 8), (byte) total);
                if (!answered(DataSend.exchange(out, in, start, REPLY_TIMEOUT_MS, Constant.PRINTER_STATUS), callback)) {
                    return;
                }
                for (int i = 0; i < total; i++) {
                    // A job with fewer drawn pages than it declared waits in vain for the rest.
                    if (i / copies < pages.size()) {
                        sendPage(out, pages.get(i / copies));
                    }
                    byte[] reply = DataSend.receive(in, PAGE_TIMEOUT_MS, Constant.PAGE_PRINTED, Constant.PRINTER_STATUS);
                    if (!answered(reply, callback)) {
                        return;
                    }
                    callback.onPrintProgress(((reply[1] & 0xFF) << 8) | (reply[2] & 0xFF));
                }
                callback.onPrintPageCompleted();
            } catch (IOException e) {
                Log.w(TAG, "commitJob", e);
                lost(link);
            }
        });
    }

    /** Ends the job: its pages are dropped and the printer is told. */
    public void endJob() {
        mPages.clear();
        mPage = null;
        ExecutorService link = mLink;
        InputStream in = mInputStream;
        OutputStream out = mOutputStream;
        if (link != null) {
            link.execute(() -> {
                try {
                    DataSend.exchange(out, in, DataGenerator.frame(Constant.PRINT_END, (byte) 1), REPLY_TIMEOUT_MS, Constant.PRINT_END_REPLY);
                } catch (IOException e) {
                    lost(link);
                }
            });
        }
    }

    /** A broken link closes its connection, unless a newer connection has replaced it. */
    private synchronized void lost(ExecutorService link) {
        if (mLink == link) {
            close();
        }
    }

    /** Closes the socket and stops the link; true when there was a connection. */
    private synchronized boolean release() {
        if (mSocket == null) {
            return false;
        }
        if (mLink != null) {
            mLink.shutdownNow();
        }
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mInputStream.close();
            }
            mSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
        mSocket = null;
        mLink = null;
        mInputStream = null;
        mOutputStream = null;
        return true;
    }

    /** One heartbeat on the link: true when the printer answered; its state goes to the callback. */
    private boolean heartBeat() {
        InputStream in = mInputStream;
        OutputStream out = mOutputStream;
        byte[] reply;
        try {
            reply = mLink.submit(() -> DataSend.exchange(out, in, DataGenerator.frame(Constant.HEART_BEAT, (byte) 1), REPLY_TIMEOUT_MS, Constant.HEART_BEAT_REPLY)).get();
        } catch (Exception e) {
            Log.w(TAG, "heartbeat", e);
            return false;
        }
        if (reply == null) {
            return false;
        }
        mCallback.onElectricityChange(reply[1] & 0xFF);
        mCallback.onCoverStatus((reply[2] & Constant.STATUS_COVER_OPEN) != 0 ? 1 : 0);
        mCallback.onPaperStatus((reply[2] & Constant.STATUS_NO_PAPER) != 0 ? 1 : 0);
        return true;
    }

    /** False, once the callback has heard why, when the printer did not answer or reported a fault. */
    private static boolean answered(byte[] reply, PrintCallback callback) {
        if (reply == null) {
            // an interrupted wait is the connection closing, not the printer
            if (!Thread.currentThread().isInterrupted()) {
                callback.onPageNumberReceivingTimeout();
            }
            return false;
        }
        if ((reply[0] & 0xFF) == Constant.PRINTER_STATUS && reply[1] != 0) {
            callback.onAbnormalResponse(reply[1] & 0xFF);
            return false;
        }
        return true;
    }

    private static void sendPage(OutputStream out, byte[][] rows) throws IOException {
        int rowBytes = rows.length == 0 ? 0 : rows[0].length;
        out.write(DataGenerator.frame(Constant.PAGE_START, (byte) (rows.length >> 8), (byte) rows.length, (byte) rowBytes));
        for (int y = 0; y < rows.length; y++) {
            byte[] data = new byte[rowBytes + 2];
            data[0] = (byte) (y >> 8);
            data[1] = (byte) y;
            System.arraycopy(rows[y], 0, data, 2, rowBytes);
            out.write(DataGenerator.frame(Constant.PAGE_ROW, data));
        }
        out.write(DataGenerator.frame(Constant.PAGE_END, (byte) 1));
        out.flush();
    }

    /** The page as rows of dots, eight to a byte, first dot in the high bit; dark pixels print. */
    private static byte[][] rows(Bitmap page) {
        int width = page.getWidth();
        int[] pixels = new int[width];
        byte[][] rows = new byte[page.getHeight()][(width + 7) / 8];
        for (int y = 0; y < rows.length; y++) {
            page.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                    rows[y][x >> 3] |= 0x80 >> (x & 7);
                }
            }
        }
        return rows;
    }

    /** The text's lines: its own line breaks, and a break before a character that would pass maxWidth. */
    private static List<String> lines(String text, Paint paint, float maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            for (int end = start + 2; end <= paragraph.length(); end++) {
                if (paint.measureText(paragraph, start, end) > maxWidth) {
                    lines.add(paragraph.substring(start, end - 1));
                    start = end - 1;
                }
            }
            lines.add(paragraph.substring(start));
        }
        return lines;
    }

    private static int dots(double mm) {
        return (int) Math.round(mm * DOTS_PER_MM);
    }
}
