/*
 * Draws a depth-spread field of textured, fogged planes into an off-screen square texture, then
 * shows that texture on screen over a banded vertical color gradient. The constructor looks up the
 * main shader's locations, bakes the planes into two client-side vertex arrays (the second shifted
 * back by the full depth), creates the render target and builds the two full-screen helper
 * programs. Each draw() first applies any resolution set through setResolution, renders both
 * vertex arrays into the target with alpha blending, then binds the default framebuffer, paints
 * the gradient and blends the target texture over it. Texture unit 0 is the one place where the
 * target texture is handed from the off-screen pass to the final quad.
 */
package com.ralmenex.sky;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.ralmenex.oglesapi.shaders.Shader;
import com.ralmenex.oglesapi.textures.Texture;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.G;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class CloudWithPlane {

	/**
	 * Rectangle of four corners in homogeneous coordinates plus one column-major transform; it is
	 * a CPU-side helper used only while baking vertex data, not drawn itself.
	 */
	public static class Plane {
		/**
		 * Texture coordinates in the same corner order as vertices: index 0 and 1 are the top
		 * edge, 2 and 3 the bottom edge.
		 */
		public static final float[][] uVs = { { 0.0f, 0.0f }, { 1.0f, 0.0f },
				{ 0.0f, 1.0f }, { 1.0f, 1.0f } };

		/**
		 * Untransformed corners, four rows of x, y, z, w.
		 */
		float[][] vertices;
		/**
		 * Column-major 4x4 transform as used by android.opengl.Matrix; reset() makes it identity.
		 */
		float[] matrix;

		/**
		 * Corners are filled row by row: index 0 is (-w/2, h/2), 1 is (w/2, h/2), 2 is (-w/2,
		 * -h/2), 3 is (w/2, -h/2), so the rectangle is centered on the origin with y pointing up.
		 */
		public Plane(int width, int height) {
			vertices = new float[4][4];
			matrix = new float[4 * 4];
			int j, i, c = 0;
			for (i = 0; i < 2; i++) {
				for (j = 0; j < 2; j++) {
					// width / 2 is integer division, so an odd size is off center by half a unit:
					// width 63 gives x from -31 to 32.
					vertices[c][0] = (float) (j * width) - width / 2;
					vertices[c][1] = -((float) (i * height) - height / 2);
					vertices[c++][2] = 0f;
					vertices[c - 1][3] = 1f;
				}
			}

			reset();
		}

		/**
		 * Returns new arrays with each corner multiplied by the current matrix; the stored corners
		 * and matrix are left unchanged, so the call can repeat after further transform changes.
		 */
		public float[][] getRecalculatedVertices() {
			float[][] rVertices = new float[4][4];
			for (int i = 0; i < 4; i++) {
				Matrix.multiplyMV(rVertices[i], 0, matrix, 0, vertices[i], 0);
			}
			return rVertices;
		}

		/**
		 * Writes the translation column directly instead of multiplying, so it replaces any
		 * earlier position; rotation and scale added later with rotateM or scaleM keep this
		 * translation because they multiply on the right.
		 */
		public void setPosition(float x, float y, float z) {
			matrix[12] = x;
			matrix[13] = y;
			matrix[14] = z;
		}

		/**
		 * scaleM and rotateM post-multiply, so the call sequence reset, setPosition, setRotationZ,
		 * setScale yields T*R*S: corners are scaled first, then rotated, then moved.
		 */
		public void setScale(float x, float y, float z) {
			Matrix.scaleM(matrix, 0, x, y, z);
		}

		public void setRotationX(float d) {
			Matrix.rotateM(matrix, 0, d, 1, 0, 0);
		}

		public void setRotationY(float d) {
			Matrix.rotateM(matrix, 0, d, 0, 1, 0);
		}

		public void setRotationZ(float d) {
			Matrix.rotateM(matrix, 0, d, 0, 0, 1);
		}

		public void reset() {
			Matrix.setIdentityM(matrix, 0);
		}
	}

	/**
	 * Stays identity unless a caller changes it; multiplied by the camera's projection-view matrix
	 * each frame.
	 */
	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];

	/**
	 * Depth range of the planes; initBuffers rounds it down to a multiple of zStep, and it also
	 * sets the fog far distance.
	 */
	private int count = 4000;
	/**
	 * Interleaved x, y, z, u, v floats, six vertices per plane, for planes at z from 0 up to
	 * count.
	 */
	private FloatBuffer mPlaneBuffer;
	/**
	 * Same data as mPlaneBuffer with every z lowered by count, so it covers the range just behind
	 * it.
	 */
	private FloatBuffer mShiftedPlaneBuffer;

	public static enum Direction {
		LEFT, TOP, RIGHT, BOTTOM
	};

	/**
	 * Pairs a percentage byte with a packed color.
	 */
	public static class PercentColor {
		byte mPercents;
		int mColor;

		PercentColor(byte percents, int color) {
			mPercents = percents;
			mColor = color;
		}
	}

	private Texture mTexture;
	private Shader mShader;
	private G g;
	private int position;
	private int modelViewMatrix;
	private int projectionMatrix;
	private int map;
	private int fogColor;
	private int fogNear;
	private int fogFar;
	private int uv;
	private int mResolution;
	/**
	 * Resolution waiting to be applied on the next draw; 0 means none is pending.
	 */
	private int mNewResolution;
	/**
	 * Spacing in z between consecutive planes, kept from initBuffers so draw can compute the
	 * vertex count.
	 */
	private int zStep;
	/**
	 * Scratch array shared by every glGen call in this class and its inner classes; each caller
	 * copies the id out before the next generation.
	 */
	int[] genbuf = new int[1];

	private float mFogColorR;
	private float mFogColorG;

	private float mFogColorB;
	private float mFogColorA;

	public int getCount() {
		return count;
	}

	/**
	 * Only records the value; the GL objects are replaced inside setRenderTexture during the next
	 * draw. Passing the current resolution, or 0, leaves nothing pending.
	 */
	public void setResolution(int resolution) {
		if (mResolution != resolution)
			mNewResolution = resolution;
	}

	/**
	 * Square target of resolution by resolution pixels. Nothing happens when the size is
	 * unchanged, so the constructor call with the initial value builds the first target.
	 */
	private void changeResolution(int resolution) {
		if (mResolution != resolution) {
			mResolution = resolution;
			// The old target is freed first; GL skips the 0 that stands before the first one.
			GLES20.glDeleteFramebuffers(1, new int[] { frameBuffer }, 0);
			g.checkGlError();
			GLES20.glDeleteTextures(1, new int[] { frameTexture }, 0);
			g.checkGlError();
			int[] handles = new int[2];
			// On an incomplete framebuffer makeRenderTarget leaves handles as zeros, so both
			// fields become 0 and the planes are drawn to the default framebuffer with the screen
			// viewport.
			makeRenderTarget(mResolution, mResolution, handles);
			frameBuffer = handles[0];
			frameTexture = handles[1];
		}
	}

	/**
	 * The int is read as RGBA with red in the top byte; the unsigned shift keeps red non-negative.
	 * Example: 0xFF8000FF gives R 1.0, G 128/255 about 0.502, B 0.0, A 1.0.
	 */
	public void setFogColor(int color) {
		mFogColorR = (color >>> 24) / 255f;
		mFogColorG = ((color >> 16) & 0xff) / 255f;
		mFogColorB = ((color >> 8) & 0xff) / 255f;
		mFogColorA = (color & 0xff) / 255f;
	}

	/**
	 * Needs a current GL context because it compiles programs and creates buffers, textures and a
	 * framebuffer. zStep must be positive since initBuffers divides by it.
	 */
	public CloudWithPlane(Texture texture, Shader shader, G g, int zStep,
			int resolution, int fogColor) {
		this.g = g;
		this.setFogColor(fogColor);
		mTexture = texture;
		mShader = shader;
		position = GLES20.glGetAttribLocation(mShader.programId, "position");
		g.checkGlError();
		uv = GLES20.glGetAttribLocation(mShader.programId, "uv");
		g.checkGlError();
		modelViewMatrix = GLES20.glGetUniformLocation(mShader.programId,
				"modelViewMatrix");
		g.checkGlError();
		projectionMatrix = GLES20.glGetUniformLocation(mShader.programId,
				"projectionMatrix");
		g.checkGlError();
		map = GLES20.glGetUniformLocation(mShader.programId, "map");
		g.checkGlError();
		this.fogColor = GLES20.glGetUniformLocation(mShader.programId,
				"fogColor");
		g.checkGlError();
		this.fogNear = GLES20.glGetUniformLocation(mShader.programId, "fogNear");
		g.checkGlError();
		this.fogFar = GLES20.glGetUniformLocation(mShader.programId, "fogFar");
		g.checkGlError();

		initBuffers(zStep);
		reset();
		changeResolution(resolution);
		// Quad and QuadGradient are inner classes that use g, genbuf and loadShader from this
		// object, so they are created only after g is assigned.
		quad = new Quad();
		quadGradient = new QuadGradient(null, null);

	}

	/**
	 * Can be called again to rebuild the planes; it replaces both FloatBuffers with new ones and
	 * updates zStep.
	 */
	public void initBuffers(int zStep) {

		// Example: count 4000 with zStep 300 leaves a remainder of 100, so count becomes 13 * 300
		// = 3900 and 13 planes are made.
		if (count % zStep != 0) {
			count = count / zStep * zStep;
		}
		// Thirty floats per plane: two triangles of three vertices with five floats each; for the
		// example above, 390 floats.
		float[] buff = new float[count * 30 / zStep];

		Plane plane = new Plane(64, 64);
		Random randomGenerator = new Random();
		for (int z = 0; z < count; z += zStep) {
			plane.reset();
			// x lies in [-500, 500) and y in (-175, 25], since nextFloat returns values in [0, 1).
			float x = randomGenerator.nextFloat() * 1000.0f - 500.0f;
			float y = -randomGenerator.nextFloat() * 200.0f + 25.0f;
			plane.setPosition(x, y, z);
			// Random spin of 0 to just under 180 degrees around the view axis.
			plane.setRotationZ((float) Math.toDegrees(Math.random() * Math.PI));
			// Scale lies in [0.5, 2.0); multiplying two random values pushes most planes toward
			// the small end.
			float size = 0.5f + 1.5f * (float) (Math.random() * Math.random());
			plane.setScale(size, size, 1.0f);
			float[][] vertices = plane.getRecalculatedVertices();
			// Each plane is stored as triangles (0, 1, 2) and (1, 2, 3) of the transformed
			// corners, which covers the rectangle for GL_TRIANGLES.
			buff[z / zStep * 30 + 0] = vertices[0][0];
			buff[z / zStep * 30 + 1] = vertices[0][1];
			buff[z / zStep * 30 + 2] = vertices[0][2];
			buff[z / zStep * 30 + 3] = Plane.uVs[0][0];
			buff[z / zStep * 30 + 4] = Plane.uVs[0][1];
			buff[z / zStep * 30 + 5] = vertices[1][0];
			buff[z / zStep * 30 + 6] = vertices[1][1];
			buff[z / zStep * 30 + 7] = vertices[1][2];
			buff[z / zStep * 30 + 8] = Plane.uVs[1][0];
			buff[z / zStep * 30 + 9] = Plane.uVs[1][1];
			buff[z / zStep * 30 + 10] = vertices[2][0];
			buff[z / zStep * 30 + 11] = vertices[2][1];
			buff[z / zStep * 30 + 12] = vertices[2][2];
			buff[z / zStep * 30 + 13] = Plane.uVs[2][0];
			buff[z / zStep * 30 + 14] = Plane.uVs[2][1];
			buff[z / zStep * 30 + 15] = vertices[1][0];
			buff[z / zStep * 30 + 16] = vertices[1][1];
			buff[z / zStep * 30 + 17] = vertices[1][2];
			buff[z / zStep * 30 + 18] = Plane.uVs[1][0];
			buff[z / zStep * 30 + 19] = Plane.uVs[1][1];
			buff[z / zStep * 30 + 20] = vertices[2][0];
			buff[z / zStep * 30 + 21] = vertices[2][1];
			buff[z / zStep * 30 + 22] = vertices[2][2];
			buff[z / zStep * 30 + 23] = Plane.uVs[2][0];
			buff[z / zStep * 30 + 24] = Plane.uVs[2][1];
			buff[z / zStep * 30 + 25] = vertices[3][0];
			buff[z / zStep * 30 + 26] = vertices[3][1];
			buff[z / zStep * 30 + 27] = vertices[3][2];
			buff[z / zStep * 30 + 28] = Plane.uVs[3][0];
			buff[z / zStep * 30 + 29] = Plane.uVs[3][1];

		}

		// FloatBuffer.put copies the array, so editing buff below does not change this buffer.
		if (mPlaneBuffer != null) {
			synchronized (mPlaneBuffer) {
				mPlaneBuffer = ByteBuffer.allocateDirect(buff.length * 4)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				mPlaneBuffer.put(buff).position(0);
			}
		} else {
			mPlaneBuffer = ByteBuffer.allocateDirect(buff.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			mPlaneBuffer.put(buff).position(0);
		}

		// Second copy of the planes, shifted back by the full depth
		for (int z = 0; z < count; z += zStep) {
			// Offsets 2, 7, 12, 17, 22 and 27 are the z values of the six vertices; with count
			// 3900 a plane at z 300 moves to z -3600.
			buff[z / zStep * 30 + 2] -= count;
			buff[z / zStep * 30 + 7] -= count;
			buff[z / zStep * 30 + 12] -= count;
			buff[z / zStep * 30 + 17] -= count;
			buff[z / zStep * 30 + 22] -= count;
			buff[z / zStep * 30 + 27] -= count;
		}

		if (mShiftedPlaneBuffer != null) {
			synchronized (mShiftedPlaneBuffer) {
				mShiftedPlaneBuffer = ByteBuffer.allocateDirect(buff.length * 4)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				mShiftedPlaneBuffer.put(buff).position(0);
			}
		} else {
			mShiftedPlaneBuffer = ByteBuffer.allocateDirect(buff.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			mShiftedPlaneBuffer.put(buff).position(0);
		}
		// Stored last, after both buffers exist, so draw's vertex count matches them.
		this.zStep = zStep;
	}

	/**
	 * Binds the framebuffer that following draws go to, sets a viewport matching it and binds
	 * frameTexture on unit 0. A pending resolution is applied here, inside the render pass.
	 */
	private void setRenderTexture(int frameBuffer, int frameTexture) {
		if (mNewResolution != 0) {
			changeResolution(mNewResolution);
			mNewResolution = 0;
			// The caller passed the target that was just replaced.
			frameBuffer = this.frameBuffer;
		}

		// Id 0 is the default framebuffer, which gets the full screen size; any other id is the
		// square target.
		if (frameBuffer == 0) {
			GLES20.glViewport(0, 0, g.getScreenSize()[0], g.getScreenSize()[1]);
			g.checkGlError();
		} else {
			GLES20.glViewport(0, 0, mResolution, mResolution);
			g.checkGlError();
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
		g.checkGlError();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		g.checkGlError();
		// In the off-screen pass this binds 0, so the target texture is not bound for sampling
		// while it is being written.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
		g.checkGlError();
	}

	public int frameBuffer;
	public int frameTexture;

	/**
	 * Returns the glCheckFramebufferStatus result; changeResolution ignores it and relies on
	 * handles instead.
	 */
	private int makeRenderTarget(int width, int height, int[] handles) {

		GLES20.glGenTextures(1, genbuf, 0);
		g.checkGlError();
		int renderTex = genbuf[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTex);
		g.checkGlError();

		// Clamp-to-edge wrapping and a non-mipmap min filter keep the texture complete in OpenGL
		// ES 2.0 even when the size is not a power of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		g.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);
		g.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		g.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		g.checkGlError();

		// A null pixel pointer allocates storage without filling it; the first draw clears it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width,
				height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		g.checkGlError();

		GLES20.glGenFramebuffers(1, genbuf, 0);
		g.checkGlError();
		int frameBuf = genbuf[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuf);
		g.checkGlError();
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTex, 0);
		g.checkGlError();

		// Only a complete framebuffer is unbound and reported through handles. Otherwise the new
		// framebuffer and texture are deleted, and the status is returned.
		int res = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (res == GLES20.GL_FRAMEBUFFER_COMPLETE) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			g.checkGlError();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			g.checkGlError();
			handles[0] = frameBuf;
			handles[1] = renderTex;
		} else {
			GLES20.glDeleteFramebuffers(1, new int[] { frameBuf }, 0);
			g.checkGlError();
			GLES20.glDeleteTextures(1, new int[] { renderTex }, 0);
			g.checkGlError();
		}

		return res;
	}

	/**
	 * Creates and fills one texture on unit active and returns its id in a one-element array; the
	 * texture stays bound afterwards.
	 */
	public static int[] buildTexture(int active, int format, int type,
			int width, int height, Buffer buffer, int wrap_s, int wrap_t,
			int min_filter, int mag_filter) {
		int texture[] = new int[1];
		// Alignment 1 makes GL read pixel rows tightly packed, so row byte widths that are not
		// multiples of 4 upload correctly.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		G.checkGlError();
		GLES20.glGenTextures(1, texture, 0);
		G.checkGlError();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + active);
		G.checkGlError();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		G.checkGlError();

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0,
				format, type, buffer);
		G.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				wrap_s);
		G.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				wrap_t);
		G.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, min_filter);
		G.checkGlError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, mag_filter);
		G.checkGlError();
		return texture;

	}

	/**
	 * Attaches the given texture as color attachment 0 and returns the id; the framebuffer remains
	 * bound and its completeness is not checked here.
	 */
	public static int[] buildFramebuffer(int texture) {
		int framebuffer[] = new int[1];
		GLES20.glGenFramebuffers(1, framebuffer, 0);
		G.checkGlError();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		G.checkGlError();
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
		G.checkGlError();
		return framebuffer;
	}

	/**
	 * Full-screen textured quad that shows the render target, dividing color by alpha in its
	 * fragment shader.
	 */
	class Quad {

		Quad() {
			// Four vertices of x, y, z, u, v as a triangle strip over all of clip space; v is 1 at
			// the top, matching GL's bottom-left texture origin, so the image is upright.
			quadv = new float[] { -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, -1.0f, -1.0f,
					0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, -1.0f,
					0.0f, 1.0f, 0.0f };
			glQuadVB = createBuffer(quadv);
			// Field initializers such as quadVS run before this constructor body, so the shader
			// strings are already set here.
			mQProgram = Compile(quadVS, quadFS);
			maQPosition = GLES20.glGetAttribLocation(mQProgram, "vPosition");
			g.checkGlError();
			maQTexCoord = GLES20.glGetAttribLocation(mQProgram, "vTexCoord0");
			g.checkGlError();
			muQTexture = GLES20.glGetUniformLocation(mQProgram, "uTexture0");
			g.checkGlError();
		}

		final float quadv[];
		private int glQuadVB;

		private int mQProgram;
		private final String quadVS = "precision mediump float;\n"
				+ "attribute vec4 vPosition;\n" + "attribute vec4 vTexCoord0;\n"
				+ "varying vec2 TexCoord0;\n" + "void main() {\n"
				+ "\tgl_Position = vPosition;\n" + "\tTexCoord0 = vTexCoord0.xy;\n"
				+ "}\n";

		private final String quadFS = "precision mediump float;\n"
				+ "uniform sampler2D uTexture0;\n" + "varying vec2 TexCoord0;\n"
				+ "void main() {\n"
				+ "\tvec4 color = texture2D(uTexture0, TexCoord0.xy);\n"
				+ "\tcolor.rgb*=1.0/color.a;\n" + "\tgl_FragColor=color;\n"
				+ "}\n";

		private int maQPosition;
		private int maQTexCoord;
		private int muQTexture;

		/**
		 * Draws from the vertex buffer object with no index buffer, with depth testing turned off
		 * so the quad covers everything. Depth testing stays disabled after the call.
		 */
		public void DrawQuad() {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			g.checkGlError();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			g.checkGlError();

			// Draw quad
			GLES20.glUseProgram(mQProgram);
			g.checkGlError();
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			g.checkGlError();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glQuadVB);
			g.checkGlError();
			GLES20.glEnableVertexAttribArray(maQPosition);
			g.checkGlError();
			// Stride 20 bytes is five floats per vertex; texture coordinates start 12 bytes in,
			// after x, y, z.
			GLES20.glVertexAttribPointer(maQPosition, 3, GLES20.GL_FLOAT,
					false, 5 * 4, 0);
			g.checkGlError();
			GLES20.glEnableVertexAttribArray(maQTexCoord);
			g.checkGlError();
			GLES20.glVertexAttribPointer(maQTexCoord, 2, GLES20.GL_FLOAT,
					false, 5 * 4, 3 * 4);
			g.checkGlError();

			// Unbinding is safe once the pointers are set, because each attribute keeps the buffer
			// that was bound when glVertexAttribPointer was called.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			g.checkGlError();

			// Samples unit 0, where setRenderTexture(0, frameTexture) bound the target texture.
			GLES20.glUniform1i(muQTexture, 0);
			g.checkGlError();
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			g.checkGlError();

			GLES20.glDisableVertexAttribArray(maQPosition);
			g.checkGlError();
			GLES20.glDisableVertexAttribArray(maQTexCoord);
			g.checkGlError();
		}

		/**
		 * Links both shaders into a new program and returns its id.
		 */
		private int Compile(String vs, String fs) {
			int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs);
			int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs);
			int prog = GLES20.glCreateProgram();
			g.checkGlError();
			GLES20.glAttachShader(prog, vertexShader);
			g.checkGlError();
			GLES20.glAttachShader(prog, fragmentShader);
			g.checkGlError();
			GLES20.glLinkProgram(prog);
			g.checkGlError();

			return prog;

		}

		/**
		 * Uploads the floats once into a static buffer object and returns its id, leaving
		 * GL_ARRAY_BUFFER unbound.
		 */
		private int createBuffer(float[] buff) {
			FloatBuffer buffer = ByteBuffer.allocateDirect(buff.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			buffer.put(buff);
			buffer.position(0);

			GLES20.glGenBuffers(1, genbuf, 0);
			g.checkGlError();
			int bufferId = genbuf[0];
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
			g.checkGlError();
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buff.length * 4,
					buffer, GLES20.GL_STATIC_DRAW);
			g.checkGlError();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			g.checkGlError();
			return bufferId;

		}

	}

	/**
	 * Full-screen background of horizontal color bands drawn with per-vertex colors.
	 */
	public class QuadGradient {

		private final float[] mQuadArray;

		private int mQuadBuffer;
		private final String quadVertexShader = "precision mediump float;\n"
				+ "attribute vec3 a_position;\n"
				+ "attribute vec3 a_color;\n" + "varying vec4 v_color;\n"
				+ "void main() {\n" + "\tgl_Position = vec4 (a_position, 1.0);\n"
				+ "\tv_color = vec4(a_color, 1.0);\n" + "}\n";

		private final String quadFragmentShader = "precision mediump float;\n"
				+ "varying vec4 v_color;\n" + "void main() {\n"
				+ "\tgl_FragColor = v_color;\n" + "}\n";

		private int mQuadProgram;
		private int mAPosition;
		private int mAColor;

		public QuadGradient(Direction direction,
				PercentColor... percentColors) {
			// Eight vertices of x, y, z, r, g, b in left/right pairs at y = 1, 0.3, 0 and -1, so
			// colors blend vertically between those four rows.
			mQuadArray = new float[] { -1.0f, 1.0f, 0.0f, 0.015686275f,
					0.078431375f, 0.18039216f, 1.0f, 1.0f, 0.0f, 0.015686275f,
					0.078431375f, 0.18039216f, -1.0f, 0.3f, 0.0f, 0.11372549f,
					0.3137255f, 0.56078434f, 1.0f, 0.3f, 0.0f, 0.11372549f,
					0.3137255f, 0.56078434f, -1.0f, 0.0f, 0.0f, 0.32156864f,
					0.6f, 0.81960785f, 1.0f, 0.0f, 0.0f, 0.32156864f, 0.6f,
					0.81960785f, -1.0f, -1.0f, 0.0f, 0.11372549f, 0.3137255f,
					0.56078434f, 1.0f, -1.0f, 0.0f, 0.11372549f, 0.3137255f,
					0.56078434f
			};
			mQuadBuffer = createBuffer(mQuadArray);
			mQuadProgram = compile(quadVertexShader, quadFragmentShader);
			mAPosition = GLES20.glGetAttribLocation(mQuadProgram, "a_position");
			mAColor = GLES20.glGetAttribLocation(mQuadProgram, "a_color");
		}

		/**
		 * Private, yet callable from the outer draw, since Java lets an enclosing class reach
		 * private members of its inner classes.
		 */
		private void draw() {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			g.checkGlError();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			g.checkGlError();

			GLES20.glUseProgram(mQuadProgram);
			g.checkGlError();

			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			g.checkGlError();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mQuadBuffer);
			g.checkGlError();

			GLES20.glEnableVertexAttribArray(mAPosition);
			g.checkGlError();
			GLES20.glVertexAttribPointer(mAPosition, 3, GLES20.GL_FLOAT,
					false, 6 * 4, 0);
			g.checkGlError();

			GLES20.glEnableVertexAttribArray(mAColor);
			g.checkGlError();
			GLES20.glVertexAttribPointer(mAColor, 3, GLES20.GL_FLOAT, false,
					6 * 4, 3 * 4);
			g.checkGlError();

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			g.checkGlError();

			// Eight vertices in a strip make six triangles, two for each of the three bands.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 8);
			g.checkGlError();

			GLES20.glDisableVertexAttribArray(mAPosition);
			g.checkGlError();
			GLES20.glDisableVertexAttribArray(mAColor);
			g.checkGlError();
		}

		private int compile(String vs, String fs) {
			int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs);
			int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs);
			int prog = GLES20.glCreateProgram();
			g.checkGlError();
			GLES20.glAttachShader(prog, vertexShader);
			g.checkGlError();
			GLES20.glAttachShader(prog, fragmentShader);
			g.checkGlError();
			GLES20.glLinkProgram(prog);
			g.checkGlError();

			return prog;

		}

		private int createBuffer(float[] buff) {
			FloatBuffer buffer = ByteBuffer.allocateDirect(buff.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			buffer.put(buff);
			buffer.position(0);

			GLES20.glGenBuffers(1, genbuf, 0);
			g.checkGlError();
			int bufferId = genbuf[0];
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
			g.checkGlError();
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buff.length * 4,
					buffer, GLES20.GL_STATIC_DRAW);
			g.checkGlError();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			g.checkGlError();
			return bufferId;

		}
	}

	public Quad quad;
	public QuadGradient quadGradient;

	/**
	 * Depends on GL_ARRAY_BUFFER being 0, because the plane attributes point at client-side
	 * FloatBuffers instead of a buffer object.
	 */
	public void draw() {
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		g.checkGlError();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		g.checkGlError();
		setRenderTexture(frameBuffer, 0);
		// Fully transparent clear, so target areas without planes let the gradient show through
		// after compositing.
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glUseProgram(mShader.programId);
		g.checkGlError();

		mTexture.use(0);

		GLES20.glEnableVertexAttribArray(position);
		g.checkGlError();
		GLES20.glEnableVertexAttribArray(uv);
		g.checkGlError();

		// Calculate model view matrix
		Matrix.multiplyMM(mvpMatrix, 0, Camera.getProjViewMatrix(), 0,
				modelMatrix, 0);

		// The uniform named modelViewMatrix receives projection * view * model, and the projection
		// alone goes to projectionMatrix.
		GLES20.glUniformMatrix4fv(modelViewMatrix, 1, false, mvpMatrix, 0);
		g.checkGlError();

		GLES20.glUniformMatrix4fv(projectionMatrix, 1, false,
				Camera.getProjMatrix(), 0);
		g.checkGlError();

		// Fog runs from -100 to three quarters of count; with count 4000 the far value is 3000.
		GLES20.glUniform1f(fogNear, -100);
		g.checkGlError();

		GLES20.glUniform1f(fogFar, this.getCount() * 0.75f);
		g.checkGlError();

		GLES20.glUniform4f(fogColor, mFogColorR, mFogColorG, mFogColorB,
				mFogColorA);
		g.checkGlError();

		// Standard alpha blending; it stays enabled for the gradient and the final quad later in
		// this method.
		GLES20.glEnable(GLES20.GL_BLEND);
		g.checkGlError();
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		g.checkGlError();

		// Android's glVertexAttribPointer with a Buffer starts at the buffer's current position,
		// so position 0 reads x, y, z and position 3 reads u, v of the same vertices.
		mShiftedPlaneBuffer.position(0);
		GLES20.glVertexAttribPointer(this.position, 3, GLES20.GL_FLOAT, false,
				5 * 4, mShiftedPlaneBuffer);
		g.checkGlError();

		mShiftedPlaneBuffer.position(3);
		GLES20.glVertexAttribPointer(this.uv, 2, GLES20.GL_FLOAT, false, 5 * 4,
				mShiftedPlaneBuffer);
		g.checkGlError();
		// Six vertices per plane: count 3900 with zStep 300 draws 78 vertices.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count / zStep * 6);
		g.checkGlError();

		// The unshifted planes are drawn after the shifted ones, so with blending they appear over
		// the farther copy wherever the two overlap.
		mPlaneBuffer.position(0);
		GLES20.glVertexAttribPointer(this.position, 3, GLES20.GL_FLOAT, false,
				5 * 4, mPlaneBuffer);
		g.checkGlError();
		mPlaneBuffer.position(3);
		GLES20.glVertexAttribPointer(this.uv, 2, GLES20.GL_FLOAT, false, 5 * 4,
				mPlaneBuffer);
		g.checkGlError();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count / zStep * 6);
		g.checkGlError();

		GLES20.glDisableVertexAttribArray(position);
		g.checkGlError();
		GLES20.glDisableVertexAttribArray(uv);
		g.checkGlError();
		// Switches to the default framebuffer at screen size and binds the rendered texture on
		// unit 0 for the quad.
		setRenderTexture(0, frameTexture);
		// The gradient goes first and the quad is blended over it, since blending is still on.
		this.quadGradient.draw();
		this.quad.DrawQuad();
	}

	/**
	 * Sets the plane group transform back to identity.
	 */
	public void reset() {
		Matrix.setIdentityM(modelMatrix, 0);
	}

	/**
	 * Returns the compiled shader id, or 0 after logging the source and the info log when
	 * compilation fails.
	 */
	private int loadShader(int type, String shaderCode) {

		// create a vertex shader type (GLES20.GL_VERTEX_SHADER)
		// or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
		int shader = GLES20.glCreateShader(type);
		g.checkGlError();

		// add the source code to the shader and compile it
		GLES20.glShaderSource(shader, shaderCode);
		g.checkGlError();
		GLES20.glCompileShader(shader);
		g.checkGlError();
		int[] success = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, success, 0);
		g.checkGlError();
		if (success[0] == 0) {
			Log.e("ERROR COMPILE SHADER", "Could not compile shader name:"
					+ shaderCode + " =>" + type + ":");
			Log.e("ERROR COMPILE SHADER", GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			g.checkGlError();
			shader = 0;
		}

		if (shader != 0)
			Log.i("Shader", GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

}
