/*
 * Builds a table of the processing steps applied to one field and to the fields in its
 * transformation chain, as rows of index, column and cell. makeTableSource walks the field's
 * reversed transformation list from its last element to its first. For each action it emits a step
 * row and an action-taken row, plus a function row for construct actions that have an apply
 * expression. It also stores the missing-value replacement and an action count, which
 * getReplacement and getActionNum expose afterward. customizeTable sets the width, orders the
 * three columns and adds a header label, plus a footnote label when both fields are given.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Action;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.datamodel.common.Optype;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ProcessingTableView extends TableBasedView 
{
	private static final String ID_SOURCE_TABLE = "tableSource";
	/**
	 * Shared by all instances; set once from whichever locale first reaches customizeTable or
	 * makeTableSource and never reset, so a later call with another locale keeps the first
	 * locale's text.
	 */
	private static String step;
	private static String actionTaken;
	private static String function;

	private final FieldExtendedInfo originalFieldInfo;
	private final FieldExtendedInfo transformedFieldInfo;
	
	/**
	 * Set by makeTableSource; zero until a source has been built.
	 */
	private int actionNum;
	private String replacement;

	ProcessingTableView(ViewType type, DataModel dataModel, FieldExtendedInfo originalFieldInfo,
			FieldExtendedInfo transformedFieldInfo)
	{
		super(type, dataModel, new String[]{"index"}, new String[]{"column"}, new String[]{"cell"},
				new VariableType[]{VariableType.SET});
		this.originalFieldInfo = originalFieldInfo;
		this.transformedFieldInfo = transformedFieldInfo;
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException 
	{
		return makeTableSource(locale);
	}

	@Override
	protected void customizeTable(VisualizationSpecification visSpec, Locale locale) 
		throws VisualizationException 
	{
		// Both entry points fill the static names, since either one may run first.
		if(null == step)
		{
			step = ModelViewerInternationalization.getLocalizedMessage("step", locale);
			actionTaken = ModelViewerInternationalization.getLocalizedMessage("actionTaken", locale);
			function = ModelViewerInternationalization.getLocalizedMessage("function", locale);
		}

		setLocation(visSpec, new LocationSpecification(LocationPartType.WIDTH, new Length(90f, UnitType.PERCENT)), true);
		setLocation(visSpec, new LocationSpecification(LocationPartType.RIGHT, new Length(100f, UnitType.PERCENT)), true);
		hideAxis(FacetType.ROW, 1, visSpec);

		// The column order must use the same strings as the column cells written in
		// makeTableSource, which holds because both read the same static fields.
		List<String> order = new ArrayList<String>();
		order.add(step);
		order.add(actionTaken);
		order.add(function);
		setCustomVariableSort(visSpec, "column", order);

		// One style object is shared by the header label and the footnote label.
		FrameStyle style = new StyleSpecification();
		style.setPaddingTop(new Length(5f, UnitType.PX));
		style.setPaddingBottom(new Length(5f, UnitType.PX));
		//make label transparent
		style.setSecondaryColor(new Color(0, 0, 0, 0));

		addLabel(visSpec, true, null, TextAlignmentType.LEFT,
			ModelViewerInternationalization.getLocalizedMessage("fieldLinkTableLabel", locale), style, false);
		// The footnote names the transformed field and appears only when both an original and a
		// transformed field are known.
		if(null != originalFieldInfo && null != transformedFieldInfo)
		{
			addLabel(visSpec, false, null, TextAlignmentType.LEFT,
				ModelViewerInternationalization.getLocalizedMessage(
					"fieldLinkTableFootNoteLabel",
					new String[]{transformedFieldInfo.getVariableName()}, locale),
				style, false);
		}
	}

	int getActionNum()
	{
		return actionNum;
	}

	String getReplacement()
	{
		return replacement;
	}

	private Source makeTableSource(Locale locale)
	{
		if(null == step)
		{
			step = ModelViewerInternationalization.getLocalizedMessage("step", locale);
			actionTaken = ModelViewerInternationalization.getLocalizedMessage("actionTaken", locale);
			function = ModelViewerInternationalization.getLocalizedMessage("function", locale);
		}

		String[] sourceVariables = new String[]{"index", "column", "cell"};
		List<String[]> data = new ArrayList<String[]>();
		List<FieldExtendedInfo> fieldInfoList = null;
		// The transformed field takes precedence, and the original field is used only when there
		// is no transformed one; if both are null, the list stays null.
		if(null != transformedFieldInfo)
		{
			fieldInfoList = dataModel.getFieldTransformingReversedList(transformedFieldInfo.getVariableName());
		}
		else if(null != originalFieldInfo)
		{
			fieldInfoList = dataModel.getFieldTransformingReversedList(originalFieldInfo.getVariableName());
		}
		//the missing value substitution, if any
		replacement = getReplacement(locale, fieldInfoList);

		// At least one of the two fields has to be given; a null list fails this assertion, or
		// throws in the loop below when assertions are disabled.
		assert fieldInfoList != null;
		// The list is walked backwards while index counts up from zero across all actions.
		// Example: for list [A, B] where B has two actions and A has one, B's actions get indexes
		// 0 and 1 and A's action gets index 2.
		for(int i = fieldInfoList.size() - 1, index = 0; i >= 0; --i)
		{
			FieldExtendedInfo fieldInfo = fieldInfoList.get(i);
			List<Action> actions = fieldInfo.getActions();
			if(null == actions)
			{
				continue;
			}
			for(Action action : actions)
			{
				data.add(new String[] 
					{ 
						"" + index, 
						step, 
						ModelViewerInternationalization.getLocalizedMessage("labelFor" + action.getStepKey().toString(), locale)
					});
				data.add(new String[] 
					{
						"" + index, 
						actionTaken, 
						ModelViewerInternationalization.getLocalizedMessage(action.getReasonKey().toString(), 
							getAugment(action), locale)
					});
				// Only construct actions on fields with an apply expression get a third, function
				// row.
				if(action.getReasonKey() == Action.ReasonKey.Construct && fieldInfo.getApply() != null)
				{
					data.add(new String[]{"" + index, function, fieldInfo.getApply().toExpression(
						dataModel, locale)});
				}
				index++;
			}
		}		
		// Each action adds two rows, plus one for a function row. Example: three actions with one
		// function row give 7 rows, and integer division yields 3.
		actionNum = data.size() / 2;
		return new ArraySource(sourceVariables, data, ID_SOURCE_TABLE);
	}

	private Object[] getAugment(Action action)
	{
		// Non-null parameters are collected in order as message arguments; a null first parameter
		// shifts the later ones down one slot.
		List<Object> augment = new ArrayList<Object>(3);
		if(action.getParameter() != null)
		{
			augment.add(action.getParameter());
		}
		if(action.getParameter2() != null)
		{
			augment.add(action.getParameter2());
		}
		if(action.getParameter3() != null)
		{
			augment.add(action.getParameter3());
		}
		// Each parameter is stored into a String array, so a non-String parameter would throw
		// ArrayStoreException here.
		return augment.toArray(new String[augment.size()]);
	}

	/**
	 * Pulls the missing-value substitution from the first missing-values action.
	 */
	private String getReplacement(Locale locale, List<FieldExtendedInfo> fieldInfoList)
	{
		// A null or empty list gives null, so no replacement is reported.
		if(null == fieldInfoList || fieldInfoList.size() == 0)
		{
			return null;
		}
		String replace = null;
		// The labeled loop stops at the first MissingValues action, scanning the list front to
		// back, which is the reverse of the table's order.
		lookingForReplace:
		for(FieldExtendedInfo fieldInfo : fieldInfoList)
		{
			List<Action> actions = fieldInfo.getActions();
			if(null == actions || actions.size() == 0)
			{
				continue;
			}
			for(Action action : actions)
			{
				if(action.getStepKey() == StepSummary.StepKey.MissingValues)
				{
					replace = action.getParameter();
					// Only derived fields whose derived definition has the continuous optype get
					// their replacement reformatted for the locale; every other field keeps the
					// raw parameter.
					if(fieldInfo.isDerived())
					{
						String optype = dataModel.getDerivedField(fieldInfo.getVariableName()).getOptype();
						if(optype != null)
						{
							if(optype.equals(Optype.TypeValue.continuous.name()))
							{
								replace = FormatUtil.getFormattedValue(locale, replace, 2, 2);
							}
						}
					}
					break lookingForReplace;
				}
			}
		}
		return replace;
	}
}
