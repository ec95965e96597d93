/*
 * At process start, checks whether the cached ad unit id has expired and, if so, fetches it on a
 * background thread. The id and a new expiry are stored in the settings preferences, and
 * MainActivity reads the id from there when it builds its banner. An activity created before the
 * write finishes uses the previous or default id.
 */
package com.ralmenex.sky;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		checkAdmobKey(this);
	}

	// Downloads the ad unit id once the stored timestamp has passed and keeps it for a minute.
	private static void checkAdmobKey(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(Constants.settingsSharedPreferenceName, Context.MODE_PRIVATE);
		// The stored time defaults to 0, so the first launch always downloads.
		if (System.currentTimeMillis() > settings.getLong(context.getString(R.string.admob_timestamp_key), 0)) {
			// Network access runs off the main thread, so onCreate returns at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet getRequest = new HttpGet("https://dl.dropboxusercontent.com/s/i0zcb8khmy2e6d7/sky_dream_admob_key");
						HttpResponse response = httpClient.execute(getRequest);
						// An error reply's page is no id: it fails as a failed download does.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
							throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
						HttpEntity resEntity = response.getEntity();
						String value = EntityUtils.toString(resEntity);
						// Expiry is now plus 60000 ms; commit writes synchronously on this
						// background thread.
						settings.edit()
								.putLong(context.getString(R.string.admob_timestamp_key), System.currentTimeMillis() + 1000 * 60)
								.putString(context.getString(R.string.admob_key_key), value)
								.commit();
					} catch (IOException e) {
						// HttpResponseException is an IOException too; on any failure the old
						// timestamp stays, so the next launch tries again.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
