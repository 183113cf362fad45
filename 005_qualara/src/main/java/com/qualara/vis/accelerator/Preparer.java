package com.qualara.vis.accelerator;

import com.qualara.vis.accelerator.preparer.detail.DetailPreparer;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Preparer wraps a VisualizationSpecification <b><i>before</i></b>
 * Accelerator prepares a query.
 *
 */
public abstract class Preparer {
	/**
	 * The wrapped specification, never null; the element lists below are derived from it once at
	 * construction.
	 */
	private final VisualizationSpecification original;
	private final List<ElementReference> elementRefs;
	private final List<ElementSpecification> elementSpecs;

	/**
	 * If this is set to false then <code>isTroubleAnticipated()</code> will always return
	 * false;
	 */
	private static final boolean anticipationEnabled =
		!Boolean.getBoolean("accelerator.noAnticipation");

	protected Preparer(VisualizationSpecification spec) {
		if(spec == null) throw new NullPointerException("\"original\" is null");
		this.original = spec;
		ElementSpecification[] es = spec.findDescendantsOfType(ElementSpecification.class);
		this.elementSpecs = Arrays.asList(es);
		// One reference per element, in the order findDescendantsOfType returns them; a
		// reference's position indexes elementSpecs.
		this.elementRefs = new ArrayList<ElementReference>(elementSpecs.size());
		for(int i = 0, n = elementSpecs.size(); i<n; i++) {
			elementRefs.add(new ElementReference(i));
		}
	}

	public final VisualizationSpecification getOriginal() { return original; }

	/**
	 * Builds the detail query for a query, using the element specifications
	 * its elements refer to.
	 *
	 * @param query query whose elements are resolved
	 * @return the detail query
	 */
	public final DetailQuery getDetailQuery(Query query) {
		// Keyed by reference, so an element listed twice in the query maps to a single entry.
		final Map<ElementReference, ElementSpecification> specs =
			new HashMap<ElementReference, ElementSpecification>();
		for(ElementReference elementRef : query.getElements()) {
			specs.put(elementRef, getElementSpecification(elementRef));
		}
		return DetailPreparer.buildDetailQuery(query, specs);
	}

	/**
	 * @return Set of {@link Query queries} found in the specification.
	 */
	public abstract Set<? extends Query> getAllQueries();

	/**
	 * @param elementRef reference to an element
	 * @return The {@link ElementSpecification} indicated by <code>position</code>
	 *         in the original visualization specification.
	 */
	protected final ElementSpecification getElementSpecification(ElementReference elementRef) {
		assert elementRef != null : "\"elementRef\" is null";
		return elementSpecs.get(elementRef.getPosition());
	}

	/**
	 * @return {@link List} of references to the elements of the original specification.
	 */
	protected final List<ElementReference> getElements() { return elementRefs; }

	/**
	 * @return TRUE if the original specification has more than one element.
	 */
	protected final boolean useOriginalSourceForAll() {
     // Name aside, this is true only when the original has two or more elements.
     return hasMultipleElements(getOriginal());
	}

	/**
	 * See DetailPreparer and AggregatePreparer
	 *
	 * @param element
	 * @return true if there is a serious problem anticipated with preparing
	 *         the element if it contains temporal data.
	 */
	protected static boolean isTroubleAnticipated(ElementSpecification element) {
		// Turned off by running with -Daccelerator.noAnticipation=true, which Boolean.getBoolean
		// reads once at class load.
		if(!anticipationEnabled) return false;

		final VisualizationSpecification top = element.getTop();
		/**
		 * ELEMENT-BASED CRITERIA FOR SCOPING OUT
		 */

        if(top.findDescendantsOfType(ElementSpecification.class).length < 2) {
            // A single-element specification is never flagged, whatever its data.
            return false;
        }

		/**
		 * DATA-BASED CRITERIA FOR SCOPING OUT
		 */
        for(VariableSpecification variableSpec : top.getVariableSpecifications())
        {
            // Any source variable with an input date format pattern is treated as temporal data
            // and flags the element.
            if((variableSpec instanceof SourceVariableSpecification) && ((SourceVariableSpecification)variableSpec).getInputDateFormatPattern() != null)
            {
                return true;
            }
        }
        return false;
	}

	private static boolean hasMultipleElements(VisualizationSpecification top) {
		ElementSpecification[] es = top.findDescendantsOfType(ElementSpecification.class);
		return es.length > 1;
	}
}
