/*
 * Asks whether to download an update APK from the url extra, then fetches it on an AsyncTask and
 * hands the file to the package installer. Confirming swaps the button panel for the progress
 * panel and starts DownloadTask, which writes to a fixed file on external storage and reports
 * through publishProgress. There -1 means failure and 100 means the file is complete. Failure
 * restores the button panel with an error message; completion opens the installer for result, and
 * its return closes this activity. A force extra hides cancel and blocks back.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadActivity extends Activity implements NetObserver, View.OnClickListener {

	public final static String tag = DownloadActivity.class.getSimpleName();

	private Button cancelButton;

	private View functionView;
	private View progressView;

	private String url;

	/**
	 * True from confirm until the task reports an error or completion; back is ignored during that
	 * time.
	 */
	private boolean isDownloading = false;
	private boolean isForce = false;
	private TextView downloadInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.download_layout);

		isForce = getIntent().getBooleanExtra("force", false);
		cancelButton = (Button) findViewById(R.id.cancel);
		findViewById(R.id.sure).setOnClickListener(this);
		cancelButton.setOnClickListener(this);


		if(isForce){
			cancelButton.setVisibility(View.GONE);
		}

		url = getIntent().getStringExtra("url");

		functionView = findViewById(R.id.function_view);
		progressView = findViewById(R.id.progress_view);
		downloadInfo = (TextView) findViewById(R.id.download_info);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for back, without calling super, keeps the activity open while
		// downloading or when forced.
		if ((isDownloading && keyCode == KeyEvent.KEYCODE_BACK) || (isForce && keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void getResult(Request params) {

	}

	@Override
	public void notifyError(int errorCode, int type) {
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		Log.e(tag, "errorCode:" + errorCode);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.sure: {
			progressView.setVisibility(View.VISIBLE);
			functionView.setVisibility(View.GONE);
			isDownloading = true;
			goDownload();
			break;
		}

		case R.id.cancel:
			finish();
			break;
		}
	}

	private void goDownload() {
		DownloadTask task = new DownloadTask(url);
		task.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	private class DownloadTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Content length from the response; it is negative when the server gives none, which turns
		 * off percent updates.
		 */
		private long total;
		private int downloadSize = 0;
		public static final String SAVE_FILE_NAME = "Fast.apk";
		private String downloadFilePath;

		private String url;

		public DownloadTask(String url) {
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// mkdir creates only the last directory level, so the storage root must already exist.
			File file = new File(StringUtils.getSdRootDir() + "/alvatia/");

			if (!file.exists()) {
				file.mkdir();
			}

			File downloadFile = new File(StringUtils.getSdRootDir() + "/alvatia/" + SAVE_FILE_NAME);
			if (!downloadFile.exists()) {
				try {
					downloadFile.createNewFile();
				} catch (IOException e) {
					Log.e("aa", e.getMessage());
				}
			}
			downloadFilePath = downloadFile.getAbsolutePath();
			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object
			HttpGet httpget = new HttpGet(url);
			// Execute the request
			HttpResponse response;
			FileOutputStream fos = null;

			try {
				response = httpclient.execute(httpget);
				// Get hold of the response entity
				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();
				total = entity.getContentLength();
				// A missing body or any status other than 200 is reported as failure before
				// anything is written to the file.
				if (is == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					publishProgress(-1);
					return null;
				}

				fos = new FileOutputStream(downloadFile);
				byte[] buffer = new byte[1024];
				int count = -1;
				int percent = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					downloadSize += count;
					if (total > 0) {
						// Multiplies as a long so large files cannot overflow an int; for example,
						// 512,000 of 1,024,000 bytes gives 50. Only the final chunk can reach
						// exactly 100.
						percent = (int) (downloadSize * 100L / total);
						publishProgress(percent);
					}
				}
				fos.flush();
				if (total <= 0) {
					// no length given (chunked): the end of the stream is the end of the file
					publishProgress(100);
				}
			} catch (ClientProtocolException e) {
				// Network and write errors both report -1; the finally block still closes the
				// stream and shuts down the client.
				publishProgress(-1);
			} catch (IOException e) {
				publishProgress(-1);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only -1 and 100 change the screen; percentages in between arrive but are not shown.
			if (values[0] < 0) {
				//update error
				isDownloading = false;
				progressView.setVisibility(View.GONE);
				downloadInfo.setText(R.string.update_error);
				functionView.setVisibility(View.VISIBLE);
			} else {
				if (values[0] == 100) {
					isDownloading = false;
					//download complete
					Intent intent = new Intent(Intent.ACTION_VIEW);

					// The APK MIME type makes the view intent open the system package installer.
					intent.setDataAndType(Uri.fromFile(new File(downloadFilePath)), "application/vnd.android.package-archive");
					startActivityForResult(intent, 0);
				}
			}
		}
	}

}
