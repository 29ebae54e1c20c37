/*
 * Declares a class with no fields or methods.
 */
package com.mitarix.sharedemu.ui;

public class SetupButtonPropertiesScreen {
}
