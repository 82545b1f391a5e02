/*
 * Loads a cached text file on a background thread and hands its contents to a callback. The file
 * is downloaded from url only when it does not exist yet. onPreExecute fires onLoadStart, and
 * doInBackground fills the cache if needed and reads it. onPostExecute then passes the text to
 * onLoaded, or null when the download or the read failed or the file was empty.
 */
package com.ixrilia.mycalendar.netconfig;

import android.os.AsyncTask;

import com.ixrilia.mycalendar.net.HttpDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CacheReadTask extends AsyncTask<Void, Void, String> {
    public interface CacheCallback {
        void onLoaded(String text);
        void onLoadStart();
    }
    private final CacheCallback listener;
    private final String url, path;
    public CacheReadTask(String url, String path, CacheCallback listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... param) {
        String rt = null;
        File f = new File(path);
        File parentDir = new File(f.getParent());
        if (!parentDir.exists()) parentDir.mkdirs();
        boolean loaded = false;
        // An existing file counts as loaded and is read as it is, so this task never refreshes it.
        if (!f.exists()) {
            HttpDownloader downloader = new HttpDownloader(url, path);
            String txt = downloader.fetch();
            loaded = (txt != null);
        } else {
            loaded = true;
        }
        if (loaded) {
            // read file
            FileInputStream fis = null;
            try {
                // The buffer is sized by the file's byte length; with UTF-8 decoding no file
                // yields more chars than bytes.
                char[] buffer = new char[(int)f.length()];
                fis = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(isr);
                // An empty file gives null rather than an empty string. read may return fewer
                // chars than the file holds, so it is called until the end.
                int count = 0;
                // Once count reaches buffer.length, the requested length is 0 and read returns 0,
                // so the loop stops; it also stops on -1 at end of stream.
                for (int n; (n = reader.read(buffer, count, buffer.length - count)) > 0; ) {
                    count += n;
                }
                if (count > 0) {
                    rt = String.valueOf(buffer, 0, count);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // rt is set only after a complete read, so a failed download, a read error or an empty
        // file all return null.
        return rt;
    }

    @Override
    protected void onPostExecute(String txt) {
        if (listener != null)
            listener.onLoaded(txt);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onLoadStart();
    }

}
