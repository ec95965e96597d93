/*
 * Drives GLRender without a screen. The surface callbacks are called directly with a 480 x 800
 * size, frames are drawn after advancing the shadow clock, and touches arrive as synthetic flings.
 * Results are read from Camera's eye position after a frame. From that position the helpers work
 * out the flight speed and the offset the camera glides toward.
 */
package com.ralmenex.sky;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralmenex.oglesapi.utils.Camera;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GLRenderTest {

    static GLRender startedRender(Context context) {
        GLRender render = new GLRender(context);
        render.onSurfaceCreated(null, null);
        // The render is created, then sized, before any frame is drawn; the GL and config
        // arguments are null.
        render.onSurfaceChanged(null, 480, 800);
        return render;
    }

    // A finger that goes down at (x1, y1) and leaves at (x2, y2) 100 ms later.
    static void fling(Consumer<MotionEvent> target, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // One midpoint move gives each gesture a path and a 100 ms span, so flings differ only in
        // their end points.
        target.accept(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        target.accept(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    // The camera offset that the eye glides to: from an eye at 0, one frame covers 0.9% of it.
    static float[] cameraOffset(GLRender render) {
        Camera.setLookAtM(0, 0, 0, 0, 0, -1, 0, 1, 0);
        render.onDrawFrame(null);
        // Setting the eye back to the origin first means one frame moves it 0.9% of the offset,
        // e.g. an eye x of 0.45 gives an offset of -50.
        return new float[] { -Camera.getEyePos()[0] / 0.009f, -Camera.getEyePos()[1] / 0.009f };
    }

    private static float eyeZAfter(GLRender render, long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        render.onDrawFrame(null);
        return Camera.getEyePos()[2];
    }

    // The motion speed that the render flies at: its eye's travel in one second, over 10.
    static float speedOf(GLRender render) {
        // A zero-time frame gives the current z, and one second later the eye is 10 times the
        // speed further toward -Z, e.g. 30 for speed 3.
        return (eyeZAfter(render, 0) - eyeZAfter(render, 1000)) / 10;
    }

    @Test
    public void framesFlyAlongMinusZAtMotionSpeedAndLoopAtTheDepth() {
        Context context = RuntimeEnvironment.getApplication();
        GLRender render = startedRender(context);
        float depth = eyeZAfter(render, 0);

        // the default speed, 3, is 0.03 a millisecond
        assertEquals(depth - 30, eyeZAfter(render, 1000), 0.05);
        // After depth / 0.03 ms the eye has travelled exactly the depth and wrapped, so it is back
        // at depth - 30.
        assertEquals(depth - 30, eyeZAfter(render, (long) (depth / 0.03)), 0.05);

        context.getSharedPreferences(Constants.settingsSharedPreferenceName, Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.motion_speed_key), 6).commit();
        // With no time passing the eye still reaches depth - 60, which fits position following
        // total elapsed time times the current speed: 0.06 x (1000 + depth / 0.03) is 60 plus
        // twice the depth, which loops to depth - 60.
        assertEquals(depth - 60, eyeZAfter(render, 0), 0.05);
    }

    @Test
    public void flingsStepTheCameraUpToItsLimits() {
        GLRender render = startedRender(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            // Each 300 px fling moves the target one step, 25 in x for left flings and 15 in y for
            // downward flings; the third step is refused at -50 and -30, and one reverse fling
            // each then gives -25 and -15.
            fling(render::onTouchEvent, 400, 400, 100, 400);
            fling(render::onTouchEvent, 200, 100, 200, 400);
        }
        assertEquals(-50, cameraOffset(render)[0], 0.01);
        assertEquals(-30, cameraOffset(render)[1], 0.01);

        fling(render::onTouchEvent, 100, 400, 400, 400);
        fling(render::onTouchEvent, 200, 400, 200, 100);
        assertEquals(-25, cameraOffset(render)[0], 0.01);
        assertEquals(-15, cameraOffset(render)[1], 0.01);
    }

    @Test
    public void aFlingOfNoMoreThan250PixelsMovesNothing() {
        GLRender render = startedRender(RuntimeEnvironment.getApplication());
        // Travels of exactly 250 px in x and y must be ignored, so the threshold is strict.
        fling(render::onTouchEvent, 400, 400, 150, 400);
        fling(render::onTouchEvent, 200, 400, 200, 150);
        assertEquals(0, cameraOffset(render)[0], 0.01);
        assertEquals(0, cameraOffset(render)[1], 0.01);
    }
}
