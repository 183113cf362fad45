/*
 * Replaces the rows of a wrapped source with a weighted sample of at most a configured number of
 * rows, built on the first call to size or iterator. The build picks a plan of (row index, weight)
 * pairs, reads the chosen rows in one forward pass, and stores them in an in-memory embedded
 * source. That source is also put in the shared persisted map under the copied spec. Labels,
 * variables, types and other metadata come straight from the wrapped source, so only the row count
 * and row contents change.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ReducedSource extends WrappedSource {
	private final DataSpecification spec;
	private final Map<Specification,Object> persistedInformation;
	private final int maxSize;
	private final String weightVarName;
	private EmbeddedSource built;
	
	public ReducedSource(Source wrapped, DataSpecification spec, Map<Specification,Object> persistedInformation) {
		super(wrapped);
		// The stored spec, also used as the map key, is the node with the same id inside a clone
		// of the whole specification tree, not the caller's object.
		this.spec = copySpec(spec);
		this.persistedInformation = persistedInformation;
		this.maxSize = spec.getDataReductionChild().getMaxRows();
		this.weightVarName = spec.getDataReductionChild().getWeightVariableName();
	}
	
	private DataSpecification copySpec(DataSpecification spec) {
		Specification top = (Specification) spec.getTop().clone();
		return (DataSpecification) top.getSpecification(spec.getId());
	}

	public Iterator<? extends Row> iterator(Collection variables) throws VisualizationException {
		build();
		return built.iterator(variables);
	}

	public String[][] getMultipleResponseComponents() {
		return wrapped.getMultipleResponseComponents();
	}

	public String getID() {
		return wrapped.getID();
	}

	public int size() throws VisualizationException {
		build();
		return built.size();
	}

	public void freeContents() {
		wrapped.freeContents();
	}

	public FormatSpecification[] getOutputFormats() {
		return wrapped.getOutputFormats();
	}

	public String[] getVariableLabels() {
		return wrapped.getVariableLabels();
	}

	public String[] getColumnLabels() {
		return wrapped.getColumnLabels();
	}

	public String[] getVariables() {
		return wrapped.getVariables();
	}

	public VariableType[] getType() {
		return wrapped.getType();
	}

	public String[] getDateInputFormats() {
		return wrapped.getDateInputFormats();
	}

	public String getName() {
		return wrapped.getName();
	}
	
	private void build() throws VisualizationException {
		// Once built, the sample is reused for every later call and is never rebuilt.
		if (built != null) 
			return;
		String[] variables = wrapped.getVariables();
		int wi = getExistingWeightIndex(variables);
		// If the weight variable is not already a column, it is appended as a final extra column.
		// Otherwise the sampled weights overwrite that existing column.
		String[] allVars = wi < 0 ? addWeightVariable(variables) : variables;
		List<WeightInfo> plan = wi < 0 ? makeUnweightedSamplePlan() : makeWeightedSamplePlan(variables[wi]);
		Object[] data = makeData(wrapped, plan, variables, wi);
		built = new EmbeddedSource(wrapped.getID(), allVars, data);
		persistedInformation.put(spec, built);
	}
	
	private List<WeightInfo> makeUnweightedSamplePlan() throws VisualizationException {
		int size = wrapped.size();
		int targetSize = Math.min(size, maxSize);
		ArrayList<WeightInfo> plan = new ArrayList<WeightInfo>(targetSize);
		// The fixed seed gives the same plan every time for the same row count.
		Random r = new Random(67);
		
		for (int i = 0; i < targetSize; i++) {
			// Rows are split into targetSize strata of near-equal width, and each stratum's width
			// becomes the weight of its one chosen row, so the weights add up to size. For size 10
			// and target 4, the strata are [0,2), [2,5), [5,7) and [7,10), with weights 2, 3, 2
			// and 3.
			int leftBoundInclusive = (int) Math.floor(i * (double)size / targetSize);
			int rightBoundExclusive = (int) Math.floor((i + 1) * (double)size / targetSize);
			if (rightBoundExclusive > size) 
				rightBoundExclusive = size; 

			// targetSize never exceeds size, so each stratum has at least one row and the bound
			// passed to nextInt is positive.
			int row = r.nextInt(rightBoundExclusive - leftBoundInclusive) + leftBoundInclusive;
			plan.add(new WeightInfo(row, rightBoundExclusive - leftBoundInclusive));
		}
		
		return plan;
	}
	
	private List<WeightInfo> makeWeightedSamplePlan(String weightVar) throws VisualizationException {
		Set<String> vars = weightVar == null ? Collections.<String>emptySet() : Collections.singleton(weightVar);
		ArrayList<WeightInfo> plan = new ArrayList<WeightInfo>();
		double totalWeight = 0;
		int i = 0;
		
		for (Iterator<? extends Row> iter = wrapped.iterator(vars); iter.hasNext(); i++) {
			Row r = iter.next();
			double w = r.getDouble(weightVar);
			// A missing weight counts as zero, adding nothing to the total.
			if (Double.isNaN(w)) 
				w = 0;
			totalWeight += w;
			plan.add(new WeightInfo(i, w));
		}

		int targetSize = Math.min(i, maxSize);
		// With no more rows than the limit, every row is kept with its own weight, in source
		// order.
		if (plan.size() <= targetSize) 
			return plan;
		
		// Sorting by descending weight means the cumulative walk below passes the heaviest rows
		// first.
		Collections.sort(plan, new Comparator<WeightInfo>() {
			@Override public int compare(WeightInfo a, WeightInfo b) {
				return Double.compare(b.weight, a.weight);
			}
		});
		
		ArrayList<WeightInfo> finalPlan = new ArrayList<WeightInfo>(targetSize);
		Random r = new Random(67);
		double originalWeight = 0;
		int lastRow = -1;
		double weightSoFar = 0;
		int foundRow = -1;
		// The total weight is cut into targetSize equal intervals, with one random point in each.
		// foundRow walks the cumulative weight until it reaches the point. A row heavier than one
		// interval can hold several points but is added once, so the result may have fewer than
		// targetSize rows. With weights 6, 2, 1, 1 and target 2, the points 3 and 5.5 both land on
		// the first row.
		for (int tg = 0; tg < targetSize; tg++) {
			double leftBoundInclusive = totalWeight * (double)tg / targetSize;
			double rightBoundExclusive = totalWeight * (double)(tg + 1) / targetSize;
			double selectionWeight = leftBoundInclusive + r.nextDouble() * (rightBoundExclusive - leftBoundInclusive);

			while (weightSoFar < selectionWeight && foundRow < plan.size()-1) 
				weightSoFar += plan.get(++foundRow).weight;
			if (foundRow != lastRow) {
				WeightInfo selectedRow = plan.get(foundRow);
				finalPlan.add(selectedRow);
				originalWeight += selectedRow.weight;
				lastRow = foundRow;
			}
		}
		
		// Restoring ascending row order lets makeData read the source in a single forward pass.
		Collections.sort(finalPlan, new Comparator<WeightInfo>() {
			@Override public int compare(WeightInfo a, WeightInfo b) {
				return a.row - b.row;
			}
		});
		
		// Each kept weight is scaled so the kept weights add up to the original total: kept
		// weights 6 and 2 from a total of 10 become 7.5 and 2.5.
		for (WeightInfo wi : finalPlan) 
			wi.weight = wi.weight * (totalWeight/originalWeight);

		return finalPlan;
	}
	
	private int getExistingWeightIndex(String[] vars) {
		for (int i = 0; i < vars.length; i++) {
			if (vars[i].equals(weightVarName))
				return i;
		}
		return -1;
	}
	
	private Object[] makeData(Source wrapped, List<WeightInfo> plan, String[] variables, int wi) throws VisualizationException {
		String[][] stringData = new String[variables.length][];
		// An extra double column holds the weight when it is not already a variable.
		double[][] doubleData = new double[wi < 0 ? variables.length+1 : variables.length][];
		VariableType[] types = wrapped.getType();
		
		for (int i = 0; i < types.length; i++) {
			// Exactly one of the two arrays is set for each column, and copyRow uses a null double
			// column to mean a string column.
			if (types[i].getIntrinsic() == VariableType.IntrinsicType.DOUBLE)
				doubleData[i] = new double[plan.size()];
			else 
				stringData[i] = new String[plan.size()];
		}

		if (wi < 0) 
			doubleData[variables.length] = new double[plan.size()];
		Iterator<? extends Row> iter = wrapped.iterator(Arrays.asList(variables));
		// i counts rows written, j counts rows read from the source
		int i = 0;
		int j = 0;
		for (WeightInfo wz : plan) {
			// The plan must be in ascending, distinct row order. Rows before wz.row are skipped,
			// and if the source ends early, the remaining slots keep their default values.
			while (j <= wz.row && iter.hasNext()) {
				Row row = iter.next();
				if (j++ == wz.row) {
					copyRow(variables, row, i, stringData, doubleData, wz.weight, wi);
					i++;
				}
			}
		}
		
		// Each column is exposed as either a double[] or a String[], and the weight column is
		// always double.
		Object[] finalData = new Object[doubleData.length];
		for (i = 0; i < finalData.length; i++) {
			if (doubleData[i] == null) 
				finalData[i] = stringData[i];
			else
				finalData[i] = doubleData[i];
		}
		return finalData;
	}
	
	private void copyRow(String[] variables, Row row, int index, String[][] stringData, double[][] doubleData, double wz, int wi) throws VisualizationException {
		for (int i = 0; i < variables.length; i++) {
			String v = variables[i];
			if (doubleData[i] == null) 
				stringData[i][index] = row.getString(v);
			else 
				doubleData[i][index] = row.getDouble(v);
		}

		// The weight is written last, so it replaces any value copied from an existing weight
		// column.
		if (wi < 0) 
			doubleData[variables.length][index] = wz;
		else
			doubleData[wi][index] = wz;
	}

	private String[] addWeightVariable(String[] variables) {
		LinkedList<String> varsList = new LinkedList(Arrays.asList(variables));
		varsList.add(weightVarName);
		variables = varsList.toArray(new String[varsList.size()]);
		return variables;
	}

	public void setProgress(Progress progress) {
		// Progress reaches the wrapped source only when it is an AbstractInformativeSource;
		// otherwise it is ignored.
		if (wrapped instanceof AbstractInformativeSource) {
			((AbstractInformativeSource) wrapped).setProgress(progress);
		}
	}
	
	/**
	 * Pairs a row index, counted in the wrapped source's iteration order, with its weight. The
	 * weight is not final because the weighted plan rescales it.
	 */
	private final class WeightInfo {
		private final int row;
		private double weight;
		
		private WeightInfo(int row, double weight) {
			this.row = row;
			this.weight = weight;
		}
	}
}
