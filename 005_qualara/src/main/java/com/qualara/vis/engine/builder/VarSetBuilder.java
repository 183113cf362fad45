/*
 * Builds the VarSet for one element of a visualization by combining statistic, position, cluster,
 * facet and layer varsets, each made by running an algebra expression over simple varsets drawn
 * from a shared Pool. makeElementVarset drives this: it builds the statistics varset, then the
 * position varset (base expression, padded with unity dimensions, then extended by the cluster
 * expression), joins the two, and finally applies faceting and layers. The Pool holds the shared
 * state: columns under Pool.COLUMN and per-source SourceInfo under "<sourceId>_#info" in
 * Pool.GENERAL. Faceting with layers also writes a LayerDescription into the pool and marks rows
 * always missing in that SourceInfo. addWeight and getCountVarSetForAesthetic are standalone
 * helpers, for weighting a varset and for building a constant count varset for an aesthetic.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.UniqueSpecificationExpectedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.ConstantVarSet;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.algebra.UnityVarSet;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

class VarSetBuilder {
	
	/**
	 * Returned when no statistic supplies variables, so callers always get an array rather than
	 * null.
	 */
	private static final VariableSpecification[] NO_STAT_VARIABLES = new VariableSpecification[0];;

	private VarSetBuilder() {
	}

	/**
	 * The element's parent must be a GraphSpecification, because it is cast to one to reach the
	 * faceting child. Faceting is applied last, so facet and layer varsets wrap the already joined
	 * position and statistic varset.
	 */
	public static VarSet makeElementVarset(ElementSpecification elementSpec, Pool pool) throws VisualizationException {

		// Collect data for the different possible methods in here.
		// Then tie them together at the end.
		//      [ STATS, [POSITION, CLUSTER], LAYER, FACET]

		//
		// STATS
		//

		Log.finer("Making varsets for stats");

		// Holds VarSet.EMPTY when the element yields no statistic expression.
		VarSet statVarset = makeVarsetForStatistics(elementSpec, pool);

		//
		// POSITION & CLUSTER
		//

		Log.finer("Getting element expression");

		String posExpression = ExpressionBuilder.getElementExpression(elementSpec);
		
		
		Log.finer("Creating position varset = " + posExpression);

		VarSet positionVarSet = createPosition(posExpression, pool, elementSpec, statVarset);
		
		Log.finer("attaching position");

		VarSet varSet = VarSetBuilder.attachPosition(elementSpec, positionVarSet, statVarset);
		
		Log.finer("modifying for faceting");

		varSet = modifyVarsetForFaceting(varSet, ((GraphSpecification) elementSpec.getParent()).getFacetingChild(), elementSpec, pool);

		Log.finer("done.");

		return varSet;

	}

	private static VarSet createPosition(String posExpression, Pool pool, ElementSpecification elementSpec, VarSet statVarSet) throws VisualizationException {

		Log.finest("creating base");

		VarSet positionVarSet = createBasePosition(posExpression, pool);
		
		Log.finest("augmenting for missing");

		positionVarSet = augmentForMissingDimensions(elementSpec, positionVarSet);

		Log.finest("modifying for clustering");

		positionVarSet = modifyPositionForClustering(elementSpec, positionVarSet, pool);

		Log.finest("done.");

		return positionVarSet;
	}

	/**
	 * dotAll defaults to true when the element leaves it unset, so position and statistics are
	 * dotted unless the flag is explicitly false, in which case they are crossed.
	 */
	private static VarSet attachPosition(ElementSpecification elementSpec, VarSet positionVarSet, VarSet statVarSet) throws VisualizationException {
		VarSet varSet;
		if (ParameterUtil.get(elementSpec.getDotAll(), true))
			varSet = positionVarSet.dot(statVarSet);
		else
			varSet = positionVarSet.cross(statVarSet);
		return varSet;
	}

	/*
	 * An empty or "1" position expression means the element has no position,
	 * which gives an empty varset.
	 */
	
	private static VarSet createBasePosition(String posExpression, Pool pool) throws VisualizationException {
		
		VarSet positionVarSet;
		
		// Both an empty expression and "1" mean the element has no position, and neither reaches
		// the algebra.
		if ("".equals(posExpression) || "1".equals(posExpression)) {
			positionVarSet = VarSet.EMPTY;
		} else {
				
			Log.finest("making simple varsets");

			Map simpleVarSets = DataBuilder.makeSimpleVarsets(pool, Purpose.COORDINATE);

			Log.finest("applying algebra");

			positionVarSet = Algebra.makeVarset(posExpression, simpleVarSets, Purpose.COORDINATE);

			Log.finest("done.");

		}
		
		return positionVarSet;
	}
	
	
	/**
	 * The target dimension count comes from the element's coordinate specification. Each pass dots
	 * one more unity coordinate onto the varset. For example, a position "x" with one coordinate
	 * and a target of 2 gets one UnityVarSet, leaving two coordinates. A varset that already has
	 * enough coordinates is returned unchanged.
	 */
	private static VarSet augmentForMissingDimensions(ElementSpecification elementSpec, VarSet varSet) throws VisualizationException {
		
		int targetDimensionCount = ExpressionBuilder.getCoordinatesForElement(elementSpec).getDimensionSpecifications().length;

		VarSet positionVarSet = varSet;

		// Uses the specification's locale when it has one and falls back to the JVM default
		// otherwise.
		Locale locale = elementSpec.getTop().getLocale() == null ? Locale.getDefault() : elementSpec.getTop().getLocale();
		
		// Augment if we don't have enough dimensions
		while (getCoordinateCount(positionVarSet) < targetDimensionCount)
			positionVarSet = positionVarSet.dot(new UnityVarSet(Purpose.COORDINATE, locale));

		return positionVarSet;
	}
	

	private static int getCoordinateCount(VarSet positionVarSet) {
		return positionVarSet.getInfo().getPurposeCount(Purpose.COORDINATE, true);
	}


	/**
	 * An empty cluster expression leaves the position unchanged. The expression must be non-null,
	 * because its length is read directly.
	 */
	private static VarSet modifyPositionForClustering(ElementSpecification elementSpec, VarSet positionVarSet, Pool pool) throws VisualizationException {

		VarSet varSet;
		boolean dotAll = ParameterUtil.get(elementSpec.getDotAll(), true);

		varSet = positionVarSet;

		String clusterExpression = ExpressionBuilder.getClusterExpression(elementSpec, pool, (GraphSpecification) elementSpec.getParent(), dotAll);
		if (clusterExpression.length() > 0) {

			// With fewer than two coordinates, the position is first crossed with a constant 0.5
			// coordinate, so the cluster joins at least a two-coordinate varset. For example, a
			// one-dimensional "x" becomes x crossed with 0.5 before the cluster is dotted or
			// crossed on.
			if (getCoordinateCount(varSet) < 2)
				varSet = varSet.cross(new ConstantVarSet("1", 0.5, varSet, Purpose.COORDINATE));

			Log.finest("Cluster Expression = " + clusterExpression);

			Map simpleVarsets = DataBuilder.makeSimpleVarsets(pool, Purpose.COORDINATE);

			VarSet clusterVarSet = Algebra.makeVarset(clusterExpression, simpleVarsets, Purpose.COORDINATE);

		
			// Follows the same dotAll rule as attachPosition: dot when the flag is true or unset,
			// otherwise cross.
			if (dotAll) {
				varSet = varSet.dot(clusterVarSet);
			} else {
				varSet = varSet.cross(clusterVarSet);
			}

		}

		return varSet;
	}

	private static VarSet makeVarsetForStatistics(ElementSpecification elementSpec, Pool pool) throws VisualizationException {
		
		VarSet statVarSet;
		
		// Passed on as is, possibly null, rather than defaulted to true as in the position
		// methods.
		Boolean dotAll = elementSpec.getDotAll();
		
		VariableSpecification[] statVariables = getStatVariables(elementSpec);

		String expression = ExpressionBuilder.getStatisticExpression(statVariables, dotAll, pool);
		
		// A null expression means no statistic varset, and the result is VarSet.EMPTY.
		if (expression != null) {
			Log.finest("Making simple varsets for " + expression);
			Map simpleVarsets = DataBuilder.makeSimpleVarsets(pool, Purpose.STATISTIC);

			Log.finest("Running algebra");

			statVarSet = Algebra.makeVarset(expression, simpleVarsets, Purpose.STATISTIC);

			Log.finest("Done.");
		} else {
			statVarSet = VarSet.EMPTY;
		}

		return statVarSet;
	}

	/**
	 * A null faceting specification returns the varset untouched. Layer registration and row
	 * exclusion run before the facet expression is examined, and layer varsets are crossed on only
	 * after the facet operator has been applied.
	 */
	private static VarSet modifyVarsetForFaceting(VarSet varSet, FacetingSpecification facetingSpec, ElementSpecification elementSpec, Pool pool)
			throws VisualizationException {

		if (facetingSpec != null) {

			String facetExpression = ExpressionBuilder.getTableFacetExpression(facetingSpec, elementSpec);

			Log.finest("Table Facet Expression = " + facetExpression);

			LayerSpecification[] layerVariables = facetingSpec.getLayers();

			// We need to do this whenever there are variables for layer.
			// Even if the facet expression is null.

			if (layerVariables.length > 0) {
				// Stored under the faceting specification's id, so anything looking up layers for
				// this faceting finds this description.
				pool.put(Pool.GENERAL, facetingSpec.getId(), new LayerDescription(layerVariables, pool));
				excludeUnmatchedRowsForListWise(layerVariables, pool);
			}

			if (facetExpression != null) {

				Map simpleVarsets = DataBuilder.makeSimpleVarsets(pool, Purpose.FACET);

				VarSet facetVarSet = Algebra.makeVarset(facetExpression, simpleVarsets, Purpose.FACET);

				ExpressionType op = facetingSpec.getMethod();
				// A missing method is treated as CROSS. Any operator other than CROSS, NEST or DOT
				// throws IllegalStateException.
				if (op == null || op.equals(ExpressionType.CROSS)) {
					varSet = varSet.cross(facetVarSet);
				} else if (op.equals(ExpressionType.NEST)) {
					varSet = varSet.nest(facetVarSet);
				} else if (op.equals(ExpressionType.DOT)) {
					varSet = varSet.dot(facetVarSet);
				} else {
					throw new IllegalStateException("Unknown operator type " + op);
				}

			}

			varSet = modifyForLayers(layerVariables, varSet, pool);

		}

		return varSet;

	}

	/**
	 * Only layers whose method is NEST or unset exclude rows. For each such layer, every row whose
	 * string value differs from the layer value is marked always missing in the source's
	 * SourceInfo. For example, layer value "A" over the values ["A","B","A"] marks only row 1.
	 */
	private static void excludeUnmatchedRowsForListWise(LayerSpecification[] layerVariables, Pool pool) {

		// Chooses the source from the first layer variable that has one, falling back to the first
		// data specification of the top specification.
		DataSpecification dataSpec = getDataSpec(layerVariables);
		String sourceId = dataSpec.getId();

		SourceInfo sourceInfo = (SourceInfo) pool.get(Pool.GENERAL, sourceId + "_#info");

		for (int i = 0; i < layerVariables.length; i++) {
			LayerSpecification layerSpec = layerVariables[i];

			ExpressionType op = layerSpec.getMethod();
			if (op == null || op.equals(ExpressionType.NEST)) {

				Column column = (Column) pool.get(Pool.COLUMN, layerSpec.getVariable().getId());

				// Need to bring in the whole column.  It might mean
				// getting the column cached somehow in memory.

				String layerValue = layerSpec.getValue();

				String[] values = column.getValuesAsStrings();

				for (int j = 0; j < values.length; j++) {
					// Every row whose value differs from the layer value is marked always missing
					// in the source, so row index j must line up with the source's row numbering.
					// A null layer value excludes no rows, as modifyForLayers skips null values.
					if (layerValue != null && !layerValue.equals(values[j])) {
						sourceInfo.setAlwaysMissing(j);
					}
				}

			}
		}

	}

	/**
	 * Reads index 0 in its fallback, so it needs at least one layer. Its only caller checks for a
	 * non-empty layer array first.
	 */
	private static DataSpecification getDataSpec(LayerSpecification[] layerVariables) {

		for (int i = 0; i < layerVariables.length; i++) {
			if (layerVariables[i].getVariable().getSource() != null)
				return layerVariables[i].getVariable().getSource();
		}
		// Used when none of the layer variables names a source directly.
		return layerVariables[0].getTop().getDataSpecifications()[0];
	}

	/**
	 * Unlike getDataSpec, this method has no fallback: if no layer variable has a source, the
	 * varset comes back unchanged. Each layer with a non-null value is turned into a
	 * single-category LAYER varset and crossed in on the left. For example, two valued layers L1
	 * and L2 give L2 × (L1 × varSet).
	 */
	private static VarSet modifyForLayers(LayerSpecification[] layers, VarSet varSet, Pool pool) throws VisualizationException {

		DataSpecification dataSpec = null;
		for (int i = 0; i < layers.length; i++) {
			LayerSpecification layerSpec = layers[i];
			dataSpec = layerSpec.getVariable().getSource();
			if (dataSpec != null)
				break;
		}
		if (dataSpec == null) // If there is no data for layers, then anyways, we do not have to do anything for them.
			return varSet;

		SourceInfo sourceInfo = (SourceInfo) pool.get(Pool.GENERAL, dataSpec.getId() + "_#info");

		for (int i = 0; i < layers.length; i++) {
			LayerSpecification layerVariable = layers[i];
			String layerValue = layerVariable.getValue();
			if (layerValue != null) {

				Column column = (Column) pool.get(Pool.COLUMN, layerVariable.getVariable().getId());

				VarSet layerVarSet = Column.createSimpleVarSet(column, Domains.categorical(Collections.singleton(layerValue)), Purpose.LAYER, sourceInfo);

				varSet = layerVarSet.cross(varSet);
			}
		}
		return varSet;
	}
	
	/**
	 * Only the first qualifying statistic supplies variables, so the order of the element's
	 * statistics decides the result. A graph layout statistic always qualifies: it supplies from
	 * and to variables for an edge element and the nodes variable for any other element.
	 */
	private static VariableSpecification[] getStatVariables(ElementSpecification elementSpec) {
		StatisticSpecification[] statSpecs = elementSpec.getStatistics();

		for (int s = 0; s < statSpecs.length; s++) {
			StatisticSpecification statSpec = statSpecs[s];
			if (statSpec instanceof GraphLayoutStatisticSpecification) {
				GraphLayoutStatisticSpecification graphStat = (GraphLayoutStatisticSpecification) statSpec;
				if (elementSpec instanceof EdgeSpecification) {
					return new VariableSpecification[] { graphStat.getEdgeFromVariable(), graphStat.getEdgeToVariable() };
				} else {
					return new VariableSpecification[] { graphStat.getNodesVariable() };
				}
			} else {
				VariableSpecification[] variables = statSpec.getStatisticVariables();
				if (variables != null && variables.length > 0) {
					// We will allow only one statistic specification to supply variables to stats.
					return variables;
				}
			}
		}
		return NO_STAT_VARIABLES;
	}

	/**
	 * If there is a weight Column on any of the Columns on the varset, this will
	 * dot it with the varset.  If not, it will just return the varset.
	 * 
	 * @param varSet
	 * @param pool
	 * @return A Varset with the propogated weight on it.
	 */
	public static VarSet addWeight(VarSet varSet, Pool pool) throws VisualizationException {
		// An empty result from findWeightColumn means no weight exists for this varset's source,
		// and the varset is returned as is.
		Column w = findWeightColumn(varSet.getInfo().getSourceInfo(), pool);
		if (w == null)
			return varSet;
		else
			return varSet.dot(Column.createSimpleVarSet(w, null, Purpose.WEIGHT, varSet.getInfo().getSourceInfo()));
		
	}


	/**
	 * Scans every pooled column that belongs to the same source and carries a weight. All such
	 * weights must be equal by equals(); two different weights raise
	 * UniqueSpecificationExpectedException.
	 */
	private static Column findWeightColumn(SourceInfo sourceInfo, Pool pool) throws UniqueSpecificationExpectedException {

		// Possibly return null if there is no sourceinfo for the varset

		if (sourceInfo == null)
			return null;

		Column weightColumn = null;

		for (Iterator iter = pool.classIterator(Pool.COLUMN, Column.class); iter.hasNext();) {
			Column sp2 = (Column) iter.next();
			
			String pool2Source = sp2.getSource();
			
			if (sourceInfo.getSourceName().equals(pool2Source) && sp2.getWeight() != null) {
				Column w = sp2.getWeight();
				if (w != null) {
					// All columns of the source must share the same weight
					if (weightColumn != null && !w.equals(weightColumn))
						throw new UniqueSpecificationExpectedException("weight column", "sources for a single element");
					weightColumn = w;
				}
			}
		}
		// Null if no weight was found on any of the columns.
		return weightColumn;
	}
	
	/**
	 * Builds a column of 1s whose length matches the element source's source-variable column, with
	 * interval and continuous domain both fixed at 1..1. The purpose is SPLITTER_AESTHETIC when
	 * isSplitter is true and SHADER_AESTHETIC otherwise. The aesthetic's parent must be an
	 * element, and a SourceVariableSpecification for that element's source must exist. If the
	 * varset cannot be created because of an IncompatibleDomainException, the method returns null.
	 */
	public static VarSet getCountVarSetForAesthetic(AestheticSpecification aesSpec, boolean isSplitter, Pool pool) {

		int size = -1;
		
		ElementSpecification eSpec = (ElementSpecification) aesSpec.getParent();
		DataSpecification dSpec = ActionHelper.getSourceForElement(eSpec);
		VariableSpecification sourceVariable = getSourceVariableSpecificationForDataSpecification(eSpec.getTop(), dSpec);
		
		Column sColumn = (Column) pool.get(Pool.COLUMN, sourceVariable.getId());
		double[] sourceValues = sColumn.getValues();
		size = sourceValues.length;

		Format format = new Format(Locale.getDefault(), null);
		// Named after the aesthetic id and tied to the element's data source id, so the column is
		// unique per aesthetic.
		Column column = Column.makeNumber("##Count_" + aesSpec.getId(), null, format, null, dSpec.getId());

		double[] countValues = new double[size];
		Arrays.fill(countValues, 1);
		column.setValues(countValues);
		column.setInterval(new double[] { 1d, 1d });

		Domain domain = Domains.continuous(new Range(1d, 1d));
		
		SourceInfo sourceInfo = (SourceInfo) pool.get(Pool.GENERAL, dSpec.getId() + "_#info");

		VarSet countVarSet = null;
		try {
			countVarSet = Column.createSimpleVarSet(column, domain, isSplitter ? Purpose.SPLITTER_AESTHETIC : Purpose.SHADER_AESTHETIC, sourceInfo);
		} catch (IncompatibleDomainException e) {
			// not expected, the domain matches the constant column
		}

		return countVarSet;
	}

	/**
	 * Matches sources by reference identity, not equals, and returns the first match. Returns null
	 * when no source variable refers to the given data specification.
	 */
	private static VariableSpecification getSourceVariableSpecificationForDataSpecification(
			VisualizationSpecification top, DataSpecification source) {
		
		VariableSpecification vs[] = top.getVariableSpecifications();
		for (int i = 0; i < vs.length; i++) {
			VariableSpecification variableSpecification = vs[i];
			if (variableSpecification instanceof SourceVariableSpecification) {
				SourceVariableSpecification srcVarSpec = (SourceVariableSpecification) variableSpecification;
				if (srcVarSpec.getSource() == source) {
					return variableSpecification;
				}
			}
		}
		return null;
	}

}
