/*
 * Holds mutable static integer codes for each controller button, plus AB, computed once at class
 * initialization from whatever A and B hold then.
 */
package com.mitarix.sharedemu;

public class ControllerButtonCodes
{
    public static int LEFT;
    public static int UP;
    public static int RIGHT;
    public static int DOWN;
    public static int START;
    public static int SELECT;
    public static int A;
    public static int B;
    public static int X;
    public static int Y;
    public static int FAST_FORWARD;

    public static int AB = A + B;
}
