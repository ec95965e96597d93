/*
 * Replaces GLES20 and GLUtils calls with recorders that keep their arguments in public static
 * fields, which tests read after the library has run. viewport and drawn keep only the first call
 * after a reset; uniform4f, bound, deleted, pixels and bitmap keep the last; shaderSources and
 * matrices keep every call in order; texParameters and bufferData keep the latest value per key.
 * glDrawArrays also runs a one-shot hook, so a test can act in the middle of a draw.
 */
package com.ralmenex.oglesapi;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Keeps the values that the code hands to GL, where Robolectric's GLES20 drops them.
 */
@Implements(GLES20.class)
public class GLCalls extends ShadowGLES20 {
    public static float[] uniform4f;
    public static int[] viewport;
    public static int[] drawn;
    public static List<String> shaderSources = new ArrayList<>();
    /**
     * Each entry is a clone, so a later write to the caller's array does not change what was
     * recorded.
     */
    public static List<float[]> matrices = new ArrayList<>();
    /**
     * Keyed by parameter name alone, so the target is lost and a later texture's value replaces an
     * earlier one's; tests read it right after a single load.
     */
    public static Map<Integer, Integer> texParameters = new HashMap<>();
    public static Map<Integer, byte[]> bufferData = new HashMap<>();
    public static int[] bound;
    public static int[] deleted;
    public static byte[] pixels;
    public static Bitmap bitmap;
    // Runs once, inside the next draw: what another thread does while a frame is drawn.
    public static Runnable duringDraw;

    // Robolectric resets none of this: tests call it first.
    public static void reset() {
        uniform4f = null;
        viewport = null;
        drawn = null;
        shaderSources.clear();
        matrices.clear();
        texParameters.clear();
        bufferData.clear();
        bound = null;
        deleted = null;
        pixels = null;
        bitmap = null;
        duringDraw = null;
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        uniform4f = new float[] { x, y, z, w };
    }

    // The first viewport and draw after a reset: in a frame, the offscreen target's and the
    // cloud planes'.
    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        if (viewport == null) {
            viewport = new int[] { width, height };
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        if (drawn == null) {
            drawn = new int[] { mode, count };
        }
        // The hook is cleared before it runs, so a draw made by the hook itself does not run it
        // again.
        Runnable during = duringDraw;
        duringDraw = null;
        if (during != null) {
            during.run();
        }
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        // Indexed draws go through glDrawArrays, so they fill the same drawn record, with the
        // index count as the count, and they also fire duringDraw.
        glDrawArrays(mode, 0, count);
    }

    @Implementation
    protected static void glShaderSource(int shader, String string) {
        shaderSources.add(string);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        matrices.add(value.clone());
    }

    @Implementation
    protected static void glTexParameteri(int target, int pname, int param) {
        texParameters.put(pname, param);
    }

    // Byte data only, as meshes hand in.
    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        if (data instanceof ByteBuffer) {
            // Reads size bytes from a duplicate so the caller's buffer position is left alone; the
            // buffer must hold at least size bytes from its position.
            byte[] bytes = new byte[size];
            ((ByteBuffer) data).duplicate().get(bytes);
            bufferData.put(target, bytes);
        }
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        bound = new int[] { texture, 0, 0 };
    }

    // The unit, target and id of the last texture bound.
    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // Keeps the unit from the preceding glActiveTexture; if none has run since reset, the unit
        // slot is 0 rather than GL_TEXTURE0.
        bound = new int[] { bound == null ? 0 : bound[0], target, texture };
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        deleted = textures.clone();
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
            int format, int type, Buffer data) {
        // A null buffer only allocates and leaves pixels unchanged; otherwise width * height * 4
        // bytes are read, the RGBA layout of Texture's raw loader, e.g. 16 bytes for 2 x 2.
        if (data != null) {
            pixels = new byte[width * height * 4];
            ((ByteBuffer) data).duplicate().get(pixels);
        }
    }

    @Implements(GLUtils.class)
    public static class Utils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap image, int border) {
            // Texture recycles the bitmap right after uploading it, so the shadow keeps a copy
            // that the test can still measure.
            bitmap = image.copy(image.getConfig(), false);
        }
    }
}
