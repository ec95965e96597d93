/*
 * Draws one textured quad whose whole placement lives in a 4x4 vertex matrix. The quad is two
 * triangles spanning -1..1 in x and y, kept in a direct buffer and fed to GL as client-side
 * arrays. The setters store position, size and angle, then rebuild the matrix from scratch through
 * setSprite, which converts them using screen data from the G instance. Draw unbinds GL buffers,
 * sets program, texture, attributes and matrix in PreDraw, then issues six vertices in DrawSprite.
 */
package com.ralmenex.oglesapi.meshes;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.textures.Texture;
import com.ralmenex.oglesapi.utils.G;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Sprite2D {

    private final float[] VertMtx = new float[16];
    /**
     * Six vertices of five floats each (x, y, z, s, t) form two triangles; the 20-byte stride and
     * offset 3 in PreDraw depend on this layout.
     */
    private float[] quadv = {
            //      x,    y,    z,     s,    t
            -1f, 1.0f, 1.0f, 0.0f, 1.0f,
            -1f, -1f, 1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
            -1f, -1f, 1.0f, 0.0f, 0.0f,
            1.0f, -1f, 1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 1.0f, 1.0f
    };

    private int aPositionHandle;
    private int aTextureHandle;
    private int uTexMtxHandle;
    private int uVertMtxHandle;
    private FloatBuffer mTriangleVertices;
    private G g;
    private Texture tex;
    private Shader shad;
    private float sizeX;
    private float sizeY;
    private float positionX;
    private float positionY;
    private float angleD;

    /**
     * The vertex matrix starts as identity, so the quad covers -1..1 until a setter runs.
     */
    public Sprite2D(Texture tex, Shader shad, G g) {
        this.g = g;
        this.tex = tex;
        this.shad = shad;
        mTriangleVertices = ByteBuffer.allocateDirect(quadv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTriangleVertices.put(quadv)).position(0);
        Matrix.setIdentityM(VertMtx, 0);
        aPositionHandle = GLES20.glGetAttribLocation(shad.programId, "a_vertex");
        aTextureHandle = GLES20.glGetAttribLocation(shad.programId, "a_texcoord");
        uVertMtxHandle = GLES20.glGetUniformLocation(shad.programId, "u_VertMatrix");
    }

    public void setTexture(Texture tex) {
        this.tex = tex;
    }

    protected void PreDraw() {
        GLES20.glUseProgram(shad.programId);
        tex.use(0);

        ((Buffer) mTriangleVertices).position(0);
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVertices);
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        ((Buffer) mTriangleVertices).position(3);
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVertices);
        GLES20.glEnableVertexAttribArray(aTextureHandle);
        GLES20.glUniformMatrix4fv(uVertMtxHandle, 1, false, VertMtx, 0);
    }

    protected void DrawSprite() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    public void Draw() {
        // Unbinding both buffer targets makes the pointers in PreDraw refer to the FloatBuffer
        // rather than to a buffer bound earlier, for instance by TexturedMesh.Draw.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        G.checkGlError();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        G.checkGlError();

        PreDraw();
        DrawSprite();

        GLES20.glDisableVertexAttribArray(aPositionHandle);
        GLES20.glDisableVertexAttribArray(aTextureHandle);

    }

    /**
     * Converts left, bottom, right, top into centre and size with angle 0: l=100, b=50, r=300,
     * t=150 give size 200x100 centred at (200, 100).
     */
    public void SetRectPosition(float l, float b, float r, float t) {
        float sizeX, sizeY, posX, posY;
        sizeX = r - l;
        sizeY = t - b;
        posX = (l + r) / 2.0f;
        posY = (b + t) / 2.0f;
        setSprite(posX, posY, sizeX, sizeY, 0);
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        positionX = posX;
        positionY = posY;
        angleD = 0;
    }

    /**
     * setSize, setPosition and setRotation each rebuild the full matrix from the stored values, so
     * they can be called in any order.
     */
    public void setSize(float sizeX, float sizeY) {
        setSprite(positionX, positionY, sizeX, sizeY, angleD);
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    public void setPosition(float posX, float posY) {
        setSprite(posX, posY, sizeX, sizeY, angleD);
        positionX = posX;
        positionY = posY;
    }

    public void setRotation(float angle) {
        setSprite(positionX, positionY, sizeX, sizeY, angle);
        angleD = angle;
    }

    /**
     * The matrix is rebuilt from identity on every call, so earlier translate, scale or rotate
     * calls are dropped. Because android.opengl.Matrix multiplies each step on the right, vertices
     * are rotated about z first, then scaled, then moved to (oX, oY).
     */
    void setSprite(float position_x, float position_y, float size_x, float size_y, float angle) {
        reset();
        float oX = g.getSteps()[0] * position_x - 1.0f;
        float oY = g.getSteps()[1] * position_y - 1.0f;
        float scaleX = size_x / g.getScreenSize()[0];
        float scaleY = size_y / g.getScreenSize()[1];
        translate(oX, oY);
        scale(scaleX, scaleY);
        rotate(angle);
        this.sizeX = size_x;
        this.sizeY = size_y;
        this.positionX = position_x;
        this.positionY = position_y;
        this.angleD = angle;
    }


    void translate(float x, float y) {
        Matrix.translateM(VertMtx, 0, x, y, 0);
    }

    /**
     * Applies on top of the current matrix; the next setter call discards it.
     */
    public void scale(float x, float y) {
        Matrix.scaleM(VertMtx, 0, x, y, 1);
    }

    void rotate(float d) {
        Matrix.rotateM(VertMtx, 0, d, 0, 0, 1);
    }

    void reset() {
        Matrix.setIdentityM(VertMtx, 0);
    }
}
