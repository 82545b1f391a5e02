/*
 * Performs one HTTP request on AsyncTask's thread pool and streams the response line by line to a
 * Listener. doInBackground goes through fetch and fetchWithParams to requestContent; non-empty
 * params turn the request into a form-style POST. onStart, onLine and onFinish run on the
 * background thread, only for a 200 response, and onComplete follows on the UI thread with the
 * recorded status code. The body reaches callers only through onLine; the returned string is built
 * from an empty buffer.
 */
package com.ixrilia.mycalendar.netconfig;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * HTTP 请求异步任务
 */
public class HttpFetchTask extends AsyncTask<Void, Void, String> {
    
    /** 请求地址 */
    protected String url;
    /** HTTP 状态码 */
    protected int responseCode = 0;
    /** 数据与事件监听 */
    protected Listener listener;
    /**
     * Listeners receive nothing but the lines and the final status code.
     */
    public interface Listener {
        void onStart();

        void onFinish();

        void onComplete(int code);

        void onLine(String line);
    }
    
    /** 监听空实现 */
    public static class EmptyListener implements Listener {
        @Override
        public void onStart() { }
        
        @Override
        public void onFinish() { }
        
        @Override
        public void onComplete(int code) { }

        @Override
        public void onLine(String line) { }
    }

    public HttpFetchTask(String url, Listener listener) {

        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetch(url);
    }
    
    protected String fetch(String urlAddress) {
        return fetchWithParams(urlAddress, null);
    }

    protected String fetchWithParams(String urlAddress, HashMap<String, String> params) {
        
        return requestContent(urlAddress, params, false);
    }
    
    /**
     * The status ends as the server's code once the stream opened, 404 on FileNotFoundException,
     * or 204 on any other exception.
     */
    protected String requestContent(String urlAddress, HashMap<String, String> params, boolean postMethod) {
        StringBuilder result = new StringBuilder("");
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            URL url = new URL(urlAddress);
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 10 seconds; a timeout falls into the generic
            // catch and yields 204.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Charset", "UTF-8");

            if (params != null && params.size() > 0) {

                // Params force POST whatever postMethod says.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                StringBuilder builder = new StringBuilder();
                String encoding = "UTF-8";

                for (String key : params.keySet()) {

                    if (builder.length() > 0)
                        builder.append('&');

                    // Only values are URL-encoded; keys are appended as given, joined by '&' in
                    // the map's iteration order.
                    String param = URLEncoder.encode(params.get(key), encoding);
                    builder.append(key).append('=').append(param);
                }
                
                writeBody(conn, builder.toString());
            } else {
                // 支持GET和POST请求
                conn.setRequestMethod(postMethod ? "POST" : "GET");
            }
            conn.connect();

            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            // getInputStream has already run and throws FileNotFoundException for 404 and an
            // IOException for other error statuses, so those cases end in the catch blocks.
            responseCode = conn.getResponseCode();

            // Other success codes such as 204 are recorded but trigger no line callbacks.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(isr);

                if (listener != null)
                    listener.onStart();

                String line;

                // readLine drops line terminators, so a listener that concatenates lines gets text
                // without newlines.
                while ((line = br.readLine()) != null) {
                    if (listener != null)
                        listener.onLine(line);
                    
                }

                if (listener != null) {
                    listener.onFinish();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            responseCode = HttpURLConnection.HTTP_NOT_FOUND;
        } catch (Exception e) {
            e.printStackTrace();
            // HTTP 204 无内容
            responseCode = HttpURLConnection.HTTP_NO_CONTENT;
        } finally {
            // 关闭流
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // 断开链接
            if (conn != null)
                conn.disconnect();
            
        }

        return result.toString();
    }
    
    /**
     * Logs and rethrows so requestContent's catch records 204; getBytes uses the platform default
     * charset.
     */
    private void writeBody(HttpURLConnection conn, String body) throws IOException {
        OutputStream output = null;
        try {
            output = conn.getOutputStream();
            output.write(body.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Runs on the shared thread pool, so several tasks may run in parallel instead of one after
     * another on the serial executor.
     */
    public AsyncTask<Void, Void, String> execute() {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(String str) {
        // Runs on the UI thread after doInBackground, failures included.
        if (listener != null)
            listener.onComplete(responseCode);
    }

}
