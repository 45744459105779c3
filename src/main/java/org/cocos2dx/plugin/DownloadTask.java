/*
 * Downloads one URL to one local file on a background thread with OkHttp. If the file exists, a
 * Range header asks for the rest from its current length. execute takes the URL, then the target
 * path. doInBackground returns one of the four TYPE_ codes. Progress percentages reach the
 * listener only when they grow, and onPostExecute turns the code into one listener callback.
 * pauseDownload and cancelDownload only set volatile flags that the copy loop checks between
 * chunks.
 */
package org.cocos2dx.plugin;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
	public static final int TYPE_SUCCESS = 0;
	public static final int TYPE_FAILED = 1;
	public static final int TYPE_PAUSED = 2;
	public static final int TYPE_CANCELED = 3;
	private DownloadListener listener;
	private OkHttpClient client ;
	/**
	 * Volatile because it is set from another thread while doInBackground reads it;
	 * DownloadService reads it too.
	 */
	public volatile boolean isCanceled = false;
	private volatile boolean isPaused = false;
	/**
	 * Highest percentage already passed to the listener.
	 */
	private int lastProgress;
	/**
	 * HTTP status of the last response, passed to every listener callback.
	 */
	private int code = 0;
	/**
	 * Body length in bytes as OkHttp reports it, -1 if unknown; for a 206 reply this covers only
	 * the remaining part, and onSuccess reports it as the size.
	 */
	private long contentLength;

	public DownloadTask(DownloadListener listener, OkHttpClient client) {
		this.listener = listener;
		this.client = client;
	}

	@Override
	protected Integer doInBackground(String... params) {
		InputStream is = null;
        RandomAccessFile savedFile = null;
		File file = null;
		try {
            long downloadedLength = 0; // 记录已下载的文件长度
            String downloadUrl = params[0];
            String fileName = params[1];
            file = new File(fileName);
            // An existing file counts as a partial download: its length is the Range start, and
            // the write offset when the server answers with that range.
            if (file.exists()) {
                downloadedLength = file.length();
            }
            else {
            	File fileParent = file.getParentFile();
            	if (!fileParent.exists()) {
            		fileParent.mkdirs(); // 创建子目录
            	}
            }
            
            Request request = new Request.Builder()
                    // 断点下载，指定从哪个字节开始下载
                    .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                    .url(downloadUrl)
                    .build();
            // Runs synchronously on this background thread.
            Response response = this.client.newCall(request).execute();
            // Any IOException returns TYPE_FAILED, with code left at the last recorded status (0
            // if no response arrived), and so does an error status.
            if (response != null) {
            	code = response.code();
                // An error status has nothing of the file in its body.
                if (!response.isSuccessful()) {
                    response.close();
                    return TYPE_FAILED;
                }
                // A server that ignores the range sends the whole file, written from the start.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    downloadedLength = 0;
                }
                contentLength = response.body().contentLength();

                is = response.body().byteStream();
                savedFile = new RandomAccessFile(file, "rw");
                // setLength cuts the file to the resume point, or to zero after a full reply, so
                // no old bytes stay past it. For example, with 4000 bytes on disk a 206 reply is
                // written from byte 4000, and a 200 reply truncates and rewrites the file.
                savedFile.setLength(downloadedLength);
                savedFile.seek(downloadedLength); // 跳过已下载的字节
                // Copies in 1 KB chunks and checks the flags after each read.
                byte[] b = new byte[1024];
                int total = 0;
                int len;
                while ((len = is.read(b)) != -1) {
                    // Cancelling deletes the partial file; pausing keeps it, so a later run
                    // resumes from its length.
                    if (isCanceled) {
                    	file.delete();
                    	response.close();
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                        savedFile.close();
                        return TYPE_CANCELED;
                    } else if (isPaused) {
                    	response.close();
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                        savedFile.close();
                        return TYPE_PAUSED;
                    } else {
                        total += len;
                        savedFile.write(b, 0, len);
                        // 计算已下载的百分比
                        int progress = (int) ((total + downloadedLength) * 100 / contentLength);
                        publishProgress(progress);
                    }
                }
                response.close();
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (savedFile != null) {
                    savedFile.close();
               }
                if (isCanceled && file != null) {
                    file.delete();
                }
                return TYPE_SUCCESS;
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }
        finally {
            // Runs after every return as well as after an IOException; it also deletes the file
            // whenever cancellation was requested.
            try {
            	if (is != null)
                    is.close();
                if (savedFile != null)
                    savedFile.close();
                if (isCanceled && file != null)
                    file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		
		// Reached after an IOException.
		return TYPE_FAILED;
	}
	
	
    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        // Only rising values are forwarded, so chunks within the same percent cause no callback.
        if (progress > lastProgress) {
            listener.onProgress(progress, this.contentLength);
            lastProgress = progress;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
    	// After cancelDownload only a TYPE_CANCELED result is delivered. A success or failure that
    	// finishes after the flag was set is dropped, so DownloadService does not advance or
    	// retry.
    	if (!isCanceled || status == TYPE_CANCELED) {
    		switch (status) {
	        case TYPE_SUCCESS:
	            listener.onSuccess(this.contentLength, this.code);
	            break;
	        case TYPE_FAILED:
	            listener.onFailed(this.code);
	            break;
	        case TYPE_PAUSED:
	            listener.onPaused(this.code);
	            break;
	        case TYPE_CANCELED:
	            listener.onCanceled(this.code);
	            break;
	        }
    	}
    }

    public void pauseDownload() {
        isPaused = true;
    }

    public void cancelDownload() {
        isCanceled = true;
    }
}
