/*
 * Picks, for the element selected in a chart specification, a filter that decides which variables
 * and summary entries to offer and which variable to preselect. `create` chooses the subclass from
 * the chart's shape and the element's type. Each subclass then combines the package-level `is*`
 * helpers in its own `include` and `getDefault`. The helpers compare a candidate variable by
 * identity (`==`) with variables read from the element stored at construction. The graph and
 * element are set once by the constructor and read by every later call.
 */
package com.qualara.charteditor.util;

import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;

public abstract class VariableFilter 
{
	/**
	 * Within these classes it is read only by ScatterFilter.getDefault, for its single-axis check.
	 */
	GraphSpecification mGraph = null;
	/**
	 * Every helper and every getDefault reads variables from this element, so it must be non-null
	 * before any of them is called.
	 */
	ElementSpecification mSelectedElement = null;

	public VariableFilter(ElementSpecification element,GraphSpecification graph)
	{
		mGraph = graph;
		mSelectedElement = element;
	}
	
	/**
	 * When var is non-null, each subclass computes the result from var alone. Several subclasses
	 * call summaryName.equals first, so summaryName must not be null for them.
	 */
	public abstract boolean include(String summaryName, VariableSpecification varSpec);
	/**
	 * May return null when the element lacks the variables a subclass looks for.
	 */
	public abstract VariableSpecification getDefault();
	
	/**
	 * Order matters: the histogram, error-bar, pie and Tukey box plot checks run before the
	 * generic Point and Interval branches, so a more specific chart type wins over the plain
	 * element type. The scatter filters take only points that mark no line or area and are not
	 * on a pie; for example, a point element in an overlay chart yields
	 * ScatterOverlaySplomFilter and never reaches DifferencePointFilter.
	 */
	public static VariableFilter create(ElementSpecification element,GraphSpecification spec)
	{
		if(TrinityUtil.isSimpleHistogramChart(spec))
		{
			return new HistogramFilter(element,spec);
		}else if(element instanceof PointSpecification && !TrinityUtil.isLineMarker(element)
				&& !TrinityUtil.isAreaMarker(element) && !TrinityUtil.isPieChart(spec))
		{
			if(TrinityUtil.isOverlayChart(spec) || TrinityUtil.isSPLOMChart(spec))
			{
				return new ScatterOverlaySplomFilter(element,spec);
			}else if(TrinityUtil.is3DChart(spec))
			{
				return new Scatter3DFilter(element,spec);
			}else
			{
				return new ScatterFilter(element,spec);
			}
		}else if(element instanceof IntervalSpecification
				&& TrinityUtil.isErrorBarElement((IntervalSpecification)element))
		{
			// A top-level variable named numberOfCases marks summarized data, which selects the
			// error-bar filters instead of the high-low-close ones.
			boolean isSummaryData = (VariableUtil.findVariable(spec.getTop(), "numberOfCases")!=null);
			// A point element only reaches this branch when the scatter branch turned it away,
			// that is, when it is a line or area marker or sits on a pie chart.
			if(element instanceof PointSpecification)
			{
				if(isSummaryData)
				{
					return new ErrorBarPointFilter(element,spec);
				}else
				{
					return new HighLowClosePointFilter(element,spec);
				}
			}else
			{
				if(isSummaryData)
				{
					return new ErrorBarFilter(element,spec);
				}else
				{
					return new HighLowCloseFilter(element,spec);
				}
			}
		}else if(TrinityUtil.isPieChart(spec))
		{
			return new PieChartFilter(element,spec);
		}else if(element instanceof LineSpecification)
		{
			// Line elements with MINUS_INTERSECTION share the area difference filter, the same as
			// area elements below.
			if(element.getPositionModifier()==PositionModifierType.MINUS_INTERSECTION)
			{
				return new DifferenceAreaFilter(element,spec);
			}else
			{
				return new LineChartFilter(element,spec);
			}
		}else if(element instanceof AreaSpecification)
		{
			if(element.getPositionModifier()==PositionModifierType.MINUS_INTERSECTION)
			{
				return new DifferenceAreaFilter(element,spec);
			}else
			{
				return new AreaChartFilter(element,spec);
			}
		}else if(element instanceof SchemaSpecification)
		{
			StatisticSpecification stat = null;
			StatisticSpecification[] stats = element.getStatistics();
			// Only the first statistic counts. An empty array leaves stat null, and instanceof on
			// null is false, so no box plot filter is chosen.
			if(stats.length>0) stat = stats[0];
			if(stat instanceof TukeyStatisticSpecification)
			{
				return new BoxPlotFilter(element,spec);
			}
		}
		// a schema without a Tukey statistic falls through to the remaining checks
		if(element instanceof PointSpecification)
		{
			// A point element gets here only when isLineMarker or isAreaMarker held for it,
			// outside a pie chart and outside the error-bar branch.
			if(element.getPositionModifier()==PositionModifierType.MINUS_INTERSECTION)
			{
				return new DifferencePointFilter(element,spec);
			}else
			{
				return new LineAreaPointFilter(element,spec);
			}
		}else if(element instanceof IntervalSpecification)
		{
			StatisticSpecification stat = null;
			StatisticSpecification[] stats = element.getStatistics();
			if(stats.length>0) stat = stats[0];
			// An interval whose first statistic is a RANGE summary becomes a range bar. An
			// interval with no statistics, or with any other statistic, becomes a plain bar.
			if(stat instanceof SummaryStatisticSpecification
					&& ((SummaryStatisticSpecification)stat).getMethod()==SummaryType.RANGE)
			{
				return new RangeBarFilter(element,spec);
			}else
			{
				return new BarChartFilter(element,spec);
			}
		}
		// Everything not matched above ends here, including schemas without a Tukey statistic that
		// are neither points nor intervals.
		return new DefaultFilter(element,spec);
	}
	
	/**
	 * Maps the pseudo names $PERCENT to the dependent variable and $COUNT to the independent
	 * variable. A null name or any other name gives null.
	 */
	public VariableSpecification getSummaryVariable(String name)
	{
		VariableSpecification var = null;
		
		if(name!=null)
		{
			if(name.equals("$PERCENT")) var = VariableUtil.getDependentVariable(mSelectedElement);
			if(name.equals("$COUNT")) var = VariableUtil.getIndependentVariable(mSelectedElement);
		}
		
		return var;
	}
	
	boolean isExternal(VariableSpecification var)
	{
		// Calling equals on the constant makes a null creator yield false, but var itself must be
		// non-null.
		return "external_datasource".equals(var.getCreator());		
	}
	
	boolean isInternalAggregate(VariableSpecification var)
	{
		return "internal_aggregate".equals(var.getCreator());		
	}
	
	boolean isExternalSystem(VariableSpecification var)
	{
		return "external_system".equals(var.getCreator());		
	}
	
	boolean isIDVariable(VariableSpecification var)
	{
		// The comparison is by identity. If the element has no labeling variable, any non-null var
		// yields false.
		VariableSpecification mark = ToggleDataUtil.getLabelingVariable(mSelectedElement);
		return var==mark;
	}
	
	boolean isCaseNumber(VariableSpecification var)
	{
		// Only variables created by the external system can be the case number. They must also be
		// the very object found under $CASENUM on the element.
		if(isExternalSystem(var))
		{
			VariableSpecification num = VariableUtil.findVariable(mSelectedElement, "$CASENUM");
			return var==num;
		}		
		return false;
	}
	
	boolean isDependentVariable(VariableSpecification var)
	{
		VariableSpecification yVar = VariableUtil.getDependentVariable(mSelectedElement);
		return var==yVar;
	}
	
	boolean isIndependentVariable(VariableSpecification var)
	{
		VariableSpecification xVar = VariableUtil.getIndependentVariable(mSelectedElement);
		return var==xVar;
	}
	
	boolean isCountVariable(VariableSpecification var)
	{
		boolean isCSVariable = false;
		// A variable with no extension child, or whose statistic entry is anything other than
		// numberOfCases, is not a count variable.
		ExtensionSpecification spec = var.getExtensionChild();
		if(spec!=null)
		{
			Object statistic = spec.get("statistic");
			if("numberOfCases".equals(statistic)) isCSVariable = true;
		}
		
		return isCSVariable;
	}
	
	boolean isStyleAesVariable(VariableSpecification var)
	{
		boolean isStyleAes = false;
		AestheticSpecification[] specs = mSelectedElement.getAestheticSpecifications();
		// Only subgroup style aesthetics are checked. The loop stops at the first one bound to
		// var, and an element with no aesthetics yields false.
		for(int i=0;i<specs.length;i++)
		{
			AestheticSpecification spec = specs[i];
			if(VariableUtil.isSubgroupStyleAesthetic(spec))
			{
				if(var == spec.getVariable())
				{
					isStyleAes = true;
					break;
				}
			}
		}
		
		return isStyleAes;
	}
	
	VariableSpecification getIDVariable()
	{
		return ToggleDataUtil.getLabelingVariable(mSelectedElement);
	}
	
	static class DefaultFilter extends VariableFilter
	{
		DefaultFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		/**
		 * Only variables from an external data source pass, and a null var is always excluded.
		 */
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				include = isExternal(var);
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getIndependentVariable(mSelectedElement);
		}
	}
	static class HistogramFilter extends VariableFilter
	{
		public HistogramFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		/**
		 * Histograms offer no variables at all, whatever the arguments.
		 */
		public boolean include(String summaryName, VariableSpecification var)
		{
			return false;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getIndependentVariable(mSelectedElement);
		}
	}
	
	static class ScatterFilter extends VariableFilter
	{
		ScatterFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// A scatter point accepts its labeling variable, its case number and its two axis
				// variables.
				include = (isIDVariable(var)
							||isCaseNumber(var)
							||isDependentVariable(var)
							||isIndependentVariable(var));
			}
			return include;
		}

		/**
		 * Falls back in order: labeling variable, then $CASENUM, then the dependent variable, and
		 * the independent variable only when the graph has a single axis. For example, with no
		 * labeling variable, no $CASENUM and no dependent variable on a single-axis graph, the
		 * independent variable is returned; on any other graph the result is null.
		 */
		public VariableSpecification getDefault()
		{
			VariableSpecification var = null;
			VariableSpecification markVar = getIDVariable();
			if(markVar==null)
			{
				var = VariableUtil.findVariable(mSelectedElement, "$CASENUM");
			}else var = markVar;
			if(var==null)
			{
				var = VariableUtil.getDependentVariable(mSelectedElement); 
			}
			
			if(var==null && TrinityUtil.hasSingleAxis(mGraph))
			{
				var = VariableUtil.getIndependentVariable(mSelectedElement);
			}

			return var;
		}
	}
	static class Scatter3DFilter extends ScatterFilter
	{
		Scatter3DFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Adds the element's Z variable to the 2D scatter set. super.include repeats the
				// null check, so the order here changes nothing for null.
				include = (super.include(summaryName, var) || var==mSelectedElement.getZ());
			}
			return include;
		}		
	}
	static class ScatterOverlaySplomFilter extends ScatterFilter
	{
		ScatterOverlaySplomFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}

		/**
		 * Axis variables are left out here; only the labeling variable and the case number pass.
		 * getDefault is inherited from ScatterFilter unchanged.
		 */
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				include = (isIDVariable(var)
							||isCaseNumber(var));
			}
			return include;
		}		
	}
	
	static class BarChartFilter extends VariableFilter
	{
		BarChartFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			// The $PERCENT test decides only when var is null. For example, ("$PERCENT", null)
			// gives true, while ("$PERCENT", v) gives true only if v is an axis or style variable.
			boolean include = summaryName.equals("$PERCENT");
			if(var!=null)
			{
				include = (isDependentVariable(var)
							||isIndependentVariable(var)
							||isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class ErrorBarFilter extends VariableFilter
	{
		ErrorBarFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Summarized error bars offer the count variable alongside the category axis.
				include = (isCountVariable(var)||isIndependentVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			// The lookup is by name on the element, unlike the isSummaryData test in create, which
			// searches from the graph's top.
			return VariableUtil.findVariable(mSelectedElement, "numberOfCases");
		}
	}
	
	static class ErrorBarPointFilter extends VariableFilter
	{
		ErrorBarPointFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				include = (isIndependentVariable(var)||isDependentVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class HighLowCloseFilter extends VariableFilter
	{
		HighLowCloseFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Unlike the error-bar filter, high-low-close intervals offer style aesthetics and
				// the independent axis, but no count variable.
				include = (isStyleAesVariable(var)||isIndependentVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getIndependentVariable(mSelectedElement);
		}
	}
	
	static class HighLowClosePointFilter extends VariableFilter
	{
		HighLowClosePointFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				include = (isIndependentVariable(var) || isDependentVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class PieChartFilter extends VariableFilter
	{
		PieChartFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			// Behaves like BarChartFilter: the $PERCENT result stands only when var is null.
			boolean include = summaryName.equals("$PERCENT");
			if(var!=null)
			{
				include = (isIndependentVariable(var) || isDependentVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class LineChartFilter extends VariableFilter
	{
		LineChartFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = summaryName.equals("$PERCENT");
			if(var!=null)
			{
				include = (isIndependentVariable(var) || isDependentVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class AreaChartFilter extends VariableFilter
	{
		AreaChartFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = summaryName.equals("$PERCENT");
			if(var!=null)
			{
				include = (isIndependentVariable(var) || isDependentVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class LineAreaPointFilter extends VariableFilter
	{
		LineAreaPointFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Same variable set as the line and area filters, but without the $PERCENT case,
				// so a null var is always rejected.
				include = (isDependentVariable(var) || isStyleAesVariable(var) || isIndependentVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getDependentVariable(mSelectedElement);
		}
	}
	
	static class BoxPlotFilter extends VariableFilter
	{
		BoxPlotFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Box plots accept the widest set: labeling variable, case number, category axis,
				// count variable and style aesthetics.
				include = (isIDVariable(var) || isCaseNumber(var) || isIndependentVariable(var) || isCountVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			// Prefers the labeling variable and falls back to the independent variable, so the
			// dependent variable is never the default here.
			VariableSpecification var = getIDVariable();
			if(var==null) var = VariableUtil.getIndependentVariable(mSelectedElement);
			return var;
		}
	}
	
	static class DifferenceAreaFilter extends VariableFilter
	{
		DifferenceAreaFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName, VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Difference charts leave out the dependent variable and offer only the
				// independent axis and style aesthetics.
				include = (isIndependentVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getIndependentVariable(mSelectedElement);
		}
	}
	
	static class DifferencePointFilter extends VariableFilter
	{
		DifferencePointFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName,VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				include = (isIndependentVariable(var) || isStyleAesVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getIndependentVariable(mSelectedElement);
		}
	}
	
	static class RangeBarFilter extends VariableFilter
	{
		RangeBarFilter(ElementSpecification element,GraphSpecification graph)
		{
			super(element,graph);
		}
		
		public boolean include(String summaryName,VariableSpecification var)
		{
			boolean include = false;
			if(var!=null)
			{
				// Range bars take the same variables as difference charts, with the independent
				// variable as default.
				include = (isStyleAesVariable(var) || isIndependentVariable(var));
			}
			return include;
		}

		public VariableSpecification getDefault()
		{
			return VariableUtil.getIndependentVariable(mSelectedElement);
		}
	}
}
