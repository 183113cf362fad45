package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class AxisUtil
{
	public static final String AXIS_X_ORIGIN_LINE = "axis_x_origin_line"; //$NON-NLS-1$
	public static final String AXIS_Y_ORIGIN_LINE = "axis_y_origin_line"; //$NON-NLS-1$

	/**
	 * Fetch the AxisSpecification for the provided role,
	 * 
	 * @param visSpec - specification within the visualization
	 * @param role - string
	 * @return AxisSpecification
	 */
	public static AxisSpecification getAxisSpecificationByRole(AbstractSpecification visSpec, String role) {
		AxisSpecification axisRef = null;
		// role must not be null, as its length is read before any other check.
		if (visSpec != null && role.length() > 0) {
			DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(visSpec.getTop(), role);	
			if (dim != null && dim.getAxisSpecifications().length > 0)
				axisRef = dim.getAxisSpecifications()[0];
		}
		return axisRef;
	}

	/**
	 * Find out the role of an axis, we need to go up the tree to decide the role
	 * 
	 * @param ref - axis specification
	 * @return String containing "x", "y", "z" or null
	 */
	public static String getAxisRole(AxisSpecification ref) {
		String chartAxis = null;
		if (ref != null) {
			// try to verify it ...
			CoordinatesSpecification coords = ref.findAncestorOfType(CoordinatesSpecification.class);
			AxisSpecification itsAxis = ref;
			Specification testIt = itsAxis.getParent();
			// The parent is compared by identity against each role's dimension; an axis under a
			// facet level gets null.
			if ( testIt == TrinityUtil.getDimensionSpecByRole(coords, "x")) //$NON-NLS-1$
				chartAxis = "x"; //$NON-NLS-1$
			else 	if ( testIt == TrinityUtil.getDimensionSpecByRole(coords, "y") ) //$NON-NLS-1$
				chartAxis = "y"; //$NON-NLS-1$
			else 	if ( testIt == TrinityUtil.getDimensionSpecByRole(coords, "z") ) //$NON-NLS-1$
				chartAxis = "z"; //$NON-NLS-1$
		}
		return chartAxis;
	}

	/**
	 * fetch the dimension specification for a variable
	 * 
	 * @param var - variable specification
	 * @return DimensionSpecification
	 */
	public static DimensionSpecification getDimensionForVar(VariableSpecification var) {
		DimensionSpecification dim = null;
		GraphSpecification graph; 
		// figure out which dimension it belongs to
		int tickIndex = -1;
		String[] dimKey = {"x", "y", "z"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (var != null) {
			graph = TrinityUtil.getGraphSpec(var);
			ElementSpecification elr = (ElementSpecification)TrinityUtil.findFirstDescendantOfType(graph, ElementSpecification.class);
			for (int i = 0; i < dimKey.length; i++) {
				if (VariableUtil.getAxisVariableElement(elr, dimKey[i], true) == var) {
					tickIndex = i; // found the dimension index
					break;
				}
			}

			if (tickIndex >= 0) {
				DimensionSpecification[] dims = graph.findDescendantsOfType(DimensionSpecification.class);
				if (dims != null && dims.length > 0)
					dim = dims[tickIndex];
			}
		}
		return dim;
	}

	/**
	 * Tell if axis is scalar or categorical
	 * 
	 * @param axisRef AxisSpecification
	 * @return true if this is a scalar axis
	 */
	public static boolean isScalarAxis(AxisSpecification axisRef) {
		boolean isScalar = false;
		if (axisRef != null) {
			// decide if it is scalar
			GraphSpecification chartRef = TrinityUtil.getGraphSpec(axisRef);

			// in SPLOM the axes are always intervals
			if (TrinityUtil.isSPLOMChart(chartRef))
				return true;


			Specification dimRef = axisRef.getParent();
			if (dimRef instanceof DimensionSpecification) {
				AbstractSpecification dom = ((DimensionSpecification)dimRef).getDomain();
				if (dom instanceof IntervalDomainSpecification)
					isScalar = true;
				else {
					String chartAxis = null;
					chartRef = TrinityUtil.getGraphSpec( axisRef.getTop());
					if (chartRef.getCoordinatesSpecifications().length > 0) {
						CoordinatesSpecification coords = chartRef.getCoordinatesSpecifications()[0];
						DimensionSpecification[] spcDims = coords.getDimensionSpecifications();
						for (int i = 0; i < spcDims.length; i++) {
							if (dimRef == spcDims[i]) {
								// Position within the first coordinates decides the role: index 0
								// is x, 1 is y, and any later index is z.
								chartAxis = i == 0 ? "x" : i==1 ? "y": "z"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								break;
							}
						}
					}
					if (chartAxis != null) {
						ElementSpecification elementRef = TrinityUtil.getFirstElementSpec(axisRef.getTop());
						VariableSpecification varRef = null;
						if (elementRef != null) {
							if (chartAxis.equals("x")) //$NON-NLS-1$
								varRef = elementRef.getX();
							else if (chartAxis.equals("y")) //$NON-NLS-1$
								varRef = elementRef.getY();
							else if (chartAxis.equals("z")) //$NON-NLS-1$
								varRef = elementRef.getZ();
							if (varRef != null) {
								// The variable's categorical flag decides the axis type when the
								// domain is not an interval domain.
								isScalar = !varRef.getCategorical();
							} else { // no variable: a binned histogram with a summary statistic is scalar
								// With no variable on this axis, the axis counts as scalar only
								// for an interval element that has more than one statistic,
								// including both a bin and a summary statistic.
								if (elementRef instanceof IntervalSpecification && elementRef.getStatistics().length > 1) {
									Specification[] bins = elementRef.findDescendantsOfType(BinStatisticSpecification.class);
									Specification[] stats = elementRef.findDescendantsOfType(SummaryStatisticSpecification.class);
									isScalar = bins.length > 0 && stats.length > 0;
								}
							}
						}
					}
				}
			}
		}
		return isScalar;
	}

	/**
	 * relabel a value using the VisualizationSpecification
	 * 
	 * @param vis - Visualization Specification
	 * @param chartAxis - the axis
	 * @param value - the axis value
	 * @return the relabeled value
	 */
	public static String relabeledValue(VisualizationSpecification vis, String chartAxis, String value) {
		VariableSpecification var = (VariableSpecification)vis.getSpecification(chartAxis);
		return relabeledValue(var, value);
	}

	/**
	 * relabel a value using the Specification
	 * 
	 * @param var - Variable Specification
	 * @param value - the axis value
	 * @return the relabeled value
	 */
	public static String relabeledValue(VariableSpecification var, String value) {
		String retValue = value;
		if (value != null && var != null) {
			FormatSpecification fmt = var.getDisplayFormatChild();
			if (fmt instanceof StringFormatSpecification) {
				StringFormatSpecification sfmt = (StringFormatSpecification)fmt;
				RelabelSpecification[] relabel = sfmt.getRelabeling();
				// The relabelings are scanned from the end, so when two map the same value the
				// later one wins.
				for (int j = relabel.length - 1; j >= 0; j--) {
					RelabelSpecification r = relabel[j];
					if (relabel[j].getFrom().equals(value)) {
						retValue = r.getTo(); // will replace
						break;
					}
				} 
			}
			// add prefix and suffix 
			String prefix = ""; //$NON-NLS-1$
			String suffix = ""; //$NON-NLS-1$

			fmt = var.getDisplayFormatChild();
			if (fmt != null && fmt instanceof StringFormatSpecification) {
				StringFormatSpecification strSpec = (StringFormatSpecification)fmt;
				prefix = strSpec.getPrefix();
				if (prefix == null) prefix = ""; //$NON-NLS-1$

				suffix = strSpec.getSuffix();
				if (suffix == null) suffix = ""; //$NON-NLS-1$

				// The prefix and suffix are applied even when no relabeling matched, so the result
				// always carries them for a string format.
				retValue = prefix + retValue + suffix;
			}
		}

		return retValue;
	}

	/**
	 * relabel an array of values using the Specification
	 * 
	 * @param var - Variable Specification
	 * @param values - Vector (array) of the axis values
	 * @return the relabeled Vector
	 */
	public static Vector relabeledValues(VariableSpecification var, Vector values)
	{
		Vector labeledValues = new Vector();
		for (int i = 0; i < values.size(); i++)
		{
			String value = (String)values.get(i);
			String labeledValue = AxisUtil.relabeledValue(var, value);

			// An empty or null relabel result falls back to the original value.
			if (labeledValue != null && labeledValue.length() > 0)
				labeledValues.add(labeledValue);
			else
				labeledValues.add(value);
		}
		return labeledValues;
	}


	/**
	 * Find the unlabeled value for a string
	 * 
	 * @param var - Variable Specification
	 * @param value - the axis value
	 * @return the unlabeled value, or an empty string if no relabeling matches
	 */
	public static String unlabeledValue(VariableSpecification var, String value) {
		String retValue = ""; //$NON-NLS-1$

		if (var != null) {
			FormatSpecification fmt = var.getDisplayFormatChild();
			if (fmt instanceof StringFormatSpecification) {
				StringFormatSpecification sfmt = (StringFormatSpecification)fmt;

				// remove prefix and suffix
				String prefix = sfmt.getPrefix();
				if (prefix != null) {
					int prefixIndex = -1;
					if (prefix.length() > 0)
						prefixIndex = value.indexOf(prefix);
					if (prefixIndex > -1)
						value = value.substring(prefix.length());
				}

				String suffix = sfmt.getSuffix();
				if (suffix != null) {
					int suffixIndex = -1;
					if (suffix.length() > 0)
						suffixIndex = value.indexOf(suffix);
					if (suffixIndex > -1)
						value = value.substring(0, suffixIndex);
				}

				RelabelSpecification[] relabelSpecs = sfmt.getRelabeling();				
				for (int j = 0; j < relabelSpecs.length; j++) {
					RelabelSpecification relabelSpec = relabelSpecs[j];
					// Matching is against the relabeled text; when nothing matches the result is
					// the empty string, not the input value.
					if (relabelSpec.getTo().equals(value)) {
						retValue = relabelSpec.getFrom();
						break;
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * Find the base axis among the axes of the same dimension, i.e. the first one
	 * without transform parameters
	 * 
	 * @param childRef - AxisSpecification
	 * @return AxisSpecification without transform parameters, or null
	 * 
	 */
	public static AxisSpecification getBaseAxisSpec(AxisSpecification childRef) {
		AxisSpecification baseSpec = null;
		AbstractSpecification label = (AbstractSpecification)childRef.getParent();
		if (label instanceof DimensionSpecification) {
			DimensionSpecification dim = (DimensionSpecification)label;
			AxisSpecification[] axes = dim.getAxisSpecifications();
			if (axes != null && axes.length > 0) {
				for (int i = 0; i < axes.length ; i++) {
					AxisSpecification ref = axes[i];
					List transParams = ref.getTransformParameters();
					if (transParams == null || transParams.size() == 0) {
						baseSpec = ref;
						break;
					}
				}
			}
		}
		return baseSpec;
	}

	/**
	 * Find the variable used at this axis
	 * 
	 * @param a - AxisSpecification
	 * @return  VariableSpecification used at this axis or null
	 */
	public static VariableSpecification variableForAxis(AxisSpecification a) {
		VariableSpecification var = getFacetVariableForAxis(a);
		if (var == null)
			var = VariableUtil.getVariableForAxis(a);
		return var;
	}

	/**
	 * See if axis is a facet axis, if so, return the variable
	 * @param a - AxisSpecification
	 * @return  VariableSpecification used for this facet axis or null
	 */
	public static VariableSpecification getFacetVariableForAxis(AxisSpecification a) {
		VariableSpecification var = null;
		if (a == null) return var;

		Specification parent = a.getParent();
		// An axis directly under a dimension is a plain axis, so no facet variable is searched.
		if (parent instanceof DimensionSpecification) return var; // it's not a facet

		String role = roleForAxis(a);
		GraphSpecification graph = TrinityUtil.getGraphSpec(a.getTop());
		AbstractSpecification facet = TrinityUtil.getFirstSpecByName(graph, "faceting"); //$NON-NLS-1$
		if (facet instanceof FacetingSpecification) {
			FacetingSpecification fspec =  (FacetingSpecification)facet;
			Specification spec = fspec.getExpressionChild();
			if (spec instanceof ExpressionSpecification) {
				int position = 0;
				// The operand position follows the role: x takes operand 0, y operand 1, z operand
				// 2. roleForAxis may return null, which throws here.
				if (role.equals("y")) //$NON-NLS-1$
					position = 1;
				else if (role.equals("z")) //$NON-NLS-1$
					position = 2;

				ExpressionSpecification exp = (ExpressionSpecification)fspec.getExpressionChild();
				// walk exp tree until var is found
				while (exp != null && var == null) {
					Specification[] ops = exp.getOperands();
					// Descent stops with null once an expression has too few operands for the
					// position.
					if (ops.length <= position) return var;
					spec = (AbstractSpecification)ops[position];
					if (spec instanceof VariableSpecification) {
						var = (VariableSpecification)spec;
					} else {
						if (spec instanceof ExpressionSpecification) 
							exp = (ExpressionSpecification)spec; // go downward
						else // it is a null or some other type
							exp = null; 
					}
				}

			}
		}
		return var;
	}

	/**
	 * find the role of this axis - in case it is a paneling axis that has a variable or
	 * expression based on a paneling variable
	 * 
	 * @param a - AxisSpecification
	 * @return  String containing "x", "y", "z" or null
	 */
	public static String roleForAxis(AxisSpecification a) {
		String role = null;

		if (a == null) return role;

		Specification parent = a.getParent();
		if (parent instanceof FacetLevelSpecification) {
			Integer level = ((FacetLevelSpecification)parent).getLevel();
			if (level != null)
				role = roleForFacetLevel(a, level.intValue());
		} else  {
			if (parent instanceof DimensionSpecification) {
				if (parent.getParent() instanceof CoordinatesSpecification) {
					CoordinatesSpecification coord = (CoordinatesSpecification)parent.getParent();
					DimensionSpecification[] dims = coord.getDimensionSpecifications();
					for (int i = 0; i < dims.length; i++) {
						if (dims[i] == parent) {
							if (i == 0)
								role = "x"; //$NON-NLS-1$
							else if  (i == 1)
								role = "y"; //$NON-NLS-1$
							else if  (i == 2)
								role = "z"; //$NON-NLS-1$
							break;
						}
					}
				}
			}
		}

		return role;
	}

	/**
	 * find the role of this level - in case it is a paneling axis that has a variable or
	 * expression based on a paneling variable, this will be used if no paneling
	 * exists for this level
	 * 
	 * @param AbstractSpecification a 
	 * @param int level
	 * @return  String containing "x", "y" or null
	 */	
	public static String roleForFacetLevel(AbstractSpecification a, int level) {
		String roleForLevel = null;

		GraphSpecification graph = TrinityUtil.getGraphSpec(a.getTop());
		AbstractSpecification facet = TrinityUtil.getFirstSpecByName(graph, "faceting"); //$NON-NLS-1$
		if (facet instanceof FacetingSpecification) {
			FacetingSpecification fspec =  (FacetingSpecification)facet;

			// find variable corresponding to level
			Specification[] refs = fspec.findDescendantsOfType(ReferenceSpecification.class);
			// Levels are 1-based, so level 1 maps to the first reference found under the faceting.
			if (level > 0 && refs.length > level - 1) {
				Specification spec = refs[level-1];
				if (!(spec instanceof ReferenceSpecification))
					return null;
				// found the ref
				ReferenceSpecification reference = (ReferenceSpecification)refs[level-1];
				Specification expChild = fspec.getExpressionChild();
				ExpressionType expType = fspec.getMethod();

				if (expType == ExpressionType.CROSS) {
					int index = 0;
					spec = reference.getParent();
					if (spec instanceof ExpressionSpecification) {
						Specification[] operands = ((ExpressionSpecification)spec).getOperands();
						for (int i = 0; i < operands.length; i++) {
							if (operands[i] instanceof VariableSpecification) {
								index++;
								if (operands[i] == reference.getReference()) {
									// Within a cross, the first variable operand gives x and any
									// later one y.
									roleForLevel = index == 1 ? "x" : "y"; //$NON-NLS-1$ //$NON-NLS-2$
									break;
								}
							} else if (operands[i] instanceof ExpressionSpecification) {
								// y may be an expression
								if (operands[i] == (ExpressionSpecification)spec) {
									roleForLevel = index == 1 ? "x" : "y"; //$NON-NLS-1$ //$NON-NLS-2$
									break;
								}
							}
						}
					} else if (spec instanceof FacetingSpecification && expChild != null) {					
						// A reference directly under the faceting with an expression child is
						// treated as the x level.
						roleForLevel = "x"; //$NON-NLS-1$
					}

				} else if (expType != ExpressionType.NEST) {
					// Only cross and nest faceting are handled; nest leaves the role null and any
					// other type throws.
					throw new UnsupportedOperationException("Unsupported paneling expression type"); //$NON-NLS-1$
				}
			}
		}


		return roleForLevel;
	}

	/**
	 * Find the element specification used at this axis
	 * 
	 * @param a - AxisSpecification
	 * @return ElementSpecification used at the axis
	 */
	public static ElementSpecification elementForAxis(AxisSpecification a) {
		ElementSpecification elementSpec = null;

		if (a == null) return elementSpec;

		String role = roleForAxis(a);
		GraphSpecification graph = TrinityUtil.getGraphSpec(a.getTop());
		ElementSpecification[] elements = graph.getElementSpecifications();
		for (int i = 0; i < elements.length; i++) {
			VariableSpecification foundVar = VariableUtil.getVariableByRole(elements[i], role, true);
			// The first element whose variable for the role is a source variable wins; derived or
			// expression variables are passed over.
			if (foundVar != null && foundVar instanceof SourceVariableSpecification ) {
				elementSpec = elements[i];
				break;
			}
		}
		return elementSpec; 
	}

	/**
	 * Parse a number, ignoring anything from a percent sign on
	 * 
	 * @param value1 the text to parse
	 * @return the parsed value, or 0 for null
	 */

	protected static double string2double(String value1) 
	{
		double val = 0;
		if (value1 != null)
		{
			// remove percentage sign, which Double.parseDouble does not accept
			int pos = value1.indexOf("%"); //$NON-NLS-1$
			if( pos >= 0 )
				value1 = value1.substring( 0, pos );
			val = Double.parseDouble(value1);
		}	
		return val;
	}

	/**
	 * Given a specification return probable axis.
	 * 
	 * @param propsIn AbstractSpecification
	 * @param toBase boolean - finds base axis if true
	 * @return AxisSpecification
	 */
	public static AxisSpecification getAxisNodeBy( AbstractSpecification propsIn, boolean toBase) {
		AxisSpecification refs = null;
		if (propsIn instanceof AbstractVisualSpecification) {
			AbstractVisualSpecification props = (AbstractVisualSpecification)propsIn;

			refs = getProximateAxisSpecification(props);
			if (refs != null) {
				Specification dimNode = refs.getParent();
				if (dimNode instanceof FacetLevelSpecification && toBase == false) {
					String level =((FacetLevelSpecification)dimNode).getLevel().toString();
					if (level.length() > 0 ) {
						int levelno = 0;
						// Level 1 maps to the first dimension and every other level to the second.
						if (level.equals("1"))  levelno = 0; //$NON-NLS-1$
						else
							levelno = 1;
						GraphSpecification gspec = TrinityUtil.getGraphSpec( props.getTop());
						VisSpecificationList dims = TrinityUtil.getSpecsByName(gspec, "dimension"); //$NON-NLS-1$
						DimensionSpecification dim = null;
						if (dims.getLength() > levelno)
							dim = (DimensionSpecification)dims.item(levelno);
						if (dim != null)
							refs = (AxisSpecification)TrinityUtil.getFirstSpecByName(dim, "axis"); //$NON-NLS-1$
					}
				} else if (dimNode.getIdType().equals("dimension") && toBase == true) { //$NON-NLS-1$
						GraphSpecification gspec = TrinityUtil.getGraphSpec( props.getTop());
						if (gspec.getCoordinatesSpecifications().length > 0) {
							CoordinatesSpecification coords = gspec.getCoordinatesSpecifications()[0];
							String level = null;
							DimensionSpecification[] spcDims = coords.getDimensionSpecifications();								
							for (int i = 0; i < spcDims.length; i++) {
								if (dimNode == spcDims[i]) {
									level = Integer.toString(i + 1);
									break;
								}
							}
							VisSpecificationList dims = TrinityUtil.getSpecsByName(gspec, "facetLevel"); //$NON-NLS-1$
							for (int i = 0; i < dims.getLength(); i++) {
								FacetLevelSpecification spec = (FacetLevelSpecification)dims.item(i);
								if (spec.getLevel().toString().equals(level)) {
									return (AxisSpecification)TrinityUtil.getFirstSpecByName(spec, "axis"); //$NON-NLS-1$
								}
							}
						}
				}
			}
		}
		return refs;
	}

	/**
	 * Get position of reference line
	 * 
	 * @param vis VisualizationSpecification
	 * @param info ItemInfo of axis or major ticks
	 * @param role String "x"/"y"/"z"
	 * @return String position on the axis for a new reference line
	 */
	public static String getReferenceLinePosition(VisualizationSpecification vis, ItemInfo info, String role)
	{
		String position = null;
		Vector positions = new Vector();

		VisSpecificationList lineGuideList = TrinityUtil.getSpecsByName(vis, "lineGuide"); //$NON-NLS-1$

		int lineGuideCount = lineGuideList.getLength();
		for (int i = 0; i < lineGuideCount; i++)
		{
			LineGuideSpecification lineGuide = (LineGuideSpecification)lineGuideList.item(i);
			com.qualara.vis.specification.DataValue dataValue = null;

			if ("x".equals(role)) //$NON-NLS-1$
				dataValue = lineGuide.getX();
			else if ("y".equals(role)) //$NON-NLS-1$
				dataValue = lineGuide.getY();
			else if ("z".equals(role)) //$NON-NLS-1$
				dataValue = lineGuide.getZ();

			if (dataValue != null) {
				String posStr = dataValue.toString();
				positions.add(posStr);
			}
		}

		String[] ticks = (String[])info.get(ItemInfo.ALL_TICKS_KEY);
		if (isCategoricalAxis(vis, role))
			position = getCategoricalRefLinePosition(positions, ticks);

		else {
			// Check for date axis -- if so, use function for date axis
			String format = (String)info.get(ItemInfo.FORMAT_PATTERN_KEY);
			if (format != null) 
				position = getDateRefLinePosition(positions, info, format);

			else {

				// SPLOM charts and axes without ticks fall back to the scale minimum and maximum
				// as the only two ticks.
				if (ticks == null || TrinityUtil.isSPLOMChart( vis))
					ticks = new String[]{(String)info.get(ItemInfo.SCALE_MINIMUM_KEY), (String)info.get(ItemInfo.SCALE_MAXIMUM_KEY)};	
				position = getScaleRefLinePosition(positions, ticks);
			}
		}

		return position;
	}

	/**
	 * Get position of reference line in date axis case
	 * 
	 * @param positions Vector of reference line positions
	 * @param info ItemInfo of axis or major ticks
	 * @param format SimpleDateFormat pattern corresponding to date axis
	 * @return String position for a new reference line, formatted with the given pattern
	 */
	protected static String getDateRefLinePosition(Vector positions, ItemInfo info, String format)
	{
		String position = null;
		
		// Find min, max, and range of axis
		String minValue = (String)info.get(ItemInfo.SCALE_MINIMUM_KEY);
		String maxValue = (String)info.get(ItemInfo.SCALE_MAXIMUM_KEY);
		
		DataValue.DateValue axisMin = new DataValue.DateValue(minValue, format);
		DataValue.DateValue axisMax = new DataValue.DateValue(maxValue, format);
		
		// Place the new line around the axis midpoint, shifted by a tenth of the range per existing line:
		// an odd count of lines puts it right of the midpoint, an even count left of it.
		// With more than 8 lines the midpoint is used.
		int lineCount = positions.size();
		// The midpoint is (max + min) / 2 in epoch milliseconds, so both bounds must parse with
		// the given format; the sum of two very large millisecond values could overflow a long.
		long offset = (((Date)axisMax.getValue()).getTime() + ((Date)axisMin.getValue()).getTime()) / 2;
		long interval = (((Date)axisMax.getValue()).getTime() - ((Date)axisMin.getValue()).getTime()) / 10;
		// With min 0 and max 1000 the midpoint is 500 and the step 100: no lines gives 500, one
		// line 600, two lines 400, three lines 700, four lines 300.
		long posValue = offset + (interval * (lineCount + 1)) / 2;
		if (lineCount % 2 == 0)
			posValue = offset - (interval * lineCount) / 2;
		// Beyond 8 lines the shift would reach past the axis ends (5 steps of a tenth of the range
		// each way), so the midpoint is used instead.
		if (lineCount > 8)
			posValue = offset;
		
		// Turn posValue into value corresponding to given format
		DataValue.DateValue posDate = new DataValue.DateValue(posValue, new SimpleDateFormat(format));
		position = posDate.toString();
		
		return position;
	}	

	/**
	 * Get position of reference line in scale axis case
	 * 
	 * @param positions Vector of reference line positions
	 * @param ticks - Array of ticks for axis
	 * @return String position for a new reference line, or null if there are fewer than two ticks
	 */
	protected static String getScaleRefLinePosition(Vector positions, String[] ticks)
	{
		String retValue = null;

		// The first and last ticks are taken as the axis minimum and maximum, so ticks must be in
		// ascending order; a null ticks array throws here.
		Vector tickList = new Vector( Arrays.asList( ticks ) );
		Vector posVector = new Vector();
		for( Object pos : positions )
			posVector.add( Double.valueOf( (String)pos ) );

		if( tickList.size() > 1 )
		{
			double min = Double.parseDouble( (String)tickList.elementAt(0) );
			double max = Double.parseDouble( (String)tickList.elementAt(tickList.size() - 1) );
			double axisRange = max-min;
			int posCount = posVector.size();

			// A zero range (all ticks equal) would give no room to offset, so the single value is
			// used.
			if( axisRange == 0 )
			{
				retValue = Double.toString( min );
			}
			else if( posCount > 0 )
			{
				Collections.sort( posVector );
				double posMin = ((Double)posVector.elementAt( 0 )).doubleValue();
				double posMax = ((Double)posVector.elementAt( posCount-1 )).doubleValue();

				// New lines go a tenth of the axis range beyond the existing extremes. With ticks
				// 0..100 and lines at 40 and 60, the candidates are 30 and 70; with an even count
				// of 2 the result is 30.
				double transition1 = posMin - .10 * axisRange;
				double transition2 = posMax + .10 * axisRange;

				// Only when both candidates fall strictly inside the axis is one used; otherwise
				// the axis midpoint is returned, so repeated calls can yield the same position.
				if( transition1 > min && transition2 < max )
				{
					// Both transitions are inside the axis -- use the one left of the lowest line for an even
					// number of lines, the one right of the highest line for an odd number
					double refValue = 0;
					if (posCount % 2 == 0)
						refValue = transition1;
					else
						refValue = transition2;
					retValue = Double.toString( refValue );						
				}
				else
					retValue = Double.toString( min + (axisRange/2.) );
			}
			else
				retValue = Double.toString( min + (axisRange/2.) );
		}

		return retValue;
	}	

	/**
	 * Get position of reference line in categorical axis case
	 * 
	 * @param positions Vector of reference line positions
	 * @param ticks - Array of ticks for axis
	 * @return String the middle category not yet holding a reference line, or the middle category if all do
	 */
	protected static String getCategoricalRefLinePosition(Vector positions, String[] ticks)
	{
		String retValue = null;

		Vector tickList = new Vector( Arrays.asList( ticks ) );
		List tempList = new Vector(positions);
		// Categories that already hold a reference line are dropped, and the middle remaining one
		// is picked: with ticks A,B,C,D,E and a line on C, the rest is A,B,D,E and index 2 gives
		// D.
		tickList.removeAll(tempList);

		if (tickList.size() > 0)
		{
			retValue = (String)tickList.elementAt(tickList.size()/2);
		}

		else
		{
			Vector axisList = new Vector(Arrays.asList(ticks));
			// When every category holds a line the middle category of the full list is reused; an
			// empty ticks array makes elementAt throw.
			retValue = (String)axisList.elementAt(axisList.size()/2);
		}

		return retValue;
	}

	/**
	 * Tells if axis is categorical
	 * 
	 * @param vis VisualizationSpecification
	 * @param role String "x"/"y"/"z"
	 * @return true if the variable for the role is categorical
	 */
	public static boolean isCategoricalAxis(VisualizationSpecification vis, String role)
	{
		boolean isCategorical = false;

		ElementSpecification element = TrinityUtil.getFirstElementSpec( vis );

		if ("x".equals(role)) //$NON-NLS-1$
			isCategorical = TrinityUtil.isCategorical(element.getX());
		else if ("y".equals(role)) //$NON-NLS-1$
			isCategorical = TrinityUtil.isCategorical(element.getY());
		else if ("z".equals(role)) //$NON-NLS-1$
			isCategorical = TrinityUtil.isCategorical(element.getZ());

		return isCategorical;
	}

	/**
	 * Answers the middle value/category of an axis based on its type (scalar or categorical)
	 * @param runtimeInfo The current runtime context.
	 * @param axisRef The axis.
	 * @param isScalar Flag that indicates if the axis is scalar or categorical
	 * @return The middle value
	 */
	public static String axisMiddle( EditorInfo runtimeInfo, AxisSpecification axisRef, boolean isScalar )
	{
		String middle = null;
		
		if( isScalar )
		{                  
			middle = scalarMiddle( runtimeInfo, axisRef );
		}
		else
		{
			String[] ticks = getCategoricalValues( runtimeInfo, axisRef );
			// For an even count the lower middle is picked: 4 ticks give index 1.
			// getCategoricalValues can return null, in which case this throws.
			int index = (ticks.length - 1)/2;
			middle = ticks[index];
		}
		
		return middle;
	}

	/**
	 * Answers the middle value of a scalar axis
	 * 
	 * @param runtimeInfo The current runtime information;
	 * @param axisRef The axis.
	 * @return The middle value as a String, or null if the minimum and maximum could not be computed
	 * 
	 */
	public static String scalarMiddle( EditorInfo runtimeInfo, AxisSpecification axisRef)
	{
		String middle = null;
		MinMaxVal mm = new MinMaxVal();
		if( scalarMinMax( runtimeInfo, axisRef, mm ) )
			middle = mm.getMiddle();
		
		return middle;
	}
	
	/**
	 * Computes the minimum and maximum values of a scalar chartaxis.
	 * 
	 * @param EditorInfo runtimeInfo
	 * @param AxisSpecification axisRef
	 * @param MinMaxVal mm container to house the computed minimum and maximum values.
	 * @return Returns true, if the inspection to compute the minumum and maximum values succeeded, and false otherwise.
	 */
	public static boolean scalarMinMax( EditorInfo runtimeInfo, AxisSpecification axisRef, MinMaxVal mm )
	{
		boolean vstat = true;
		String pid = axisRef.getId();
		ItemInfo[] infos;
		try
		{
			ItemInfo baseline = ItemInfo.makeItemInfo(pid, ItemInfo.PART_KEY, "baseline"); //$NON-NLS-1$
			
			infos = ItemPickHelper.getInstance().getInfo(pid, baseline, runtimeInfo );
			// When no baseline part is reported, the whole item's info is asked for instead.
			if( infos == null || infos.length == 0)
				infos = ItemPickHelper.getInstance().getInfo(pid, ItemInfo.makeItemInfo(pid), runtimeInfo );
		}
		catch( Exception ex )
		{
			CETracer.printStackTrace(ex, MyEditor.debug);
			return false;
		}

		for( int i=0; i < infos.length; i++)
		{
			String s_min = (String)infos[i].get(ItemInfo.SCALE_MINIMUM_KEY); 
			String s_max = (String)infos[i].get(ItemInfo.SCALE_MAXIMUM_KEY); 
                				
			if( s_min != null && s_max != null )
			{                   				    
				String fmt = (String)infos[i].get( ItemInfo.FORMAT_PATTERN_KEY );
				DataValue min;
				DataValue max;
			    if( fmt != null )
			    {                           
			        min = DataValue.createValue(s_min, fmt);
			        max = DataValue.createValue(s_max, fmt);                        
		        }
			    else
			    {				        
			        min = DataValue.createNumber( s_min );
			        max = DataValue.createNumber( s_max );                        
		        }
			    
				mm.setMin( min );
				mm.setMax( max );
				// Infos are tried in order until one gives a minimum strictly below its maximum;
				// the last pair tried stays in mm even on failure, and no infos at all counts as
				// success.
				vstat = min.lessThan( max );
				
				if( vstat == true )
				    break;
			}
		}
		
		return vstat;
	}
	
	/**
	 * Fetch the first axis for a given role
	 * 
	 * @param visSpec - visualization specification 
	 * @param role - role for axis
	 * @return AxisSpecification
	 */
	public static AxisSpecification getFirstAxisByRole( VisualizationSpecification visSpec, String role) 
	{
		AxisSpecification axisRef = null;
		DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(visSpec, role);
		if (dim != null) {
			AxisSpecification[] axes = dim.getAxisSpecifications();
			if (axes != null && axes.length > 0)
				axisRef = axes[0];
		}
		return axisRef;
	}
	
	/**
	 * Fetch the first axis for a given role
	 * 
	 * @param graphSpec - Graph specification 
	 * @param role - role for axis
	 * @return AxisSpecification
	 */
	public static AxisSpecification getFirstAxisByRole( GraphSpecification graphSpec, String role) 
	{
		AxisSpecification axisRef = null;
		DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(graphSpec, role);
		if (dim != null) {
			AxisSpecification[] axes = dim.getAxisSpecifications();
			if (axes != null && axes.length > 0)
				axisRef = axes[0];
		}
		return axisRef;
	}
	
	/**
	 * Find the y position for anchored text of a reference line
	 * 
	 * @param runtimeInfo EditorInfo
	 * @param axisRef - the axis
	 * @param line - String containing the position of the line
	 * @param offset - the percentage offset of the text position from the line
	 * @return String containing the y position of the anchored text
	 */
	public static String getAnchoredTextYPosForGuide(EditorInfo runtimeInfo, AxisSpecification axisRef,
			                       String line, double offset)
	{
		String retValue = null;
		Vector yVector = new Vector();                            // For scalar axis
		Vector labelVector = new Vector();                        // For categorical axis

		VisSpecificationList yList = TrinityUtil.getSpecsByName(runtimeInfo.getVisualizationSpecification(), "pointGuide"); //$NON-NLS-1$
		boolean isScalar = isScalarAxis(axisRef);
		for (int i = 0; i < yList.getLength(); i++){
			PointGuideSpecification y = (PointGuideSpecification)yList.item(i);
			com.qualara.vis.specification.DataValue valAtPos = null;

			valAtPos = y.getY();

			if (y.getX().equals(new com.qualara.vis.specification.DataValue(line))){
				if (isScalar){
					yVector.add(new Double(valAtPos.toDouble()));
				}
				else {
					labelVector.add(valAtPos.toString());
				}
			}
		}

		if (isScalar){
			Collections.sort(yVector);
			if (yVector.size() > 0)	{
			MinMaxVal mm = new MinMaxVal();
			// The result of scalarMinMax is ignored, so mm may hold no values here.
			scalarMinMax(runtimeInfo, axisRef, mm);
			// The text sits below the lowest point guide on the line by offset percent of the axis
			// span; with span 200 and offset 5 that is 10 below.
			double yPos = ((Double)yVector.elementAt(0)).doubleValue() -
						   (mm.getDistance() * offset) / 100.;
				// A position at or below the axis minimum yields null.
				if (mm.getMin().lessThan(yPos))
					retValue = new Double(yPos).toString();
			}
		}	
		else	{
			Collections.sort(labelVector);
			if (labelVector.size() > 0)	{
				retValue = getCategoricalRefLinePosition(labelVector, getCategoricalValues(runtimeInfo, axisRef));
			}
		}
		return retValue;	
	}

	/**
	 * Find axis for a given role
	 * 
	 * @param runtimeInfo - editorInfo
	 * @param chartAxis - String representing the axis role
	 * @return true if it exists
	 */
	public static boolean doesAxisExist(EditorInfo runtimeInfo, String chartAxis)
	{
		boolean retValue = false;
		DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(runtimeInfo.getVisualizationSpecification(), chartAxis);
		if (dim != null && dim.getAxisSpecifications().length > 0) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Find categorical values for an axis
	 * 
	 * @param rtInfo - info involving values
	 * @param axisRef - Axis Specification
	 * @return The "tick" values for this axis, or null if there are none
	 */
	public static String[] getCategoricalValues(EditorInfo rtInfo, AxisSpecification axisRef)
	{
		String[] ticks = null;

		try
		{
			ItemInfo ticksInfo = ItemPickHelper.getInstance().getItemInfoById(axisRef.getId(), "baseline", rtInfo); //$NON-NLS-1$
			if (ticksInfo != null)
			{
				ticks = (String[])ticksInfo.get(ItemInfo.ALL_TICKS_KEY);
				// An empty tick array is reported as null, as is any failure to fetch the info.
				if( ticks == null || ticks.length <= 0 )
					ticks = null;
			}
		}
		catch (Exception e) {
			
		}
		
		return ticks;
	}
	/**
	 * Find the proximate axis given any of the following:
         * AxisSpecification, MajorTicksSpecification, MinorTicksSpecification or LabelSpecification
	 * 
	 * @param props - AxisSpecification or any other specification mentioned above
	 * @return The axisSpecification closest to item 
	 */
	public static AxisSpecification getProximateAxisSpecification(AbstractVisualSpecification props)
	{
		AxisSpecification proximateAxisRef = null;
		if (props instanceof AxisSpecification)
			proximateAxisRef = (AxisSpecification)props;
		else if ( props instanceof MajorTicksSpecification ||
				  props instanceof MinorTicksSpecification ||
				  props instanceof LabelSpecification )
		{
			AbstractVisualSpecification parent = (AbstractVisualSpecification)props.getParent();
			if (parent instanceof AxisSpecification)
				proximateAxisRef = (AxisSpecification)parent;
		}
		return proximateAxisRef;
	}

	/**
	 * Find derived axis - the axis itself or one of the axes of its dimension
	 * that has transform parameters
	 * 
	 * @param propsIn - AxisSpecification
	 * @return The derived axisSpecification - return null if not found
	 */
	public static AxisSpecification getDerivedAxisSpec(AxisSpecification propsIn)
	{
		AxisSpecification baseAxisSpec = null;
		AbstractSpecification label;

		// sanity check
		List transParams = propsIn.getTransformParameters();
		// An axis carrying its own transform parameters is returned as is; otherwise the first
		// axis of its dimension with parameters is used.
		if( transParams != null && transParams.size() > 0 )
		{
			baseAxisSpec = propsIn;
		}
		else
		{
			label = ( AbstractSpecification )propsIn.getParent();
			if (label instanceof DimensionSpecification)
			{
				DimensionSpecification dim = (DimensionSpecification)label;
				AxisSpecification[] axes = dim.getAxisSpecifications();
				if (axes != null && axes.length > 0)
				{
					for (int i = 0; i < axes.length ; i++)
					{
						AxisSpecification ref = axes[i];
						transParams = ref.getTransformParameters();
						if (transParams != null && transParams.size() > 0)
						{
							baseAxisSpec = ref;
							break;
						}
					}
				}
			}
		}

		return baseAxisSpec;
	}

	/**
	 * Fetch the VE specified ItemInfo
	 * 
	 * @param itemId - tree node for the item of interest
	 * @param rtInfo - editor info
	 * @return The baseline ItemInfo of the node, or null
	 */
	public static ItemInfo getVEItemInfo(AxisSpecification itemId, EditorInfo rtInfo)
	{
		ItemInfo info = null;
		try
		{
		    String pid = itemId.getId();
			ItemInfo[] infos = ItemPickHelper.getInstance().getItemInfosById(pid, rtInfo);
			if( infos != null )
			{
				for (int i = 0; i < infos.length; i++)
				{
					info = infos[i];
					String part = (String)info.get(ItemInfo.PART_KEY);
					// Only an info whose part is baseline, ignoring case, is returned; the loop
					// resets info so a missing baseline gives null.
					if ( "baseline".equalsIgnoreCase( part ) ) //$NON-NLS-1$
						break;
					else
						info = null;
				}
			}
		}
		catch (Exception e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
		return info;
	}

	/**
	 * Tell if an axis is datetime or not
	 * 
	 * @param axisRef - the axis
	 * @param runtimeInfo - editor info
	 * @return true if axis is datetime
	 */
	public static boolean isDateAxis(AxisSpecification axisRef, EditorInfo runtimeInfo)
	{
		boolean isDateAxis = false;

		ItemInfo veInfo = AxisUtil.getVEItemInfo(axisRef, runtimeInfo);
		if (veInfo != null)
			isDateAxis = (String)veInfo.get(ItemInfo.FORMAT_PATTERN_KEY) != null;

		return isDateAxis;
	}

	/**
	 * Get categorical values
	 * 
	 * @param domSpec - domain specification
	 * @param natural - true for the category order of the sort, false for the removed categories
	 * @return vector containing values
	 */
	public static Vector getListCats(DomainSpecification domSpec, boolean natural){
		Vector ttv = new Vector();
		if (!(domSpec instanceof CategoricalDomainSpecification))
			return ttv;

		String[] catList = null;
		CategoricalDomainSpecification catSpec = (CategoricalDomainSpecification)domSpec;

		if (natural) {
			// find sort spec and fetch from there
			SortSpecification s = catSpec.getSortChild();
			if (s instanceof SimpleSortSpecification) {
				catList = ((SimpleSortSpecification)s).getCategoryOrder();
			}
		} else {
			// find removed node in categories and references
			List refs = catSpec.getCategoriesAndReferences();
			for (int i = 0; i < refs.size(); i++){
				Object ref = refs.get(i);
				if (ref instanceof FixedCategorySpecification) {
					FixedCategorySpecification fcs = (FixedCategorySpecification)ref;
					Boolean remove = fcs.getRemove();
					// The removed categories come from the first fixed category spec flagged
					// remove; the flag is compared by identity with Boolean.TRUE.
					if (remove == Boolean.TRUE && natural == false) {				 
						catList = fcs.getCategories();
						break;
					}
				}
			}
		}
		if (catList != null) ttv.addAll(Arrays.asList(catList));
		return ttv;
	}

	/**
	 * Get the unsorted data categories
	 * 
	 * @param pview - EditorInfo
	 * @param variable -  variable specification
	 * @return array of strings with values
	 */
	public static String[] unsortedCategories(EditorInfo pview, VariableSpecification variable)
	{
		String[] values = null;
		Vector cats = new Vector();
		String sourceName = null;
		VisualizationSpecification visSpec = pview.getVisualizationSpecification();

		if (variable instanceof SourceVariableSpecification) {
			sourceName = ((SourceVariableSpecification)variable).getSourceName();
		}
		VariableSpecification spec = null;
		if (sourceName == null) { // it was an expression instead, fetch the first variable in the expression
			if (variable instanceof ExpressionVariableSpecification) {
				String expression = ((ExpressionVariableSpecification)variable).getExpression();
				if (expression.length() > 0) {
					StringTokenizer st = new StringTokenizer(expression, " +/"); //$NON-NLS-1$
					while (st.hasMoreTokens()) {
						String id = st.nextToken();
						spec = (VariableSpecification)visSpec.getSpecification(id);
						if (spec instanceof SourceVariableSpecification)
							sourceName = spec != null ? ((SourceVariableSpecification)spec).getSourceName() : ""; //$NON-NLS-1$
						if (sourceName != null && sourceName.length() > 0)
							break;
						// in case it is a user missing value expression
						if (spec instanceof DerivedVariableSpecification) {
							String value = ((DerivedVariableSpecification)spec).getValue();
							int firstIndex = value.indexOf("constant("); //$NON-NLS-1$
							int lastIndex = value.lastIndexOf(")"); //$NON-NLS-1$
							if (firstIndex > -1 && lastIndex > -1) {
								// The 9 skipped characters are the length of "constant(", leaving
								// the text up to the last closing parenthesis.
								String newValue = value.substring(firstIndex + 9, lastIndex);
								if (!cats.contains(newValue)) 
									cats.add(newValue);
							}
						}
					}
					// An expression with no source variable returns null, dropping any constants
					// gathered.
					if (sourceName == null || sourceName.length() == 0) return values; // derived
				}
			}
		}

		// Fetching values of a column
		DataResolverEx dex = EditorInfo.getDataResolver();
		// The registered resolver is preferred; otherwise the column is read from the first
		// embedded source.
		if (dex!=null && dex.size()>0) {
			String[] columns = dex.getColumn(sourceName);
			for (int i = 0; columns != null && i < columns.length; i++){
				String column = columns[i];
				// Empty and duplicate column values are skipped, keeping first-seen order after
				// any constants.
				if (column != null && column.length() > 0 && !cats.contains(column)) 
					cats.add(column);
			}
		} else {
			String[] strs = DataResolver.getColumn(TrinityUtil.findFirstEmbeddedSourceSpec(visSpec), sourceName);
			for (int i = 0; i < strs.length; i++) {
				String s = strs[i];
				if (!cats.contains(s)) 
					cats.add(s);
			}
		}

		values = new String[cats.size()];
		for (int i = 0; i < cats.size(); i++) {
			Object ob = cats.get(i);
			values[i] = ob.toString();
		}

		return values;
	}

	/**
	 * Get all cat values for treenode
	 * 
	 * @param pview - EditorInfo
	 * @param var - variable spec
	 * @return vector containing all cat values
	 */
	public static Vector categoricalValues(EditorInfo pview, VariableSpecification var)
	{
		Vector retValues = null;
		// A natural sort reads categories from the data; a data sort uses the stored category
		// order, which may be null without a domain.
		if (isNaturalSort(var)) {
			String[] values = unsortedCategories(pview, var);
			retValues = new Vector();
			for (int i = 0; i < values.length; i++) {
				retValues.add( values[i] );
			}
		} else {
			DomainSpecification spec = var.getDomain();
			if (spec != null) {				
				retValues = getListCats(spec, true);
			}
		}
		return retValues;		
	}


	/**
	 * Tell if the sort is natural, i.e. not a data sort
	 * 
	 * @param var -  variable specification
	 * @return false if the categories are sorted with the DATA sort method
	 */
	public static boolean isNaturalSort(VariableSpecification var)
	{
		boolean isNatural = true;

		DomainSpecification domSpec = var.getDomain();
		if( domSpec != null && domSpec instanceof CategoricalDomainSpecification )
		{
			SortSpecification sort = ((CategoricalDomainSpecification)domSpec).getSortChild();
			if( sort != null && sort instanceof SimpleSortSpecification )
			{
				isNatural = ((SimpleSortSpecification)sort).getSortMethod() != SortMethodType.DATA; 
			}
		}

		return isNatural;
	}
	
	/** 
	 * Answers a labelref for an axis with the given label and sets a default style on it.
	 * @param vizSpec The VisualizationSpecification to which this label belongs.
	 * @param labelText The text for the labelref.
	 * @return The labelref.
	 */
	public static LabelSpecification createAxisLabel( VisualizationSpecification vizSpec, String labelText )
	{
		LabelSpecification label = new LabelSpecification( labelText );
		// use styles to make axis labels bold
		StyleSpecification labelStyle = new StyleSpecification();						
		labelStyle.setFontSize( new Length("11pt") ); //$NON-NLS-1$
		labelStyle.setFontBold( Boolean.TRUE );
		TrinityUtil.setStyleForSpecification( vizSpec, label, labelStyle, "" ); //$NON-NLS-1$
		return label;
	}
	
	/**
	 * Fetch the FixedCategoryNode
	 * 
	 * @param domRef - domain specification
	 * @param included - get included list if true or removed list if false
	 * @return fixed category ref
	 */
	public static FixedCategorySpecification getFixedCategoriesSpec( DomainSpecification domRef, boolean included ){
		FixedCategorySpecification retValue = null;
		if( domRef instanceof CategoricalDomainSpecification == false )
			return retValue;
		
		// find removed ttv in domain node
		CategoricalDomainSpecification catSpec = (CategoricalDomainSpecification)domRef;
		List refs = catSpec.getCategoriesAndReferences();
		for (int i = 0; i < refs.size(); i++){
			AbstractSpecification ref = (AbstractSpecification)refs.get(i);
			if ((Object)ref instanceof FixedCategorySpecification) {
				FixedCategorySpecification fcs = (FixedCategorySpecification)(Object)ref;
				Boolean remove = fcs.getRemove();
				// Boolean values are compared by identity, so a flag built with new Boolean would
				// never match.
				if (( remove == Boolean.TRUE && included == false ) || ( remove == Boolean.FALSE && included ) ) {				 
					retValue = fcs;
					break;
				}
			}
		}
		
		return retValue;
	}
	/**
	 * Get the axes of a SPLOM chart for a role
	 * 
	 * @param GraphSpecification graphSpecification 
         * @param String role
	 * @return the AxisSpecification array for the role, or null
	 */
	public static AxisSpecification[] getAxisForSplom( GraphSpecification graphSpecification, String role ){
		AxisSpecification[] retValue = null;
		
		FacetLayoutSpecification layoutSpec = graphSpecification.getFacetLayoutChild();
		// The facet layout is only read for SPLOM charts, where it is assumed present.
		if( TrinityUtil.isSPLOMChart( graphSpecification ) )
		{
			// Any role other than x is treated as level 2.
			int level = role.equals("x") ? 1 : 2; //$NON-NLS-1$
			FacetLevelSpecification[] levelSpec = layoutSpec.getFacetLevels(); 
			for( int i = 0; i < levelSpec.length; ++i )
			{
			    FacetLevelSpecification lev = levelSpec[i];
		        if( level == lev.getLevel().intValue() )
	                    {
				AxisSpecification[] axes = lev.getAxis();
				if( axes != null && axes.length > 0 )
				{
				    retValue = axes;
				    break;
				}
				}
			}
		}
		
		return retValue;
	}

}
