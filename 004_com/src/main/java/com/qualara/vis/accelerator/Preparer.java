package com.qualara.vis.accelerator;

import com.qualara.vis.accelerator.preparer.detail.DetailPreparer;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>The job of a Preparer is to inspect a VisualizationSpecification and determine the queries needed to process
 * its elements.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class Preparer
{
	private final VisualizationSpecification original;
	private final List<ElementReference> elementRefs;

	private final List<ElementSpecification> elementSpecs;



	/** Allows selective disabling of special-case: when contemplating adding a summary to a viz with more than one
	 * element, should any date fields trigger a decision to NOT summarize, due to the possibility that those dates
	 * might have a different input format from the main source? */
	private static final boolean anticipationEnabled = !Boolean.getBoolean("accelerator.noAnticipation");


	protected Preparer(VisualizationSpecification original)
	{
		if (original == null)
			throw new NullPointerException("\"original\" is null");
		this.original = original;

		final ElementSpecification[] elements = original.findDescendantsOfType(ElementSpecification.class);
		// The list order defines the ElementReference positions, so both lists must be built from
		// the same array.
		elementSpecs = Arrays.asList(elements);
		elementRefs = new ArrayList<ElementReference>(elementSpecs.size());

		// Reference i refers to elementSpecs entry i.
		for (int i = 0, size = elementSpecs.size(); i < size; i++)
			elementRefs.add(new ElementReference(i));
	}


	public final VisualizationSpecification getOriginal()
	{
		return original;
	}


	public final DetailQuery getDetailQuery(Query query)
	{
		Map<ElementReference, ElementSpecification> map = new HashMap<ElementReference, ElementSpecification>();
		// Maps each element the query refers to onto its original specification.
		for (ElementReference ref : query.getElements())
			map.put(ref, getElementSpecification(ref));

		return DetailPreparer.buildDetailQuery(query, map);
	}


	/** Return all queries needed to build a new VisualizationSpecification. */
	public abstract Set<? extends Query> getAllQueries();


	// TODO rename to getOriginalElementSpecification
	protected final ElementSpecification getElementSpecification(ElementReference elementRef)
	{
		assert elementRef != null : "\"elementRef\" is null";
		// Throws IndexOutOfBoundsException if the reference comes from a specification with more
		// elements than this one.
		return elementSpecs.get(elementRef.getPosition());
	}


	protected final List<ElementReference> getElements()
	{
		// This list is mutable and returned directly, so callers share it.
		return elementRefs;
	}


	/** Return true if getOriginal() contains more than one element. */
	protected final boolean useOriginalSourceForAll()
	{
		return hasMultipleElements(getOriginal());
	}




	/** An input date field may have a different input parse pattern in the original source from a secondary source, so to
	 * prevent trouble, detect whether the visualization includes more than one element together with a source
	 * variable that has an input date format pattern.
	 */
	protected static boolean isTroubleAnticipated(ElementSpecification element)
	{
		// Setting the system property accelerator.noAnticipation to true turns this check off.
		if (!anticipationEnabled)
			return false;

		final VisualizationSpecification top = element.getTop();
		// With a single element there is no secondary source, so nothing can conflict.
		if (top.findDescendantsOfType(ElementSpecification.class).length < 2)
			return false;

		for (final VariableSpecification r : top.getVariableSpecifications())
			if (r instanceof SourceVariableSpecification)
			{
				final SourceVariableSpecification source = (SourceVariableSpecification) r;
				// Any one source variable with an input date pattern is enough to report trouble.
				if (source.getInputDateFormatPattern() != null)
					return true;
			}

		return false;
	}


	private static boolean hasMultipleElements(VisualizationSpecification viz)
	{
		return viz.findDescendantsOfType(ElementSpecification.class).length > 1;
	}
}
