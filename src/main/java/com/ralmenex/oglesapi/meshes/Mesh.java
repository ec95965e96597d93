package com.ralmenex.oglesapi.meshes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Data types for OpenGL ES 2.0: NOTE: Any time you want to use a preallocated direct buffer with OpenGL ES, you must
 * remember to position() back to the beginning of it, such as when passing texture to GLES20.glDrawElements. Data Types
 * Data Type Suffix Corresponding Java Type GLbyte byte byte GLubyte ub short GLshort short short GLushort us int GLint
 * int int GLuint ui int GLfloat float float
 * 
 */
public class Mesh {

	private static final Logger log = LoggerFactory.getLogger(Mesh.class);

	// application package name
	private final String packageName;

	private int[] id;

	private float[] color = new float[4];

	// number of faces
	private int count;
	private Shader shader;

	private final float[] mvpMatrix = new float[16];

	private final float[] modelMatrix;

	private int aPositionHandle;

	private int aNormalHandle;

	private int uMVPMtxHandle;

	private int uMViewMtxHandle;

	private int uLightHandle;

	private int uColorHandle;

	int uEyePosHandle;

	/**
	 * The model matrix is kept by reference, not copied, so later changes by the caller show up on
	 * the next draw. MeshedModel hands the same array to all its meshes.
	 */
	public Mesh(float[] modelMatrix, String name, Shader shader, Context context) {
		// Initialize the buffers.
		this.modelMatrix = modelMatrix;
		packageName = context.getApplicationContext().getPackageName();

		// try to load mesh
		try {
			// An IOException is only logged. id then stays unset, and construction goes on to
			// fetch the shader handles.
			id = loadMesh(name, context);
		} catch (IOException e) {
			log.error("Name=" + name + " Error: " + e.getMessage());
		}

		this.shader = shader;

		aPositionHandle = GLES20.glGetAttribLocation(shader.programId, "a_vertex");
		G.checkGlError();

		aNormalHandle = GLES20.glGetAttribLocation(shader.programId, "a_normal");
		G.checkGlError();

		uMVPMtxHandle = GLES20.glGetUniformLocation(shader.programId, "u_MVPMatrix");
		G.checkGlError();

		uMViewMtxHandle = GLES20.glGetUniformLocation(shader.programId, "u_MVMatrix");
		G.checkGlError();

		uLightHandle = GLES20.glGetUniformLocation(shader.programId, "u_light");
		G.checkGlError();

		uColorHandle = GLES20.glGetUniformLocation(shader.programId, "u_color");
		G.checkGlError();

		uEyePosHandle = GLES20.glGetUniformLocation(shader.programId, "u_EyePos");
		G.checkGlError();

	}

	public void setColor(float[] color) {
		this.color = color;
	}

	public float[] getColor() {
		return color;
	}

	public void draw(float[] lightPos) {

		// Set program to be used
		GLES20.glUseProgram(shader.programId);
		G.checkGlError();

		// VBO for vertex (faster)
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id[0]);
		G.checkGlError();

		// params
		GLES20.glEnableVertexAttribArray(aPositionHandle);
		G.checkGlError();
		GLES20.glEnableVertexAttribArray(aNormalHandle);
		G.checkGlError();

		// Bind an attribute's data: interleaved position and normal, 6 floats per vertex
		GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 4 * 6, 0);
		G.checkGlError();
		GLES20.glVertexAttribPointer(aNormalHandle, 3, GLES20.GL_FLOAT, false, 4 * 6, 4 * 3);
		G.checkGlError();

		// calculate and attache MVPMatrix
		Matrix.multiplyMM(mvpMatrix, 0, Camera.getProjViewMatrix(), 0, modelMatrix, 0);

		// Passing in the modelview matrix.
		GLES20.glUniformMatrix4fv(uMViewMtxHandle, 1, false, modelMatrix, 0);
		G.checkGlError();
		// Passing in the combined matrix.
		GLES20.glUniformMatrix4fv(uMVPMtxHandle, 1, false, mvpMatrix, 0);
		G.checkGlError();

		// light position
		GLES20.glUniform3fv(uLightHandle, 1, lightPos, 0);
		G.checkGlError();

		// vertex color
		GLES20.glUniform4fv(uColorHandle, 1, color, 0);
		G.checkGlError();

		// Position of camera
		GLES20.glUniform3fv(uEyePosHandle, 1, Camera.getEyePos(), 0);
		G.checkGlError();
		
		// VBO for index (faster)
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, id[1]);
		G.checkGlError();
		// Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, count * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		G.checkGlError();

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(aPositionHandle);
		G.checkGlError();
		GLES20.glDisableVertexAttribArray(aNormalHandle);
		G.checkGlError();
	}

	/**
	 * Reads raw resources <name>_van and <name>_ind. The _van file has a 4-byte little-endian face
	 * count, then 4 little-endian floats of RGBA (bytes 4..19), then interleaved vertex data. The
	 * _ind file is index data only.
	 */
	private int[] loadMesh(String meshName, Context context) throws IOException {

		final int res_id_van = context.getResources().getIdentifier(packageName + ":raw/" + meshName + "_van", null, null);
		final int res_id_ind = context.getResources().getIdentifier(packageName + ":raw/" + meshName + "_ind", null, null);

		int size_van, size_ind;
		byte[] buff_van, buff_ind;
		// Both streams are closed, whether or not opening and reading them succeeds.
		try (InputStream is_van = context.getResources().openRawResource(res_id_van);
				InputStream is_ind = context.getResources().openRawResource(res_id_ind)) {
			size_van = is_van.available();
			size_ind = is_ind.available();

			buff_van = new byte[size_van];
			buff_ind = new byte[size_ind];

			is_van.read(buff_van);
			is_ind.read(buff_ind);
		}

		// Drops the 20-byte header. A file shorter than 20 bytes gives a negative capacity, and
		// allocateDirect throws.
		ByteBuffer b_van = ByteBuffer.allocateDirect(size_van - 20);
		ByteBuffer b_color = ByteBuffer.allocateDirect(4 * 4);
		ByteBuffer b_faces = ByteBuffer.allocateDirect(4);

		ByteBuffer b_ind = ByteBuffer.allocateDirect(size_ind);

		// header: face count (4 bytes), then RGBA color (16 bytes), then vertex data
		b_van.put(buff_van, 20, size_van - 20);
		b_ind.put(buff_ind, 0, size_ind);
		b_faces.put(buff_van, 0, 4);
		b_color.put(buff_van, 4, 4 * 4);

		// order little_endian
		b_faces.order(ByteOrder.LITTLE_ENDIAN);
		// glBufferData reads from the current position, which put() moved to the end. b_faces and
		// b_color use absolute gets, so their position does not matter.
		b_van.order(ByteOrder.LITTLE_ENDIAN).position(0);
		b_ind.order(ByteOrder.LITTLE_ENDIAN).position(0);
		b_color.order(ByteOrder.LITTLE_ENDIAN);

		// Overwrites the 4 entries of the current color array with the header's RGBA.
		for (int i = 0; i < color.length; i++) {
			color[i] = b_color.getFloat(i * 4);
		}

		count = b_faces.getInt(0);

		int[] buffer_id = new int[2];

		// Index 0 is the vertex VBO and index 1 the index VBO; draw binds them in that order. Both
		// stay bound after this method.
		GLES20.glGenBuffers(2, buffer_id, 0); // generate
		G.checkGlError();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer_id[0]); // bind
		G.checkGlError();

		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, b_van.capacity(), b_van, GLES20.GL_STATIC_DRAW); // allocate
		G.checkGlError();

		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer_id[1]); // bind
		G.checkGlError();

		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, b_ind.capacity(), b_ind, GLES20.GL_STATIC_DRAW); // allocate
		G.checkGlError();

		return buffer_id;
	}

}
