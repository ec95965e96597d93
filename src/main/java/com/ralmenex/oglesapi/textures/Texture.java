package com.ralmenex.oglesapi.textures;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.utils.G;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One GL texture, or the GL ids of textures made elsewhere. All GLES20 calls need a current GL
 * context on the calling thread.
 */
public class Texture {

    private static final Logger log = LoggerFactory.getLogger(Texture.class);
    private final int[] ids;

    /**
     * Wraps GL ids made elsewhere; use binds the first.
     */
    public Texture(int[] tex, Context context) {
        ids = tex;
    }

    /**
     * Loads the drawable resource of that name, with an alpha channel only when alpha is set.
     */
    public Texture(String textureName, Boolean linear, Boolean alpha, Boolean mipmaps, int nrOfMipmaps, Context context) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(context.getPackageName() + ":drawable/" + textureName, null, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        ids = upload(BitmapFactory.decodeStream(res.openRawResource(resId), null, options), linear, false, mipmaps);
    }

    public Texture(Bitmap bitmap, Boolean linear, Boolean clamp, Boolean mipmaps, Context context) {
        ids = upload(bitmap, linear, clamp, mipmaps);
    }

    /**
     * Loads the raw resource of that name as w x h RGBA pixels, 4 bytes each, row by row.
     */
    public Texture(String textureName, int w, int h, Boolean linear, Boolean clamp, Boolean mipmaps, Context context) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(context.getPackageName() + ":raw/" + textureName, null, null);
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
        try {
            pixels.put(Shader.readBinary(res.openRawResource(resId)), 0, w * h * 4).position(0);
        } catch (IOException e) {
            log.error("loadBinary IOException", e);
        }
        ids = generate(linear, clamp);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        G.checkGlError();
        finish(linear, mipmaps);
    }

    /**
     * Decodes an asset file. Returns null when it can't be read.
     */
    public static Bitmap loadBitmap(String fileName, Context context) {
        try {
            return BitmapFactory.decodeStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            log.error("loadBitmap IOException", e);
            return null;
        }
    }

    public void use(int unit) {
        bind(GLES20.GL_TEXTURE_2D, unit);
    }

    public void useCubeMap(int unit) {
        bind(GLES20.GL_TEXTURE_CUBE_MAP, unit);
    }

    public void delete() {
        GLES20.glDeleteTextures(ids.length, ids, 0);
        G.checkGlError();
    }

    private void bind(int target, int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        G.checkGlError();
        GLES20.glBindTexture(target, ids[0]);
        G.checkGlError();
    }

    private static int[] upload(Bitmap bitmap, Boolean linear, Boolean clamp, Boolean mipmaps) {
        int[] result = generate(linear, clamp);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        G.checkGlError();
        bitmap.recycle();
        finish(linear, mipmaps);
        return result;
    }

    // Makes and binds a texture on unit 0 and sets its wrap and magnification.
    private static int[] generate(Boolean linear, Boolean clamp) {
        int[] result = new int[1];
        GLES20.glGenTextures(1, result, 0);
        G.checkGlError();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        G.checkGlError();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, result[0]);
        G.checkGlError();
        int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        G.checkGlError();
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        G.checkGlError();
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST);
        G.checkGlError();
        return result;
    }

    // Sets minification once the image is in, building the mipmaps first when asked.
    private static void finish(Boolean linear, Boolean mipmaps) {
        int min = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        if (mipmaps) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            G.checkGlError();
            min = linear ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_NEAREST_MIPMAP_NEAREST;
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, min);
        G.checkGlError();
    }
}
