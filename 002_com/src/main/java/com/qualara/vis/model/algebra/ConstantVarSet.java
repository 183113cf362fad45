package com.qualara.vis.model.algebra;

import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A varset having all the cases of {@code base} and containing a column whose values are all
 * {@code constant}.
 *
 */
public class ConstantVarSet extends VarSet {

    /**
     * Creates a varset having all the cases of {@code base}, but having a single
     * column whose values are all {@code constant}.
     *
     * @param name   the dimension name
     * @param constant   the constant value
     * @param base   the varset supplying the cases, locale and source information
     * @param purpose   what the varset is for (coordinate or aesthetic)
     */
    public ConstantVarSet(String name, double constant, VarSet base, Purpose purpose) {
        // Cases and source info come from base; the single column has base's length.
        super(makeDomain(constant), base.getCases(), makeData(constant, base.getLength(), getFormat(base)), new VarSetInfo(makeDimensionData(name, purpose), base.getInfo().sourceInfo()));
    }

    private static Format getFormat(VarSet base) {
        Locale locale;
        // A base with no dimensions has no format to read, so the default locale is used.
        if (base.degree() == 0) {
            locale = Locale.getDefault();
        } else {
            Format formatSpecification = base.getFormat(0);
            locale = formatSpecification.getLocale();
        }
        return new Format(locale);
    }

    private static List<DimensionData> makeDimensionData(String name, Purpose purpose) {
        return Collections.singletonList(DimensionData.makeConstant(name, purpose));
    }

    private static DataArray[] makeData(double value, int length, Format baseSpec) {
        Format formatSpec = new Format(baseSpec.getLocale());
        DataArray result = DataArrays.createConstantArray(value, length, formatSpec, false);
        return new DataArray[] { result };
    }

    /**
     * The domain is the single point [constant, constant].
     */
    private static Domain makeDomain(double value) {
        return Domains.continuous(new Range(value, value));
    }

}
