package com.qualara.vis.map.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapLocalizationTest {

    /** A mnemonic is the first letter of its text, or the default when the key is missing. */
    @Test
    public void mnemonicFromBundleOrDefault() {
        // The default 'z' must be ignored when the key exists. The mnemonic is the first character
        // of the trimmed text.
        char fromBundle = MapLocalization.getMnemonic("backMnemonic", 'z');
        assertEquals(MapLocalization.getLocalizedMessage("backMnemonic").trim().charAt(0), fromBundle);
        // A missing key gives back the default instead of failing.
        assertEquals('q', MapLocalization.getMnemonic("noSuchKey", 'q'));
    }

    /** Arguments fill the placeholders of a message. */
    @Test
    public void messageTakesArguments() {
        String message = MapLocalization.getLocalizedMessage("matchMessage", new String[] {"STATE", "NAME"});
        assertTrue(message, message.contains("STATE") && message.contains("NAME"));
    }
}
