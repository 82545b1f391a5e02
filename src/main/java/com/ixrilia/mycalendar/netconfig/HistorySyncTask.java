/*
 * Refreshes the on-device history data from remote text files, with at most one run at a time.
 * doInBackground claims the static running flag, and fetchHistoryFiles then downloads the prompt
 * list and the history list when the host reports a change. downloadFile streams each line into
 * listener callbacks, which clear and refill HistoryDao tables and save the new version on finish.
 * After a list refresh it may download an update list whose lines name cached detail files to
 * delete. onPostExecute then reports completion to an optional listener set through setListener.
 */
package com.ixrilia.mycalendar.netconfig;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrilia.mycalendar.db.HistoryDao;
import com.ixrilia.mycalendar.db.HistoryItem;
import com.ixrilia.mycalendar.net.BroadcastHelper;
import com.ixrilia.mycalendar.net.CalendarUtils;
import com.ixrilia.mycalendar.net.HttpDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class HistorySyncTask extends AsyncTask<Void, Void, Boolean> {

    private final NetConfig host;
    /**
     * The flag is static, so it is shared by all instances and allows one sync per process; only
     * doInBackground sets and clears it.
     */
    private static volatile boolean running;
    private HttpFetchTask.EmptyListener listener;

    public HistorySyncTask(NetConfig host) {
        this.host = host;
    }

    /**
     * If the download fails or no listener is given, this returns false without calling any
     * callback. Otherwise onStart runs before the first line, and onFinish runs afterwards from
     * the finally block even when reading or a callback throws. It returns true only when every
     * line was read; a callback exception stops reading at that line.
     */
    private boolean downloadFile(String url, String path, final HttpFetchTask.EmptyListener listener) {
        long startTime = System.currentTimeMillis();
        HttpDownloader downloader = new HttpDownloader(url, path);
        String fPath = downloader.fetch(); // file path
        if (fPath == null || listener == null) return false;
        Log.i("RequestHistoryTask", "downloadFile, dur:" + (System.currentTimeMillis() - startTime) + ", path:" + path);
        String line;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isr);
            listener.onStart();
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
            Log.i("RequestHistoryTask", "downloadFile, after db, dur:" + (System.currentTimeMillis() - startTime));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listener.onFinish();
        }
        return false;
    }


    public static boolean isRunning() {
        return running;
    }

    /**
     * Each line reads '<version> <id> <id> ...'. When its version is at least the given one, the
     * details file of every listed id is deleted. With version 5, '7 12 30' deletes the files for
     * 12 and 30, and '4 12' deletes nothing. A bad number stops the rest of that line.
     */
    private void deleteCacheFiles(int version, String line) {
        if (line == null || line.trim().isEmpty()) return;
        try {
            String[] ss = line.split(" ");
            if (ss.length < 2) return;
            if (Integer.parseInt(ss[0].trim()) < version) return;
            String detailPath;
            File f;
            for (int i = 1; i < ss.length; i++) {
                detailPath = CalendarUtils.getDetailsFilePath(host.getContext(), Integer.parseInt(ss[i].trim()));
                f = new File(detailPath);
                if (f.exists()) {
                    f.delete();
                    Log.i("RequestHistoryTask", "cache file deleted: " + detailPath);
                } else {
                    Log.i("RequestHistoryTask", "cache file not exist: " + detailPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each download overwrites synced, so the result reflects only the last download attempted; it
     * is false when nothing changed.
     */
    private boolean fetchHistoryFiles() {
        if (host.getContext() == null) return false;
        String filesDirPath = CalendarUtils.getHistoryDirPath(host.getContext());
        File fileDir = new File(filesDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        boolean synced = false;
        final HistoryDao historyDao = HistoryDao.getInstance(host.getContext());
        String promptsPath = filesDirPath + File.separator + "history_prompt.txt";
        final int localVersion;
        // The prompt table is cleared in onStart, so it is emptied only after the new file has
        // arrived. Each 'date index' line with at least two fields is then inserted.
        if (host.isHistoryPromptChanged()) {
            String promptURL = "https://calendar-config.example/config/history/history_prompt.txt";
            synced = downloadFile(promptURL, promptsPath,
                    new HttpFetchTask.EmptyListener() {
                        @Override
                        public void onStart() {
                            historyDao.clearPrompts();
                        }

                        @Override
                        public void onFinish() {
                            // This is reached from downloadFile's finally block, either after the
                            // last line or after a line that threw.
                            host.saveLocalHistoryPromptVersion();
                        }

                        @Override
                        public void onLine(String line) {
                            String[] ss = line.split(" ");
                            if (ss.length < 2) return;
                            HistoryItem item = new HistoryItem();
                            item.setDateValue(Integer.parseInt(ss[0].trim()));
                            item.setHistoryIndex(Integer.parseInt(ss[1].trim()));
                            historyDao.insertPrompt(item);
                        }
                    }
            );
        }

        if (host.isHistoryListChanged()) {
            // This is read before the list download because that download's onFinish saves the new
            // version, and the update pass below must compare against the older value.
            localVersion = host.getLocalHistoryListVersion();
            String listPath = filesDirPath + File.separator + "history_list.txt";
            String tmpURL = "https://calendar-config.example/config/history/history_list.txt";
            synced = downloadFile(tmpURL, listPath,
                    new HttpFetchTask.EmptyListener() {
                        @Override
                        public void onStart() {
                            historyDao.clearHistory();
                        }

                        @Override
                        public void onFinish() {
                            // After the version is saved, a history_sync_finish broadcast
                            // announces that the history table was reloaded.
                            host.saveLocalHistoryListVersion();
                            // send broadcast
                            BroadcastHelper.getInstance(host.getContext()).sendBroadcast(
                                    new Intent("history_sync_finish")
                            );
                        }

                        @Override
                        public void onLine(String line) {
                            String[] ss = line.split(" ");
                            if (ss.length < 4) return;
                            HistoryItem item = new HistoryItem();
                            item.setHistoryIndex(Integer.parseInt(ss[0].trim()));
                            item.setYearValue(Integer.parseInt(ss[1].trim()));
                            item.setDateValue(Integer.parseInt(ss[2].trim()));
                            // The fourth field onward is concatenated with no separator to form
                            // the description.
                            StringBuilder sb = new StringBuilder(ss[3]);
                            for (int i = 4; i < ss.length; i++) {
                                sb.append(ss[i]);
                            }
                            item.setDescription(sb.toString());
                            historyDao.insertHistory(item); // clear history table before
                        }
                    });
            // delete cache files
            String detailPath = host.getContext().getFilesDir().getAbsolutePath();
            // Cache pruning runs only when the details folder exists and already holds files.
            detailPath += "/history/details/";
            File folder = new File(detailPath);
            if (folder.exists()) {
                String[] files = folder.list();
                if (files.length > 0) {
                    tmpURL = "https://calendar-config.example/config/history/update_list2.txt";
                    String ver2ListPath = filesDirPath + File.separator + "update_list2.txt";
                    // This listener overrides only onLine, and its result becomes the method's
                    // return value.
                    synced = downloadFile(tmpURL, ver2ListPath,
                            new HttpFetchTask.EmptyListener() {
                                @Override
                                public void onLine(String line) {
                                    deleteCacheFiles(localVersion, line);
                                }
                            });
                }
            }
        }
        return synced;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A second run while one is active returns false at once; the check and the set are one
        // step, so two tasks started together cannot both pass.
        synchronized (HistorySyncTask.class) {
            if (running) {
                return false;
            }
            running = true;
        }
        // The result of fetchHistoryFiles is discarded. The task's result is null after a run, and
        // false when another run was active.
        fetchHistoryFiles();
        running = false;
        return null;
    }

    public AsyncTask<Void, Void, Boolean> start() {
        AsyncTask<Void, Void, Boolean> task = null;
        // This unlocked check only avoids starting a redundant task; the check in doInBackground
        // decides. The method returns null when it skips. THREAD_POOL_EXECUTOR lets the task run
        // alongside other AsyncTasks instead of waiting on the serial executor.
        if (!running) {
            task = executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Runs on the main thread for both outcomes and always reports code 0.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener != null) {
            listener.onComplete(0);
        }
    }

    public void setListener(HttpFetchTask.EmptyListener listener) { this.listener = listener; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
