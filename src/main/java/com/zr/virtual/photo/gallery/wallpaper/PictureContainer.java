/*
 * Holds the state of one displayed picture: its position, size, Y rotation, wall, texture name,
 * the 3D objects for the image and its border, and public animation fields. Beyond accessors, its
 * only logic is disposeObjects, which clears whichever of the two 3D objects has been set.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public class PictureContainer {
	private SimpleVector _picturePosition;
	private float _imageW;
	private float _imageH;
	private Object3D _pictureGraphics;
	private Object3D _pictureBorder;
	private float _rotationAngleY;
	private int _assignedWall;
	
	private String _currentTexture;
	/**
	 * Codes meant for _assignedWall; the setter stores any int without checking it against these.
	 */
	public static final int FRONT_WALL = 0;
	public static final int BACK_WALL = 1;
	public static final int RIGHT_WALL = 2;
	public static final int LEFT_WALL = 3;
	
	/**
	 * Set to -1 by the constructor.
	 */
	public int currentTransparency;
	
	/**
	 * Animation states for mode, which starts as MODE_NONE; nothing in this class changes it
	 * afterward.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_PLAY_ENTER_SEQUENCE = 1;
	public static final int MODE_PLAY_EXIT_SEQUENCE = 2;
	public static final int MODE_COUNT_DELAY = 3;
	public static final int MODE_RECREATED = 4;
	public int mode;
	public int toPlayFadeOutCounter;
	
	public int animationTime;
	
	
	public PictureContainer()
	{
		_picturePosition = new SimpleVector();
		currentTransparency = -1;
		mode = MODE_NONE;
		animationTime=0;
	}
	
	public SimpleVector getPicturePosition()
	{
		return _picturePosition;
	}
	/**
	 * Keeps the passed vector itself, so the float overload later writes into the caller's vector.
	 */
	public void setPicturePosition(SimpleVector vector)
	{
		_picturePosition = vector;
	}
	
	public void setPicturePosition(float x,float y,float z)
	{
		_picturePosition.set(x, y, z);
	}
	public Object3D getPictureGraphics()
	{
		return _pictureGraphics;
	}
	public void setPictureGraphics(Object3D obj)
	{
		_pictureGraphics = obj;
	}
	public Object3D getPictureBorder()
	{
		return _pictureBorder;
	}
	public void setPictureBorder(Object3D obj)
	{
		_pictureBorder = obj;
	}
	
	public float getImageW()
	{
		return _imageW;
	}
	public void setImageW(float w)
	{
		_imageW = w;
	}
	public float getImageH()
	{
		return _imageH;
	}
	public void setImageH(float h)
	{
		_imageH = h;
	}
	
	public float getRotationAngleY()
	{
		return _rotationAngleY;
	}
	public void setRotationAngleY(float value)
	{
		_rotationAngleY = value;
	}
	
	/**
	 * A null object is skipped; the references stay set after clearing.
	 */
	public void disposeObjects()
	{
		if (_pictureGraphics != null) {
			_pictureGraphics.clearObject();
		}
		if (_pictureBorder != null) {
			_pictureBorder.clearObject();
		}
	}
	public String getTextureName()
	{
		return _currentTexture;
	}
	
	public void setTextureName(String value)
	{
		_currentTexture = value;
	}
	
	public int getAssignedWall()
	{
		return _assignedWall;
	}
	public void setAssignedWall(int value)
	{
		_assignedWall = value;
	}
	
}
