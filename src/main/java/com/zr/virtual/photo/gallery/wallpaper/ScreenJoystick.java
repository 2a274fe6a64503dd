/*
 * Turns touches near a fixed screen point into a virtual joystick reading. A down event within
 * _controllerRadius of that point captures its pointer id and start location. Later moves compute
 * an inclination as start minus current plus a carried offset, then scale it into a normalized
 * vector with a dead zone, read through getInclinationVectorX and getInclinationVectorY. Lifting
 * the captured pointer, or any ACTION_UP, clears all state. updateSprite draws the controller
 * shifted by the raw inclination, so it shows the latest events only when called after them.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.view.MotionEvent;

import com.zr.graphics.OverlaySprite;

public class ScreenJoystick {

	/**
	 * Id of the captured touch pointer, or -1 when none is captured.
	 */
	private int _pointerId;
	private float _controllerRadius;
	private int _startX;
	private int _startY;
	private int _inclinationOffsetX;
	private int _inclinationOffsetY;

	private int _maxInclination;
	private int _inclinationX;
	private int _inclinationY;

	private int _positionX;
	private int _positionY;

	private boolean _isEnabled;
	private OverlaySprite _controllerSprite;

	private int _posOffset;

	private float _normalInclinationX;
	private float _normalInclinationY;

	// паразитный участок в начале радиуса
	// (сейчас принимаемый как минимальное отклонение в единицах от начала до
	// _maxInclination
	private float _startMargin;

	public ScreenJoystick(OverlaySprite sprite, int circleSize,
			int maxInclination, int screenWidth, int screenHeight) {
		_pointerId = -1;

		_controllerRadius = circleSize;
		// The cast binds before the division, so this is integer division: circleSize 100 and
		// maxInclination 150 give 150 - 50 = 100.
		_maxInclination = maxInclination - (int) _controllerRadius / 2;
		// The passed screen width and height serve directly as the joystick centre coordinates.
		_positionX = screenWidth;
		_positionY = screenHeight;

		_inclinationOffsetX = 0;
		_inclinationOffsetY = 0;

		_isEnabled = true;
		_controllerSprite = sprite;
		_normalInclinationX = 0;
		_normalInclinationY = 0;
		// Shifts the drawn sprite up and left by circleSize from the centre point.
		_posOffset = -circleSize;

		_startMargin = 0.12f;

		_controllerSprite.setPos(_positionX + _posOffset, _positionY
				+ _posOffset);
	}

	/**
	 * Maps an action code to a label; unknown codes come back as their number in text.
	 */
	private String actionName(int k) {

		switch (k) {
		case MotionEvent.ACTION_DOWN:
			return "DOWN";
		case MotionEvent.ACTION_MOVE:
			return "MOVE";
		case MotionEvent.ACTION_UP:
			return "UP";
		case MotionEvent.ACTION_POINTER_UP:
			return "POINTNER_UP";
		case MotionEvent.ACTION_POINTER_DOWN:
			return "POITNER_DOWN";
		case MotionEvent.ACTION_CANCEL:
			return "CANCEL";
		}
		return String.valueOf(k);

	}

	public void processMotionEvent(MotionEvent event) {
		if (!_isEnabled) {
			return;
		}
		int action;
		try {
			// The masked action drops the pointer-index bits, so multi-touch actions match the
			// plain constants below.
			action = event.getActionMasked();

		} catch (Throwable e) {
			// fallback when getActionMasked is unavailable
			action = event.getAction();
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger going down while one is captured only refreshes the captured
			// pointer's reading.
			if (_pointerId == -1) {
				makeStartPoint(event);

			} else {
				moveAction(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveAction(event);
			break;
		// Any ACTION_UP ends the gesture, whichever pointer it reports.
		case MotionEvent.ACTION_UP:
			resetMovement();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = event.getActionIndex();	    
			final int pointerId = event.getPointerId(pointerIndex);
			// Other fingers lifting leave the capture in place.
			if (pointerId == _pointerId) {
				resetMovement();
			} else {
				moveAction(event);
			}
			break;

		}
	}

	private void moveAction(MotionEvent event) {
		boolean res = false;
		int x =0;
		int y = 0;
		int index= 0;
		// Pointer indices shift as fingers come and go, so the captured id is searched for each
		// time. If it is absent, including when nothing is captured, nothing changes.
		for (index = 0; index < event.getPointerCount(); index++) {
			if (event.getPointerId(index) == _pointerId) {
				res = true;

				break;
			}
		}
		if (!res)
			return;

		x = (int) event.getX(index);
		y = (int) event.getY(index);
		calculateInclination(x, y);
	}

	private void makeStartPoint(MotionEvent event) {
		boolean res = false;
		float x = 0;
		float y = 0;

		for (int index = 0; index < event.getPointerCount(); index++) {
			x = event.getX(index);
			y = event.getY(index);

			float deltaX = _positionX - x;
			float deltaY = _positionY - y;

			float pointsDist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

			// Touches farther than _controllerRadius from the centre are ignored, so the first
			// pointer inside the circle is captured.
			if (pointsDist > _controllerRadius) {
				continue;
			}

			_pointerId = event.getPointerId(index);

			res = true;
			break;

		}
		if (!res)
			return;

		// When no pointer falls inside the circle, the method returns before this, leaving the
		// start point unchanged.
		_startX = (int) x;
		_startY = (int) y;
	}

	private void calculateInclination(int x, int y) {
		// Dragging left or up gives positive values, because the current point is subtracted from
		// the start.
		int inclinationX = _startX - x + _inclinationOffsetX;
		int inclinationY = _startY - y + _inclinationOffsetY;

		int deltaX = 0;
		int deltaY = 0;

		int maxPointsDist = (int) Math.sqrt(inclinationX * inclinationX
				+ inclinationY * inclinationY);

		// Past _maxInclination, the stored inclination and output vector keep their last in-range
		// values.
		if (maxPointsDist > _maxInclination) {
			deltaX = _positionX - x;
			deltaY = _positionY - y;
			int deltaRad = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

			// restart from the current touch, keeping the last in-range inclination
			if (deltaRad < _controllerRadius) {
				_startX = x;
				_startY = y;

				_inclinationOffsetX = _inclinationX;
				_inclinationOffsetY = _inclinationY;

			}
			return;
		}

		// нет выхода за радиус
		float currentKoefficient = (float) maxPointsDist
				/ _maxInclination;

		// Dead zone: with _maxInclination 100 and the default margin 0.12, a 10 px drag gives 0.1
		// and reads as zero.
		if (currentKoefficient < _startMargin) {
			_normalInclinationX = 0;
			_normalInclinationY = 0;
		} else {
			float normalVectorX = (float) inclinationX
					/ _maxInclination;
			float normalVectorY = (float) inclinationY / _maxInclination;
			
			// Rescales so the magnitude rises from 0 at the margin to 1 at _maxInclination.
			// Example: a 50 px left drag gives 0.5, then (0.5 - 0.5*0.12/0.5)/0.88 ≈ 0.43.
			_normalInclinationX = (normalVectorX- normalVectorX
					*_startMargin/currentKoefficient)/(1-_startMargin);
			_normalInclinationY = (normalVectorY- normalVectorY*_startMargin/currentKoefficient)/(1-_startMargin);


		}

		_inclinationX = inclinationX;
		_inclinationY = inclinationY;

	}

	private void resetMovement() {
		_startX = 0;
		_startY = 0;

		_inclinationX = 0;
		_inclinationY = 0;
		_normalInclinationX = 0;
		_normalInclinationY = 0;

		_inclinationOffsetX = 0;
		_inclinationOffsetY = 0;

		_pointerId = -1;

	}

	public float getMaxInclination() {
		return _maxInclination;
	}

	/**
	 * Stores the value as given, without the circle-size reduction the constructor applies.
	 */
	public void setMaxInclination(int value) {
		_maxInclination = value;
	}

	public void updateSprite() {
		if (!_isEnabled ) {
			return;
		}
		// Subtracting the inclination moves the sprite the same way as the finger; a left drag
		// gives a positive inclination and so a smaller x.
		_controllerSprite.setPos(_positionX - _inclinationX + _posOffset,
				_positionY - _inclinationY + _posOffset);

	}

	public void setSprite(OverlaySprite sprite) {
		_controllerSprite = sprite;
	}

	public void setEnabled(boolean value) {
		_isEnabled = value;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public float getInclinationVectorX() {
		return _normalInclinationX;

	}

	public float getInclinationVectorY() {
		return _normalInclinationY;
	}

	public int getTouchPointerId() {
		return _pointerId;
	}
	
	/**
	 * Fraction of _maxInclination treated as dead zone; keep it below 1, since the rescale divides
	 * by one minus this value.
	 */
	public void setStartMargin(float value)
	{
		_startMargin = value;
	}
	
	public float getStartMargin()
	{
		return _startMargin;
	}
	

}
