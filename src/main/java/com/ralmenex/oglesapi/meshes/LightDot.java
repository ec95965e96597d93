/*
 * Draws one point at a caller-given position with the given shader: each draw translates an
 * identity model matrix by that position, combines it with the camera's projection-view matrix,
 * uploads it as u_MVPMatrix and emits one GL_POINTS vertex. No vertex attribute array is set up
 * here.
 */
package com.ralmenex.oglesapi.meshes;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

public class LightDot {
	private Shader shader;
	
	// model matrix
	private final float[] mvpMatrix = new float[16];
	private final float[] modelMatrix = new float[16];

	private int uMVPMtxHandle;
	
	public LightDot(Shader shader) {
		Matrix.setIdentityM(modelMatrix, 0);
		this.shader = shader;

		uMVPMtxHandle = GLES20.glGetUniformLocation(shader.programId, "u_MVPMatrix");
		G.checkGlError();
	}

	public void draw(float[] pos) {

		GLES20.glUseProgram(shader.programId);
		G.checkGlError();


		Matrix.translateM(modelMatrix, 0, pos[0], pos[1], pos[2]);

		Matrix.multiplyMM(mvpMatrix, 0, Camera.getProjViewMatrix(), 0, modelMatrix, 0);

		// Passing in the combined matrix.
		GLES20.glUniformMatrix4fv(uMVPMtxHandle, 1, false, mvpMatrix, 0);
		G.checkGlError();
		// draw
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		G.checkGlError();

		
		Matrix.setIdentityM(modelMatrix, 0);
	}
}
