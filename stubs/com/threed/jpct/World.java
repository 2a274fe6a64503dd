// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scene bookkeeping: objects, camera, ambient light, render hooks and ray picking.
 * The object list is copy-on-write, so threads may add/remove/read concurrently.
 */
public class World {
	private final CopyOnWriteArrayList<Object3D> objects = new CopyOnWriteArrayList<Object3D>();
	private volatile Camera camera = new Camera();
	private volatile int[] ambient = { 0, 0, 0 };

	/** Hook passes per object in renderScene (the first plus repeats). */
	private static final int MAX_PASSES = 4;

	public World() {
	}

	/** Adds the object unless it is null or already present. */
	public void addObject(Object3D obj) {
		if (obj != null) {
			objects.addIfAbsent(obj);
		}
	}

	public void removeObject(Object3D obj) {
		objects.remove(obj);
	}

	/** Removes all objects. */
	public void removeAll() {
		objects.clear();
	}

	/** Number of objects. */
	public int getSize() {
		return objects.size();
	}

	/** Enumeration over a snapshot of the objects. */
	public Enumeration<Object3D> getObjects() {
		return Collections.enumeration(objects);
	}

	public boolean containsObject(Object3D obj) {
		return objects.contains(obj);
	}

	public void setCameraTo(Camera cam) {
		camera = cam;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setAmbientLight(int r, int g, int b) {
		ambient = new int[] { r, g, b };
	}

	/**
	 * Draws nothing; runs the render hooks: for each object with a hook, setCurrentObject3D,
	 * beforeRendering(0), repeats while repeatRendering() (at most MAX_PASSES passes), then
	 * afterRendering(0).
	 */
	public void renderScene(FrameBuffer fb) {
		for (Object3D obj : objects) {
			IRenderHook hook = obj.getRenderHook();
			if (hook == null) {
				continue;
			}
			hook.setCurrentObject3D(obj);
			hook.beforeRendering(0);
			int passes = 1;
			while (passes < MAX_PASSES && hook.repeatRendering()) {
				passes++;
			}
			hook.afterRendering(0);
		}
	}

	/** Draws nothing. */
	public void draw(FrameBuffer fb) {
	}

	/**
	 * Casts a ray from origin along direction (normalized here) against the triangles of objects
	 * whose collision mode includes COLLISION_CHECK_OTHERS.
	 *
	 * @return {Float distance, Object3D object} of the nearest hit within maxDistance, or null
	 */
	public Object[] calcMinDistanceAndObject3D(SimpleVector origin, SimpleVector direction, float maxDistance) {
		SimpleVector dir = direction.normalize();
		if (dir.length() == 0f) {
			return null;
		}
		Object3D bestObj = null;
		float best = 0f;
		for (Object3D obj : objects) {
			if ((obj.getCollisionMode() & Object3D.COLLISION_CHECK_OTHERS) == 0) {
				continue;
			}
			float d = obj.intersectRay(origin, dir);
			if (d >= 0f && d <= maxDistance && (bestObj == null || d < best)) {
				best = d;
				bestObj = obj;
			}
		}
		if (bestObj == null) {
			return null;
		}
		return new Object[] { Float.valueOf(best), bestObj };
	}
}
