// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * A triangle mesh (untranslated xyz triples, optional uv pairs, triangle indices) plus a
 * translation and the render settings the wallpaper sets. Nothing is drawn; the mesh is kept so
 * World can cast rays against it.
 */
public class Object3D {
	public static final int COLLISION_CHECK_NONE = 0;
	public static final int COLLISION_CHECK_OTHERS = 1;
	public static final int LIGHTING_ALL_ENABLED = 0;
	public static final int LIGHTING_NO_LIGHTS = 1;
	public static final int TRANSPARENCY_MODE_DEFAULT = 0;
	public static final int TRANSPARENCY_MODE_ADD = 1;

	private static final float[] NO_FLOATS = new float[0];
	private static final int[] NO_INTS = new int[0];

	private volatile float[] coordinates;
	private volatile float[] uvs;
	private volatile int[] indices;
	private final SimpleVector translation = new SimpleVector();

	private volatile int textureId;
	private volatile String textureName;
	private volatile String name;
	private volatile int transparency = -1;
	private volatile int transparencyMode = TRANSPARENCY_MODE_DEFAULT;
	private volatile GLSLShader shader;
	private volatile IRenderHook renderHook;
	private volatile boolean culling = true;
	private volatile int lighting = LIGHTING_ALL_ENABLED;
	private volatile boolean billboarding;
	private volatile int collisionMode = COLLISION_CHECK_NONE;

	/**
	 * @param coordinates xyz triples (copied)
	 * @param uvs uv pairs, may be null (copied)
	 * @param indices three vertex indices per triangle (copied)
	 * @param textureId id from TextureManager
	 */
	public Object3D(float[] coordinates, float[] uvs, int[] indices, int textureId) {
		this.coordinates = coordinates == null ? NO_FLOATS : coordinates.clone();
		this.uvs = uvs == null ? null : uvs.clone();
		this.indices = indices == null ? NO_INTS : indices.clone();
		this.textureId = textureId;
	}

	public synchronized void translate(SimpleVector v) {
		translation.add(v);
	}

	public synchronized void translate(float x, float y, float z) {
		translation.x += x;
		translation.y += y;
		translation.z += z;
	}

	public synchronized void clearTranslation() {
		translation.set(0, 0, 0);
	}

	/** Returns a new copy of the accumulated translation. */
	public synchronized SimpleVector getTranslation() {
		return new SimpleVector(translation);
	}

	/** Remembers the name; takes the id from TextureManager if the name is registered there. */
	public void setTexture(String texName) {
		textureName = texName;
		int id = TextureManager.getInstance().getTextureID(texName);
		if (id != -1) {
			textureId = id;
		}
	}

	/**
	 * The name given to setTexture, or else the name TextureManager currently holds for the
	 * texture id given at construction (null if none).
	 */
	public String getTextureName() {
		String n = textureName;
		if (n != null) {
			return n;
		}
		return TextureManager.getInstance().getNameByID(textureId);
	}

	public int getTextureID() {
		return textureId;
	}

	/** -1 means opaque. */
	public void setTransparency(int value) {
		transparency = value;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTransparencyMode(int mode) {
		transparencyMode = mode;
	}

	public void setShader(GLSLShader s) {
		shader = s;
	}

	public void setRenderHook(IRenderHook hook) {
		renderHook = hook;
	}

	public IRenderHook getRenderHook() {
		return renderHook;
	}

	public void setCulling(boolean on) {
		culling = on;
	}

	public void setLighting(int mode) {
		lighting = mode;
	}

	public void setBillboarding(boolean on) {
		billboarding = on;
	}

	public void setCollisionMode(int mode) {
		collisionMode = mode;
	}

	public int getCollisionMode() {
		return collisionMode;
	}

	/** No-op (no lighting is computed). */
	public void calcNormals() {
	}

	/** No-op (nothing is uploaded). */
	public void build() {
	}

	/** A new object with a copy of the mesh, the texture (id and name) and the translation. */
	public Object3D cloneObject() {
		Object3D copy = new Object3D(coordinates, uvs, indices, textureId);
		copy.textureName = textureName;
		copy.translate(getTranslation());
		return copy;
	}

	/** Drops the mesh; later ray casts miss this object. */
	public void clearObject() {
		coordinates = NO_FLOATS;
		uvs = null;
		indices = NO_INTS;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	/**
	 * {minX, maxX, minY, maxY, minZ, maxZ} of the untranslated mesh (all 0 for an empty mesh).
	 */
	public float[] getBoundingBox() {
		float[] c = coordinates;
		if (c.length < 3) {
			return new float[6];
		}
		float[] box = { c[0], c[0], c[1], c[1], c[2], c[2] };
		for (int i = 0; i + 2 < c.length; i += 3) {
			for (int k = 0; k < 3; k++) {
				box[2 * k] = Math.min(box[2 * k], c[i + k]);
				box[2 * k + 1] = Math.max(box[2 * k + 1], c[i + k]);
			}
		}
		return box;
	}

	/**
	 * Möller–Trumbore against every triangle (both sides) of the translated mesh.
	 *
	 * @param dir unit direction
	 * @return distance to the nearest hit in front of origin, or -1 if none
	 */
	float intersectRay(SimpleVector origin, SimpleVector dir) {
		float[] c = coordinates;
		int[] idx = indices;
		SimpleVector t = getTranslation();
		float ox = origin.x - t.x;
		float oy = origin.y - t.y;
		float oz = origin.z - t.z;
		float best = -1f;
		for (int i = 0; i + 2 < idx.length; i += 3) {
			int a = idx[i] * 3;
			int b = idx[i + 1] * 3;
			int d = idx[i + 2] * 3;
			if (a < 0 || b < 0 || d < 0 || a + 2 >= c.length || b + 2 >= c.length || d + 2 >= c.length) {
				continue;
			}
			float e1x = c[b] - c[a], e1y = c[b + 1] - c[a + 1], e1z = c[b + 2] - c[a + 2];
			float e2x = c[d] - c[a], e2y = c[d + 1] - c[a + 1], e2z = c[d + 2] - c[a + 2];
			// p = dir x e2
			float px = dir.y * e2z - dir.z * e2y;
			float py = dir.z * e2x - dir.x * e2z;
			float pz = dir.x * e2y - dir.y * e2x;
			float det = e1x * px + e1y * py + e1z * pz;
			if (Math.abs(det) < 1e-9f) {
				continue;
			}
			float inv = 1f / det;
			float sx = ox - c[a], sy = oy - c[a + 1], sz = oz - c[a + 2];
			float u = (sx * px + sy * py + sz * pz) * inv;
			if (u < 0f || u > 1f) {
				continue;
			}
			// q = s x e1
			float qx = sy * e1z - sz * e1y;
			float qy = sz * e1x - sx * e1z;
			float qz = sx * e1y - sy * e1x;
			float v = (dir.x * qx + dir.y * qy + dir.z * qz) * inv;
			if (v < 0f || u + v > 1f) {
				continue;
			}
			float dist = (e2x * qx + e2y * qy + e2z * qz) * inv;
			if (dist > 1e-6f && (best < 0f || dist < best)) {
				best = dist;
			}
		}
		return best;
	}
}
