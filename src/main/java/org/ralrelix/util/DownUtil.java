/*
 * Downloads a queue of files one after another on the calling thread, reporting overall percent
 * progress and completion to an optional listener. addFile queues a URL with its target directory
 * and adds its expected size to totalSize. startDownLoad then walks the queue by index and blocks
 * until the queue ends, an exception stops it, or pauseDownLoad empties the queue from another
 * thread. downLoadSize and totalSize are the counters behind every percent value sent to the
 * listener.
 */
package org.ralrelix.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class DownUtil {

	public final static int NON = 0;

	public final static int DOWNLOADING = 1;

	public final static int PAUSE = 2;

	public final static int COMPLETE = 3;

	public final static int SD_ERROR = 4;

	public final static int ERROR = 5;

	/**
	 * Sum of the sizes passed to addFile; if it is exactly -1 when a file connects, the server's
	 * content length replaces it.
	 */
	public long totalSize;

	public long downLoadSize;

	private boolean downLoadFlag = false;

	private List<String> httpUrl = new LinkedList<String>();

	private List<String> localUrl = new LinkedList<String>();

	private OnDownLoadListener listener;

	private int index;

	private int state;

	public DownUtil() {
		this.state = NON;
		downLoadFlag = false;
	}

	public void addFile(String httpUrl, String localUrl, long size) {
		this.httpUrl.add(httpUrl);
		this.localUrl.add(localUrl);
		this.totalSize += size;
	}

	public void setOnDownLoadListener(OnDownLoadListener listener) {
		this.listener = listener;
	}

	public int getDownLoadState() {
		return state;
	}

	/**
	 * True when mounted external storage has strictly more free bytes, free blocks times block
	 * size, than expSpace.
	 */
	public boolean checkSD(long expSpace) {
		boolean result = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blocksize = statfs.getBlockSize();
			long available = statfs.getAvailableBlocks();
			if (available * blocksize > expSpace)
				result = true;
		}
		return result;
	}

	public void startDownLoad() {
		index = 0;
		// index and state are reset here but the byte counters are not, so a second run adds to
		// the totals of the first.
		state = DOWNLOADING;
		InputStream in = null;
		FileOutputStream fos = null;
		while (index < httpUrl.size()) {
			String _localUrl = localUrl.get(index);
			String _httpUrl = httpUrl.get(index);
			String localPath = _localUrl + Util.getFileName(_httpUrl);
			File dir = new File(_localUrl);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(localPath);
			try {
				URL url = new URL(_httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();

				if (totalSize == -1L)
					totalSize = conn.getContentLength();
				Log.e("", "file.exists:" + file.exists());
				if (file.exists()) {
					Log.e("", "length:" + file.length() + ","
							+ conn.getContentLength());
					// an incomplete file is downloaded again, a complete one is skipped
					if (file.length() < conn.getContentLength()) {
						file.delete();
						file.createNewFile();
						downLoadFlag = true;
					} else {
						// A file at least as long as the server's content length counts as done,
						// and its size is still added so the percent reflects it.
						downLoadSize += file.length();
						downLoadFlag = false;
						index++;
						if (listener != null)
							listener.onDownLoading((int) (downLoadSize * 100L / totalSize));
					}
				} else {
					file.createNewFile();
					downLoadFlag = true;
				}

				if (downLoadFlag) {
					in = conn.getInputStream();
					fos = new FileOutputStream(file);
				}
				while (downLoadFlag) {
					byte[] buffer = new byte[1024];
					int read = in.read(buffer);
					if (read == -1) {
						in.close();
						fos.close();
						downLoadFlag = false;
						index++;
					} else {
						fos.write(buffer, 0, read);
						// Percent is downLoadSize*100/totalSize in long arithmetic; for example,
						// 500 of 2000 bytes gives 25.
						downLoadSize += read;
						if (listener != null)
							listener.onDownLoading((int) (downLoadSize * 100L / totalSize));
					}
					Util.isleep(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends the whole queue, not just this file, and onComplete still
				// receives true.
				index = httpUrl.size();
			} finally {
				// a pause or a failure leaves the loop with the streams still open
				try {
					if (in != null)
						in.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
				}
			}
		}
		// onComplete gets false only when pauseDownLoad has set PAUSE.
		if (listener != null)
			listener.onComplete(state != PAUSE);
	}

	public boolean pauseDownLoad() {
		// Emptying the lists and moving index past them makes the outer loop's check fail.
		// Clearing downLoadFlag ends the inner read loop after its current chunk.
		index = httpUrl.size();
		httpUrl.clear();
		localUrl.clear();
		downLoadSize = totalSize = 0;
		downLoadFlag = false;
		state = PAUSE;
		return true;
	}

	public interface OnDownLoadListener {

		public void onDownLoading(int percent);

		public void onComplete(boolean isComplete);
	}
}
