// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * Callbacks World.renderScene makes for an object that has this hook.
 */
public interface IRenderHook {
	void beforeRendering(int polyID);

	void afterRendering(int polyID);

	void setCurrentObject3D(Object3D obj);

	void setTransparency(float transparency);

	void onDispose();

	boolean repeatRendering();
}
