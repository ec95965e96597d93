/*
 * Checks TextureLoader and Texture through GLCalls. Raw RGBA bytes, a drawable image, an asset
 * file and existing GL ids must each become a texture bound to the requested unit and target. The
 * linear, clamp and mipmap flags must map to GL filter and wrap values, and the loader must keep
 * one texture per name until delete frees its id.
 */
package com.ralmenex.oglesapi.textures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ralmenex.oglesapi.GLCalls;
import com.ralmenex.oglesapi.TestData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

    /**
     * Sixteen distinct bytes make exactly one 2 x 2 RGBA image, so any shift or truncation on
     * upload shows.
     */
    private static final byte[] PIXELS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB PNG of the given size; only the decoded size and config are checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static int[] bound(int unit, int target, int id) {
        // Same layout as GLCalls.bound: the unit as a GL_TEXTUREn value, then the target, then the
        // id.
        return new int[] { GLES20.GL_TEXTURE0 + unit, target, id };
    }

    @Before
    public void resetGL() {
        GLCalls.reset();
    }

    @Test
    public void eachSourceIsReadIntoATextureToUse() throws IOException {
        TextureLoader loader = new TextureLoader(new TestData()
                .with("raw/pixels", PIXELS)
                .with("drawable/image", png(3, 5))
                .with("assets/file.png", png(4, 6)));

        Texture pixels = loader.loadBinary("pixels", 2, 2, false, false, false);
        assertArrayEquals(PIXELS, GLCalls.pixels);
        // The test does not choose the generated id, so it is read from the bind made during
        // upload.
        int id = GLCalls.bound[2];
        pixels.use(3);
        assertArrayEquals(bound(3, GLES20.GL_TEXTURE_2D, id), GLCalls.bound);

        loader.load("image", false, true);
        assertEquals(3, GLCalls.bitmap.getWidth());
        assertEquals(5, GLCalls.bitmap.getHeight());
        // ARGB_8888 shows the alpha flag reached Texture, which decodes as RGB_565 otherwise; the
        // 3 x 5 size shows the image was not rescaled.
        assertEquals(Bitmap.Config.ARGB_8888, GLCalls.bitmap.getConfig());

        // TestData's zip keeps the asset as "assets/file.png", so the loader finds it as
        // "file.png".
        loader.loadBitmap("file.png", false, false, false);
        assertEquals(4, GLCalls.bitmap.getWidth());
        assertEquals(6, GLCalls.bitmap.getHeight());

        // Existing ids are only wrapped and never uploaded, so binds must use 42 directly, the 2D
        // target for use and the cube map target for useCubeMap.
        Texture made = loader.load(new int[] { 42 });
        made.use(1);
        assertArrayEquals(bound(1, GLES20.GL_TEXTURE_2D, 42), GLCalls.bound);
        made.useCubeMap(2);
        assertArrayEquals(bound(2, GLES20.GL_TEXTURE_CUBE_MAP, 42), GLCalls.bound);
    }

    @Test
    public void linearClampAndMipmapsSetFilteringAndWrapping() {
        TextureLoader loader = new TextureLoader(new TestData().with("raw/pixels", PIXELS).with("raw/more", PIXELS));

        loader.loadBinary("pixels", 2, 2, true, true, true);
        assertEquals(GLES20.GL_LINEAR, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_MAG_FILTER));
        // Linear with mipmaps must give LINEAR_MIPMAP_LINEAR minification, and clamp must give
        // CLAMP_TO_EDGE on both axes.
        assertEquals(GLES20.GL_LINEAR_MIPMAP_LINEAR, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_MIN_FILTER));
        assertEquals(GLES20.GL_CLAMP_TO_EDGE, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_WRAP_S));
        assertEquals(GLES20.GL_CLAMP_TO_EDGE, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_WRAP_T));

        // A second texture with every flag off; texParameters is keyed by name only, so its values
        // replace those of the first load.
        loader.loadBinary("more", 2, 2, false, false, false);
        assertEquals(GLES20.GL_NEAREST, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_MAG_FILTER));
        assertEquals(GLES20.GL_NEAREST, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_MIN_FILTER));
        assertEquals(GLES20.GL_REPEAT, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_WRAP_S));
        assertEquals(GLES20.GL_REPEAT, (int) GLCalls.texParameters.get(GLES20.GL_TEXTURE_WRAP_T));
    }

    @Test
    public void theLoaderKeepsTheFirstTextureOfANameUntilDeleted() {
        TextureLoader loader = new TextureLoader(new TestData().with("raw/pixels", PIXELS));

        Texture first = loader.loadBinary("pixels", 2, 2, false, false, false);
        int id = GLCalls.bound[2];
        // The cache is keyed by name alone: a different load method with different flags still
        // returns the first texture.
        assertSame(first, loader.load("pixels", true, true, true));
        assertSame(first, loader.loadBitmap("pixels", true, true, true));

        loader.delete();
        // delete must free exactly the id generated by the first load.
        assertArrayEquals(new int[] { id }, GLCalls.deleted);
        assertNotSame(first, loader.loadBinary("pixels", 2, 2, false, false, false));
    }
}
