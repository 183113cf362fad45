package com.qualara.vis.modelviewer.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KnnDataRowTest {

    /** A case whose focal value is missing in the data counts as not focal. */
    @Test
    public void missingFocalValueIsNotFocal() {
        KnnDataRow row = new KnnDataRow();
        // After setFocal(null), getFocal gives NOTFOCAL_STR rather than null.
        row.setFocal(null);
        assertEquals(KnnDataRow.NOTFOCAL_STR, row.getFocal());
    }
}
