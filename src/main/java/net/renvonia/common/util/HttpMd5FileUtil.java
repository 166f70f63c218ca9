package net.renvonia.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads server + url on a thread of its own and writes it to path/file, unless the file there
 * already has the same MD5.
 */
public class HttpMd5FileUtil {
    private final String mUrl;
    private final File mFile;
    private volatile boolean mStop;
    private Thread mThread;

    public HttpMd5FileUtil(String server, String url, String path, String file) {
        mUrl = server + url;
        mFile = new File(path, file);
    }

    public void startDown() {
        mStop = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    down();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    public void stopDown() {
        mStop = true;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private void down() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        byte[] data;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            data = read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
        if (mStop || (mFile.isFile() && MessageDigest.isEqual(md5(data), md5(read(new FileInputStream(mFile)))))) {
            return;
        }
        mFile.getParentFile().mkdirs();
        File temp = new File(mFile.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!mStop) {
            mFile.delete();
            temp.renameTo(mFile);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
