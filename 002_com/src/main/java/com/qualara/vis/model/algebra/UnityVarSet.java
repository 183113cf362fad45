/*
 * A one-dimension var set with a unity domain, null cases and one constant array of value 0.5 and
 * length 0. It stands in for an operand with no real variable, and isUnity reports true. For FACET
 * and SPLITTER_AESTHETIC the constant keeps its plain format. For other purposes a relabel map
 * shows "0.5" as "*".
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.Locale;

public final class UnityVarSet extends VarSet {

    public UnityVarSet(Purpose purpose) {
        super(Domains.unity(),
              Cases.makeNull(),
	      makeData(.5, 0, purpose),
              new VarSetInfo(Collections.singletonList(DimensionData.makeUnity(purpose)), null));
    }

    private static DataArray[] makeData(double value, int length, Purpose purpose) {
	if (purpose.equals(Purpose.FACET) || purpose.equals(Purpose.SPLITTER_AESTHETIC)) {
	    // Do NOT relabel here.
	    Format formatSpec =
		new Format(Locale.getDefault());
	    return new DataArray[]{
		DataArrays.createConstantArray(value, length, formatSpec, false)
	    };
	} else {
	    // The unity value is shown as "*"
	    Format formatSpec = new Format(Locale.getDefault());
	    // Maps the formatted unity value to the star label.
	    formatSpec.setRelabelMap(Collections.singletonMap("0.5", "*"));
	    return new DataArray[]{
		DataArrays.createConstantArray(value, length, formatSpec, true)
	    };
	}
    }

    boolean isUnity() {
        return true;
    }
}
