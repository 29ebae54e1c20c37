/*
 * Holds a button's on-screen position and its scale factor as public fields.
 */
package com.mitarix.sharedemu.models;

import android.graphics.PointF;

public class ButtonProperty {
    public PointF Position;
    public float Scale;
}
