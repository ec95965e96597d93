/*
 * Draws a set of textured point particles in 3D whose per-particle data is written once, in the
 * constructor. The constructor looks up the shader's attribute and uniform locations, fills a
 * direct float buffer with eight floats per particle, and resets the model matrix to identity.
 * Each draw call feeds that buffer to the shader as client-side vertex arrays and passes a
 * normalized time value that wraps every speed seconds. It then multiplies the camera's
 * projection-view matrix by the model matrix and renders count points with alpha blending.
 */
package com.ralmenex.oglesapi.meshes;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.textures.Texture;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class Snow {
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private Texture texture;
    private Shader shader;
    private float speed;
    private int count;

    private int aPositionStart;
    private int aPositionEnd;
    private int aDelta;
    private int aSize;
    private int uTime;
    private int uMVPMtxHandle;

    private FloatBuffer mParticleData;

    public Snow(Texture texture, Shader shader, int count, float speed, float size, float angle) {
        this.texture = texture;
        this.shader = shader;
        this.speed = speed;
        this.count = count;

        aPositionStart = GLES20.glGetAttribLocation(shader.programId, "aPositionStart");
        G.checkGlError();
        aPositionEnd = GLES20.glGetAttribLocation(shader.programId, "aPositionEnd");
        G.checkGlError();
        aDelta = GLES20.glGetAttribLocation(shader.programId, "aDelta");
        G.checkGlError();
        aSize = GLES20.glGetAttribLocation(shader.programId, "aSize");
        G.checkGlError();
        uTime = GLES20.glGetUniformLocation(shader.programId, "uTime");
        G.checkGlError();
        uMVPMtxHandle = GLES20.glGetUniformLocation(shader.programId, "u_MVPMatrix");
        G.checkGlError();

        // Layout per particle: floats 0-2 are the start xyz, 3-5 the end xyz, 6 the size and 7 the
        // delta; this order must match the positions 0, 3, 6 and 7 used in draw.
        float[] buff = new float[count * 8];
        Random rnd = new Random();


        for (int i = 0; i < count; i++) {
            buff[i * 8 + 0] = randomInRange(rnd,-6, 6);  //x start
            // Every particle starts at y 9 and ends at y -2; only x and z are random, each in [-6,
            // 6].
            buff[i * 8 + 1] = 9;                  //y start
            buff[i * 8 + 2] = randomInRange(rnd,-6, 6);  //z start
            buff[i * 8 + 3] = randomInRange(rnd,-6, 6);  //x end
            buff[i * 8 + 4] = -2;                  //y end
            buff[i * 8 + 5] = randomInRange(rnd,-6, 6);  //z end
            // Size lies in [0.5*size, 1.5*size): with size 10 and nextFloat 0.2 it is
            // (0.2-0.5)*10+10 = 7.
            buff[i * 8 + 6] = ((rnd.nextFloat() - 0.5f) * size + size);  //initial particle size
            // A per-particle value in [0, 1); how it combines with uTime is decided in the shader.
            buff[i * 8 + 7] = rnd.nextFloat();     //delta
        }

        // Direct buffer in native byte order, 4 bytes per float, so GL can read it as a
        // client-side array.
        mParticleData = ByteBuffer.allocateDirect(buff.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        ((Buffer) mParticleData.put(buff)).position(0);

        reset();
    }

    /**
     * Both branches compute min + f*(max-min), with f in (0, 1] in the first and [0, 1) in the
     * second; for -6..6 and f = 0.25 the result is -3.
     */
    private static float randomInRange(Random random, float min, float max) {
        if (random.nextFloat() < 0.5f) {
            return min + ((1 - random.nextFloat()) * (max - min));
        } else {
            return min + (random.nextFloat() * (max - min));
        }
    }

    public void draw() {
        // Unbinding both buffer targets makes the attribute pointers below refer to mParticleData
        // itself, not to offsets into a buffer left bound elsewhere, such as by TexturedMesh.Draw.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        G.checkGlError();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        G.checkGlError();

        GLES20.glUseProgram(shader.programId);
        G.checkGlError();

        texture.use(0);

        final int DATA_STRIDE_BYTES = 8 * 4;

        GLES20.glEnableVertexAttribArray(aPositionStart);
        G.checkGlError();
        GLES20.glEnableVertexAttribArray(aPositionEnd);
        G.checkGlError();
        GLES20.glEnableVertexAttribArray(aSize);
        G.checkGlError();
        GLES20.glEnableVertexAttribArray(aDelta);
        G.checkGlError();

        ((Buffer) mParticleData).position(0);
        GLES20.glVertexAttribPointer(aPositionStart, 3, GLES20.GL_FLOAT, false, DATA_STRIDE_BYTES, mParticleData);
        G.checkGlError();
        ((Buffer) mParticleData).position(3);
        GLES20.glVertexAttribPointer(aPositionEnd, 3, GLES20.GL_FLOAT, false, DATA_STRIDE_BYTES, mParticleData);
        G.checkGlError();
        ((Buffer) mParticleData).position(6);
        GLES20.glVertexAttribPointer(aSize, 1, GLES20.GL_FLOAT, false, DATA_STRIDE_BYTES, mParticleData);
        G.checkGlError();
        ((Buffer) mParticleData).position(7);
        GLES20.glVertexAttribPointer(aDelta, 1, GLES20.GL_FLOAT, false, DATA_STRIDE_BYTES, mParticleData);
        G.checkGlError();

        GLES20.glUniform1f(uTime, getDTime(speed));
        G.checkGlError();

        Matrix.multiplyMM(mvpMatrix, 0, Camera.getProjViewMatrix(), 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(uMVPMtxHandle, 1, false, mvpMatrix, 0);
        G.checkGlError();

        GLES20.glEnable(GLES20.GL_BLEND);
        G.checkGlError();
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        G.checkGlError();

        // One point per particle; source-alpha blending is enabled only around this call and
        // disabled right after.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        G.checkGlError();

        GLES20.glDisable(GLES20.GL_BLEND);
        G.checkGlError();

        GLES20.glDisableVertexAttribArray(aPositionStart);
        G.checkGlError();
        GLES20.glDisableVertexAttribArray(aPositionEnd);
        G.checkGlError();
        GLES20.glDisableVertexAttribArray(aSize);
        G.checkGlError();
        GLES20.glDisableVertexAttribArray(aDelta);
        G.checkGlError();
    }

    /**
     * Returns the fraction of the current period of speed seconds, in [0, 1): speed 2 at uptime
     * 5500 ms gives 1500/2000 = 0.75. A speed of zero yields NaN.
     */
    private float getDTime(float speed) {
        return (SystemClock.uptimeMillis() % (1000f * speed)) / (1000f * speed);
    }

    /**
     * Nothing else in this class changes modelMatrix, so after reset the MVP equals the camera's
     * projection-view matrix.
     */
    public void reset() {
        Matrix.setIdentityM(modelMatrix, 0);
    }
}
