/*
 * Mutable holder for one cheat's code text, a name and its enabled flag.
 */
package com.mitarix.nesone.cheats;

public class CheatItemModel
{
    public String Code;
    public String Name;
    public boolean IsEnabled;
}
