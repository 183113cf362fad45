/*
 * Builds one legend per graph whose targets are all the aesthetics under that graph, skipping
 * labeling and split aesthetics by class. Exclusions passed in are ignored, and loading the class
 * prints RADICAL to standard output.
 */
package com.qualara.gpl.hidden.translator.legendAdder;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class RadicalAddLegendForGplAction extends AddLegendForGplAction {
	
	static {
		System.out.println("RADICAL");
	}
	/**
	 * Holds classes, not instances; an aesthetic is skipped if it is an instance of any of them,
	 * subclasses included.
	 */
	private static final Set excludedAesthetics;
	static {
		excludedAesthetics = new HashSet();
		excludedAesthetics.add(LabelingSpecification.class);
		excludedAesthetics.add(SplitAestheticSpecification.class);
	}

	
	RadicalAddLegendForGplAction(VisualizationSpecification visSpec) {
		super(visSpec);
	}

	void doSetExcludedAestheticSpecifications(AestheticSpecification[] excluded) {
		// not used
	}

	List doGetLegendsForGraphSpecification(GraphSpecification graphSpec) {
		LegendSpecification legend = new LegendSpecification();
		
		// Searches every descendant of the graph, so the aesthetics of all its elements share one
		// legend.
		AestheticSpecification[] aesthetics = graphSpec.findDescendantsOfType(AestheticSpecification.class);
		for (int n = 0; n < aesthetics.length; n++) {
			AestheticSpecification s = aesthetics[n];
			if (excluded(s))
				continue;
			
			legend.addLegendTarget(s);
		}
		
		// A legend is returned even when it has no targets, so attachLegends always receives one
		// entry and never skips the graph.
		return Collections.singletonList(legend);
	}

	private static boolean excluded(AestheticSpecification spec)
	{
		Iterator classIter = excludedAesthetics.iterator();
		while (classIter.hasNext()) {
			Class clazz = (Class) classIter.next();
			if (clazz.isInstance(spec))
				return true;
		}
		
		return false;
	}

}
