package com.ralmenex.oglesapi.utils;

import android.opengl.Matrix;

//Class which work with matrixes
//class is used to compute view matrix and receive benefits from:
//1)frustumM OpenGL ES function for compute frustum matrix;
//2)lookAtM OpenGL ES function for compute view matrix;
//3)multiplyMM OpenGL ES function for multiply of two matrix's
public class Camera {

	/**
	 * All state is static, so every user of this class shares one camera. The getters return these
	 * arrays directly, so writing into them changes the camera.
	 */
	static float[] projMatrix = new float[16];
	static float[] viewMatrix = new float[16];
	static float[] projViewMatrix = new float[16];
	static float[] eyePos=new float[3];
	
	//frustumM - function for creating
	//Define a projection matrix in terms of a six clipping planes
	public static void setfrustumMProj(float left, float right, float bottom,
			float top, float near, float far) {
		Matrix.setIdentityM(projMatrix, 0);
		Matrix.frustumM(projMatrix, 0,left, right, bottom, top, near, far);
	}

	/**
	 *@param fovy
	              Field of view in degrees
	 *@param aspect
	              Aspect ratio
	 * Define a projection matrix in terms of a field of view angle, an aspect
	 * ratio, and Z clip planes.
	 */
	public static void setPerspectiveM(float fovy, float aspect, float zNear,
			float zFar) {
		// This updates only projMatrix. projViewMatrix is recomputed in setLookAtM, so call that
		// afterwards.
		perspectiveM(projMatrix, 0, fovy, aspect, zNear, zFar);

	}

	// lookAtM - function for receiving view matrix

	public static void setLookAtM(float eyeX, float eyeY, float eyeZ,
			float centerX, float centerY, float centerZ, float upX, float upY,
			float upZ) {
		Matrix.setLookAtM(viewMatrix, 0, 
				  eyeX,    eyeY,    eyeZ,
				  centerX,    centerY,  centerZ,
				  upX,       upY,     upZ);
    	// projViewMatrix is refreshed only here. After any projection change, setLookAtM must run
    	// again before projViewMatrix matches it.
    	Matrix.multiplyMM(projViewMatrix, 0, projMatrix, 0, viewMatrix, 0);
    	// eyePos keeps the last eye position so a caller can move from it on the next frame.
    	eyePos[0]=eyeX;eyePos[1]=eyeY;eyePos[2]=eyeZ;
	}

	public static float[] getProjMatrix() {
		return projMatrix;
	}

	public static float[] getViewMatrix() {
		return viewMatrix;
	}

	public static float[] getProjViewMatrix() {
		return projViewMatrix;
	}
		
	public static float[] getEyePos() {
		return eyePos;
	}

	/**
	 * Define a projection matrix in terms of a field of view angle, an aspect
	 * ratio, and Z clip planes.
	 * 
	 * @param m
	 *            the float array that holds the perspective matrix
	 * @param offset
	 *            the offset into float array m where the perspective matrix
	 *            data is written
	 * @param fovy
	 *            field of view in y direction, in degrees
	 * @param aspect
	 *            width to height aspect ratio of the viewport
	 * @param zNear
	 *            z-value of near plane
	 * @param zFar
	 *            z-value of far plane
	 */
	private static void perspectiveM(float[] m, int offset, float fovy,
			float aspect, float zNear, float zFar) {
		// fovy is the full vertical angle in degrees. fovy * PI / 360 gives the half angle in
		// radians. Example: fovy 90 gives tan(PI/4) = 1, so f = 1.
		float f = 1.0f / (float) Math.tan(fovy * (Math.PI / 360.0f));
		// This is negative when zFar > zNear. Equal planes divide by zero and give an infinite
		// value.
		float rangeReciprocal = 1.0f / (zNear - zFar);

		m[offset + 0] = f / aspect;
		m[offset + 1] = 0.0f;
		m[offset + 2] = 0.0f;
		m[offset + 3] = 0.0f;

		m[offset + 4] = 0.0f;
		m[offset + 5] = f;
		m[offset + 6] = 0.0f;
		m[offset + 7] = 0.0f;

		m[offset + 8] = 0.0f;
		m[offset + 9] = 0.0f;
		m[offset + 10] = (zFar + zNear) * rangeReciprocal;
		// This -1 copies -z into w, so the perspective divide scales x and y by distance.
		m[offset + 11] = -1.0f;

		m[offset + 12] = 0.0f;
		m[offset + 13] = 0.0f;
		m[offset + 14] = 2.0f * zFar * zNear * rangeReciprocal;
		m[offset + 15] = 0.0f;
	}
}
