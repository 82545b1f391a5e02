/*
 * Fetches the remote yi/ji record list and adds the records newer than the newest stored one, with
 * at most one sync at a time. sync checks and sets the static syncing flag, then starts an
 * HttpFetchTask. Its listener reads the stored latest date in onStart and inserts each newer
 * record in onLine. In onComplete it clears the flag and saves the local version on a 200
 * response.
 */
package com.ixrilia.mycalendar.netconfig;

import android.util.Log;

import com.ixrilia.mycalendar.db.YijiDao;
import com.ixrilia.mycalendar.db.YijiItem;

import java.net.HttpURLConnection;

public class YiJiSync {
    private final NetConfig host;
    /**
     * Static so that separate instances cannot start overlapping syncs. It is cleared in onComplete,
     * after every outcome.
     */
    private static volatile boolean syncing;

    public YiJiSync(NetConfig host) {
        this.host = host;
    }

    /**
     * Expects 'date;yi;ji' with exactly three parts; any other line returns an item with none of
     * its fields set.
     */
    private YijiItem parseRecord(String line) {
        YijiItem yiji = new YijiItem();
        String[] splits = line.split(";");
        if (splits.length == 3 && splits[0]!=null && splits[1]!=null && splits[2]!=null) {
            yiji.setDate(splits[0]);
            yiji.setYi(splits[1].trim());
            yiji.setJi(splits[2].trim());
        }
        return yiji;
    }

    public void sync() {
        Log.i("SyncJobService", "cloudVersion:"+host.getYiJiVersion()+", isNeedSyncYiJi:"+host.isYiJiChanged());
        // Nothing is fetched while a sync is active or when the host reports no change.
        if (!syncing && host.isYiJiChanged()) {
            syncing = true;
            new HttpFetchTask("https://calendar-config.example/config/yiji.json", new HttpFetchTask.EmptyListener() {
                YijiDao dao;
                int localVersion;
                @Override
                public void onStart() {
                    dao = YijiDao.getInstance(host.getContext());
                    YijiItem tmp = dao.queryLatest();
                    // Stored as localVersion so that onLine can skip records already in the table.
                    localVersion = tmp.getDateAsInt();
                }

                @Override
                public void onLine(String line) {
                    if (line!=null && !line.isEmpty()) {
                        YijiItem yijiItem = parseRecord(line.trim());
                        // Only strictly newer dates are inserted: with localVersion 100, a record
                        // dated 101 is added and one dated 100 is skipped.
                        if (yijiItem.getDateAsInt()>localVersion) {
                            Log.i("SyncJobService", "Before yiJiDao.insert,Date: "+yijiItem.getDate());
                            dao.insertYiji(yijiItem);
                        }
                    }
                }

                @Override
                public void onComplete(int code) {
                    syncing = false;
                    if (code == HttpURLConnection.HTTP_OK) {
                        host.saveLocalYiJiVersion();
                    }
                }
            }).execute();
        }
    }
}
