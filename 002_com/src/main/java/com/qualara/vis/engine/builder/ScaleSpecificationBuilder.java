package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;

import java.util.LinkedList;
import java.util.List;

/**
 * ScaleSpecificationBuilder builds ScaleModels from other Specification
 * objects.
 */
class ScaleSpecificationBuilder {

	private final Pool pool;

	/**
	 * Constructor for ScaleSpecificationBuilder.
	 * 
	 * @param pool
	 *            the shared object pool
	 */
	ScaleSpecificationBuilder(Pool pool) {
		this.pool = pool;
	}

	/**
	 * Makes a ScaleModel from the specified DimensionSpecification or retrieves
	 * the corresponding ScaleModel from the pool. The new model is stored in
	 * the pool under the dimension's ID.
	 * 
	 * @param dim
	 *            the DimensionSpecificaton from which to make the model
	 *            (retrieved from the specification model)
	 * @param isFacet
	 *            true if this scale is part of a superscale (FacetSpecification)
	 * @param formatBuilder
	 *            format builder (generates requested formats)
	 * @return the ScaleModel for this specification
	 * @throws VisualizationException
	 *             if the domain cannot be resolved
	 */
	ScaleModel makeScaleModel(DimensionSpecification dim, boolean isFacet,
			FormatBuilder formatBuilder) throws VisualizationException {

		// The pool caches models under the dimension ID, so a dimension shared by several callers
		// yields one ScaleModel; the isFacet flag of a later call is ignored once cached.
		ScaleModel scaleModel = (ScaleModel) pool.get(Pool.SGRAPH, dim.getId());

		if (scaleModel != null) {
			return scaleModel; // already handled
		}

		scaleModel = buildScaleModel(dim, isFacet);

		boolean mapLower = true;
		boolean mapUpper = true;

		Boolean lowerMapping = dim.getNiceLowerMapping();
		Boolean upperMapping = dim.getNiceUpperMapping();

		if (lowerMapping != null) {
			mapLower = lowerMapping;
		}

		if (upperMapping != null) {
			mapUpper = upperMapping;
		}
		// This overrides the mapping buildScaleModel chose: with no explicit setting, both ends
		// end up NICE even for non-facet scales, where buildScaleModel had defaulted to EXACT.
		scaleModel.setLowerMapping(mapLower ? NiceRange.NICE
				: NiceRange.EXACT);
		scaleModel.setUpperMapping(mapUpper ? NiceRange.NICE
				: NiceRange.EXACT);

		/*
		 * Resolve Domain
		 */
		AbstractSpecification domainSpecification = dim.getDomain();
		if (domainSpecification != null) {
			// Domain is applied before the scale child so that method, origin and distribution
			// settings are layered onto an already-ranged model.
			applyDomain(scaleModel, domainSpecification, pool);
		}

		ScaleSpecification scaleSpec = dim.getScaleChild();

		/*
		 * Look for an scale child spec. If it is present, extract the
		 * method and parameters.
		 */
		if (scaleSpec != null) {
			applyScale(scaleModel, scaleSpec);
		}

		// The model is stored only after it is fully configured; on an exception nothing is
		// cached, and a later call rebuilds it.
		pool.put(Pool.SGRAPH, dim.getId(), scaleModel);
		return scaleModel;
	}

	/* Gets the cached Domain with the specified ID. Note that the reference
	 * to "determinator" can be a Variable or a Domain; once the determinat is
	 * resolved (i.e., retrieved from the Pool), the Domain is extracted
	 * accordingly from the result.
	 */
	private static Domain getDomain(Pool pool, String domainID)
			throws VisualizationException {

		// A null ID gives null, which applyDomain turns into an IllegalStateException.
		if (domainID == null) {
			return null;
		}

		Domain d = null;

		// get entity
		Object object = pool.get(Pool.GENERAL, domainID);

		// extract Domain from entity
		if (object instanceof Variable) {
			Variable variable = (Variable) object;
			d = variable.getDomain(pool);

		} else if (object instanceof Domain) {
			d = (Domain) object;

		} else {
			// Any pool entry that is neither a Variable nor a Domain, including a missing one, is
			// rejected here.
			throw new SpecificationException(domainID
					+ " must be either a variable or a domain.");
		}

		return d;
	}

	/* Build a ScaleModel from the data in the DimensionSpecification. No need
	 * for a standalone StandaloneScaleSpecification; the DimensionSpecification
	 * will express scale information. */
	private static ScaleModel buildScaleModel(DimensionSpecification dim,
			boolean facet) {

		ScaleModel model = new ScaleModel();

		if (dim.getUpperMargin() != null) {
			model.setUpperMargin(dim.getUpperMargin());
		}

		if (dim.getLowerMargin() != null) {
			model.setLowerMargin(dim.getLowerMargin());
		}

		boolean mapLower = false;
		boolean mapUpper = false;

		// Facet scales always map both ends NICE, ignoring the dimension's own nice settings.
		if (facet) {
			mapLower = true;
			mapUpper = true;
		} else {
			Boolean lowerMapping = dim.getNiceLowerMapping();
			Boolean upperMapping = dim.getNiceUpperMapping();

			if (lowerMapping != null) {
				mapLower = lowerMapping;
			}
			if (upperMapping != null) {
				mapUpper = upperMapping;
			}
		}

		model.setLowerMapping(mapLower ? NiceRange.NICE : NiceRange.EXACT);
		model.setUpperMapping(mapUpper ? NiceRange.NICE : NiceRange.EXACT);

		Boolean unionDomain = dim.getUnionDomain();
		// A null union flag counts as false.
		model.setUnionDomain((unionDomain != null && unionDomain)
				? true
				: false);

		return model;
	}

	/* Applies the specified Domain to the ScaleModel. A Domain is a contruct
	 * in the dimension that can be either a variable or a list. */
	private static void applyDomain(ScaleModel scaleModel,
			AbstractSpecification domainSpec, Pool pool)
			throws VisualizationException {

		/* Get actual Domain instance--this is independent of the DimensionSpecification
		 * ("d" section of the specification); it could be a variable or a Domain object. */
		Domain domain = null;
		domain = getDomain(pool, domainSpec.getId());
		if (domain == null) {
			throw new IllegalStateException("Domain " + domainSpec.getId()
					+ " not found in pool");
		}

		// true domain, i.e., a list of categories:
		if (domain.isCategorical()) {
			// The categories are copied into a new list so the model does not share the domain's
			// collection.
			List categories = new LinkedList(domain.getCategories());
			scaleModel.setCategories(categories);

			// domain is a rectilinear quantity; establish range
		} else {

			// A date/time format switches to the date-aware range setter; any other format or none
			// uses the plain numeric range.
			if (domain.getFormatSpecification() != null
					&& domain.getFormatSpecification().getDateTimeType() != null) {
				scaleModel.setRangeForDateSpec(domain.getRange(), domain
						.getFormatSpecification());

			} else {
				scaleModel.setRange(domain.getRange());
			}
		}
	}

	/* Applies GRAMMAR SCALE attributes to the ScaleModel. */
	public static void applyScale(ScaleModel model,
			ScaleSpecification scaleSpecification) {

		// Method, base and distribution values are copied unconditionally, so null values in the
		// specification overwrite the model; invert and origin change it only when present.
		model.setMethod(scaleSpecification.getMethod());

		// invert
		if (scaleSpecification.getInvert() != null) {
			model.setInverted(scaleSpecification.getInvert());
		}

		// origin
		DataValue origin = scaleSpecification.getOrigin();
		if (origin != null) {
			model.setOrigin(origin.toString());
		}

		model.setBase(scaleSpecification.getBase());
		model.setDistribution(scaleSpecification.getDistribution());
		model.setDistributionParameter(
				scaleSpecification.getDistributionParameter());
		model.setDistributionParameter2(
				scaleSpecification.getDistributionParameter2());
	}

}
