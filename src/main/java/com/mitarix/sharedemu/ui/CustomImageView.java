/*
 * An image view whose background is a bitmap resource rescaled on demand, with helpers to place it
 * by absolute x/y and a fixed string tag.
 */
package com.mitarix.sharedemu.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
	private int _imageResource;

	private String _tag;

	public CustomImageView(Context context, int imageResource, String tag) {
		super(context);
		this._imageResource = imageResource;
		this._tag = tag;
	}

	/**
	 * Scales the background by the given scaling factor
	 * @param scalingFactor (0 < scalingFactor)
	 */
	public void scaleBackground(float scalingFactor) {
		this.setBackground(createScaledDrawable(this._imageResource, scalingFactor));
	}

	/**
	 * Gets the position x, y as a PointF
	 * @return PointF
	 */
	public PointF getPosition() {
		return new PointF(getX(), getY());
	}
	/**
	 * Sets the position
	 * @param position
	 */
	public void setPosition(PointF position) {
		this.setX(position.x);
		this.setY(position.y);
	}
	/**
	 * Sets the position
	 * @param point Point
	 */
	public void setPosition(Point point) {
		this.setX(point.x);
		this.setY(point.y);
	}

	@Override
	public String getTag() {
		// Returns the string given at construction, not the tag stored by View.setTag.
		return this._tag;
	}

	/**
	 * Scales from the drawable's intrinsic size, truncating to int: a 100x80 image at 1.5 becomes
	 * 150x120, while a side of 101 at 0.3 becomes 30. A factor small enough to truncate a side to
	 * 0 makes createScaledBitmap throw.
	 */
	private BitmapDrawable createScaledDrawable(int drawableResId, float scaleBy) {
		int rawHeight = getResources().getDrawable(drawableResId).getIntrinsicHeight();
		int rawWidth = getResources().getDrawable(drawableResId).getIntrinsicWidth();

		// Height and width are truncated separately, so the aspect ratio can drift by up to one
		// pixel.
		int newHeight = (int)(rawHeight * scaleBy);
		int newWidth = (int)(rawWidth * scaleBy);

		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableResId);
		Bitmap resized = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		return new BitmapDrawable(getResources(), resized);
	}
}
