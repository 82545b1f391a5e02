/*
 * Downloads one URL into a local file over HttpURLConnection and reports whether the copy
 * succeeded. request sets up the connection and, when params are given, writes a form-encoded POST
 * body through writeBody. It then copies a 200 response into savePath through a temporary .part
 * file; fetch is the plain GET entry. The outcome is kept in statusCode, which each later call
 * overwrites, and request returns savePath on 200 or null otherwise.
 */
package com.ixrilia.mycalendar.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpDownloader {
    /**
     * Both are fixed at construction, so one instance always downloads the same URL into the same
     * file.
     */
    protected String url, savePath;
    /**
     * Holds the last response code, or a code set by request's catch blocks; it is 0 until the
     * first request.
     */
    protected int statusCode = 0;
    public HttpDownloader(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

	/**
	 * A write failure is logged and rethrown, so request's generic catch records 204. The stream
	 * is closed in every case before the response is read.
	 */
	private void writeBody(HttpURLConnection connection, String s) throws IOException {
	    OutputStream outputStream = null;
	    try {
            outputStream = connection.getOutputStream();
            //将传入进来的String写入输出流，在获取网络输入流之前

            outputStream.write(s.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }  finally {
            if (outputStream != null) try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A null map skips the body branch, and isPost false selects GET.
     */
    public String fetch() {
	    return request(null, false);
    }

    public String request(HashMap<String, String> params, boolean isPost) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		
		try {
			URL httpUrl = new URL(url);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Charset", "UTF-8");
			// Params are sent as a POST form body. {"a":"1","b":"x y"} becomes "a=1&b=x+y" in
			// HashMap order. Without params, isPost alone picks the method.
			if (params != null && params.size()>0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                StringBuilder sb = new StringBuilder();
                for (String key : params.keySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    String value = URLEncoder.encode(params.get(key), "UTF-8");
                    sb.append(key).append('=').append(value);
                }
                writeBody(connection, sb.toString());
            } else {
				if (isPost) {
					connection.setRequestMethod("POST");
				} else {
					connection.setRequestMethod("GET");
				}
			}
			connection.connect();
			inputStream = connection.getInputStream();
            // HttpURLConnection throws FileNotFoundException from getInputStream for 404 and 410,
            // so those codes are set only by the catch below.
            this.statusCode = connection.getResponseCode();
            if (this.statusCode == HttpURLConnection.HTTP_OK) {
			    int readBytes;
			    byte[] buffer = new byte[4096];
                // The body goes to a .part file that replaces the old file only once it is read
                // whole, so a failed request leaves the previous copy in place.
                File target = new File(this.savePath);
                File part = new File(this.savePath + ".part");
                fileOutputStream = new FileOutputStream(part);
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the readBytes actually filled.
                while ((readBytes = inputStream.read(buffer))>0) {
                    fileOutputStream.write(buffer, 0, readBytes);
                }
                fileOutputStream.close();
                if (target.exists()) {
                    target.delete();
                }
                part.renameTo(target);
            }
		} catch (FileNotFoundException e) {
		    this.statusCode = HttpURLConnection.HTTP_NOT_FOUND;
		    e.printStackTrace();
		} catch (Exception e) {
            this.statusCode = HttpURLConnection.HTTP_NO_CONTENT;
		    e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The stream is still open here only when the copy loop threw; after a normal copy it
			// was already closed above.
			if (fileOutputStream != null) {
			    try {
			    fileOutputStream.flush();
                fileOutputStream.close();
                } catch(Exception e) {
			        e.printStackTrace();
                }
            }
			if (connection != null) {
				connection.disconnect();
			}

		}
		// A non-200 response that threw nothing, such as 204 or 304, keeps its real code in
		// statusCode and also yields null.
		return (this.statusCode == HttpURLConnection.HTTP_OK) ? this.savePath : null;
	}
}
