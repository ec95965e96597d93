package com.ralmenex.oglesapi.meshes;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.textures.Texture;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 
 * Data types for OpenGL ES 2.0: NOTE: Any time you want to use a preallocated direct buffer with OpenGL ES, you must
 * remember to position() back to the beginning of it, such as when passing texture to GLES20.glDrawElements. Data Types
 * Data Type Suffix Corresponding Java Type GLbyte byte byte GLubyte ub short GLshort short short GLushort us int GLint
 * int int GLuint ui int GLfloat float float
 * 
 */
public class CubeMapMesh {
	/** Store our model data in a float buffer. */
	private final FloatBuffer mCubePositions;
	private final FloatBuffer mCubeTextureCoordinates;

	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	/** shader for this mesh */
	private Shader mShader;

	/** Texture data handle. */
	private Texture mTexture;

	/** This will be used to pass in the model position information. */
	private int aPosition;

	/** This will be used to pass in the texture. */
	private int aTexturePosition;
	/** This will be used to pass in the cube map texture sampler. */
	private int mTextureUniformHandle;
	/** Handle to the MVP matrix. */
	private int mMVPMatrixHandle;

	private final float[] cubeTextureData;
	private final float[] cubePositionData;
	
	/**
	 * Texture coordinates come from a cube of side 2 centred at the origin, so every corner lies
	 * at ±1 on each axis and serves as a 3-component cube map direction. Vertex positions use the
	 * caller's centre and side.
	 */
	public CubeMapMesh(Texture texture, Shader shader, float[] center, float side) {
		this.mTexture = texture;
		// Texture
		cubeTextureData = generateCube(new float[] { 0f, 0f, 0f }, 2f);
		cubePositionData = generateCube(center, side);

		// 4 bytes per float; the 36 vertices of 3 floats each give 108 floats, or 432 bytes. GL
		// reads direct buffers in native byte order.
		mCubePositions = ByteBuffer.allocateDirect(cubePositionData.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		// put() leaves the position at the end, and GL reads from the current position, so it is
		// rewound to 0.
		mCubePositions.put(cubePositionData).position(0);

		mCubeTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureData.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		mCubeTextureCoordinates.put(cubeTextureData).position(0);

		// get Shaders and link handles
		aPosition = GLES20.glGetAttribLocation(shader.programId, "a_Position");
		G.checkGlError();

		aTexturePosition = GLES20.glGetAttribLocation(shader.programId, "a_TexturePosition");
		G.checkGlError();
		mMVPMatrixHandle = GLES20.glGetUniformLocation(shader.programId, "u_MVPMatrix");
		G.checkGlError();

		mTextureUniformHandle = GLES20.glGetUniformLocation(shader.programId, "u_Texture");
		G.checkGlError();

		mShader = shader;
		
		reset();
	}
	
	/**
	 * Uses client-side arrays, so no buffer object may stay bound while the attribute pointers are
	 * set.
	 */
	public void draw() {
		// Unbind any VBOs so client-side arrays are used
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		G.checkGlError();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		G.checkGlError();
		// Set program to be used
		GLES20.glUseProgram(mShader.programId);
		G.checkGlError();

		// Set the active texture unit to texture unit 0.
		mTexture.useCubeMap(0);

		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		G.checkGlError();
		// params
		GLES20.glEnableVertexAttribArray(aPosition);
		G.checkGlError();
		GLES20.glEnableVertexAttribArray(aTexturePosition);
		G.checkGlError();

		// Prepare the Cube coordinate data
		final int positionDataSize = 3; // x, y, z
		// Rewound on every draw so that no other position left on the buffer shifts the data GL
		// reads.
		mCubePositions.position(0);
		GLES20.glVertexAttribPointer(aPosition, positionDataSize, GLES20.GL_FLOAT, false, 0, mCubePositions);
		G.checkGlError();

		mCubeTextureCoordinates.position(0);
		// 3 components per vertex, because a cube map is sampled with a direction vector rather
		// than a 2D coordinate.
		GLES20.glVertexAttribPointer(aTexturePosition, 3, GLES20.GL_FLOAT, false, 0, mCubeTextureCoordinates);
		G.checkGlError();

		// calculate and attache MVPMatrix
		Matrix.multiplyMM(mvpMatrix, 0, Camera.getProjViewMatrix(), 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		G.checkGlError();
		
		// Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 36);
		G.checkGlError();

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(aPosition);
		G.checkGlError();
		GLES20.glDisableVertexAttribArray(aTexturePosition);
		G.checkGlError();
	}

	
	// generate full cube
	private float[] generateCube(float[] center, float side) {
		// Half side: centre (0,0,0) with side 2 gives p = 1, so every coordinate is centre ±1.
		float p = side / 2f;
		float up = center[0] + p, vp = center[1] + p, hp = center[2] + p;
		float un = center[0] - p, vn = center[1] - p, hn = center[2] - p;

		// 36 vertices of x, y, z each, forming 12 triangles in a fixed order; the vertex count in
		// draw depends on this length.
		float[] res = { un, vp, hp, un, vn, hp, up, vp, hp, un, vn, hp, up, vn, hp, up, vp, hp, up, vp, hp, up, vn, hp,
				up, vp, hn, up, vn, hp, up, vn, hn, up, vp, hn, up, vp, hn, up, vn, hn, un, vp, hn, up, vn, hn, un, vn,
				hn, un, vp, hn, un, vp, hn, un, vn, hn, un, vp, hp, un, vn, hn, un, vn, hp, un, vp, hp, un, vp, hn, un,
				vp, hp, up, vp, hn, un, vp, hp, up, vp, hp, up, vp, hn, up, vn, hn, up, vn, hp, un, vn, hn, up, vn, hp,
				un, vn, hp, un, vn, hn };
		return res;
	}

	public void reset() {
		Matrix.setIdentityM(modelMatrix, 0);
	}

}
