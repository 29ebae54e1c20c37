package com.mitarix.sharedemu.models;

/**
 * Represents the mapping between a virtual controller key
 * and a key code defined by the Android API.
 */
public class ButtonMapping {
	/**
	 * Links one virtual controller key to one Android key code.
	 */
	public Integer VirtualControllerCode;
	/**
	 * May be null until a key is confirmed for this mapping.
	 */
	public Integer KeyCode;

	public ButtonMapping(Integer virtualControllerCode, Integer keyCode) {
		this.VirtualControllerCode = virtualControllerCode;
		this.KeyCode = keyCode;
	}
}
