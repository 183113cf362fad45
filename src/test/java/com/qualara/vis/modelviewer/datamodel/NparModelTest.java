/*
 * Tests the field filter index of NparModel. Resetting it to null after a value must leave it
 * null, and serialize followed by deserialize into a second model must carry index 0 across. Each
 * model gets an empty list of hypothesis-test algorithms, and getFilteredAlgorithms is read once
 * before the filter is set.
 */
package com.qualara.vis.modelviewer.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualara.vis.modelviewer.datamodel.Algorithm.AlgorithmType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The field filter of the nonparametric model: choosing all fields drops it, and a saved filter
 * is restored into a freshly loaded model.
 */
public class NparModelTest {

    /**
     * Maps a single algorithm type to an empty list, so filtering runs over no algorithms and
     * needs no parsed PMML.
     */
    private static NparModel model() {
        Map<AlgorithmType, List<Algorithm>> algorithms = new HashMap<AlgorithmType, List<Algorithm>>();
        algorithms.put(AlgorithmType.hypothesis_test, new ArrayList<Algorithm>());
        NparModel model = new NparModel();
        model.setAlgorithms(algorithms);
        return model;
    }

    @Test
    public void choosingAllFieldsDropsTheFilter() {
        NparModel model = model();
        // The filtered list is read once before the filter changes, so the setter calls follow a
        // first read.
        model.getFilteredAlgorithms();
        model.setFieldFilterIndex(3);
        model.setFieldFilterIndex(null);
        assertNull(model.getFieldFilterIndex());
    }

    @Test
    public void savedFilterIsRestoredIntoANewModel() throws Exception {
        NparModel saved = model();
        saved.getFilteredAlgorithms();
        // the first field, index 0, is a filter too
        saved.setFieldFilterIndex(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        saved.serialize(out);
        // Flushes the object stream so that every written byte reaches the byte array before it is
        // read back.
        out.flush();
        NparModel restored = model();
        restored.deserialize(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Zero is asserted as a real value, so a restore that treated 0 as unset would fail here.
        assertEquals(Integer.valueOf(0), restored.getFieldFilterIndex());
    }
}
