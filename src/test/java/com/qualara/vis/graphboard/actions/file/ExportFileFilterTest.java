/*
 * Checks ExportFileFilter matching: an extension given without a dot (png) or with one (.smz)
 * matches in any case, only at the end of the name, and a directory passes.
 */
package com.qualara.vis.graphboard.actions.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExportFileFilterTest {

    /** Extensions match in any case, given with or without their dot; folders always pass. */
    @Test
    public void acceptsItsExtensions() {
        ExportFileFilter png = new ExportFileFilter(new String[] {"png"}, "PNG");
        ExportFileFilter smz = new ExportFileFilter(new String[] {".smz"}, ".smz");
        assertTrue(png.accept(new File("chart.PNG")));
        // png appearing only inside the name does not match.
        assertFalse(png.accept(new File("chart.png.txt")));
        assertTrue(smz.accept(new File("states.smz")));
        // The dot is required, so a name that merely ends in smz is rejected.
        assertFalse(smz.accept(new File("statessmz")));
        // The system temporary directory is a folder, so it passes whatever its name.
        assertTrue(png.accept(new File(System.getProperty("java.io.tmpdir"))));
    }
}
