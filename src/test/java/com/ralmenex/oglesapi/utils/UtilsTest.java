/*
 * Checks the utility classes with exact numbers. Camera's perspective, frustum and look-at setters
 * are checked through where known points project. Sphere is checked on its conversions and zenith
 * limits, and FpsCounter on its once-a-second report. The last test checks the step and time
 * values returned after a screen size is set. Camera is used through static calls, so each
 * projection check sets both the projection and the view before projecting.
 */
package com.ralmenex.oglesapi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // Where a point lands in normalized device coordinates.
    private static float[] project(float x, float y, float z) {
        float[] clip = new float[4];
        // Multiplies by the camera's combined projection-view matrix and divides by w, so visible
        // points land in -1..1 on each axis.
        Matrix.multiplyMV(clip, 0, Camera.getProjViewMatrix(), 0, new float[] { x, y, z, 1 }, 0);
        return new float[] { clip[0] / clip[3], clip[1] / clip[3], clip[2] / clip[3] };
    }

    @Test
    public void theCameraMapsItsFrustumOntoTheScreenFromItsEye() {
        Camera.setPerspectiveM(90, 2, 1, 10);
        Camera.setLookAtM(0, 0, 0, 0, 0, -1, 0, 1, 0);
        // A 90 degree field with aspect 2 gives a half-height of 1 and a half-width of 2 at
        // distance 1, so (2, 1, -1) is the near plane's top-right corner, at depth -1; the far
        // plane's centre (0, 0, -10) maps to depth 1.
        assertArrayEquals(new float[] { 1, 1, -1 }, project(2, 1, -1), 1e-5f);
        assertArrayEquals(new float[] { 0, 0, 1 }, project(0, 0, -10), 1e-5f);

        Camera.setfrustumMProj(-1, 3, -2, 2, 1, 10);
        Camera.setLookAtM(0, 0, 0, 0, 0, -1, 0, 1, 0);
        // Left, right, bottom and top are given at the near distance 1, so the corners (-1, -2,
        // -1) and (3, 2, -1) map to (-1, -1) and (1, 1).
        assertArrayEquals(new float[] { -1, -1, -1 }, project(-1, -2, -1), 1e-5f);
        assertArrayEquals(new float[] { 1, 1, -1 }, project(3, 2, -1), 1e-5f);

        Camera.setLookAtM(1, 2, 13, 1, 2, 0, 0, 1, 0);
        assertArrayEquals(new float[] { 1, 2, 13 }, Camera.getEyePos(), 0);
        // The frustum from above still applies: with the eye at (1, 2, 13) looking down -Z, the
        // point (0, 0, 12) lies 1 ahead, 1 left and 2 below, the near bottom-left corner.
        assertArrayEquals(new float[] { -1, -1, -1 }, project(0, 0, 12), 1e-5f);
    }

    @Test
    public void sphericalAndCartesianConvertBothWays() {
        float[][] points = { { 1, 2, 3 }, { -1, 2, -3 }, { -1, -2, 3 }, { 1, -2, -3 } };
        for (float[] point : points) {
            // One point in each of four octants checks that the round trip keeps all signs.
            assertArrayEquals(point, Sphere.getCartesian(Sphere.getSpherical(point[0], point[1], point[2])), 1e-5f);
        }
        Sphere up = Sphere.getSpherical(0, 0, 2);
        assertEquals(2, up.getRadius(), 0);
        assertEquals(0, up.getZenith(), 0);
    }

    @Test
    public void theZenithStaysInItsRange() {
        Sphere sphere = new Sphere(1, 0.2f, 0);
        // Both 4 and -0.1 are refused instead of being clamped, so the starting 0.2 remains.
        sphere.setZenith(4);
        sphere.setZenith(-0.1f);
        assertEquals(0.2f, sphere.getZenith(), 0);

        sphere.setMinMaxZenith(new float[] { 0.5f, 1.5f });
        // Setting limits does not move a zenith that is already outside them: 0.2 stays even
        // though it is below 0.5.
        assertEquals(0.2f, sphere.getZenith(), 0);
        sphere.setZenith(2);
        assertEquals(0.2f, sphere.getZenith(), 0);
        sphere.setZenith(1.2f);
        assertEquals(1.2f, sphere.getZenith(), 0);

        // null removes the limits, so 2, refused above under 0.5..1.5, is now kept.
        sphere.setMinMaxZenith(null);
        sphere.setZenith(2);
        assertEquals(2, sphere.getZenith(), 0);
    }

    @Test
    public void theFpsCounterCountsOnceASecond() throws InterruptedException {
        FpsCounter counter = new FpsCounter();
        assertFalse(counter.incFrame());
        assertFalse(counter.incFrame());
        Thread.sleep(1000);
        // After a second the third call reports, and the count of 3 includes all three frames; the
        // next call starts a new second.
        assertTrue(counter.incFrame());
        assertEquals(3, counter.getFps());
        assertFalse(counter.incFrame());
    }

    @Test
    public void gStepsAcrossTheScreenAndCapsTheFrameDelta() {
        G g = new G(RuntimeEnvironment.getApplication());
        g.setScreenXY(800, 400);
        // Expected steps are 2 divided by each side: 2 / 800 = 0.0025 and 2 / 400 = 0.005.
        assertArrayEquals(new float[] { 0.0025f, 0.005f }, g.getSteps(), 0);

        assertEquals(0, g.timeUpdate());
        // The shadow clock makes the gaps exact: a 10 ms gap is reported as it is, while a 100 ms
        // gap gives timeUpdate 100 but deltaTime only 25.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        assertEquals(10, g.timeUpdate());
        assertEquals(10, g.deltaTime());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals(100, g.timeUpdate());
        assertEquals(25, g.deltaTime());
    }
}
