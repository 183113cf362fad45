/*
 * Orders aesthetic types by their position in a fixed priority list, with types missing from the
 * list placed before all listed ones.
 */
package com.qualara.vis.graphboard.zone.model;

import static com.qualara.vis.specification.aesthetic.AestheticType.*;

import com.qualara.vis.specification.aesthetic.AestheticType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class AestheticTypeComparator implements Comparator<AestheticType> {
	
	/**
	 * Position in this list is the sort key: LABEL (index 0) against SIZE (index 3) gives 0 - 3 =
	 * -3, so LABEL sorts first.
	 */
	private static final List<AestheticType> instances = Arrays.asList(
			LABEL,
			COLOR,
			TRANSPARENCY,
			SIZE,
			TEXTURE_PATTERN,
			TEXTURE_IMAGE,
			SPLIT
			);

	public int compare(AestheticType o1, AestheticType o2) {
		int instanceIndex1 = instances.indexOf(o1);
		int instanceIndex2 = instances.indexOf(o2);
		// types not in the list sort before all listed types
		if(-1 == instanceIndex1){
			if(-1 == instanceIndex2){
				return 0;
			}else{
				return -1;
			}
		}else{
			if(-1 == instanceIndex2){
				return 1;
			}else{
				return instanceIndex1 - instanceIndex2;
			}
		}
	}
}
