/*
 * Groups Mesh objects that share one shader name and one model matrix array, passed by reference,
 * so transforms here move every mesh together. draw renders the meshes in creation order with the
 * same light position.
 */
package com.ralmenex.oglesapi.meshes;

import android.graphics.Color;
import android.opengl.Matrix;

import com.ralmenex.oglesapi.shaders.ShaderLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MeshedModel {

	// shader loader
	private ShaderLoader 	shaderLoader;
	
	private String shaderName;

	// random start index when assigning colors to meshes
	private Random random = new Random();

	private List<Mesh> meshes = new ArrayList<Mesh>();

	// model matrix shared by all meshes
	private final float[] modelMatrix = new float[16];

	public MeshedModel( ShaderLoader shaderLoader, String shaderName) {
		Matrix.setIdentityM(modelMatrix, 0);
		this.shaderLoader=shaderLoader;
		this.shaderName=shaderName;
	}

	public Mesh createMesh(String name) {
		return createMesh(name, shaderName);
	}
	
	
	private Mesh createMesh(String name, String shaderName) {
		// Each Mesh keeps this same modelMatrix array, so a later translate, scale, rotate or
		// reset changes every mesh already created.
		Mesh mesh = new Mesh(modelMatrix, name, shaderLoader.load(shaderName), shaderLoader.getContext());
		meshes.add(mesh);
		return mesh;
	}

	public void draw(final float[] lightPos) {
		for (Mesh mesh : meshes) {
			mesh.draw(lightPos);
		}
	}

	public void updateColors(int colors[]) {
		// Colors are handed out cyclically from a random start; with 3 colors, start 2 and 4
		// meshes they get 2, 0, 1, 2. An empty array makes nextInt throw. Alpha is always 1.
		int ind = random.nextInt(colors.length);
		for (Mesh m : meshes) {
			int color = colors[ind];
			float[] cc = new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
					1f };
			m.setColor(cc);
			ind++;
			if (ind >= colors.length) {
				ind = 0;
			}
		}
	}

	/**
	 * Matrix.translateM post-multiplies in place, so each call adds to the earlier transforms
	 * until reset.
	 */
	public void translate(float x, float y){
		Matrix.translateM(modelMatrix, 0, x, y, 0f);
	}
	
	public void scale(float x, float y, float z){
		Matrix.scaleM(modelMatrix, 0, x, y, z);
	}
	
	public void rotateX(float d) {
		Matrix.rotateM(modelMatrix, 0, d, 1f, 0f, 0f);
	}

	public void rotateY(float d) {
		Matrix.rotateM(modelMatrix, 0, d, 0f, 1f, 0f);
	}

	public void rotateZ(float d) {
		Matrix.rotateM(modelMatrix, 0, d, 0f, 0f, 1f);
	}

	public void reset() {
		Matrix.setIdentityM(modelMatrix, 0);
	}
}
