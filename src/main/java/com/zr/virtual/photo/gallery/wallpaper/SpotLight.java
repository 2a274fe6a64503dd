/*
 * A jPCT light that also carries a spot direction vector, defaulting to (0, 0, -1); this class
 * only stores that vector.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import com.threed.jpct.Light;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

public class SpotLight extends Light {
	private SimpleVector _spotDirection;


	SpotLight(World world) {
		super(world);

		_spotDirection = new SimpleVector(0, 0, -1);

	}
	
	public void setSpotDirection(float x, float y, float z)
	{
		_spotDirection.set(x, y, z);
	}
	
	/**
	 * Keeps the caller's vector, so the float overload then writes into it and getSpotDirection
	 * returns that same object.
	 */
	public void setSpotDirection(SimpleVector vec)
	{
		_spotDirection = vec;

	}
	
	public SimpleVector getSpotDirection()
	{
		return _spotDirection;
	}
	
	

}
