package com.ralmenex.sky;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Keeps the last values that the code hands to GL, where Robolectric's GLES20 drops them.
 */
@Implements(GLES20.class)
public class GLCalls extends ShadowGLES20 {
    static float[] uniform4f;
    static int[] viewport;
    static int trianglesDrawn;

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        uniform4f = new float[] { x, y, z, w };
    }

    // The first viewport of a frame is the offscreen target's.
    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        if (viewport == null) {
            viewport = new int[] { width, height };
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        if (mode == GLES20.GL_TRIANGLES) {
            trianglesDrawn = count;
        }
    }

    static void frame(GLRender render) {
        viewport = null;
        render.onDrawFrame(null);
    }
}
