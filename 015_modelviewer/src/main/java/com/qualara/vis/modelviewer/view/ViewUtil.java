/*
 * Static helpers that build and adjust visualization specifications for the model viewer. They
 * resolve bundled icon images to decoded URL strings and map data values to them, attach tooltips,
 * localize label text, turn categorical keys and field ids into display names, create location
 * specs and add a footnote frame. The trimmed-cell routine renders the spec in a separate
 * component and measures each table label against its cell shape. For labels that do not fit, it
 * adds a parallel source column holding only those values and wires a tooltip to it through
 * addTooltips. getUpdateTableSortAction records statistic sorts keyed by the single variable of
 * their categorical domain, and the returned action later sets them on domains with the same
 * variable id.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.interactivity.AddToolTipsAction;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Field;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.Variable;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ImageAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StringMappingSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;

import java.awt.Font;
import java.awt.Shape;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewUtil
{
	public static final String continuousIcon  = "Continuous.png"; // default
																   // continuous
																   // icon
	public static final String ordinalIcon     = "Ordered Set.png";
	/**
	 * The three icon names are plain file names; getPathforImageIcon resolves them under FOLDER.
	 */
	public static final String categoricalIcon = "Set.png";

	

	/**
	 * Cache from image name to decoded resource URL string, shared by all callers. Only successful
	 * lookups are stored, so a missing image is searched for again on every call.
	 */
	private static Map<String, String> map = new HashMap<String, String>();

	/**
	 * Classpath prefix for every image name; the trailing slash lets the name be appended
	 * directly.
	 */
	private static final String FOLDER = "com/qualara/vis/modelviewer/view/resource/images/";

	/**
	 * Returns the cached path if present. Otherwise it finds FOLDER + imageName through the system
	 * class loader, URL-decodes the URL text as UTF-8 (so "Ordered%20Set.png" becomes "Ordered
	 * Set.png"), caches the result and returns it. It returns null when the resource is not on the
	 * classpath.
	 */
	public static String getPathforImageIcon(String imageName)
	{
		String resourePath = map.get(imageName);
		if (resourePath != null)
			return resourePath;

		// The system class loader is used, so the image must be visible on the application
		// classpath.
		URL iconURL = ClassLoader.getSystemResource(FOLDER + imageName);
		if (null == iconURL)
		{
			return null;
		}
		try
		{
			// URLDecoder also turns '+' into a space, so a literal plus in a resource path would
			// not survive decoding.
			resourePath = URLDecoder.decode(iconURL.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch only satisfies the checked
			// exception.
			return null;
		}
		map.put(imageName, resourePath);
		return resourePath;
	}

	/**
	 * Adds one mapping per key of paths: the key becomes a data value, and its target is the
	 * resolved path of the image named by the map value. For example, {"A" -> "Set.png"} maps data
	 * value "A" to the decoded URL of Set.png. A missing image gives a null target. Mappings are
	 * added in the map's key iteration order.
	 */
	public static ImageAestheticSpecification createImageAesthetic(Map<String, String> paths, final VariableSpecification spec)
	{
		ImageAestheticSpecification ai = new ImageAestheticSpecification();

		StringMappingSpecification sm;

		for (String s : paths.keySet())
		{
			sm = new StringMappingSpecification();
			sm.setFrom(new DataValue(s));
			sm.setToAesthetic(getPathforImageIcon(paths.get(s)));
			ai.addAestheticMapping(sm);
		}
		ai.setVariable(spec);

		return ai;
	}
	/**
	 * Add tip tool effect to the pattern using the data caculation.
	 * 
	 * @param acs
	 * @param targetSpec
	 * @param viz
	 * @throws VisualizationException
	 */
	public static void addTooltips(DefineSourceVariableAction[] acs, AbstractSpecification targetSpec, VisualizationSpecification viz) throws VisualizationException
	{
		// Fixed pattern for this shortcut; callers needing another pattern call
		// addTooltipsForTarget directly.
		String pattern = "$[1]$";
		addTooltipsForTarget(acs, pattern, targetSpec, viz);
	}

	/**
	 * Add tip tool effect to the pattern using the data caculation.
	 * 
	 * @param acs
	 * @param pattern
	 * @param targetSpec
	 * @param viz
	 * @throws VisualizationException
	 */
	public static void addTooltipsForTarget(DefineSourceVariableAction[] acs, String pattern, AbstractSpecification targetSpec, VisualizationSpecification viz)
			throws VisualizationException
	{
		AddToolTipsAction ac = new AddToolTipsAction(acs);
		ac.setPattern(pattern);
		// With a null targetSpec the action's target is left at whatever the action holds by
		// default.
		if (null != targetSpec)
		{
			ac.setTargetSpec(targetSpec);
		}
		ac.modify(viz);
	}

	/**
	 * Add tool tip for the trimmed category.
	 * 
	 * @param viz
	 * @param sources
	 * @param locale
	 * @throws NviznModelException
	 * @throws VisualizationException
	 */
	public static void addTooltipForTrimedTableCell(VisualizationSpecification viz, List<Source> sources, Locale locale) throws NviznModelException, VisualizationException
	{
		// Builds a separate component immediately so that processors can run against the laid-out
		// viz; the user sources are added so the data behind the labels is available.
		VisualizationFactory factory = VisualizationFactory.getInstance();
		VisualizationComponent component = factory.makeComponent(factory.makeVisualization(null), ComponentBuildMethod.IMMEDIATE);
		component.getVisualization().setSpecification(viz);
		for (Source s : sources)
		{
			component.getVisualization().addUserSource(s);
		}

		// Both maps are keyed by labeling variable. One collects trimmed label texts; the other
		// records the interval element that gets the tooltip. If several intervals share a
		// variable, the last one with a trimmed label wins.
		Map<SourceVariableSpecification, List<String>> variableToTooltipsMap = new HashMap<SourceVariableSpecification, List<String>>();
		Map<SourceVariableSpecification, ElementSpecification> variableToElementMap = new HashMap<SourceVariableSpecification, ElementSpecification>();
		Specification specs[] = viz.findDescendantsOfType(IntervalSpecification.class);
		// Judge whether trimmed cell or not
		if (null != specs && specs.length != 0)
		{
			for (Specification spec : specs)
			{
				// Only intervals whose parent contains a table layout and which carry a labeling
				// are examined; the first labeling found supplies the variable.
				Specification tableLayoutSpecs[] = spec.getParent().findDescendantsOfType(TableLayoutSpecification.class);
				Specification labeling[] = spec.findDescendantsOfType(LabelingSpecification.class);
				if (null == tableLayoutSpecs || tableLayoutSpecs.length == 0 || null == labeling || labeling.length == 0)
				{
					// no table layout or data return
					continue;
				}
				LabelingSpecification labelingSpec = ((LabelingSpecification) labeling[0]);
				// The cast requires the labeling variable to be a SourceVariableSpecification.
				SourceVariableSpecification sourceVariable = (SourceVariableSpecification) labelingSpec.getVariable();
				// The processor is created for this interval's id and run on the component to
				// collect per-item information.
				InformationProcessor processor = InformationProcessor.getInfoProcessor(spec.getId());
				component.getVisualization().runProcessor(processor);
				/* Iterate the items and get the item info */
				for (ItemInfo info : processor.getItems())
				{
					Object labelingPart = info.get(ItemInfo.PART_KEY);
					// Only items whose part is the string "Labeling" carry label text.
					if (null == labelingPart || !(labelingPart instanceof String) || !labelingPart.equals("Labeling"))
						continue;
					AttributedCharacterIterator aci = (AttributedCharacterIterator) info.get(ItemInfo.CONTENT_KEY_STYLED);
					Font font = (Font) info.get(ItemInfo.FONT_KEY);
					Object shape = info.get(ItemInfo.SHAPE_KEY);
					// Items lacking styled content, a font or a non-empty Shape array cannot be
					// measured and are skipped.
					if (null == aci || null == font || null == shape || !(shape instanceof Shape[]) || ((Shape[]) shape).length == 0)
					{
						continue;
					}

					String text = aciToString(aci);
					Shape sp = ((Shape[]) shape)[0];
					// Lays the text out inside the item's first shape with its font and the given
					// locale. If fewer characters are visible than the text holds, for example 12
					// of the 16 in "Northwest Region", the cell counts as trimmed.
					PositionedText pt = PositionedText.makeWithinShape(text, new TextContext(font, locale), 0, 0.0, sp);
					if (pt.getVisibleCharacterCount() < pt.getTextAsString().length())
					{
						// Trimmed cell data
						List<String> tipToolsData = variableToTooltipsMap.get(sourceVariable);
						if (null == tipToolsData)
						{
							tipToolsData = new ArrayList<String>();
							variableToTooltipsMap.put(sourceVariable, tipToolsData);
						}
						// The same text can be added more than once; the list is only read with
						// contains, so duplicates do not matter.
						tipToolsData.add(text);
						variableToElementMap.put(sourceVariable, (ElementSpecification) spec);
					}
				}
			}

			// If nothing was trimmed, viz is left unchanged.
			if (variableToTooltipsMap.size() == 0)
				return;
			/* Add new data column as tooltips data */
			for (SourceVariableSpecification sourceVariable : variableToTooltipsMap.keySet())
			{
				List<String> trimmedCellDatas = variableToTooltipsMap.get(sourceVariable);
				DataSpecification dataSpec = sourceVariable.getSource();
				// The name is derived from the variable id, so id "v1" gives "__tooltip__v1". The
				// same name is used for the new column, the define action and the later lookup
				// through viz.getSpecification.
				String colname = "__tooltip__" + sourceVariable.getId();
				Variable newvariable = new Variable(colname);
				// The cast requires the variable's source in the component to be an ArraySource.
				ArraySource chartSource = (ArraySource) component.getVisualization().getSource(dataSpec.getId());
				@SuppressWarnings("unchecked")
				Iterator<? extends Row> iterator = chartSource.iterator(Arrays.asList(new String[] { sourceVariable.getSourceName() }));
				List<String> vals = new ArrayList<String>();
				while (iterator.hasNext())
				{
					Row r = iterator.next();
					String cellvalue = r.getString(sourceVariable.getSourceName());
					// The new column runs parallel to the original, one entry per row. Trimmed
					// values are copied, while other values and nulls become "". For example, rows
					// ["Northwest Region", "East"] with only the first trimmed give ["Northwest
					// Region", ""].
					if (null == cellvalue || !trimmedCellDatas.contains(cellvalue))
					{
						vals.add("");

					} else
					{
						vals.add(cellvalue);
					}
				}
				chartSource.addColumn(newvariable, vals.toArray(new String[vals.size()]));

				// Defines a source variable named colname over the new colname column of
				// chartSource.
				DefineSourceVariableAction defineSource = new DefineSourceVariableAction(colname, Boolean.valueOf(true), chartSource.getID(), colname);
				/* Add tooltips that reference new source column */
				ViewUtil.addTooltips(new DefineSourceVariableAction[] { defineSource }, (AbstractSpecification) variableToElementMap.get(sourceVariable), viz);
				/* Update new column format */
				SourceVariableSpecification toolTipsSourceVariable = (SourceVariableSpecification) viz.getSpecification(colname);
				FormatSpecification sourceVariableFormat = sourceVariable.getDisplayFormatChild();
				if (null != sourceVariableFormat)
				{
					toolTipsSourceVariable.setDisplayFormatChild((FormatSpecification) sourceVariableFormat.clone());
				}
			}

		}

	}

	/**
	 * labelID must name a TextSpecification in viz; its text is replaced by the localized message
	 * for resourceflag.
	 */
	public static void i18nLabelTextFromResource(VisualizationSpecification viz, Locale locale, String labelID, String resourceflag)
	{
		TextSpecification text = ((TextSpecification) viz.getSpecification(labelID));
		if (null != labelID)
			text.setText(ModelViewerInternationalization.getLocalizedMessage(resourceflag, locale));
	}

	/**
	 * Same as the localized variant, but sets the given text verbatim.
	 */
	public static void setLabelText(VisualizationSpecification viz, String labelID, String labeltext)
	{
		TextSpecification text = ((TextSpecification) viz.getSpecification(labelID));
		if (null != labelID)
			text.setText(labeltext);
	}

	/**
	 * Variant that also passes values to the localized message lookup.
	 */
	public static void i18nLabelTextFromResource(VisualizationSpecification viz, Locale locale, String labelID, String resourceflag, String[] values)
	{
		TextSpecification text = ((TextSpecification) viz.getSpecification(labelID));
		if (null != labelID)
			text.setText(ModelViewerInternationalization.getLocalizedMessage(resourceflag, values, locale));
	}

	/**
	 * Reads characters from the begin index up to the end index by moving the iterator, so the
	 * iterator's position changes as a side effect.
	 */
	private static String aciToString(AttributedCharacterIterator i)
	{
		StringBuilder sb = new StringBuilder();
		for (int c = i.getBeginIndex(); c < i.getEndIndex(); c++)
		{
			i.setIndex(c);
			sb.append(i.current());
		}
		return sb.toString();
	}

	/**
	 * Non-categorical fields and null or empty arrays are returned as the same array. Otherwise
	 * each key is looked up in the field's value index map: known keys become their display value,
	 * unknown keys pass through and nulls become "". For example, ["0", null, "x"] with "0" mapped
	 * to "Low" gives ["Low", "", "x"].
	 */
	public static String[] formatValueIndexes(Field field, String[] values)
	{
		// only format categorical values' keys
		if (!field.isCategorical())
		{
			return values;
		}
		if (values == null || values.length == 0)
		{
			return values;
		}
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == null)
			{
				result[i] = ""; //$NON-NLS-1$
				continue;
			}
			Value v = field.getValueIndexMap().get(values[i]);
			if (v == null)
			{
				result[i] = values[i];
			} else
			{
				result[i] = v.getValueToDisplay();
			}
		}
		return result;
	}

	/**
	 * Maps each source variable id to its data field's display name. Null ids and ids with no
	 * field become "", so the result always has the input's length.
	 */
	public static String[] formatFieldIndexes(DataModel model, String[] sourceVariables)
	{
		if (sourceVariables == null || sourceVariables.length == 0)
		{
			return sourceVariables;
		}
		String[] result = new String[sourceVariables.length];
		for (int i = 0; i < sourceVariables.length; i++)
		{
			if (sourceVariables[i] == null)
			{
				result[i] = ""; //$NON-NLS-1$
				continue;
			}
			DataField f = model.getDataField(sourceVariables[i], true);
			if (f == null)
			{
				result[i] = "";
			} else
			{
				result[i] = f.getDisplayName();
			}
		}
		return result;
	}

	/**
	 * A non-null value fixes the location part to that length; null makes the part size to its
	 * content.
	 */
	public static LocationSpecification cteateLocationSpecification(LocationPartType part, final Length value)
	{
		LocationSpecification location = new LocationSpecification();
		if (null != value)
		{
			location.setFixedValue(value);
		} else
		{
			location.setSizeToContent();
		}
		location.setPart(part);
		return location;
	}

	/**
	 * attachedTo selects attaching the part to targetFrame; otherwise the part takes the same
	 * value as targetFrame.
	 */
	public static LocationSpecification createLocationSpecificationWithTarget(LocationPartType part, final FrameSpecification targetFrame, boolean attachedTo)
	{
		LocationSpecification location = new LocationSpecification();
		if (attachedTo)
			location.setAttachedTo(targetFrame);
		else
			location.setSameAs(targetFrame);
		location.setPart(part);
		return location;
	}

	/**
	 * Keys each statistic sort by the id of the only variable of its parent domain, which the cast
	 * requires to be a CategoricalDomainSpecification. Domains with no variable or several
	 * variables are skipped, and a later sort on the same variable id replaces an earlier one.
	 * Callers must handle null, which is returned when no sort qualifies.
	 */
	public static SpecificationAction getUpdateTableSortAction(final VisualizationSpecification viz)
	{
		final Map<String, StatisticSortSpecification> sortInfoMap = new HashMap<String, StatisticSortSpecification>();
		StatisticSortSpecification[] sorts = viz.findTrueDescendantsOfType(StatisticSortSpecification.class);
		if (sorts == null || sorts.length <= 0)
		{
			return null;
		}
		for (StatisticSortSpecification sort : sorts)
		{
			CategoricalDomainSpecification domainSpecification = (CategoricalDomainSpecification) sort.getParent();
			VariableSpecification[] refs = domainSpecification.getVariableReferences();
			if (refs == null || refs.length != 1)
			{
				continue;
			}
			sortInfoMap.put(refs[0].getId(), sort);
		}
		if (sortInfoMap.size() == 0)
		{
			return null;
		}
		return new UpdateSortStatusAction(sortInfoMap);
	}

	/**
	 * Acts on the whole specification, using the map built by getUpdateTableSortAction; the
	 * constructor stores that map reference as given.
	 */
	static class UpdateSortStatusAction extends SpecificationAction
	{
		Map<String, StatisticSortSpecification> sortInfoMap;

		protected UpdateSortStatusAction(Map<String, StatisticSortSpecification> sort)
		{
			super(ACTS_ON_WHOLE);
			this.sortInfoMap = sort;
		}

		@Override
		public Specification modifyWhole(VisualizationSpecification visualization) throws VisualizationException
		{
			// Every categorical domain with exactly one variable whose id has a recorded sort gets
			// that sort object as its sort child. Domains sharing a variable id receive the same
			// instance. The visualization passed in is returned.
			CategoricalDomainSpecification[] domains = visualization.findTrueDescendantsOfType(CategoricalDomainSpecification.class);
			for (CategoricalDomainSpecification domain : domains)
			{
				VariableSpecification[] refs = domain.getVariableReferences();
				if (refs == null || refs.length != 1)
				{
					continue;
				}
				String varId = refs[0].getId();
				if (sortInfoMap.get(varId) != null)
				{
					domain.setSortChild((SortSpecification) sortInfoMap.get(varId));
				}
			}
			return visualization;
		}

	}
		
		/**
		 * Returns specified unchanged when there are no texts. Otherwise it builds a label frame
		 * holding all texts in order, with the given alignment and no bold. The frame's top is
		 * attached to specified, its left and width match specified, and its height sizes to
		 * content. The frame is added to viz and returned.
		 */
		public static FrameSpecification addFootNote(VisualizationSpecification viz, TextAlignmentType footNoteAlignment, FrameSpecification specified, 
				TextSpecification ...textSpecs)
		{
			if (null == textSpecs || textSpecs.length == 0)
			{
				return specified;
			}
			FrameSpecification tex = null;
			LabelFrameSpecification labelFrame = new LabelFrameSpecification();
			LabelSpecification textseq = new LabelSpecification();
			for (TextSpecification ts : textSpecs)
			{
				textseq.addText(ts);	
			}
			
			TextStyle style = new StyleSpecification();
			style.setTextAlignment(footNoteAlignment);
			style.setFontBold(false);
			textseq.setStyle(style);
			labelFrame.setLabelChild(textseq);
			LocationSpecification top = new LocationSpecification(LocationPartType.TOP);
			LocationSpecification left = new LocationSpecification(LocationPartType.LEFT);
			LocationSpecification width = new LocationSpecification(LocationPartType.WIDTH);
			LocationSpecification height = new LocationSpecification(LocationPartType.HEIGHT);
			top.setAttachedTo(specified);
			left.setSameAs(specified);
			width.setSameAs(specified);
			height.setSizeToContent();
			labelFrame.addLocation(top);
			labelFrame.addLocation(left);
			labelFrame.addLocation(width);
			labelFrame.addLocation(height);
			
			viz.addFrame(labelFrame);
			tex = labelFrame;
			return tex;
		}
}
