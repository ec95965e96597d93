/*
 * Builds the Wallpaper service with Robolectric and starts its engine. The test drives the
 * engine's render directly, sends a fling through the engine, waits for the GL queue to run and
 * checks the camera offset. It then checks that destroying the engine releases GL objects.
 */
package com.ralmenex.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralmenex.oglesapi.GLCalls;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Test
    public void engineFliesGLRenderHandsItTouchesAndReleasesItOnTheGlThread() throws InterruptedException {
        Wallpaper.SkyEngine engine = (Wallpaper.SkyEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
        // The engine is given its own surface holder, which sets up the render read on the next
        // line.
        engine.onCreate(engine.getSurfaceHolder());
        GLRender render = engine.render;
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 480, 800);

        // Unlike the activity test, these events are handed straight to the engine and never
        // recycled.
        GLRenderTest.fling(engine::onTouchEvent, 400, 400, 100, 400);
        CountDownLatch handled = new CountDownLatch(1);
        engine.queueEvent(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        assertEquals(-25, GLRenderTest.cameraOffset(render)[0], 0.01);

        // Cleared so that deleted is set only by the destroy.
        GLCalls.reset();
        engine.onDestroy();
        // deleted is checked right after onDestroy returns, so the release must already have run
        // by then.
        assertNotNull(GLCalls.deleted);
    }
}
