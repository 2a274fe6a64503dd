/*
 * Mutable state for one particle: position, velocity, delay and lifetime counters and the object
 * that draws it; only the two vectors are allocated here.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public class Particle {
	public SimpleVector currentPosition;
	public SimpleVector speedVec;
	public int delayTime;
	public int lifeTime;
	public Object3D particleGraphics;
	
	public Particle()
	{
		currentPosition = new SimpleVector();
		speedVec = new SimpleVector();
	}
}
