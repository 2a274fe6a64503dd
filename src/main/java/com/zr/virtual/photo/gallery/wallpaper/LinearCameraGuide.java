/*
 * Moves a camera position and a look-at target independently along straight segments between
 * random points inside a box, driven by elapsed time. calculatePositions is the per-frame entry
 * point. It advances each point by its speed vector times the elapsed milliseconds. Once the
 * distance to the segment's end point stops shrinking, it calls a designate method that starts a
 * new segment from the old end point. Both halves share one scratch vector and repeat the same
 * steps with their own line, speed vector and last-distance field, and speed or bounds changed
 * through the setters take effect only when the next segment is chosen.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import com.threed.jpct.SimpleVector;

import java.util.Random;

public class LinearCameraGuide {
	/**
	 * Returned by reference from getPosition, so callers see it change in place each update.
	 */
	private SimpleVector _position;
	private SimpleVector _target;
	private float _minimalDistance=1;
	private float _speed=0.001f;
	
	/**
	 * point2 is the end the target moves toward and point1 the previous end.
	 */
	private GeomLine3D _targetLine;
	private GeomLine3D _positionLine;
	/**
	 * Displacement per millisecond: a unit direction scaled by _speed at the moment the segment
	 * was chosen.
	 */
	private SimpleVector _positionSpeedVec;
	private SimpleVector _targetSpeedVec;
	
	/**
	 * Starts at 0, so the first calculatePositions call always sees a larger distance and picks
	 * new segments for both points.
	 */
	private float _lastPositionToFinalDistance;
	private float _lastTargetToFinalDistance;
	
	private float _minX;
	private float _maxX;
	
	private float _minY;
	private float _maxY;
	
	private float _minZ;
	private float _maxZ;
	
	/**
	 * Reused by every update step to avoid allocating per frame; its contents are only meaningful
	 * within one step.
	 */
	private  SimpleVector _tempVector = new SimpleVector();
	
	
	public LinearCameraGuide()
	{
		_targetLine = new GeomLine3D();
		_positionLine = new GeomLine3D();
		_positionSpeedVec = new SimpleVector();
		_targetSpeedVec = new SimpleVector();
		
		_position = new SimpleVector();
		_target = new SimpleVector();
		_position.set(0, -32, -35);
		_target.set(0, -32, -_minimalDistance);
		
		_positionSpeedVec.set(0, 0, -_speed);
		_targetSpeedVec.set(0, 0, -_speed);
		
		_targetLine.point1.set(0, 0, 0);
		_targetLine.point2.set(_target);
		
		_positionLine.point1.set(0, 0, 0);
		_positionLine.point2.set(_position);
		
		_lastTargetToFinalDistance = 0;
		_lastPositionToFinalDistance = 0;
		
		_minX = -30;
		_maxX = 30;
		
		// With min and max Y both 0, every random end point lies in the y = 0 plane until the
		// setters change them.
		_minY = 0;
		_maxY = 0;
		
		_minZ = -30;
		_maxZ = 30;
	}
	private void designateTargetCourse()
	{
		
		Random rand = new Random(); 
		// The new segment starts where the last one was meant to end, not at the current target,
		// which may already be past it.
		_targetLine.point1.set(_targetLine.point2);
		float x,y,z;
		// Retries until the new segment is longer than _minimalDistance; the bounds must allow
		// such a point, or this loop never ends.
		do
		{
			 // Each coordinate is uniform over [min, max); with the X default of -30..30, a
			 // nextFloat of 0.25 gives -15.
			 x = _minX + rand.nextFloat() * (_maxX - _minX);
			 y = _minY + rand.nextFloat() * (_maxY - _minY);
			 z = _minZ + rand.nextFloat() * (_maxZ - _minZ);
			 
			 _targetLine.point2.set(x, y, z);
			 _targetSpeedVec.set(_targetLine.point2);
			 _targetSpeedVec.sub(_targetLine.point1);
		}
		while(!(_targetSpeedVec.length() >_minimalDistance));
		
		// Normalizing and then scaling yields _speed units per millisecond along the segment; with
		// the default 0.001, a 16 ms frame moves 0.016 units.
		_targetSpeedVec = _targetSpeedVec.normalize();
		_targetSpeedVec.scalarMul(_speed);
	}
	
	public void calculatePositions(long millis)
	{
		
		_tempVector.set(_positionSpeedVec);
		_tempVector.scalarMul(millis);
		_position.add(_tempVector);
		_tempVector.set(_position);
		//toFinalVector = finalVector - position;
		_tempVector.sub(this._positionLine.point2);
		float distanceToFinal = _tempVector.length();
		
		// On a straight segment the distance shrinks until the end point and grows after it.
		// Example: from (0,-32,-35) with speed (0,0,-0.001), a 16 ms call reaches z -35.016, and
		// the distance of 0.016 exceeds 0, so a new course is chosen.
		if (distanceToFinal > _lastPositionToFinalDistance) {// overshot the end point
	
			// поедем в следующую
			designatePositionCourse();
			_tempVector.set(_position);
			_tempVector.sub(this._positionLine.point2);
			// Measured against the new end point, so the next comparison tracks progress on the
			// new segment.
			_lastPositionToFinalDistance = _tempVector.length();
	
		} else {
			_lastPositionToFinalDistance = distanceToFinal;
		}
		//target
		_tempVector.set(_targetSpeedVec);
		_tempVector.scalarMul(millis);
		_target.add(_tempVector);
		_tempVector.set(_target);
		//toFinalVector = finalVector - position;
		_tempVector.sub(_targetLine.point2);
		float targetDistanceToFinal = _tempVector.length();
		
		if (targetDistanceToFinal > _lastTargetToFinalDistance) {// overshot the end point
	
			// поедем в следующую
			designateTargetCourse();
			_tempVector.set(_target);
			_tempVector.sub(_targetLine.point2);
			_lastTargetToFinalDistance = _tempVector.length();
	
		} else {
			_lastTargetToFinalDistance = targetDistanceToFinal;
		}
		
	}
	
	
	private void followTargetCourse()
	{
		_position.set(_targetLine.point1);
		_positionLine.point1.set(_targetLine.point1);
		
		_positionLine.point2.set(_targetLine.point2);
			
		_positionSpeedVec.set(_targetSpeedVec);
	}
	private void designatePositionCourse()
	{
		Random rand = new Random(); 
		// Mirrors designateTargetCourse, but for the position line and its speed vector.
		_positionLine.point1.set(_positionLine.point2);
		float x,y,z;
		do
		{
			 x = _minX + rand.nextFloat() * (_maxX - _minX);
			 y = _minY + rand.nextFloat() * (_maxY - _minY);
			 z = _minZ + rand.nextFloat() * (_maxZ - _minZ);
			 
			 _positionLine.point2.set(x, y, z);
			 _positionSpeedVec.set(_positionLine.point2);
			 _positionSpeedVec.sub(_positionLine.point1);
		}
		while(!(_positionSpeedVec.length() >_minimalDistance));
		
		_positionSpeedVec = _positionSpeedVec.normalize();
		_positionSpeedVec.scalarMul(_speed);
		
	}
	
	
	public SimpleVector getPosition()
	{
		return _position;
	}
	public SimpleVector getTarget()
	{
		return _target;
	}
	
	public void setMinX(float value)
	{
		_minX = value;
	}
	public void setMinY(float value)
	{
		_minY = value;
	}
	public void setMinZ(float value)
	{
		_minZ = value;
	}
	
	public void setMaxX(float value)
	{
		_maxX = value;
	}
	public void setMaxY(float value)
	{
		_maxY = value;
	}
	public void setMaxZ(float value)
	{
		_maxZ = value;
	}
	
	public void setSpeed(float speed)
	{
		_speed = speed;
	}
	public void setMinimalDistance(float distance)
	{
		_minimalDistance = distance;
	}
	
	public void setPosition(float x,float y,float z)
	{
		_position.set(x, y, z);
	}
	public void setTarget(float x,float y,float z)
	{
		_target.set(x, y, z);
	}
}
