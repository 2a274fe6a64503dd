// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the shader sources and the uniform values set on it (nothing is compiled).
 */
public class GLSLShader {
	private final String vertexSource;
	private final String fragmentSource;
	private final Map<String, Object> uniforms = new HashMap<String, Object>();

	public GLSLShader(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	/** Stores a copy of the vector. */
	public synchronized void setUniform(String name, SimpleVector value) {
		uniforms.put(name, new SimpleVector(value));
	}

	public synchronized void setUniform(String name, int value) {
		uniforms.put(name, Integer.valueOf(value));
	}

	public synchronized void setUniform(String name, float value) {
		uniforms.put(name, Float.valueOf(value));
	}
}
