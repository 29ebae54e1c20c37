/*
 * Checks how CheatManager turns a cheat's text into a model and switches it on and off. A colon
 * right after an optional S, C or SC marker, or at the very start, marks the code as off. Toggling
 * adds or removes that colon in the code text.
 */
package com.mitarix.nesone.cheats;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CheatManagerTest
{
    private final CheatManager _cheatManager = new CheatManager();

    /**
     * Parses the code, toggles it once, checks the enabled flag against enabled and returns the
     * rewritten text. Each test line then reads as input, expected text and expected state.
     */
    private String toggled(String code, boolean enabled)
    {
        CheatItemModel cheat = _cheatManager.cheatTextToModel(code);
        _cheatManager.toggleCheat(cheat);
        assertEquals(enabled, cheat.IsEnabled);

        return cheat.Code;
    }

    @Test
    public void aColonAfterTheSCOrSCMarkerOrAtTheStartDisablesACode()
    {
        assertFalse(_cheatManager.cheatTextToModel(":0011").IsEnabled);
        assertFalse(_cheatManager.cheatTextToModel("S:0011").IsEnabled);
        assertFalse(_cheatManager.cheatTextToModel("C:0011").IsEnabled);
        assertFalse(_cheatManager.cheatTextToModel("SC:0011").IsEnabled);
        // A colon later in the code does not count, so 0011:22 stays enabled.
        assertTrue(_cheatManager.cheatTextToModel("0011:22").IsEnabled);
        assertTrue(_cheatManager.cheatTextToModel("7").IsEnabled);
        // Empty text gives no model at all, not a disabled one.
        assertNull(_cheatManager.cheatTextToModel(""));
    }

    @Test
    public void toggleMovesTheColonAfterTheMarkerAndBack()
    {
        assertEquals("SC:0011", toggled("SC0011", false));
        assertEquals("SC0011", toggled("SC:0011", true));
        assertEquals("S:0011", toggled("S0011", false));
        assertEquals("C0011", toggled("C:0011", true));
        assertEquals(":0011", toggled("0011", false));
        assertEquals("0011", toggled(":0011", true));
        assertEquals(":7", toggled("7", false));
        // A bare marker with no code still gets its colon, giving S: and SC:.
        assertEquals("S:", toggled("S", false));
        assertEquals("SC:", toggled("SC", false));
    }
}
