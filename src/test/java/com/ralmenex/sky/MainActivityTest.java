package com.ralmenex.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithSkyBannerAndSetWallpaperButtonThatOpensPreview() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        assertEquals(3, content.getChildCount());
        assertEquals(GLSurfaceView.class, content.getChildAt(0).getClass());
        Button button = (Button) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertEquals("Set wallpaper", button.getText().toString());
        assertEquals(AdView.class, content.getChildAt(2).getClass());

        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName target = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertNotNull(target);
        assertEquals(Wallpaper.class.getName(), target.getClassName());
    }
}
