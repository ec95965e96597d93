/*
 * Checks that when the app's startup download fails, the ad timestamp and id saved earlier stay in
 * the shared settings.
 */
package com.ralmenex.sky;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void aFailedDownloadKeepsTheStoredIdAndTime() throws InterruptedException {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences(Constants.settingsSharedPreferenceName, Context.MODE_PRIVATE);
        String timeKey = app.getString(R.string.admob_timestamp_key);
        String idKey = app.getString(R.string.admob_key_key);
        // commit writes synchronously, so onCreate sees the stored values.
        settings.edit().putLong(timeKey, 1).putString(idKey, "stored-id").commit();

        // The ad host resolves to this machine, where nothing listens.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        app.onCreate();
        // Threads missing from the snapshot were started by onCreate. Each one is joined for up to
        // 10 seconds so that the download has ended before the settings are read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
        // The stored value is 1, so the default of 0 would show that the key was removed.
        assertEquals(1, settings.getLong(timeKey, 0));
        assertEquals("stored-id", settings.getString(idKey, null));
    }
}
