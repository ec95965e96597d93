/*
 * Exercises the mesh classes against fake resources that hold one shader and one box model, and
 * checks through GLCalls what each mesh sends to GL. The box is written here in the layout the
 * loaders read: an int face count, an RGBA colour, the vertex floats, and a separate little-endian
 * index list. The tests check buffer uploads, the matrices handed over, and the mode and count of
 * the first draw. GLCalls.reset between steps clears the first-call records, so the next object's
 * draw is the one that gets recorded.
 */
package com.ralmenex.oglesapi.meshes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.GLCalls;
import com.ralmenex.oglesapi.TestData;
import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.shaders.ShaderLoader;
import com.ralmenex.oglesapi.textures.Texture;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {

    /**
     * The header colour that getColor must return unchanged.
     */
    private static final float[] RGBA = { 0.25f, 0.5f, 0.75f, 1f };
    private static final short[] INDICES = { 0, 1, 2, 2, 1, 3 };
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final TestData data = new TestData()
            .with("raw/shader", "vertex\n[FRAGMENT]\nfragment".getBytes())
            .with("raw/box_van", van())
            .with("raw/box_ind", indices());
    private final ShaderLoader shaders = new ShaderLoader(data);
    private final Shader shader = shaders.load("shader");
    /**
     * Wraps the existing id 7, so binds can be checked against that id without any upload.
     */
    private final Texture texture = new Texture(new int[] { 7 }, data);

    // Two faces of four vertices, 8 floats each: a header of the face count and RGBA first.
    private static byte[] van() {
        // The header is 20 bytes, an int plus four floats, followed by 32 floats of 4 bytes each:
        // 148 bytes in all.
        ByteBuffer van = ByteBuffer.allocate(20 + 4 * 8 * 4).order(ByteOrder.LITTLE_ENDIAN);
        van.putInt(2);
        for (float c : RGBA) {
            van.putFloat(c);
        }
        // The vertex floats count up from 0, so any reordering or skipping on upload fails the
        // byte comparison.
        for (int i = 0; i < 4 * 8; i++) {
            van.putFloat(i);
        }
        return van.array();
    }

    private static byte[] indices() {
        ByteBuffer ind = ByteBuffer.allocate(INDICES.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        ind.asShortBuffer().put(INDICES);
        return ind.array();
    }

    private static void assertLoadedAndDrawn(Runnable draw) {
        // Only the bytes after the 20-byte header must reach the array buffer, in the same order
        // as in the file.
        assertArrayEquals(Arrays.copyOfRange(van(), 20, van().length), GLCalls.bufferData.get(GLES20.GL_ARRAY_BUFFER));
        assertArrayEquals(indices(), GLCalls.bufferData.get(GLES20.GL_ELEMENT_ARRAY_BUFFER));
        draw.run();
        // The count 6 matches INDICES.length, not the 4 vertices of 8 floats, so the draw must go
        // through the index list.
        assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, 6 }, GLCalls.drawn);
        GLCalls.reset();
    }

    @Before
    public void resetGL() {
        GLCalls.reset();
    }

    @Test
    public void eachMeshReadsItsFaceCountColourAndIndices() {
        float[] light = { 0, 10, 0 };
        // All three mesh kinds read the same "box" files, so one layout check covers each of them.
        Mesh mesh = new MeshedModel(shaders, "shader").createMesh("box");
        assertArrayEquals(RGBA, mesh.getColor(), 0);
        assertLoadedAndDrawn(() -> mesh.draw(light));

        SingleMesh single = new SingleMesh("box", shader, data);
        assertArrayEquals(RGBA, single.getColor(), 0);
        assertLoadedAndDrawn(() -> single.draw(light));

        TexturedMesh textured = new TexturedMesh("box", shader, texture, data);
        assertLoadedAndDrawn(() -> textured.Draw(light));
    }

    @Test
    public void aModelMovesAllItsMeshesAndCyclesTheirColours() {
        MeshedModel model = new MeshedModel(shaders, "shader");
        Mesh[] meshes = new Mesh[5];
        for (int i = 0; i < meshes.length; i++) {
            meshes[i] = model.createMesh("box");
        }
        model.translate(1, 2);
        model.draw(new float[3]);
        float[] moved = IDENTITY.clone();
        Matrix.translateM(moved, 0, 1, 2, 0);
        // each mesh hands GL its model matrix, then the combined one
        for (int i = 0; i < meshes.length; i++) {
            // With two matrices per mesh, index 2 * i is mesh i's model matrix, which must be the
            // identity moved by x = 1, y = 2, z = 0.
            assertArrayEquals(moved, GLCalls.matrices.get(2 * i), 0);
        }

        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        model.updateColors(colors);
        // Which colour mesh 0 gets is not fixed, so start is found from whether its red or green
        // channel is 1. The later meshes must then follow the list cyclically; with start 1,
        // meshes 0 to 4 get green, blue, red, green, blue.
        int start = meshes[0].getColor()[0] == 1 ? 0 : meshes[0].getColor()[1] == 1 ? 1 : 2;
        for (int i = 0; i < meshes.length; i++) {
            int color = colors[(start + i) % colors.length];
            // Each colour int becomes floats in 0..1 by dividing every channel by 255, with alpha
            // 1.
            assertArrayEquals(new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1 },
                    meshes[i].getColor(), 0);
        }
    }

    @Test
    public void aSpriteCoversThePixelRectangleItIsGiven() {
        G g = new G(data);
        g.setScreenXY(800, 600);
        Sprite2D sprite = new Sprite2D(texture, shader, g);
        sprite.SetRectPosition(10, 20, 110, 70);
        sprite.Draw();

        float[] matrix = GLCalls.matrices.get(0);
        float[] corner = new float[4];
        // The quad's corner (-1, -1) must land on pixel (10, 20) in normalized coordinates, x /
        // 400 - 1 and y / 300 - 1 for 800 x 600, that is (-0.975, -0.9333); (1, 1) must land on
        // (110, 70).
        Matrix.multiplyMV(corner, 0, matrix, 0, new float[] { -1, -1, 1, 1 }, 0);
        assertArrayEquals(new float[] { 10 / 400f - 1, 20 / 300f - 1 }, Arrays.copyOf(corner, 2), 1e-6f);
        Matrix.multiplyMV(corner, 0, matrix, 0, new float[] { 1, 1, 1, 1 }, 0);
        assertArrayEquals(new float[] { 110 / 400f - 1, 70 / 300f - 1 }, Arrays.copyOf(corner, 2), 1e-6f);
        assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, 6 }, GLCalls.drawn);
    }

    @Test
    public void snowCubeMapAndLightDotDraw() {
        // The light dot's expected matrix is built from Camera's projection-view, so the camera is
        // set first: an eye at the origin looking down -Z.
        Camera.setLookAtM(0, 0, 0, 0, 0, -1, 0, 1, 0);

        new Snow(texture, shader, 10, 4, 2, 0).draw();
        assertArrayEquals(new int[] { GLES20.GL_POINTS, 10 }, GLCalls.drawn);
        GLCalls.reset();

        new CubeMapMesh(texture, shader, new float[] { 0, 0, 0 }, 2).draw();
        // The cube map must bind id 7 to the cube map target on unit 0 and draw 36 vertices, that
        // is 6 faces x 2 triangles x 3.
        assertArrayEquals(new int[] { GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_CUBE_MAP, 7 }, GLCalls.bound);
        assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, 36 }, GLCalls.drawn);
        GLCalls.reset();

        LightDot dot = new LightDot(shader);
        dot.draw(new float[] { 1, 2, 3 });
        dot.draw(new float[] { 1, 2, 3 });
        float[] expected = new float[16];
        float[] at = IDENTITY.clone();
        Matrix.translateM(at, 0, 1, 2, 3);
        // Expected matrix: the camera's projection-view times a translation to the drawn point (1,
        // 2, 3).
        Matrix.multiplyMM(expected, 0, Camera.getProjViewMatrix(), 0, at, 0);
        assertArrayEquals(expected, GLCalls.matrices.get(1), 0);
        assertArrayEquals(new int[] { GLES20.GL_POINTS, 1 }, GLCalls.drawn);
    }
}
