/*
 * Builds a table of pairwise sample comparisons from a nonparametric test result, with one row per
 * sample pair and one column per statistic. getSource reads the "Content" rows and turns their
 * sample indexes into labels, then orders the pairs by the values in the "PairwiseInfo" table. It
 * flattens each pair into (row, column, cell) records and notes which pairs are significant and
 * which carry help warnings. Those notes are kept in instance fields, and customizeTable reads
 * them to color significant adjusted-significance cells, add numbered superscripts to warned rows,
 * and append the warning list to the footnote.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.WarningMessage;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.warning.WarningCodeUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PairwiseComparisonsTableView extends TableBasedView {

	/**
	 * Text color applied to the adjusted-significance cell of each pair that setSignificantColor
	 * marks as significant.
	 */
	private static final Color SIGCOLOR = new Color(240, 192, 1);
	/**
	 * Message keys for the statistic columns, localized in customizeTable; their order here sets
	 * the fixed display order of the columns.
	 */
	static final String[] columns = { "TestStatistic", "StandardError", "StandardTestStatistic", "Sig", "AdjSig" };
	/**
	 * Field names of the ArraySource rows built in getSource; they match the row, column and cell
	 * variables given to the superclass constructor.
	 */
	static final String[] names = { "sample", "colVar1", "cellValue" };
	private static final int SAMPLE1_INDEX = 0;
	private static final int SAMPLE2_INDEX = 1;
	private static final String CAPTION = "TableCaption";
	/**
	 * Row keys of significant pairs, refilled by each getSource call and read by customizeTable.
	 */
	private List<String> sigRowList = new ArrayList<String>();
	/**
	 * Maps a row key to its localized help message.
	 */
	private HashMap<String, String> rowMessageMap = new HashMap<String, String>();
	/**
	 * Maps each distinct help message to its superscript number ("1", "2", ...), assigned in the
	 * order the messages are first met.
	 */
	private HashMap<String, String> messageAffixMap = new HashMap<String, String>();
	/**
	 * Numbered list of the distinct help messages, appended to the footnote.
	 */
	private String warningMessages = "";

	/**
	 * The table uses "sample" as the row variable, "colVar1" as the column variable and
	 * "cellValue" as the cell variable, with a single SET-typed variable.
	 */
	protected PairwiseComparisonsTableView(DataModel model) {
		super(ViewType.NPAR_PAIRWISECOMPARISONS, model, new String[] { "sample" }, new String[] { "colVar1" },
				new String[] { "cellValue" }, new VariableType[] { VariableType.SET });
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		// The shared fields are cleared first so that state from an earlier call cannot leak into
		// this table or into the next customizeTable call.
		sigRowList.clear();
		rowMessageMap.clear();
		messageAffixMap.clear();
		warningMessages = "";
		HashMap<String, String> helpMessageMap = buildHelpMessages(locale);
		List<String[]> dataRowList = new ArrayList<String[]>();
		SimpleTable pairwiseResultSimpleTable = PairwiseComparisonsView.getPairwiseResultSimpleTable(dataModel,
				"Content");
		List<String[]> srcDataList = pairwiseResultSimpleTable.getRowList();
		LinkedHashMap<String, Double> sample1ValueMap = getSample1ValueMap();

		// The sample labels come from the key order of the LinkedHashMap, so the index stored in a
		// row points into the first row of "PairwiseInfo".
		List<String[]> dataList = copyRows(srcDataList,
				sample1ValueMap.keySet().toArray(new String[sample1ValueMap.size()]));

		Sample1Comprator comprator = new Sample1Comprator(sample1ValueMap);
		// sortRowList swaps labels inside the row arrays; it runs on the copies made by copyRows,
		// so the rows of the data model are left as they were.
		dataList = sortRowList(dataList, comprator);
		String[] colNames = new String[pairwiseResultSimpleTable.getColumnNames().length];
		for (int z = 0; z < colNames.length; z++) {
			colNames[z] = PairwiseComparisonsView.getI18nString(pairwiseResultSimpleTable.getColumnNames()[z], locale);
		}
		for (int i = 0; i < dataList.size(); i++) {
			String[] currentRow = dataList.get(i);
			String aColumnHeader = getDisplayLabels(currentRow[0]);
			String bColumnHeader = getDisplayLabels(currentRow[1]);
			// The row key "A-B" is both the row label shown in the table and the key used to look
			// up warnings, significance coloring and affixes.
			String rowKey = aColumnHeader + "-" + bColumnHeader;
			// separate warnings:
			if (helpMessageMap.keySet().contains(rowKey)) {
				String currentMessage = helpMessageMap.get(rowKey);
				rowMessageMap.put(rowKey, currentMessage);
				// A message shared by several pairs gets one number. For example, if messages M1,
				// M2, M1 arrive in that order, they map to "1", "2", "1", and warningMessages
				// becomes "\n1.  M1\n2.  M2".
				if (messageAffixMap.get(currentMessage) == null) {
					messageAffixMap.put(currentMessage, (messageAffixMap.size() + 1) + "");
					warningMessages += "\n" + messageAffixMap.size() + ".  " + currentMessage;
				}
			}

			// Columns 0 and 1 hold the two sample labels, so the statistic columns start at index
			// 2. Empty cells produce no record at all.
			for (int j = 2; j < colNames.length; j++) {
				if (currentRow[j] == null || currentRow[j].length() == 0) {
					continue;
				}

				if (currentRow[j].equals("__MISSING__")) {
					dataRowList.add(new String[] { rowKey, colNames[j], DataModel.missingValueReplacement });
				} else {
					// A numeric cell is formatted to exactly three decimals.
					String originalValue = FormatUtil.getFormattedValue(locale, currentRow[j], 0, Integer.MAX_VALUE, 3,
							3);
					dataRowList.add(new String[] { rowKey, colNames[j], originalValue });
				}
			}

			// The last column of the source row is taken as the significance value that is tested
			// against the model's significance level.
			if (isSignificant(currentRow[colNames.length - 1], dataModel.getNparModel().getSigLevel())) {
				sigRowList.add(rowKey);
			}
		}
		return new ArraySource(names, dataRowList, "tableSource");
	}

	/**
	 * Copies every row and replaces the first two cells, which are integer indexes, with labels.
	 * For example, with labels {"a","b","c"}, the row {"2","0",...} becomes {"c","a",...}. Rows
	 * shorter than two cells are copied unchanged.
	 */
	private List<String[]> copyRows(List<String[]> srcDataList, String[] labels) {
		List<String[]> dataList = new ArrayList<String[]>(srcDataList.size());
		for (String[] srcRow : srcDataList) {
			String[] newRow = new String[srcRow.length];
			System.arraycopy(srcRow, 0, newRow, 0, srcRow.length);
			if (newRow.length >= 2) {
				newRow[0] = labels[Integer.parseInt(newRow[0])];
				newRow[1] = labels[Integer.parseInt(newRow[1])];
			}
			dataList.add(newRow);
		}
		return dataList;
	}

	/**
	 * Puts each pair so that its lower-ranked sample comes first, groups the pairs by that first
	 * sample, and then sorts both the groups and the pairs inside each group with the comparator.
	 * Within one group, a later row with the same second sample replaces an earlier one.
	 */
	private List<String[]> sortRowList(List<String[]> dataList, Sample1Comprator comprator) {
		List<String[]> acsList = new ArrayList<String[]>();
		Map<String, List<String[]>> rowLabel1Map = new HashMap<String, List<String[]>>();
		for (String[] row : dataList) {
			// The swap changes the row array in place, so the row's label order matches the order
			// used to sort the groups.
			if (comprator.compare(row[0], row[1]) > 0) {
				String temp = row[0];
				row[0] = row[1];
				row[1] = temp;
			}
			String label = row[0];
			List<String[]> rowList = rowLabel1Map.get(label);
			if (rowList == null) {
				rowList = new ArrayList<String[]>();
				rowLabel1Map.put(label, rowList);
			}
			rowList.add(row);
		}

		ArrayList<String> label1List = new ArrayList<String>(rowLabel1Map.keySet());
		Collections.sort(label1List, comprator);

		for (String label1 : label1List) {
			List<String[]> rowList = rowLabel1Map.get(label1);
			Map<String, String[]> rowLabel2Map = new HashMap<String, String[]>();
			for (String[] row : rowList) {
				String label2 = row[1];
				rowLabel2Map.put(label2, row);
			}

			ArrayList<String> label2List = new ArrayList<String>(rowLabel2Map.keySet());
			Collections.sort(label2List, comprator);

			for (String label2 : label2List) {
				acsList.add(rowLabel2Map.get(label2));
			}
		}

		return acsList;
	}

	/**
	 * Reads "PairwiseInfo" as two parallel rows, with sample labels in row 0 and their numeric
	 * values in row 1. It returns null when the table does not have exactly two rows.
	 */
	private LinkedHashMap<String, Double> getSample1ValueMap() {
		SimpleTable pairwiseResultSimpleTable = PairwiseComparisonsView.getPairwiseResultSimpleTable(dataModel,
				"PairwiseInfo");
		if (pairwiseResultSimpleTable.getRowList().size() != 2) {
			return null;
		}
		LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
		String[] sample1List = pairwiseResultSimpleTable.getRowList().get(0);
		String[] sample1ValueList = pairwiseResultSimpleTable.getRowList().get(1);

		for (int i = 0; i < sample1List.length; i++) {
			map.put(sample1List[i], Double.parseDouble(sample1ValueList[i]));
		}

		return map;
	}

	/**
	 * Turns a raw sample identifier into display text. For related samples, the identifier names a
	 * data field. For independent samples, it is a value of the grouping field named by the
	 * "fieldIndex" attribute of "PairwiseResult". If a lookup finds nothing, the raw identifier is
	 * returned.
	 */
	private String getDisplayLabels(String origVal) {
		Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		switch (algorithm.getClassification()) {
		case Related_Samples:
			DataField dataField = dataModel.getDataField(origVal, true);
			if (dataField == null) {
				return origVal;
			}
			return dataField.getDisplayName();
		case Independent_Samples:
			StructuredTable table = algorithm.getStructuredTables().get("PairwiseResult");
			String fieldIndex = table.getAttributeValueByName("fieldIndex");
			dataField = dataModel.getDataField(fieldIndex, true);
			if (dataField == null) {
				return origVal;
			}
			Value value = dataField.getValueIndexMap().get(origVal);
			if (value == null) {
				return origVal;
			}
			return value.getValueToDisplay();
		}
		return origVal;
	}

	@Override
	protected void customizeTable(VisualizationSpecification viz, Locale locale) throws VisualizationException {
		String[] displayColumnNames = new String[columns.length];
		for (int i = 0; i < displayColumnNames.length; i++) {
			displayColumnNames[i] = PairwiseComparisonsView.getI18nString(columns[i], locale);
		}
		// The columns are fixed to the localized order of the columns array rather than to the
		// data order.
		setCustomVariableSort(viz, "column", Arrays.asList(displayColumnNames));
		ArrayList<String[]> columnNumberedList = new ArrayList<String[]>();
		for (int i = 0; i < displayColumnNames.length; i++) {
			columnNumberedList.add(new String[] { displayColumnNames[i] });
		}
		setNumberColumns(columnNumberedList);
		setPaddingForSortController(viz);
		GraphSpecification graph = viz.findDescendantsOfType(GraphSpecification.class)[0];
		viz.addInteraction(new FacetSortControllerSpecification(graph));
		// The row dimension title reads as the localized "Sample1-Sample2", matching the "A-B"
		// form of the row keys.
		setRowDimensionText(PairwiseComparisonsView.getI18nString("Sample1", locale) + "-"
				+ PairwiseComparisonsView.getI18nString("Sample2", locale), 1, true, viz);
		String footnote = getFootnote(locale);
		// The warning list is added below the test footnote, so its numbers line up with the
		// superscripts that setAffix puts in the table.
		if (warningMessages != null && warningMessages.length() > 0) {
			footnote += "\n" + warningMessages;
		}
		addLabel(viz, false, graph, TextAlignmentType.LEFT, footnote, null, true);
		if (sigRowList.size() > 0) {
			setSignificantColor(viz, sigRowList, locale);
		}
		if (rowMessageMap.size() > 0) {
			setAffix(viz, rowMessageMap, messageAffixMap, locale);
		}
	}

	/**
	 * Gives the first axis of the first facet level a 15px right padding on its major tick labels,
	 * and creates the style when none exists. If there are no facet levels, nothing changes.
	 */
	protected void setPaddingForSortController(VisualizationSpecification viz) {
		GraphSpecification graphSpec = (GraphSpecification) viz.getSpecification("graph");
		FacetLevelSpecification[] levels = graphSpec.getFacetLayoutChild().getFacetLevels();

		if (levels != null && levels.length > 0) {
			StyleSpecification spec = levels[0].getAxis()[0].getMajorTickChild().getMainStyle();
			if (spec != null) {
				spec.setPaddingRight(new Length("15px"));
			} else {
				spec = new StyleSpecification();
				spec.setPaddingRight(new Length("15px"));
				levels[0].getAxis()[0].getMajorTickChild().setMainStyle(spec);
			}
		}
	}

	/**
	 * The footnote text depends on the selected algorithm and shows the significance level with
	 * two decimals. Algorithms not listed get an empty footnote.
	 */
	private String getFootnote(Locale locale) {
		Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		String sigLevel = FormatUtil.getFormattedValue(locale, Double.valueOf(dataModel.getNparModel().getSigLevel()),
				0, Integer.MAX_VALUE, 2, 2);
		switch (algorithm.getName()) {
		case RCochransQ:
		case RFriedmansTwoWayByRanks:
		case RKendallsCoefficient:
		case IKruskalWallis:
		case IMedian:
			return PairwiseComparisonsView.getI18nString("TableCaptionCFKKM", new String[] { sigLevel }, locale);
		case IJonckheereTerpstra:
			return PairwiseComparisonsView.getI18nString("TableCaptionJ", new String[] { sigLevel }, locale);
		default:
			return "";
		}
	}

	private void setSignificantColor(VisualizationSpecification viz, List<String> sigRowList, Locale locale) {
		if (null == sigRowList || sigRowList.size() == 0) {
			return;
		}
		// Only the adjusted-significance column of each significant row is colored; the intersect
		// pairs that column with every significant row key.
		WhereSpecification colWhereSpec = new WhereSpecification(
				(VariableSpecification) viz.getSpecification("column"),
				new String[] { PairwiseComparisonsView.getI18nString("AdjSig", locale) });
		WhereSpecification rowWhereSpec = new WhereSpecification(
				(VariableSpecification) viz.getSpecification("row"),
				sigRowList.toArray(new String[sigRowList.size()]));
		IntersectSpecification intersect = new IntersectSpecification();
		intersect.addWhere(colWhereSpec);
		intersect.addWhere(rowWhereSpec);
		UnionSpecification union = new UnionSpecification();
		union.addIntersect(intersect);

		StyleSpecification style = new StyleSpecification();
		style.setColor(SIGCOLOR);
		setCellStyle(union, style, false, viz);
	}

	/**
	 * The test is strict: with a level of 0.05, a value of "0.049" is significant, while "0.05" or
	 * an unparsable value is not.
	 */
	private boolean isSignificant(String sig, double sigLevel) {
		boolean result = false;
		if (sig == null) {
			return result;
		}
		try {
			double sigValue = Double.parseDouble(sig);
			if (sigLevel > sigValue) {
				result = true;
			}
		} catch (NumberFormatException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Maps row keys to localized help messages for the pairwise view. Only messages whose group
	 * holds exactly two ";"-separated sample identifiers are kept.
	 */
	private HashMap<String, String> buildHelpMessages(Locale locale) {
		HashMap<String, String> result = new HashMap<String, String>();
		Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		if (null == algorithm) {
			return result;
		}
		List<WarningMessage> warningList = WarningMessage.makeWarningMessagesFromAlgorithm(algorithm,
				WarningMessageFilterFactory.getPairwiseViewWarningMessageFilter());
		warningList = WarningMessage.getHelpMessages(warningList);
		if (null == warningList || warningList.size() == 0) {
			return result;
		}

		for (int i = 0; i < warningList.size(); i++) {
			WarningMessage wm = warningList.get(i);

			List<String> parameters = wm.getParameters();
			// convert parameters
			String[] formattedParams = null;
			if (null != parameters && parameters.size() > 0) {
				formattedParams = getFormatedParameters(parameters, locale);
			}

			String warningMsg = WarningCodeUtil.getLocalizedHelpMessage(wm.getCode(), formattedParams, locale);

			String rowsLabels = wm.getGroup();

			if (rowsLabels == null || rowsLabels.split(";").length != 2) {
				continue;
			}
			String[] rlabels = rowsLabels.split(";");

			String aColumnHeader = getDisplayLabels(rlabels[0]);
			String bColumnHeader = getDisplayLabels(rlabels[1]);
			// Both orders of the pair are stored because sortRowList may have swapped the pair, so
			// the row key can come out either way round.
			result.put(aColumnHeader + "-" + bColumnHeader, warningMsg);
			result.put(bColumnHeader + "-" + aColumnHeader, warningMsg);
		}

		return result;
	}

	/**
	 * Integer parameters are formatted with no decimals, and other numbers with three. For
	 * example, "12" is formatted as an integer, while "0.12345" and "1e3" fail the integer parse
	 * and get three decimals. Text that is not a number is passed through unchanged.
	 */
	static String[] getFormatedParameters(List<String> parameters, Locale locale) {
		String[] formattedParams = new String[parameters.size()];
		for (int i = 0; i < parameters.size(); i++) {
			String param = parameters.get(i);
			String result = param;
			// try integer
			try {
				Integer.parseInt(param);
				result = FormatUtil.getFormattedValue(locale, param, 0, Integer.MAX_VALUE, 0, 0);
				formattedParams[i] = result;
				continue;
			} catch (NumberFormatException e) {
				// not an integer
			}
			// try double
			try {
				Double.parseDouble(param);
				result = FormatUtil.getFormattedValue(locale, param, 3, 3);
			} catch (NumberFormatException e) {
				// not a number, keep as is
			}
			formattedParams[i] = result;
		}
		return formattedParams;
	}

	private void setAffix(VisualizationSpecification viz, HashMap<String, String> rowMessageMap,
			HashMap<String, String> messageAffixMap, Locale locale) {
		// Each warned row gets its message number as a superscript on its TestStatistic cell.
		for (String row : rowMessageMap.keySet()) {
			WhereSpecification colWhereSpec = new WhereSpecification(
					(VariableSpecification) viz.getSpecification("column"),
					new String[] { PairwiseComparisonsView.getI18nString("TestStatistic", locale) });
			WhereSpecification rowWhereSpec = new WhereSpecification(
					(VariableSpecification) viz.getSpecification("row"), new String[] { row });
			IntersectSpecification intersect = new IntersectSpecification();
			intersect.addWhere(colWhereSpec);
			intersect.addWhere(rowWhereSpec);
			UnionSpecification union = new UnionSpecification();
			union.addIntersect(intersect);

			FormatSpecification formatSpec = new FormatSpecification();
			formatSpec.addAffix(new AffixSpecification(messageAffixMap.get(rowMessageMap.get(row)), true,
					TextPositionType.SUPERSCRIPT));
			setCellFormat(union, formatSpec, viz, null);
		}
	}

	/**
	 * Orders sample labels by their value from "PairwiseInfo". When two values are equal, the
	 * labels are compared as strings, so distinct labels never compare as equal.
	 */
	class Sample1Comprator implements Comparator<String> {
		Map<String, Double> map;

		Sample1Comprator(Map<String, Double> map) {
			this.map = map;
		}

		public int compare(String s1, String s2) {
			int value = map.get(s1).compareTo(map.get(s2));
			if (value == 0) {
				value = s1.compareTo(s2);
			}
			return value;
		}
	}

}
