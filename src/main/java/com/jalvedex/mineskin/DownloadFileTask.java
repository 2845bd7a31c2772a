/*
 * Downloads one URL into FolderPath + FileName on a worker thread and forwards each AsyncTask
 * stage to a DownloadCallback. doInBackground creates the folder, refuses a target whose canonical
 * path lies outside it, copies the data in 1 KB reads while publishing a percentage, and deletes
 * the file if the copy fails. Its boolean result reaches OnPostExecute on the main thread.
 * OnDoInBackground is called from the worker thread, before that.
 */
package com.jalvedex.mineskin;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {
	String FolderPath;
	String FileName;
	DownloadCallback Callback;

	public DownloadFileTask(String FolderPath, String FileName, DownloadCallback callback) {
		this.FolderPath = FolderPath;
		this.FileName = FileName;
		this.Callback = callback;
	}

	public interface DownloadCallback {
		public void OnPreExecute();

		public void OnProgressUpdate(Integer... values);

		public void OnPostExecute(Boolean IsSuccess);

		public void OnDoInBackground(boolean IsSuccess);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Callback.OnPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... Url) {
		try {
			// Only the first URL passed to execute is used.
			URL url = new URL(Url[0]);
			// This connection is used only to read the content length. The data itself comes from
			// a separate url.openStream() below.
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a tipical 0-100% progress bar
			int lengthOfFile = connection.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream(), 8192);
			File dir = new File(FolderPath);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			String FilePath = FolderPath + FileName;
			// With folder "/sdcard/MCPE Skins/" and name "../x.png", the canonical file path is
			// "/sdcard/x.png", which lacks the prefix and throws. The trailing separator stops a
			// sibling such as "/sdcard/MCPE Skins2/" from matching as a prefix.
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
			if (!new File(FilePath).getCanonicalPath().startsWith(dirPath)) {
				input.close();
				throw new IOException("File path is outside of the download folder");
			}
			OutputStream output = new FileOutputStream(FilePath);

			byte data[] = new byte[1024];

			long total = 0;

			int count;
			boolean IsDone = false;
			try {
				while ((count = input.read(data)) != -1) {
					// For example, 2048 bytes read of a 4096-byte file publishes 50.
					total += count;
					// publishing the progress....
					publishProgress((int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				IsDone = true;
			} finally {
				// Both streams are closed either way, and a failed copy leaves no partial file.
				output.close();
				input.close();
				if (!IsDone)
					new File(FilePath).delete();
			}
			Callback.OnDoInBackground(true);
			return true;
		} catch (Exception e) {
			Log.e("Error: ", "" + e.getMessage());
			Callback.OnDoInBackground(false);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Callback.OnProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean IsSuccess) {
		Callback.OnPostExecute(IsSuccess);
	}
}
