/*
 * Checks the main screen of the app under Robolectric. The first test checks that the screen holds
 * three views in order (the GL view, a container holding a button, then the banner) and that the
 * button starts the live wallpaper chooser aimed at Wallpaper. The second test sends a fling
 * through the activity to its render on the GL thread. It holds that thread back until every touch
 * event has been recycled.
 */
package com.ralmenex.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.AdView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

        // Exactly three children are expected, so an extra view added to the content breaks every
        // index used below.
        assertEquals(3, content.getChildCount());
        assertEquals(GLSurfaceView.class, content.getChildAt(0).getClass());
        // The button is the first child of the second child, so a change to that container's
        // layout breaks this cast.
        Button button = (Button) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertEquals("Set wallpaper", button.getText().toString());
        assertEquals(AdView.class, content.getChildAt(2).getClass());

        button.performClick();
        // Robolectric records started intents instead of launching them, so the click's intent can
        // be read back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName target = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertNotNull(target);
        assertEquals(Wallpaper.class.getName(), target.getClassName());
    }

    @Test
    public void aFlingReachesTheRenderThoughEachEventIsRecycledOnceHandled() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The renderer callbacks are called directly, with null GL objects, so that the render has
        // a 480 by 800 surface before any touch arrives.
        activity.render.onSurfaceCreated(null, null);
        activity.render.onSurfaceChanged(null, 480, 800);

        // the GL thread takes the touches only once the framework has recycled them all
        CountDownLatch recycled = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                recycled.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        GLRenderTest.fling(event -> {
            activity.onTouchEvent(event);
            event.recycle();
        }, 400, 400, 100, 400);
        recycled.countDown();
        CountDownLatch handled = new CountDownLatch(1);
        // GLSurfaceView runs queued events in order, so this latch falls only after the touch work
        // queued before it. The 10 second wait fails the test instead of hanging it.
        view.queueEvent(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        assertEquals(-25, GLRenderTest.cameraOffset(activity.render)[0], 0.01);
    }
}
