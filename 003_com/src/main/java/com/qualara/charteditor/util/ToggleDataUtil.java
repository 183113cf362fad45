/*
 * Builds and edits chart specification objects so that data-point labels can be attached to an
 * element and switched on or off row by row. getLabeling finds the element's first labeling or
 * creates one: it picks a variable through VariableFilter, gives it default black-on-white styling
 * and a text frame, may refine its summary statistic through setLabelingStatistics, and then
 * re-syncs its color aesthetics through updateLabelStyleBy. getToggleVariable attaches a
 * transparency aesthetic driven by a new source column in which kZero shows a row's label and kOne
 * hides it. setToggle and getDataValue then write and read that column, either through a
 * DataResolverEx that holds rows or through the first embedded source under the visualization
 * root. The remaining helpers find a labeling variable that shares the element's data source, and
 * find or build a symbol-less point element that matches a line element's variables.
 */
package com.qualara.charteditor.util;

import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *  A collection of methods for toggling data point labels.
 */
public class ToggleDataUtil
{
    // labeling variable values
    public static final String kZero = "0";
    /**
     * Together with kZero these are the only values written into the toggle column: setToggle
     * stores kZero to show a row's label and kOne to hide it, and getToggleVariable fills a new
     * column entirely with one of them.
     */
    public static final String kOne = "1";

    static final String kElement = "element";
    static final String kToggleDataSource = "source_toggle";
    static final String kLabeling = "labeling";

    // normal
    static final String kVariable = "variable";

    // transparency styling
    static final String kTransparency = "transparency";
    static final String kAffects = "affects";

    // text color
    static final String kStroke = "stroke";
    static final String kToggle = "toggle";

    static final String kId = "id";
    static final String kContainer = "container";
    static final String kValue = "value";
    static final String kLabelStyle = "font-size:7pt;stroke:black;fill:white;stroke-dasharray:none";

    static final String kLabelOutside = "label-location-inside:false";
    static final String kLabelInside = "label-location-inside:true";

    static final String kRow = "row";
    static final String kDataValue = "dataValue";
    static final String kName = "name";
    static final String kSourceName = "sourceName";
    static final String kLabel = "label";
    static final String kDataIDToggle = "Data ID toggle";
    static final String kCategorical = "categorical";
    static final String kFalse = "false";
    static final String kCaseNum = "$CASENUM";

    static final String kLabelingStyle = "labeling_s";

    // summary statistic
    static final String kStatistic = "statistic";
    static final String kMethod = "method";
    static final String kSum = "sum";
    static final String kCount = "count";
    static final String kHigh = "high";
    static final String kLow = "low";

    static final String kOffset = "offset";
    static final String kOffsetVarName = "offsetVar";
    static final String kOffsetVarLabel = "Explode Pie toggle";
    static final String kZeroPercent = "0%";
    static final String kTenPercent = "10%";
    static final String kCoordinateTransform = "coordinateTransform";
    static final String kParameter = "parameter";
    static final String kRMax = "r-max";
    static final String kOffsetParm = "0.2";
    static final String kDomain = "domain";
    static final String kOffsetDomain = "offsetDomain";
    static final String kInterval = "interval";
    static final String kMin = "min";
    static final String kMax = "max";
    static final String kToggleDomain = "toggleDomain";
    static final String kMeta = "meta";
    static final String kDescription = "description";
    /**
     * Source name given to every toggle variable created in getToggleVariable; it is also the
     * column name used for writing the defaults and for the later reads and writes in getDataValue
     * and setToggle.
     */
    static final String kToggleSourceName = "toggleSource1";

    /**
     *  Update the label's color style to match the element.
     *
     *  @param  element
     *  @param  labeling
     *  @param  copyElementColor    if not set, the color is cleared
     */
    public static void updateColorStyle(ElementSpecification element, LabelingSpecification labeling, boolean copyElementColor)
    {
        // elColor stays null when copyElementColor is false, so the label color and the frame's
        // secondary color below are both set to null, which clears them.
        Color elColor = null;
        if (copyElementColor)
        {
            StyleSpecification style = element.getStyle("");
            // Point elements are read through their secondary color and all other elements through
            // their main color; a missing color falls back to black so the label still gets one.
            if (element instanceof PointSpecification)
            {
                elColor = style.getSecondaryColor();
            }
            else
            {
                elColor = style.getColor();
            }
            if (elColor == null)
            {
                elColor = Color.black;
            }
        }

        // off-element labels inherit the element color
        StyleSpecification labelStyle = (StyleSpecification) labeling.getStyle();
        // Only an existing label style is recolored; none is created here, unlike the frame style
        // below.
        if (labelStyle != null)
        {
            labelStyle.setColor(elColor);
        }

        StyleSpecification frameStyle = (StyleSpecification) labeling.getTextFrameStyle();
        // A missing text frame style is created, attached to the labeling and added to the
        // element's container so it becomes part of the specification tree.
        if (frameStyle == null)
        {
            frameStyle = new StyleSpecification();
            labeling.setTextFrameStyle(frameStyle);
            TrinityUtil.addToContainer(element, frameStyle);
        }

        // on-elements labels are white text on the element color
        frameStyle.setColor(Color.white);
        frameStyle.setSecondaryColor(elColor);
        // The frame is made visible even when elColor is null and only its background color was
        // cleared.
        frameStyle.setVisible(Boolean.TRUE);
    }

    /**
     * Gets the element label
     * 
     * @param element
     * @param copyElementColor
     * @param isOpenSecondColor
     * @return label for element
     */
    public static LabelingSpecification getLabeling(ElementSpecification element, boolean copyElementColor,
    		boolean isOpenSecondColor)
    {
    	// Delegates with isUpdate set to true, so the label's color aesthetics are always
    	// re-synced with the element on this path.
    	return getLabeling(element, copyElementColor, isOpenSecondColor, true);
    }
    /**
     *  Return the label for the given element.
     *
     *  @param  element
     *  @param  copyElementColor    create the label if none exists
     *  @param  isOpenSecondColor
     *  @param  isUpdate            update the label's color aesthetics
     *  @return labelingSpecification
     */
    public static LabelingSpecification getLabeling(ElementSpecification element, boolean copyElementColor,
    		boolean isOpenSecondColor, boolean isUpdate)
    {
        // Only the labeling at index 0 is looked at; a new one is built only when none exists and
        // copyElementColor is set, otherwise an existing labeling or null is returned.
        LabelingSpecification labeling = ElementUtil.findLabeling(element, 0);
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(element);

        // noCategorical is reset to false whenever a VariableFilter exists; without a filter no
        // variable is chosen and no labeling is built, so the value that reaches
        // setLabelingStatistics is always false.
        boolean noCategorical = isOpenSecondColor;
        if (labeling == null && copyElementColor)
        {
            VariableSpecification variableSpec = null;

            VariableFilter filter = VariableFilter.create(element, graphSpec);
            if (filter != null)
            {
                // scatter elements choose the Y (dependent) variable
                // bar, line, colgram, and area elements choose independent variable
            	variableSpec = filter.getDefault();

                // An expression variable is replaced by its first operand; for an expression "a +
                // b" the variable with id "a" is used, while an expression without '+' gives null
                // and no labeling is created.
                if (variableSpec instanceof ExpressionVariableSpecification)
                {
                    variableSpec = getFirstVariableFromExpress( (ExpressionVariableSpecification) variableSpec,
                                                                element.getTop()
                                                              );
                }
                noCategorical = false;
            }

            if (variableSpec != null)
            {
                // label on for the element
                // summary statistic without a method
                SummaryStatisticSpecification statistic = new SummaryStatisticSpecification();
                // The statistic starts without a method; only a categorical flag that is identical
                // to Boolean.TRUE drops it, so a null or FALSE flag keeps the method-less summary.
                statistic.setMethod(null);

                if (variableSpec.getCategorical() == Boolean.TRUE)
                {
                    // do not use a summary statistic for a categorical variable
                    statistic = null;
                }

                labeling = new LabelingSpecification(variableSpec, statistic);
                // set label style
                StyleSpecification labelStyle = new StyleSpecification();
                labelStyle.setFontSize(new Length("7.0"));
                labelStyle.setColor(Color.black);
                labelStyle.setSecondaryColor(Color.white);
                // The default label style is 7-point black text with a white secondary color,
                // registered for the labeling through the visualization root.
                TrinityUtil.setStyleForSpecification(element.getTop(), labeling, labelStyle, "");
                
                // show line from element to label when elements are positioned internally
                // (e.g., bar chart, pie chart)
                labeling.setConnectingLines(Boolean.TRUE);
                // The element is told not to show colliding labels, so overlapping labels are not
                // drawn.
                element.setShowCollidingLabels(Boolean.FALSE);

                // frame labels with white background/black border
                StyleSpecification frameStyle = new StyleSpecification();
                frameStyle.setColor(Color.white);
                frameStyle.setSecondaryColor(Color.black);
                labeling.setTextFrameStyle(frameStyle);
                // The frame gets a white background with a black border and is added to the
                // element's container, the same way updateColorStyle does when it creates a frame.
                TrinityUtil.addToContainer(element, frameStyle);

                // add summary statistic used
                // must be before other creation of label
                // clustered bar identified as not single axis

                if (!TrinityUtil.hasSingleAxis(graphSpec))
                {
                    // Statistics are refined only when TrinityUtil does not report a single axis
                    // for the graph; the flag passed here is false, so the categorical COUNT
                    // branch of setLabelingStatistics is not taken from this call.
                    setLabelingStatistics(element, labeling, noCategorical);
                }
            }
        }

        // update color
        if (labeling != null && isUpdate)
        {
            // The flag is true only when the labeling already holds a style or color aesthetic;
            // updateLabelStyleBy removes those and copies the element's ones back only in that
            // case, so a label without color aesthetics stays without them. This runs for existing
            // labelings too, not only for new ones.
            updateLabelStyleBy(element, labeling, getDVLColorFlag(labeling));
        }

        return labeling;
    }

    /**
     * Returns the source variable behind the labeling's toggle transparency and creates it, along
     * with a filled data column, when isCreate is set; a null labeling, or a missing toggle with
     * isCreate false, gives null.
     */
    public static SourceVariableSpecification getToggleVariable(
    		DataResolverEx dataResolver,
    		VisualizationSpecification top,
    		LabelingSpecification labeling,
    		boolean isCreate)
    {
        // get transparency variable
        SourceVariableSpecification varSpec = null;

        if (labeling != null)
        {
            AestheticSpecification[] aesSpec = labeling.getAestheticSpecifications();
            TransparencyAestheticSpecification transSpec = null;
            // only the first aesthetic is checked for the transparency
            if (aesSpec.length > 0 && aesSpec[0] instanceof TransparencyAestheticSpecification)
            {
                transSpec = (TransparencyAestheticSpecification) aesSpec[0];
                // The cast requires the transparency's variable to be a
                // SourceVariableSpecification; any other type throws ClassCastException.
                varSpec = (SourceVariableSpecification) transSpec.getVariable();
            }

            if (varSpec == null && isCreate)
            {
                // no transparency

                // set default values

                String defaultValue      = kZero;
                // The initial column value keeps the current look: a visible labeling gets kZero
                // in every row and a hidden one gets kOne. The labeling itself is then made
                // visible, so from now on visibility is carried by the transparency.
                boolean isVisible      = ElementUtil.isVisible(labeling, "");
                if (!isVisible)
                {
                    // labeling is not visible
                    // update with default value over visibility
                    defaultValue = kOne;
                }
                ElementUtil.setVisibility(labeling, "", true);

                // create a variable via transparency aesthetic with values all set to the default


                // use the data source of the labeling variable
                DataSpecification dataSpec    = ((SourceVariableSpecification) labeling.getVariable()).getSource();

                // The transparency domain is the exact range 0 to 1, and its output runs from 1 at
                // the low end to 0 at the high end, applied to the label's main color.
                transSpec  = new TransparencyAestheticSpecification();
                IntervalDomainSpecification intervalSpec = new IntervalDomainSpecification();
                RangeSpecification rangeSpec   = new RangeSpecification();
                rangeSpec.setExact(Boolean.TRUE);
                rangeSpec.setMax(new DataValue(1.0));
                rangeSpec.setMin(new DataValue(0.0));
                intervalSpec.addDomainInterval(rangeSpec);
                transSpec.setDomain(intervalSpec);

                // 1 (invisible) to 0 (visible)
                transSpec.setLow(new Double(1));
                transSpec.setHigh(new Double(0));
                transSpec.setAffect(ColorAffectType.MAIN);
                labeling.addAesthetic(transSpec);

                varSpec      = new SourceVariableSpecification();
                varSpec.setSourceName(kToggleSourceName);
                varSpec.setSource(dataSpec);
                varSpec.setCategorical(Boolean.FALSE);           // treat transparency variable as continuous
                transSpec.setVariable(varSpec);
                // The variable is registered on the visualization root as well as on the
                // aesthetic; setToggle and getDataValue later reach the data through its getTop
                // and its source name.
                top.addVariable(varSpec);

                // add new column of values
                // 1 invisible
                // 0 visible
                String columnName = varSpec.getSourceName();
                // When the resolver holds rows, the new column is written there under the data
                // source's id with one default per row; for example, a hidden labeling over 3 rows
                // gives 1.0, 1.0, 1.0. The absolute put calls leave the buffer position at 0.
                if (dataResolver != null && dataResolver.size() > 0)
                {
                    int size          = dataResolver.size();
                    DoubleBuffer data = DoubleBuffer.allocate(size);

                    for (int index = 0; index < size; ++index)
                    {
                        data.put(index, Double.parseDouble(defaultValue));
                    }

                    dataResolver.setColumn(dataSpec.getId(), columnName, data);
                }
                else
                {
                    // use embedded source
                	EmbeddedSourceSpecification embeddedSource = (EmbeddedSourceSpecification) dataSpec;
                    // Otherwise the labeling's source must be an embedded source or the cast
                    // throws; its row count sizes a string column of defaults that is appended to
                    // that source.
                    int size         = DataResolver.getRowCount(embeddedSource);
                    String values[] = new String[size];

                    for (int index = 0; index < values.length; ++index)
                    {
                        values[index] = defaultValue;
                    }

                    embeddedSource.addColumn(columnName, values);
                }
            }
        }

        return varSpec;
    }

    // data values
    // ==========================================================================
    public static String getDataValue(DataResolverEx dataResolverEx, SourceVariableSpecification varSpec, int rowIndex)
    {
        // Returns an empty string when no value is found: the resolver has no such column,
        // rowIndex is at or past the column length, or no embedded source is found.
        String dataValue = "";
        String columnName = varSpec.getSourceName();
        if (dataResolverEx != null && dataResolverEx.size() > 0)
        {
            // The resolver column is found by the variable's source name alone, so every toggle
            // variable named kToggleSourceName reads the same column.
            String[] values = dataResolverEx.getColumn(columnName);
            if (values != null && rowIndex < values.length)
            {
                dataValue = values[rowIndex];
            }
        }
        else
        {
            VisualizationSpecification top = varSpec.getTop();

            if (varSpec != null)
            {
                // Without resolver rows, the value is read from the first embedded source that
                // TrinityUtil finds under the root.
                EmbeddedSourceSpecification source = TrinityUtil.findFirstEmbeddedSourceSpec(top);
                if (source != null)
                {
                    dataValue = DataResolver.getDataValue(source, columnName, rowIndex);
                }
            }
        }

        return dataValue;
    }

    /**
     * Writes the show or hide value only into the rows listed in dataIndexes and leaves the other
     * rows unchanged; where the column lives is decided the same way as in getDataValue.
     */
    public static void setToggle(
    		DataResolverEx dataResolverEx,
    		SourceVariableSpecification varSpec,
    		int[] dataIndexes,
    		boolean isShow)
    {
        // allow show for case of show all data
        String toggle = isShow ? kZero : kOne;
        String columnName = varSpec.getSourceName();

        // replace old with new
        if (dataResolverEx != null && dataResolverEx.size() > 0)
        {
            // The whole index array is handed to the resolver in one call with a single value, so
            // all listed rows end up with the same toggle.
            dataResolverEx.setValuesAtRows(columnName, dataIndexes, toggle);
        }
        else
        {
            VisualizationSpecification top = varSpec.getTop();

            if (varSpec != null)
            {
                EmbeddedSourceSpecification source = TrinityUtil.findFirstEmbeddedSourceSpec(top);
                if (source != null)
                {
                    DataResolver.setDataValuesAtRows(source, columnName, dataIndexes, toggle);
                }
            }
        }
    }

    /**
     * @param element
     */
    public static VariableSpecification getLabelingVariable(ElementSpecification element)
    {
        // every data point shares data values and only variables differ
        // only one variable per domain axis
        VariableSpecification elementVariable = VariableUtil.getIndependentVariable(element);
        // runningDataSource is the source of the element's independent variable, or for a
        // source-less expression variable the source of its first operand; it stays null when the
        // element has no independent variable.
        DataSpecification runningDataSource = null;
        if (elementVariable != null)
        {
        	// first element, independent variable then share
            runningDataSource = getDataSource(elementVariable);
        }

        VariableSpecification labelingVariable = null;
        VariableSpecification[] vars = element.getTop().getVariableSpecifications();
        // Scans the root's variables in declaration order and stops at the first one whose meta
        // description is exactly "labeling" and, when a running source exists, whose source is
        // that same object; null is returned when none matches.
        for (int index = 0; index < vars.length && labelingVariable == null; ++index)
        {
            VariableSpecification current = vars[index];
            String descriptionString = current.getMetaDescription();

            // make sure that the description string is not null
            if (descriptionString != null && descriptionString.equals(kLabeling))
            {
                // make sure variables shares same data source
                if (runningDataSource != null)
                {
                    DataSpecification source = getDataSource(current);
                    if (source != null && source == runningDataSource)
                    {
                        labelingVariable = current;
                    }
                }
                else
                {
                	// no elements, use any variable to create labels
                	labelingVariable = current;
                }
            }
        }

        return labelingVariable;
    }

    /**
     * Gets the dataSource of the elementVariable 
     * 
     * @param elementVariable
     * @return DataSpecification
     */
    protected static DataSpecification getDataSource(VariableSpecification elementVariable)
    {
        // For a source-less expression variable, the expression is split on spaces, '+' and '/',
        // and the first token is looked up as a specification id on the root; for "a + b" the
        // source of variable "a" is returned, or null when that lookup fails.
        DataSpecification dataSource = (elementVariable != null) ? elementVariable.getSource() : null;

        VisualizationSpecification top = elementVariable.getTop();
        if (dataSource == null)
        {
        	if (elementVariable instanceof ExpressionVariableSpecification)
        	{
            	String express = ((ExpressionVariableSpecification)elementVariable).getExpression();
            	if (express.length() > 0)
            	{
                    StringTokenizer st = new StringTokenizer(express, " +/");
                    if (st.hasMoreTokens())
                    {
                    	elementVariable = (VariableSpecification) top.getSpecification(st.nextToken());
                    }
                    
                    dataSource = (elementVariable != null) ? elementVariable.getSource() : null;
            	}
        	}
        }
        return dataSource;
    }

    /**
     * 取得共通属性色数据 
     * @param spec
     * @return colorAesSpecs
     */
    public static ArrayList getColorAesSpecs(AbstractSpecification spec)
    {
        // Collects, in their stored order, the aesthetics of an element or labeling that are style
        // or color aesthetics; any other spec type gives an empty list. The list is new, so
        // callers can remove aesthetics from the spec while iterating it.
        ArrayList colorAesSpecs = new ArrayList();

        AestheticSpecification[] aestheticSpecs = null;
        if (spec instanceof ElementSpecification)
        {
            ElementSpecification elementSpec = ((ElementSpecification)spec);
            aestheticSpecs = elementSpec.getAestheticSpecifications();
        }
        else if (spec instanceof LabelingSpecification)
        {
           LabelingSpecification labelingSpec = ((LabelingSpecification)spec);
           aestheticSpecs = labelingSpec.getAestheticSpecifications();
        }

        for (int i = 0 ; aestheticSpecs != null && i < aestheticSpecs.length ; ++i)
        {
            AestheticSpecification aes = aestheticSpecs[i];

            if (aes instanceof StyleAestheticSpecification ||
                aes instanceof ColorAestheticSpecification )
            {
                colorAesSpecs.add(aes);
            }
        }

        return colorAesSpecs;
    }

    /**
     * DVL属性に色情報があるかを返す。
     * @param labelingSpec
     * @return
     */
    public static boolean getDVLColorFlag(LabelingSpecification labelingSpec)
    {
        // True exactly when the labeling holds at least one style or color aesthetic.
        boolean dvlFlag = false;

        ArrayList aesSpecs = getColorAesSpecs(labelingSpec);
        if (aesSpecs.size() > 0)
        {
            dvlFlag = true;
        }
        return dvlFlag;
    }

    /**
     * @param element
     * @param labelingSpec
     * @param isOpenSecondColor
     */
    public static void updateLabelStyleBy(ElementSpecification element, LabelingSpecification labelingSpec, boolean isOpenSecondColor)
    {
    	// 全てのラベルスタイルを削除して付け直す
        ArrayList aesSpecs = getColorAesSpecs(labelingSpec);
        {
        	// The loop runs over the separate list returned by getColorAesSpecs, so removing
        	// entries from the labeling does not disturb the iteration.
        	Iterator<AestheticSpecification> it = aesSpecs.iterator();
            while (it.hasNext())
            {
                labelingSpec.remove(it.next());
            }
        }

        // Labelのstyle属性を図形要素のstyle属性と合わせる
        if (isOpenSecondColor)
        {
            // Only when isOpenSecondColor is set are the element's style and color aesthetics
            // added back, as clones, so the label and the element do not share aesthetic objects.
            ArrayList elementAesSpecs = getColorAesSpecs(element);
            if (elementAesSpecs.size() > 0)
            {
                VisualizationSpecification top = element.getTop();
                // set labeling aesthetic.
            	Iterator<AestheticSpecification> it = elementAesSpecs.iterator();
                while (it.hasNext())
                {
                	AestheticSpecification aesSpec = it.next();
                    labelingSpec.addAesthetic((AestheticSpecification)aesSpec.clone());

                    if (aesSpec instanceof StyleAestheticSpecification)
                    {
                        StyleCycleSpecification cycleSpec = ((StyleAestheticSpecification)aesSpec).getStyleCycleSpecification();
                        if (cycleSpec != null)
                        {
                            // Only the first cycle of each style cycle is read, so a cycle
                            // specification must hold at least one cycle; its styles are cloned
                            // into a new cycle that is added to the root.
                            StyleSpecification[] styleSpec = cycleSpec.getCycles()[0].getStyles();

                            StyleCycleSpecification cycleSpecMy = new StyleCycleSpecification();
                            CycleSpecification      specMy      = new CycleSpecification();

                            for (int j = 0 ; j < styleSpec.length ; ++j)
                            {
                                StyleSpecification spec = (StyleSpecification)styleSpec[j].clone();
                                if (element instanceof PointSpecification)
                                {
                                	// PointElementの場合、color属性をSecondaryColor属性にセットしなおす
                                	spec.setColor(spec.getSecondaryColor());
                                	spec.setSecondaryColor(null);
                                }
                                specMy.addStyle(spec);
                            }
                            cycleSpecMy.addCycleChild(specMy);
                            top.addStyleCycle(cycleSpecMy);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param element
     * @param labelingSpec
     * @param isCategorical
     * @return
     */
    public static boolean setLabelingStatistics(ElementSpecification element,
    		LabelingSpecification labelingSpec,
    		boolean isCategorical)
    {
        // Returns true only when the element's first statistic is a summary statistic and the
        // categorical branch was not taken.
        boolean dataPoint = false;

        // nothing, count, sum
        StatisticSpecification elementStatistic = (element.getStatistics().length > 0) ? element.getStatistics()[0] : null;

        VariableSpecification elementVariable = VariableUtil.getDependentVariable(element);

        VariableSpecification labelVariable = labelingSpec.getVariable();
        // With an element statistic and isCategorical set, a COUNT summary with a default number
        // format is added, but only when the label has no summary yet.
        if (elementStatistic != null && isCategorical)
        {
            if (labelingSpec.getSummaryChild() == null)
            {
                // statistic for label
                // float aggregated data points with count
                SummaryStatisticSpecification sumStatSpec = new SummaryStatisticSpecification();
                sumStatSpec.setMethod(SummaryType.COUNT);
                labelingSpec.setSummaryChild(sumStatSpec);
                labelingSpec.setFormatChild(new NumberFormatSpecification());
            }
        }
        else if (elementStatistic instanceof SummaryStatisticSpecification)
        {
            // set number format for percent aggregation
            SummaryType summaryMethod  = ((SummaryStatisticSpecification)elementStatistic).getMethod();
            SummaryStatisticSpecification labelStatSpec = labelingSpec.getSummaryChild();
            // modifiedAggregate holds when the label variable was not created by internal
            // aggregation, or when the element sums with SUM or CUMULATIVE_SUM. Example: an
            // element using SUM whose dependent variable is the label variable, with no PERCENT
            // summary on the label, gets the element's summary cloned onto the label and a format
            // with a '%' suffix and exactly 2 decimals.
            boolean modifiedAggregate = !isAggregate(labelVariable) || summaryMethod == SummaryType.SUM || summaryMethod == SummaryType.CUMULATIVE_SUM;
            // The label variable must be the very same object as the element's dependent variable,
            // and a label summary that is already PERCENT is left unchanged.
            if (modifiedAggregate && labelVariable == elementVariable && ((labelStatSpec != null && labelStatSpec.getMethod() != SummaryType.PERCENT) || labelStatSpec == null))
            {
                // set summary for label
                SummaryStatisticSpecification sumStatSpec = (SummaryStatisticSpecification) elementStatistic.clone();
                NumberFormatSpecification formatSpec = new NumberFormatSpecification();
                formatSpec.setSuffix("%");
                formatSpec.setMinimumFractionDigits(2);
                formatSpec.setMaximumFractionDigits(2);

                labelingSpec.setSummaryChild(sumStatSpec);
                labelingSpec.setFormatChild(formatSpec);
            }

            dataPoint = true;
        }
        else if (elementStatistic != null && labelingSpec.getSummaryChild() == null)
        {
            // Any other kind of statistic only adds a method-less summary when the label has none;
            // without an element statistic nothing changes.
            labelingSpec.setSummaryChild(new SummaryStatisticSpecification());
        }

        return dataPoint;
    }

    /**
     * @param variable
     * @return aggregate
     */
    public static boolean isAggregate(VariableSpecification variable)
    {
        // True only for a variable whose creator is exactly "internal_aggregate"; a null variable
        // or a null creator gives false.
        boolean aggregateVar = false;

        if (variable != null)
        {
            String  creator   =  variable.getCreator();

            aggregateVar = (creator != null && creator.equals("internal_aggregate"));
        }

        return aggregateVar;
    }

    /**
     * Used for a line to create a point element at the same position.
     * 
     * @param lineElement
     * @param isNewPoint
     * @return pointElement
     */
    public static ElementSpecification getPointElementForLine(ElementSpecification lineElement, boolean isNewPoint)
    {
    	// A null line element gives null.
    	ElementSpecification pointElement = null;
        if (lineElement != null)
        {
        	// The first specification named "point" in the line's parent is reused only when it
        	// has exactly the same x, y and z variables as the line; otherwise a new point is
        	// built when isNewPoint is set, and null is returned when it is not.
        	AbstractSpecification container = (AbstractSpecification) lineElement.getParent();
        	// グラフ要素で同値を振り分けているものがないかを検出
        	pointElement = (ElementSpecification)(TrinityUtil.getFirstSpecByName(container, "point"));

            // 既存の変数が同値かでPointの既存確認をする。
            if (pointElement != null && sharesChildElementVariables(lineElement, pointElement))
            {
            	return pointElement;
            }
            else if (isNewPoint)
            {
            	// create new PointElement
            	pointElement = new PointSpecification();
                GraphSpecification graphSpec = lineElement.findAncestorOfType(GraphSpecification.class);

                // collect the position modifiers of the graph's elements
                {
                    ElementSpecification[] lineElements = graphSpec.findDescendantsOfType(ElementSpecification.class);
                    if (lineElements.length > 1)
                    {
                        // 配列にセット
                    	Set<Object> modifierList = new HashSet<Object>();
                        for (ElementSpecification spec : lineElements)
                        {
                            modifierList.add(spec.getPositionModifier());
                        }
                    }
                }

                // position.
                pointElement.setCoordinates(lineElement.getCoordinates());

                // copy variables.
                VariableUtil.copyRoleVariables(lineElement, pointElement);

                // copy summary statistic
                StatisticSpecification[] statistics = lineElement.getStatistics();
                // Each statistic is cloned, so later changes to the point's statistics do not
                // affect the line.
                for (int i = 0; i < statistics.length; i++)
                {
                	// clone statistic.
                	pointElement.addStatistic((StatisticSpecification)statistics[i].clone());
                }

                // ポイント要素のスタイルを設定する
                SymbolStyle  symbolStyle = new StyleSpecification();
                // The new point draws no symbol, so adding it to the line's parent graph leaves
                // the chart's markers unchanged.
                symbolStyle.setSymbol(SymbolType.NONE);
                ((PointSpecification)pointElement).setStyle(symbolStyle);

                // add element to the line's parent graph.
                ((GraphSpecification) lineElement.getParent()).addElement(pointElement);
            }
            else
            {
                pointElement = null;
            }
        }

        return pointElement;
    }


    /**
     * Returns true if the two elements share all the x, y, and z variables.
     *
     * @param child1
     * @param child2
     * @return boolean
     */
    public static boolean sharesChildElementVariables(ElementSpecification child1, ElementSpecification child2)
    {
        // Checks both directions, so a variable set on only one element makes the result false;
        // for example, a line with x and y against a point with x, y and z fails the second check.
        return      containsAllVariables(child1, child2)
                &&  containsAllVariables(child2, child1);
    }

    /**
     * Returns true if the variables of element1 are a subset of the variables of element2.
     */
    private static boolean containsAllVariables(ElementSpecification element1, ElementSpecification element2)
    {
        // The result starts false and can become true only through a matching x, so an element1
        // without an x variable always gives false, even when y and z match.
        boolean containsAll = false;

        if (element1 != null && element2 != null)
        {
	        VariableSpecification xVar1 = null;
	        VariableSpecification yVar1 = null;
	        VariableSpecification zVar1 = null;

            xVar1 = element1.getX();
            yVar1 = element1.getY();
            zVar1 = element1.getZ();

	        if (xVar1 != null)
	        {
	        	VariableSpecification xVar2 = element2.getX();
	        	// Variables are compared by identity, not by equals, so two separate but equal
	        	// variable objects do not match.
	        	containsAll = xVar2 != null && xVar2 == xVar1;
	        }

	        if (containsAll && yVar1 != null)
	        {
	        	VariableSpecification yVar2 = element2.getY();
	        	containsAll = yVar2 != null && yVar2 == yVar1;
	        }

	        if (containsAll && zVar1 != null)
	        {
	        	VariableSpecification zVar2 = element2.getZ();
	        	containsAll = zVar2 != null && zVar2 == zVar1;
	        }

        }

        return containsAll;

    }

    /**
     * Returns the first variable in the expression.
     */
    private static VariableSpecification getFirstVariableFromExpress( ExpressionVariableSpecification variableSpec,
                                                                      VisualizationSpecification top)
    {
        VariableSpecification variable = null;
        String express = variableSpec.getExpression();
        // Only the text before the first '+' is used, trimmed and looked up on the root; "sales +
        // tax" looks up "sales". An expression without '+' or an unknown id gives null, and a
        // match that is not a variable makes the cast throw.
        int index = express.indexOf('+');
        if (index != -1)
        {
        	Specification spec = top.getSpecification(express.substring(0, index).trim());
        	if (spec != null)
        	{
        		variable = (VariableSpecification)spec;
        	}
        }
        return variable;
    }
}
