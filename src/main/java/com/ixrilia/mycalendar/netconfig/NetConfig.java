/*
 * Keeps remote configuration in a private SharedPreferences file and refreshes it from a JSON
 * endpoint at most once per stored interval. fetchConfigs checks elapsed time and a static
 * in-progress flag, then starts an HttpFetchTask whose lines collect in responseBuffer; onFinish
 * parses them into preferences, and onComplete clears the flag and starts the yi-ji and history
 * syncs. Each data set has a remote version written from the JSON and a local version copied from
 * it by the saveLocal methods; the Changed checks compare the two.
 */
package com.ixrilia.mycalendar.netconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixrilia.mycalendar.model.HolidayManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NetConfig {
    
    private final Context context;

    /**
     * Reused across fetches: emptied before each request and filled by onLine.
     */
    private final StringBuilder responseBuffer;

    private final SharedPreferences prefs;
    
    /**
     * Static so every NetConfig instance shares one in-progress state; volatile so a write on one
     * thread is seen on others.
     */
    private static volatile boolean fetchInProgress;

    public NetConfig(Context context) {
        
        this.context = context;
        
        prefs = context.getSharedPreferences("net_config_file", Context.MODE_PRIVATE);

        responseBuffer = new StringBuilder();
    }
    
    public Context getContext() {
        return context;
    }


    /** 获取历史列表数据版本号 */
    public int getHistoryListVersion() {
        return prefs.getInt("historyListVersion", 0);
    }
    
    /** 获取历史提示数据版本号 */
    private int getHistoryPromptVersion() {
        return prefs.getInt("historyPromptVersion", 0);
    }

    /** 获取调休日期 */
    public String getDeferredDates() {
        // Used until a fetch stores a value; entries are separated by ';'.
        return prefs.getString("deferred", "2022-1-29;2022-1-30;2022-4-2;2022-4-24;2022-5-7;2022-10-8;2022-10-9");
    }
    
    /** 获取法定节假日 */
    public String getHolidays() {
        // Used until a fetch stores a value; entries are separated by ';' and hold ':'-separated
        // fields.
        return prefs.getString("holiday", "元旦:2022-1-1:3;春节:2022-1-31:7;清明节:2022-4-3:3;五一节:2022-4-30:5;端午节:2022-6-3:3;中秋节:2022-9-10:3;国庆节:2022-10-1:7");
    }

    /** 获取本地历史列表数据版本号 */
    public int getLocalHistoryListVersion() {
        return prefs.getInt("localHistoryListVersion", 0);
    }
    
    /** 保存本地历史列表数据版本号 */
    public void saveLocalHistoryListVersion() {
        // Copies the remote version into the local key, so isHistoryListChanged reports false
        // until a fetch stores a different version.
        prefs.edit().putInt("localHistoryListVersion", getHistoryListVersion()).apply();
    }

    /** 保存本地历史提示数据版本号 */
    public void saveLocalHistoryPromptVersion() {
        prefs.edit().putInt("localHistoryPromptVersion", getHistoryPromptVersion()).apply();
    }
    
    /** 保存本地宜忌版本号 */
    public void saveLocalYiJiVersion() {
        prefs.edit().putInt("yiJi_local_version", getYiJiVersion()).apply();
    }
    
    /** 返回 当前宜忌版本数据号 */
    public int getYiJiVersion() {
        return prefs.getInt("yiJiVersion", 0);
    }

    /** 获取更新间隔（毫秒），默认一天 */
    private long getUpdateInterval() {
        // The default 86400000 ms is one day.
        return prefs.getLong("dur", 86400000L);
    }
    
    /** 保存当前广告模式 */
    private void saveAdType(String adType) {
        prefs.edit().putString("adType", adType).apply();
    }
    
    /** 保存当前历史数据版本 */
    private void saveHistoryListVersion(int historyListVersion) {
        prefs.edit().putInt("historyListVersion", historyListVersion).apply();
    }
    
    /** 保存当前历史提示数据版本 */
    private void saveHistoryPromptVersion(int historyPromptVersion) {
        prefs.edit().putInt("historyPromptVersion", historyPromptVersion).apply();
    }

    /** 保存调休日期 */
    private void saveDeferredDates(String deferredDates) {
        prefs.edit().putString("deferred", deferredDates).apply();
    }
    
    /** 保存更新间隔 */
    private void saveUpdateInterval(long duration) {

        prefs.edit().putLong("dur", duration).apply();
    }
    
    /** 保存当前法定节假日 */
    private void saveHolidays(String holiday) {
        prefs.edit().putString("holiday", holiday).apply();
    }
    
    /** 保存最后一次更新时间 */
    private void saveLastCheckTime(long lastCheckTime) {
        prefs.edit().putLong("last_time", lastCheckTime).apply();
    }

    /** 获取最后一次更新的时间 */
    private long getLastCheckTime() {
        return prefs.getLong("last_time", 0);
    }

    /** 保存当前的宜忌数据版本号 */
    public void saveYiJiVersion(int yiJiVersion) {
        prefs.edit().putInt("yiJiVersion", yiJiVersion).apply();
    }

    /** 历史列表数据是否改变 */
    public boolean isHistoryListChanged() {
        return getHistoryListVersion() != getLocalHistoryListVersion();
    }
    
    /** 是否提示数据改变 */
    public boolean isHistoryPromptChanged() {
        int localVersion = prefs.getInt("localHistoryPromptVersion", 0);
        return getHistoryPromptVersion() != localVersion;
    }
    
    /** 是否宜忌数据改变 */
    public boolean isYiJiChanged() {
        return prefs.getInt("yiJi_local_version", 0) != getYiJiVersion();
    }

    /** 检查同步配置 */
    public void checkConfigs() {
        fetchConfigs(null);
    }
    
    /** 检查并执行同步任务 */
    public void fetchConfigs(HttpFetchTask.EmptyListener listener) {

        // Math.abs counts a clock set backwards as elapsed time too; with no stored check time the
        // value equals the current epoch milliseconds, far above the default interval.
        long dur = Math.abs(System.currentTimeMillis() - getLastCheckTime());

        // A skipped call reports onComplete(0) and starts nothing.
        if (dur < getUpdateInterval() || fetchInProgress) {

            Log.i("NetConfigs", "initConfigs, dur:" + dur);
            
            // 未到更新时间或正在更新
            if (listener != null)
                listener.onComplete(0);
            
            return;
        }

        // Set before the task starts so calls made while it runs are skipped.
        fetchInProgress = true;
        responseBuffer.setLength(0);

        // 请求远程配置
        new HttpFetchTask("https://calendar-config.example/config/calender.json", new HttpFetchTask.EmptyListener() {
            @Override
            public void onFinish() {
                // Runs on the background thread after a 200 response only; an empty body leaves
                // preferences and the last check time unchanged, so the next call tries again.
                if (responseBuffer.length() > 0) {
                    applyConfigJson(responseBuffer.toString());
                }
            }

            @Override
            public void onComplete(int code) {
                // Runs on the UI thread whatever the status, so the flag is cleared and the
                // follow-up syncs start even after a failed request.
                fetchInProgress = false;
                new YiJiSync(NetConfig.this).sync();

                // If a history sync is already running, the listener gets onComplete(1) instead of
                // being attached to a new task.
                if (!HistorySyncTask.isRunning()) {
                    HistorySyncTask task = new HistorySyncTask(NetConfig.this);
                    if (listener != null)
                        task.setListener(listener);
                    task.start();
                } else {
                    if (listener != null)
                        listener.onComplete(1);
                }
            }

            @Override
            public void onLine(String str) {
                responseBuffer.append(str);
            }
        }).execute();
    }
    
    /** 将 JSON 内容解析到本地配置 */
    private void applyConfigJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            saveAdType(root.optString("adType"));
            // dur is given in days and defaults to 1: a value of 3 becomes 259200000 ms.
            saveUpdateInterval(root.optInt("dur", 1) * 86400000L);
            // optString returns "" for a missing key, so an absent holiday or deferred entry
            // stores "" and the getter no longer falls back to its default.
            saveHolidays(root.optString("holiday"));
            saveDeferredDates(root.optString("deferred"));
            saveHistoryPromptVersion(root.optInt("historyPromptVersion"));
            saveHistoryListVersion(root.optInt("historyListVersion"));
            saveYiJiVersion(root.optInt("yiJiVersion"));
            // Only a JSON parse failure stops before this line, which leaves the last check time
            // unchanged.
            saveLastCheckTime(System.currentTimeMillis());
            HolidayManager.load();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
