/*
 * Turns touches into emulator button presses: the parent layout forwards each motion event to
 * ActionDown, ActionMove and ActionUp, which hit-test pointers against the button's bounds and
 * track at most one pointer id. A press calls buttonDown on the wrapper and darkens the
 * background; sliding off or lifting inside calls buttonUp and clears the tint, so a finger can
 * slide from one button onto another. Both paths use getBackground, so scaleBackground must run
 * before any touch arrives.
 */
package com.mitarix.sharedemu.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EmulatorButton extends AppCompatImageButton
{
	//--Fields
	private final int _buttonCode;
	private final EmulatorJniWrapper _emulatorJNI;
	/**
	 * Id of the pointer holding this button down, or -1 when no pointer is.
	 */
	private int _currentId;
	private int _imageResource;

	//--
	public EmulatorButton(final Context context, final EmulatorJniWrapper emulator, final int drawableResourceId, final int buttonCode)
	{
		super(context);

		//set up the button
		_emulatorJNI = emulator;
		_buttonCode = buttonCode;
		_currentId = -1;
		_imageResource = drawableResourceId;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		// Returning false leaves the touch unconsumed, so Android passes it on to the parent
		// layout's touch listener, which drives the Action methods.
		return false;
	}

	//--
	public void ActionMove(final MotionEvent event)
	{
		//go through all the pointers and see if we can trigger the events associated to that pointer
		for(int i = 0; i < event.getPointerCount(); i++)
		{
			final int id = event.getPointerId(i);

			if(_currentId == id)
			{
				// getLeft/getTop/getRight/getBottom are in the parent's coordinates, matching the
				// event coordinates the parent's listener receives.
				if(!new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()).contains((int)event.getX(i), (int)event.getY(i)))
					doButtonUp();
			}
			else if(_currentId == -1)
			{
				if(new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()).contains((int)event.getX(i), (int)event.getY(i)))
				{
					_currentId = id;
					doButtonDown();
				}
			}
		}
	}

	//--
	public void ActionDown(final MotionEvent event)
	{
		if(_currentId != -1)
			return;

		// Only the pointer that just went down is tested, not every pointer in the event.
		int pointer = event.getActionIndex();
		if(new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()).contains((int)event.getX(pointer), (int)event.getY(pointer)))
		{
			_currentId = event.getPointerId(pointer);
			doButtonDown();
		}
	}

	//--
	public void ActionUp(final MotionEvent event)
	{
		int pointer = event.getActionIndex();
		if(_currentId != event.getPointerId(pointer))
			return;

		// The held pointer releases the button here only when it is lifted inside the bounds.
		if(new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()).contains((int)event.getX(pointer), (int)event.getY(pointer)))
			doButtonUp();
	}

	//--
	public void setPosition(final PointF position)
	{
		//use the margins of the layout param
		RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams)this.getLayoutParams();
		// Positions by left and top margins truncated to int, e.g. (120.7, 40.2) gives margins 120
		// and 40; the cast needs RelativeLayout params, which GameButtonManager sets.
		mlp.setMargins((int)position.x, (int)position.y, 0, 0);
	}

	//--
	public void scaleBackground(float scale)
	{
		this.setBackground(createScaledDrawable(_imageResource, scale));
	}

	//--
	@Override
	public void setBackground(Drawable d)
	{
		super.setBackground(d);
	}

	//--
	private BitmapDrawable createScaledDrawable(int drawableId, float scale)
	{
		// Size is the drawable's intrinsic size times scale, e.g. 100 by 80 at 1.5 gives 150 by
		// 120; the bitmap is filtered while scaling.
		int newHeight = (int)(this.getResources().getDrawable(drawableId).getIntrinsicHeight() * scale);
		int newWidth = (int)(this.getResources().getDrawable(drawableId).getIntrinsicWidth() * scale);
		Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), drawableId), newWidth, newHeight, true);
		return new BitmapDrawable(this.getResources(), bitmap);
	}

	//--
	private void doButtonUp()
	{
		_currentId = -1;

		// A code of -1 or a null wrapper still updates the look but sends nothing to the emulator.
		if(_emulatorJNI != null && _buttonCode != -1)
			_emulatorJNI.buttonUp(_buttonCode);

		getBackground().clearColorFilter();
		this.invalidate();
	}

	//--
	private void doButtonDown()
	{
		if(_emulatorJNI != null && _buttonCode != -1)
			_emulatorJNI.buttonDown(_buttonCode);


		// SRC_ATOP paints the semi-opaque grey only over the image's existing pixels, darkening
		// the shape without filling its transparent areas.
		getBackground().setColorFilter(0x99333333, PorterDuff.Mode.SRC_ATOP);
		this.invalidate();
	}
}
