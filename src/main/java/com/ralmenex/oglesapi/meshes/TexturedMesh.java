/*
 * Renders a lit, textured indexed mesh loaded from two raw app resources into a GL vertex buffer
 * and index buffer. The constructor loads the mesh, looks up the shader's attribute and uniform
 * locations and resets the model matrix. The model matrix collects translate, scale and rotate
 * calls until reset. Draw combines it with the camera's projection-view matrix, passes light, eye
 * position and texture unit 0 to the shader, and draws count triangles from the buffers.
 */
package com.ralmenex.oglesapi.meshes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.textures.Texture;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TexturedMesh {
    private static final Logger log = LoggerFactory.getLogger(TexturedMesh.class);
    private final float[] ModelMatrix = new float[16];
    private final float[] MVPMatrix = new float[16];
    private Shader shad;
    private Texture tex;
    private int aPositionHandle;
    private int aNormalHandle;
    private int aTextureHandle;
    private int uMVPMtxHandle;
    private int uMViewMtxHandle;
    private int uLightHandle;
    /**
     * GL buffer names from Load_Mesh: index 0 is the vertex buffer, index 1 the index buffer.
     */
    private int id [];
    /**
     * Number of triangles, read from the mesh header; Draw issues three indices per triangle.
     */
    private int count;
    private float [] color = new float[4];
    private final String packageName;

    int uEyePosHandle;  //Eye position, needed to compute light reflection in the shader
    int uTexture1Handle; //texture handle at shader

    public TexturedMesh(String mesh, Shader shad, Texture tex, Context c) {
        packageName = c.getApplicationContext().getPackageName();
        // On IOException only a log entry is written and id is not assigned; the location lookups
        // below still run.
        try {
            this.id = Load_Mesh(mesh, c);
        } catch (IOException e) {
            log.error("MeshLoader,  Name="+mesh+" Error: "+e.getMessage());
        }
        this.shad = shad;
        this.tex = tex;
        aPositionHandle = GLES20.glGetAttribLocation(shad.programId, "a_vertex");
        G.checkGlError();
        aNormalHandle = GLES20.glGetAttribLocation(shad.programId,"a_normal");
        G.checkGlError();
        aTextureHandle = GLES20.glGetAttribLocation(shad.programId, "a_texcoord");
        G.checkGlError();
        uMVPMtxHandle = GLES20.glGetUniformLocation(shad.programId, "u_MVPMatrix");
        G.checkGlError();
        uMViewMtxHandle = GLES20.glGetUniformLocation(shad.programId,"u_MVMatrix");
        G.checkGlError();
        uLightHandle =GLES20.glGetUniformLocation(shad.programId, "u_light");
        G.checkGlError();
        uEyePosHandle =GLES20.glGetUniformLocation(shad.programId, "u_EyePos");
        G.checkGlError();
        uTexture1Handle =GLES20.glGetUniformLocation(shad.programId, "s_texture1");
        G.checkGlError();
        reset();
    }


    /**
     * Light is read as one vec3, so it needs at least three floats.
     */
    public void Draw(float[] Light) {
        GLES20.glUseProgram(shad.programId);
        G.checkGlError();
        tex.use(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id[0]);
        G.checkGlError();
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        G.checkGlError();
        GLES20.glEnableVertexAttribArray(aNormalHandle);
        G.checkGlError();
        GLES20.glEnableVertexAttribArray(aTextureHandle);
        G.checkGlError();
        // Each interleaved vertex is 8 floats (32 bytes): position at byte 0, normal at byte 12,
        // texture coordinate at byte 24, matching the resource layout after its header.
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 8*4,0);
        G.checkGlError();
        GLES20.glVertexAttribPointer(aNormalHandle,3,GLES20.GL_FLOAT, false,8*4,3*4);
        G.checkGlError();
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, 8 * 4, 6 * 4);
        G.checkGlError();
        // MVP is projection-view times model; u_MVMatrix receives the model matrix alone.
        Matrix.multiplyMM(MVPMatrix, 0, Camera.getProjViewMatrix(), 0, ModelMatrix, 0);
        GLES20.glUniform1i(uTexture1Handle,0);
        G.checkGlError();
        GLES20.glUniformMatrix4fv(uMViewMtxHandle, 1,  false,ModelMatrix, 0);
        G.checkGlError();
        GLES20.glUniformMatrix4fv(uMVPMtxHandle, 1,  false,MVPMatrix, 0);
        G.checkGlError();
        GLES20.glUniform3fv(uLightHandle, 1, Light, 0);
        G.checkGlError();
        GLES20.glUniform3fv(uEyePosHandle, 1,  Camera.getEyePos(), 0);
        G.checkGlError();
        // Both buffers stay bound after drawing, which is why Snow and Sprite2D unbind both
        // targets before using client-side arrays.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, id[1]);
        G.checkGlError();
        // Indices are 16-bit unsigned, so at most 65536 vertices are addressable; count 100 draws
        // 300 indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count*3, GLES20.GL_UNSIGNED_SHORT, 0);
        G.checkGlError();
        GLES20.glDisableVertexAttribArray(aPositionHandle);
        G.checkGlError();
        GLES20.glDisableVertexAttribArray(aNormalHandle);
        G.checkGlError();
        GLES20.glDisableVertexAttribArray(aTextureHandle);
        G.checkGlError();
    }

    /**
     * Finds the resources packageName:raw/<mesh>_van and _ind by name; _van holds a 20-byte header
     * followed by vertex data, _ind only indices. Returns both GL buffer names and, as a side
     * effect, fills color and count.
     */
    int[] Load_Mesh(String mesh, Context c) throws IOException {
        //Get buffer id's from resources
        int res_id_van = c.getResources().getIdentifier((packageName+":raw/" + mesh + "_van"), null, null);
        int res_id_ind = c.getResources().getIdentifier((packageName+":raw/" + mesh + "_ind"), null, null);
        //Open this resources to load to opengl
        InputStream is_van = c.getResources().openRawResource(res_id_van);
        InputStream is_ind = c.getResources().openRawResource(res_id_ind);
        //Get resource size
        int size_van = is_van.available();
        int size_ind = is_ind.available();
        //Create temp byte buffers for holding resource data
        byte[] buff_van = new byte[size_van];
        byte[] buff_ind = new byte[size_ind];
        //Read resources data to buffers
        is_van.read(buff_van);
        is_van.close();
        is_ind.read(buff_ind);
        is_ind.close();
        //Create Direct buffers for usage them with opengl
        ByteBuffer b_van = ByteBuffer.allocateDirect(size_van-20);
        ByteBuffer b_color = ByteBuffer.allocateDirect(16);
        ByteBuffer b_faces = ByteBuffer.allocateDirect(4);
        ByteBuffer b_ind = ByteBuffer.allocateDirect(size_ind);
        //Put data from temp byte buffers to usage buffers
        b_van.put(buff_van, 20, size_van-20);
        b_ind.put(buff_ind, 0, size_ind);
        b_faces.put(buff_van, 0 ,4);
        b_color.put(buff_van, 4, 16);
        //Mesh data is stored little-endian
        b_faces.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) b_van.order(ByteOrder.LITTLE_ENDIAN)).position(0);
        ((Buffer) b_ind.order(ByteOrder.LITTLE_ENDIAN)).position(0);
        b_color.order(ByteOrder.LITTLE_ENDIAN);
        //Read color and face count from the 20-byte header
        for (int i =0; i< color.length; i++){
            color[i] = b_color.getFloat(i*4);
        }
        count = b_faces.getInt(0);

        int [] buffer_id = new int[2];
        // Both buffers are uploaded once as GL_STATIC_DRAW, and the index buffer is left bound to
        // GL_ELEMENT_ARRAY_BUFFER on return.
        GLES20.glGenBuffers(2, buffer_id, 0);
        G.checkGlError();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer_id[0]);
        G.checkGlError();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, b_van.capacity(), b_van, GLES20.GL_STATIC_DRAW);
        G.checkGlError();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer_id[1]);
        G.checkGlError();
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, b_ind.capacity(), b_ind, GLES20.GL_STATIC_DRAW);
        G.checkGlError();
        return buffer_id;
    }
    /**
     * Transform calls compose on the right of ModelMatrix and persist across draws until reset;
     * translate moves only in x and y.
     */
    public void translate(float x, float y) {
        Matrix.translateM(ModelMatrix, 0, x, y, 0);
    }
    public void scale(float x, float y, float z) {
        Matrix.scaleM(ModelMatrix, 0, x, y, z);
    }
    public void rotateX(float d) {
        Matrix.rotateM(ModelMatrix, 0, d, 1, 0, 0);
    }
    public void rotateY(float d) {
        Matrix.rotateM(ModelMatrix, 0, d, 0, 1, 0);
    }
    public void rotateZ(float d) {
        Matrix.rotateM(ModelMatrix, 0, d, 0, 0, 1);
    }
    public void reset() { Matrix.setIdentityM(ModelMatrix, 0); }
}
