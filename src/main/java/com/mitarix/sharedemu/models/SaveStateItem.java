/*
 * Describes one save slot: its number, state file path, preview image path and whether the state
 * file exists.
 */
package com.mitarix.sharedemu.models;

public class SaveStateItem {
    public int Index;
    public String Path;
    public String ImagePath;
    public boolean Exists;
}
