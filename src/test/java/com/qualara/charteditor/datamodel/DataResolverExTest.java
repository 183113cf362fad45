/*
 * Checks that DataResolverEx, given a column for a source id it has never seen, creates a source
 * under that id and keeps the doubles there.
 */
package com.qualara.charteditor.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import com.qualara.charteditor.EditorInfo;

import java.nio.DoubleBuffer;

import org.junit.Test;

/**
 * Columns set through the resolver.
 */
public class DataResolverExTest {

    @Test
    public void columnOfANewSourceIsKeptUnderItsId() {
        DataResolverEx resolver = new DataResolverEx(new EditorInfo());
        // A fresh resolver has no source0, so setColumn has to create it before storing the
        // column.
        resolver.setColumn("source0", "hidden", DoubleBuffer.wrap(new double[] {0, 1}));
        DataSourceEx source = resolver.getSourceByID("source0");
        assertNotNull(source);
        assertArrayEquals(new double[] {0, 1}, source.getDoubleColumn("hidden"), 0);
    }
}
