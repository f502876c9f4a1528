/*
 * Decodes images at reduced resolution and uploads a file as multipart form data. Both decodeFile
 * overloads make a bounds-only pass to read the image size, let sampleSize pick a power-of-two
 * inSampleSize from a dp target converted through ScreenUtil, then decode for real. uploadFile
 * streams the file over HttpURLConnection to the URL returned by RequestUtil.rewriteUrl and blocks
 * until the whole response is read, so it has to run off the main thread.
 */
package com.belnotor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belnotor.android.util.volley.BaseRequest;
import com.belnotor.android.util.volley.RequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FileUtil {

    /** Decodes the image at path scaled down (inSampleSize) to about n dp on its longer side. */
    public static Bitmap decodeFile(Context ctx, String path, int n) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds pass: only outWidth and outHeight are filled, no pixels are allocated, and the
        // returned null is ignored.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // Relies on ScreenUtil.init having run; before that dip2px uses density 1, which gives a
        // smaller pixel target and so a possibly larger sample.
        o.inSampleSize = sampleSize(o, n);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    /** As decodeFile(Context, String, int), for a content or file Uri (gallery pick). */
    public static Bitmap decodeFile(Context ctx, Uri uri, int n) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // This stream is consumed by the bounds pass, so a fresh stream is opened from the Uri for
        // the real decode below.
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, o);
        in.close();
        o.inSampleSize = sampleSize(o, n);
        o.inJustDecodeBounds = false;
        in = ctx.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
        in.close();
        return bitmap;
    }

    // The largest power of two that keeps the longer side at or above n dp in pixels.
    private static int sampleSize(BitmapFactory.Options o, int n) {
        int target = ScreenUtil.dip2px(n);
        // Worked case: n 100 at density 2 gives target 200 px; for a 1600x1200 image max is 1600,
        // and 1600/2, 1600/4 and 1600/8 are all at least 200, so sample reaches 8, then 1600/16 =
        // 100 stops the loop and the decode is 200x150.
        int max = Math.max(o.outWidth, o.outHeight), sample = 1;
        while (max / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Synchronous multipart/form-data POST of one file part named "photo", with the headers of
     * BaseRequest.initHeader() (its Content-Type replaced). Returns the response body.
     */
    public static String uploadFile(Context ctx, String url, String filePath) throws IOException {
        // The same boundary string is sent in the Content-Type header and frames the part below,
        // so both must come from this one value.
        String boundary = "----shop" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(RequestUtil.rewriteUrl(url)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        Map<String, String> headers = BaseRequest.initHeader();
        // initHeader's own Content-Type is dropped here, and the multipart one carrying the
        // boundary is set after the loop.
        headers.remove("Content-Type");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        File file = new File(filePath);
        OutputStream out = conn.getOutputStream();
        // Part header: the file's name is sent as filename, and the part is labelled image/jpeg
        // whatever the file's extension.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        copy(in, out);
        in.close();
        // Closing delimiter: CRLF, then the boundary followed by -- to end the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in = conn.getInputStream();
        // getInputStream waits for the server's answer and throws IOException for a status of 400
        // or above, so only successful bodies are returned as text.
        copy(in, body);
        in.close();
        conn.disconnect();
        return body.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8 KB chunks until read reports the end of the stream.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}
