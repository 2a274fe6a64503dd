/*
 * A jPCT camera driven by elapsed time. animate accumulates yaw and pitch from angular speeds and
 * rebuilds the rotation, while moveByTime slides the camera horizontally along axes captured by
 * storeCurrentRotationAxis. The stored axes are flattened to y = 0. storeCurrentRotationAxis must
 * therefore run before moveByTime, and again after the view turns, for movement to follow the
 * view.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import com.threed.jpct.Camera;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.zr.graphics.animation.IAnimatedElement;

public class TimeDependCamera extends Camera implements IAnimatedElement {
	
	private String _id;
	SimpleVector _vx;
	SimpleVector _vz;
	/**
	 * Radians per millisecond.
	 */
	private float _angleSpeedX=0;
	private float _angleSpeedY=0;
	
	private float _currentAngleX=0;
	private float _currentAngleY=0;
	
	private Matrix _identityMatrix;
	
	private float _maxXangle;
	private float _minXangle;
	
	private SimpleVector _speedVector;
	private SimpleVector _axisXvector;
	private SimpleVector _axisZvector;
	
	private SimpleVector _tempXvector;
	private SimpleVector _tempZvector;
	
	public TimeDependCamera()
	{
		_identityMatrix = new Matrix();
		_identityMatrix.setIdentity();
		
		_maxXangle = (float)Math.PI/2;
		_minXangle = -(float)Math.PI/2;
		
		_speedVector = new SimpleVector();
		
		setBack(_identityMatrix);
		
		_axisXvector = new SimpleVector();
		_axisZvector = new SimpleVector();
		
		_tempXvector = new SimpleVector();
		_tempZvector = new SimpleVector();
	}
	public void setAngleSpeedX(float speed)
	{
		_angleSpeedX = speed;
	}
	
	public void setAngleSpeedY(float speed)
	{
		_angleSpeedY = speed;
	}
	
	
	public void rotateByTime(int millis)
	{
		// Angles are running totals; pitch is clamped to ±π/2 so the view cannot tip past straight
		// up or down.
		_currentAngleX+=_angleSpeedX*millis;
		//на всякий случай проверяем
		if (_currentAngleX > _maxXangle)
			_currentAngleX = _maxXangle;
		if (_currentAngleX < _minXangle)
			_currentAngleX = _minXangle;
		
		_currentAngleY+=_angleSpeedY*millis;
		
		// Reset to identity on each call; it is the matrix passed to setBack in the constructor.
		_identityMatrix.setIdentity();
		
		rotateY(_currentAngleY);
		rotateX(_currentAngleX);
	}
	public void storeCurrentRotationAxis()
	{
		// Zeroing Y and renormalizing keeps movement level whatever the pitch.
		_axisZvector = getZAxis();
		_axisZvector.y=0;
		_axisZvector = _axisZvector.normalize();
		
		_axisXvector = getXAxis();
		_axisXvector.y=0;
		_axisXvector = _axisXvector.normalize();
	}
	
	public void moveByTime(int millis)
	{
		

		// speedVector.y drives the forward axis and speedVector.x the sideways one; millis goes to
		// moveCamera as the distance factor.
		_tempZvector.set(-_axisZvector.x*_speedVector.y, 0, _axisZvector.z*_speedVector.y);
		_tempXvector.set(-_axisXvector.x*_speedVector.x, 0, _axisXvector.z*_speedVector.x);
		
		moveCamera(_tempZvector, millis);
		moveCamera(_tempXvector, millis);
	}
	
	


	@Override
	public String getId() {
		return _id;
	}




	@Override
	public void setId(String id) {
		_id = id;
	}



	@Override
	public void animate(int millis) {
		rotateByTime(millis);
		// the angles are in radians, so a full turn is 2 pi
		if (_currentAngleY > 2*Math.PI)
			_currentAngleY-=2*Math.PI;
		if (_currentAngleY < -2*Math.PI)
			_currentAngleY+=2*Math.PI;
		
	}
	
	public void setSpeedVector(float x, float y)
	{
		
		_speedVector.x = x;
		_speedVector.y = y;
		
		
	}
	public void setCurrentAngleX(float value)
	{
		_currentAngleX = value;
	}
	
	public void setCurrentAngleY(float value)
	{
		_currentAngleY = value;
	}

}
