package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.util.Copyright;

/**
 * Superclass for type-specific binning classes (e.g. {@link RectDimensionBinning})
 * <p>
 * Mutable. Not thread-safe.
 */
@Copyright
public abstract class DimensionBinning {
    private final Field outputField;

    /**
     * A sequenceNumber of 1 or less gives the plain "bin" field name.
     */
    DimensionBinning(Data data, int sequenceNumber) {
        this.outputField = buildOutputField(data, sequenceNumber);
    }

    public final Field getOutputField() {
        return outputField;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCode = 13;
        hashCode += outputField.hashCode();
        return hashCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DimensionBinning)) {
            return false;
        }
        DimensionBinning dimensionBinning = (DimensionBinning) obj;
        // Binnings with equal output fields are equal here; subclasses narrow this further.
        return this.outputField.equals(dimensionBinning.outputField);
    }

    @Override
    abstract public String toString();

    /**
     * A <code>DimensionBinning</code> built for a <code>Data</code> may not
     * be used for any other instance.
     * @return not null
     */
    private static Field buildOutputField(Data data, int sequenceNumber) {
        assert data != null;
        FieldName name = new FieldName("bin", data);
        // Only need to disambiguate where there are repeats
        // see {@link BinnedGroup}
        if (sequenceNumber > 1) {
            // Builds a new namespace from the plain name's id plus the number and an underscore,
            // so repeats get distinct ids.
            final String namespace = name.getId() + sequenceNumber + "_";
            name = new FieldName(namespace);
        }
        Field.Builder fieldBuilder = new Field.Builder(name);
        // The output field uses the half unit of the data's unit; time units also carry the date
        // input pattern.
        Unit unit = data.getUnit().getHalfUnit();
        fieldBuilder.setUnit(unit);
        if (unit.isTime()) {
            fieldBuilder.setInputDateFormatPattern(unit.getInputDateFormatPattern());
        }
        // The label is always the plain one, so repeated binnings differ by name but share a
        // label.
        FieldLabel label = new FieldLabel("bin", data);
        fieldBuilder.setLabel(label);
        Field outputField = fieldBuilder.getInstance();
        assert outputField != null;
        return outputField;
    }    
}
