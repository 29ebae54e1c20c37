package com.mitarix.nesone.cheats;

public class CheatManager
{
    /**
     * Convert the cheat item in text format into a object and determine its enabled state.
     * @param cheatText The cheat item to convert
     * @return The formated cheat object, or null if the text is empty
     */
    public CheatItemModel cheatTextToModel(String cheatText)
    {
        CheatItemModel cheat = new CheatItemModel();

        if(cheatText == null || cheatText.isEmpty())
            return null;

        // A ':' prefix (optionally after "S", "C" or "SC") marks a disabled cheat
        if(cheatText.startsWith(":") || cheatText.startsWith("S:")
                || cheatText.startsWith("C:") || cheatText.startsWith("SC:"))
        {
            cheat.IsEnabled = false;
        }
        else
        {
            cheat.IsEnabled = true;
        }

        // The code is kept as typed, marker included, so saving writes back the same line.
        cheat.Code = cheatText;

        return cheat;
    }

    /**
     * Toggle if a cheat is enabled or not
     * @param cheat The cheat to toggle
     */
    public void toggleCheat(CheatItemModel cheat)
    {
        // The enabled state lives in the text. For example, "SC1234" toggles to "SC:1234" and
        // back, "S:12" becomes "S12", and an unprefixed "1234" becomes ":1234".
        StringBuilder code = new StringBuilder(cheat.Code);

        // A leading ':' is checked first, so any text starting with ':' is treated as an
        // unprefixed disabled code.
        if(code.substring(0, 1).equals(":"))
        {
            code.deleteCharAt(0);
            cheat.IsEnabled = true;
        }
        else if(cheat.Code.startsWith("SC"))
        {
            String onlyCharacterAfter = code.substring(2, Math.min(3, code.length()));

            if(onlyCharacterAfter.equals(":"))
            {
                code.deleteCharAt(2);
                cheat.IsEnabled = true;
            }
            else
            {
                code.insert(2, ":");
                cheat.IsEnabled = false;
            }

        }
        else if(code.substring(0, 1).equals("S") || code.substring(0, 1).equals("C"))
        {
            String onlyCharacterAfter = code.substring(1, Math.min(2, code.length()));

            if(onlyCharacterAfter.equals(":"))
            {
                code.deleteCharAt(1);
                cheat.IsEnabled = true;
            }
            else
            {
                code.insert(1, ":");
                cheat.IsEnabled = false;
            }
        }
        else if(!code.substring(0, 1).equals("S") || !code.substring(0, 1).equals("C") || !code.substring(0, 1).equals(":"))
        {
            code.insert(0, ":");
            cheat.IsEnabled = false;
        }

        // Callers only see the new state through this write-back and the IsEnabled field set
        // above.
        cheat.Code = code.toString();
    }
}
