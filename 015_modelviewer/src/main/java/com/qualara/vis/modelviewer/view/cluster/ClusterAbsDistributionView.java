/*
 * Builds the row data and the chart specification for a clustering view in which every displayed
 * feature and evaluation field gets a table row showing its absolute distribution per cluster next
 * to the overall distribution. getSources fills histogram, bar and text row lists, plus a
 * membership source, and all of them share one numbering: row numbers 1 to 3 for cluster label,
 * description and membership, then one row per displayed feature starting at TABLE_START_ROW, with
 * evaluation fields continuing that numbering. After filling, each list is reordered first by the
 * feature sort and then by the cluster sort that the data model selects. Both sorts depend on
 * lastFeatureRowIndex, which every fill method resets and sets. getSpecification loads an XML
 * template and maps those row numbers to localized category names, reading row number lists that
 * only fillInHistData writes, so getSources has to run before getSpecification for those mappings
 * to be filled.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClusterAbsDistributionView extends AbstractClustersMainView {
    /**
     * Ids given to the three ArraySource objects built in getHistSource, getBarSource and
     * getTextSource.
     */
    public final static String SOURCE_HIST_ID = "histogramData";
    public final static String SOURCE_BAR_ID = "barData";
    public final static String SOURCE_TEXT_ID = "textData";

    /**
     * Column names of the histogram source; position i names element i of every row written by
     * fillInHistData and fillInHistDataForAFeature: row, cluster column, frequency weight, bin
     * value, category (in feature rows 1 for overall and 2 for per-cluster bins), cell text,
     * importance and cluster name.
     */
    protected static String[] names_hist = {"row1", "column1", "weight1", "hist1", "cat1", "cell1", "cellColor1", "columnLabel1"};
    /**
     * The bar source adds a ninth column, x3, holding the category label built by transfer or the
     * index used for the pooled "other" bar.
     */
    protected static String[] names_bar = {"row3", "column3", "weight3", "hist3", "cat3", "cell3", "cellColor3", "columnLabel3", "x3"};
    /**
     * The text source has eleven columns; the last three hold the feature importance, an
     * evaluation flag written as "0" in every row, and the popup text.
     */
    protected static String[] names_text = {"row4", "column4", "weight4", "hist4", "cat4", "cell4", "cellColor4", "columnLabel4", "importance", "evaluation", "popup"};

    /**
     * Position of the cluster name in rows of all three sources; it is passed to every cluster
     * sort and to the within-cluster feature sort.
     */
    protected final int columnLabelIndex = 7; // beware, column label index starts from 0, not 1.

    /**
     * Row numbers, as strings, of the displayed features and evaluation fields; only
     * fillInHistData writes them, and modifySpecification copies them into the value map entries
     * that assign rows to the features and evaluation categories.
     */
    protected  ArrayList<String> featureRowNumberList = new ArrayList<String>();
    protected  ArrayList<String> evaluationRowNumberList = new ArrayList<String>();

    /**
     * Returns null when the data model has no clustering model, so callers must handle a missing
     * view.
     */
    public static AbstractClustersMainView makeView(DataModel dm) {
        ClusteringModel clustModel = dm.getClusteringModel();
        if (clustModel == null) {
            return null;
        }

        return new ClusterAbsDistributionView(ViewType.CLUSTERSBASIC, dm);
    }

    /**
     * Row numbers 1 to 3 belong to the cluster label, description and membership rows, which is
     * why feature rows begin at 4.
     */
    public ClusterAbsDistributionView(ViewType type, DataModel dm) {
        super(type, dm);
        // Keeps the clustering palette entry available at all times for this view.
        paletteBehavior.put("clustering", GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
        // starting row index of feature rows in the table.
        TABLE_START_ROW = 4;
    }


    @Override
    public List<Source> getSources(Locale locale) {
        // The histogram source is built first because fillInHistData clears the shared maps and
        // row number lists and sets lastFeatureRowIndex; the bar and text fills then produce the
        // same numbering again.
        List<Source> ll = new ArrayList<Source>();
        ll.add(getHistSource(locale));
        ll.add(getBarSource(locale));
        ll.add(getMembershipSource(locale));
        ll.add(getTextSource(locale));
        return ll;
    }


    /**
     * Create VisualizationSpecification object
     *
     * @return VisualizationSpecification object
     */
    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        // Template ids looked up in modifySpecification, such as titleText and inputFeatures1,
        // must exist in this resource, because most lookups are cast and used without a null
        // check.
        VisualizationSpecification vs = makeSpecFromResource("clusterAbsoluteDist.xml");
        modifySpecification(vs, locale);
        return vs;
    }


    // Fill in the remaining info that is not in the xml template file.
    protected void modifySpecification(VisualizationSpecification vs, Locale locale) throws VisualizationException {
        // Localized names of the five row categories, used both as value map targets and as the
        // category order for sorting rows.
        String strCluster = getLabelString(locale);
        String strDescription = getDescriptionString(locale);
        String strMembership = getMembershipString(locale);
        String strFeatures = getFeaturesString(locale);
        String strEvaluation = getEvaluationFieldsString(locale);

        // title
        TextSpecification title = (TextSpecification) vs.getSpecification("titleText");
        title.setText(ModelViewerInternationalization.getLocalizedMessage("clustersTitle", locale));
        TextSpecification legendTitle = (TextSpecification) vs.getSpecification("legendTitle");
        legendTitle.setText(ModelViewerInternationalization.getLocalizedMessage("featureImportance", locale));

        // corner label
        TableLayoutSpecification tls = (TableLayoutSpecification) vs.getSpecification("tableLayout");
        // The corner cell sits above the cluster column, so only its first text, if present, is
        // relabelled.
        TextSpecification[] tss = tls.getCornerLabelChild()
                .getTextSpecifications();
        // for the absolute distribution view, the first column is the cluster column. Use the label "Cluster"
        if (tss.length > 0) {
            tss[0].setText(ModelViewerInternationalization.getLocalizedMessage("cluster", locale));
        }


        // derived variables
        DerivedVariableSpecification dvs2 = (DerivedVariableSpecification) vs.getSpecification("inputFeatures1");
        // Maps each entry's first from value to a category name: "1" to the cluster label, "2" to
        // description, "3" to membership, "4" to features, and any other value to evaluation
        // fields; entries with an empty from array keep their template target.
        ValueMapEntrySpecification[] vmes = dvs2.getValueMapChildren();
        for (ValueMapEntrySpecification vme : vmes) {
            String[] strs = vme.getFrom();
            if (strs.length > 0) {
                if (!strs[0].equals("1")) {
                    if (strs[0].equals("2")) {
                        vme.setTo(strDescription);
                    } else if (strs[0].equals("3")) {
                        vme.setTo(strMembership);
                    } else if (strs[0].equals("4")) {
                        vme.setTo(strFeatures);
                    } else {
                        vme.setTo(strEvaluation);
                    }
                } else {
                    vme.setTo(strCluster);
                }
            }
        }

        // Same category mapping for the derived variable whose suffix 3 matches the bar source
        // column names.
        dvs2 = (DerivedVariableSpecification) vs.getSpecification("inputFeatures3");
        vmes = dvs2.getValueMapChildren();
        for (ValueMapEntrySpecification vme : vmes) {
            String[] strs = vme.getFrom();
            if (strs.length > 0) {
                if (!strs[0].equals("1")) {
                    if (strs[0].equals("2")) {
                        vme.setTo(strDescription);
                    } else if (strs[0].equals("3")) {
                        vme.setTo(strMembership);
                    } else if (strs[0].equals("4")) {
                        vme.setTo(strFeatures);
                    } else {
                        vme.setTo(strEvaluation);
                    }
                } else {
                    vme.setTo(strCluster);
                }
            }
        }


        // Same category mapping again for suffix 4, which matches the text source column names.
        dvs2 = (DerivedVariableSpecification) vs.getSpecification("inputFeatures4");
        vmes = dvs2.getValueMapChildren();
        for (ValueMapEntrySpecification vme : vmes) {
            String[] strs = vme.getFrom();
            if (strs.length > 0) {
                if (!strs[0].equals("1")) {
                    if (strs[0].equals("2")) {
                        vme.setTo(strDescription);
                    } else if (strs[0].equals("3")) {
                        vme.setTo(strMembership);
                    } else if (strs[0].equals("4")) {
                        vme.setTo(strFeatures);
                    } else {
                        vme.setTo(strEvaluation);
                    }
                } else {
                    vme.setTo(strCluster);
                }
            }
        }

        ValueMapEntrySpecification vmes2 = (ValueMapEntrySpecification)vs.getSpecification("valueMapEntry_inputFeatures_1");
        // Replaces the template's from values with the actual feature row numbers; with three
        // displayed features this is {"4","5","6"}, and it is empty if getSources has not run yet.
        vmes2.setFrom(featureRowNumberList.toArray(new String[featureRowNumberList.size()]));

        // The same feature row numbers go to the bar and text value maps so all three sources
        // assign rows to categories identically.
        vmes2 = (ValueMapEntrySpecification)vs.getSpecification("valueMapEntry_inputFeatures_3");
        vmes2.setFrom(featureRowNumberList.toArray(new String[featureRowNumberList.size()]));

        vmes2 = (ValueMapEntrySpecification)vs.getSpecification("valueMapEntry_inputFeatures_4");
        vmes2.setFrom(featureRowNumberList.toArray(new String[featureRowNumberList.size()]));

        vmes2 = (ValueMapEntrySpecification)vs.getSpecification("valueMapEntry_evaluation_1");
        // Evaluation rows continue after the last feature row, for example "7" after features in
        // rows 4 to 6.
        vmes2.setFrom(evaluationRowNumberList.toArray(new String[evaluationRowNumberList.size()]));

        vmes2 = (ValueMapEntrySpecification)vs.getSpecification("valueMapEntry_evaluation_3");
        vmes2.setFrom(evaluationRowNumberList.toArray(new String[evaluationRowNumberList.size()]));

        vmes2 = (ValueMapEntrySpecification)vs.getSpecification("valueMapEntry_evaluation_4");
        vmes2.setFrom(evaluationRowNumberList.toArray(new String[evaluationRowNumberList.size()]));


        modifyRowDomains(vs, "rowDomain", "barHistDomain");

        modifyColumnDomain(vs, "columnDomain");

        // sort order for rows
        SimpleSortSpecification sss = (SimpleSortSpecification) vs.getSpecification("simpleSort_1");
        // Rows are ordered by category in this sequence; the strings are the same ones set as
        // value map targets above, so each row's category finds its place in the order.
        sss.setCategoryOrder(new String[]{strCluster, strDescription, strMembership, strFeatures, strEvaluation});

        // popup on text chart
        PopupSpecification pss = (PopupSpecification) vs.getSpecification("popup1");
        // The template popup is kept when popup1 is absent or the localized importance label is
        // empty; otherwise the popup shows the feature and its importance.
        if (pss != null) {
            String strImportance = ModelViewerInternationalization.getLocalizedMessage("Importance", locale);
            if (strImportance != null && strImportance.length() > 0) {
                pss.setOutputTemplate("$[feature]$\n" + strImportance + " = $[importance]$");
            }
        }

        pss = (PopupSpecification) vs.getSpecification("popup2");
        if (pss != null) {
            // Both labels must be non-empty before popup2's template is replaced with cluster
            // name, size and percent.
            String strCluster1 = ModelViewerInternationalization.getLocalizedMessage("cluster", locale);
            String strMembership1 = ModelViewerInternationalization.getLocalizedMessage("membership", locale);

            if (strCluster1 != null && strCluster1.length() > 0
                    && strMembership1 != null && strMembership1.length() > 0) {
                pss.setOutputTemplate(strCluster1 + ": $[cluster]$\n" + strMembership1 + ": $[size]$ $[percent]$");
            }
        }
    }


    protected Source getHistSource(Locale locale) {
        List<String[]> ll = new ArrayList<String[]>();
        // The fill must come first: it sets lastFeatureRowIndex, which bounds the feature sorts
        // below.
        fillInHistData(locale, ll);

        DataModel.ClusterViewType clusterViewByFeature = this.dataModel.getClusterSortFeatureType();
        if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByOverall) {
            // always sort by name first. Then sort by importance if two features have same importance
            sortFeaturesByImportance(ll, locale);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByWithinCluster) {
            // Passes the range TABLE_START_ROW to lastFeatureRowIndex, which covers feature rows
            // only, not header or evaluation rows, along with the cluster name column.
            sortFeaturesByWithinCluster(ll, columnLabelIndex, TABLE_START_ROW, lastFeatureRowIndex);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByDataOrder) {
            // Data order needs no reordering; a sort type matching none of these branches also
            // leaves the rows as filled.
            sortFeaturesByDataOrder(ll);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByName) {
            sortFeaturesByName(ll, locale);
        }
        // else do nothing.

        DataModel.ClusterViewType clusterViewByCluster = this.dataModel.getClusterSortClusterType();
        // Cluster ordering runs after feature ordering and uses the cluster name at
        // columnLabelIndex.
        if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersBySize) {
            sortClustersBySize(ll, columnLabelIndex);
        } else if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersByName) {
            sortClustersByName(ll, columnLabelIndex);
        } else if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersByLabel) {
            sortClustersByLabel(ll, columnLabelIndex);
        }

        return new ArraySource(names_hist, ll, SOURCE_HIST_ID);
    }


    protected Source getBarSource(Locale locale) {
        List<String[]> ll = new ArrayList<String[]>();
        // fillInBarData does not clear the maps or row number lists; it only resets
        // lastFeatureRowIndex and writes bar rows.
        fillInBarData(locale, ll);

        // Uses the same sort settings as the histogram source, with the same column positions for
        // importance, display name and cluster name.
        DataModel.ClusterViewType clusterViewByFeature = this.dataModel.getClusterSortFeatureType();
        if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByOverall) {
            sortFeaturesByImportance(ll, locale);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByWithinCluster) {
            sortFeaturesByWithinCluster(ll, columnLabelIndex, TABLE_START_ROW, lastFeatureRowIndex);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByDataOrder) {
            sortFeaturesByDataOrder(ll);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByName) {
            sortFeaturesByName(ll, locale);
        }

        DataModel.ClusterViewType clusterViewByCluster = this.dataModel.getClusterSortClusterType();
        if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersBySize) {
            sortClustersBySize(ll, columnLabelIndex);
        } else if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersByName) {
            sortClustersByName(ll, columnLabelIndex);
        } else if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersByLabel) {
            sortClustersByLabel(ll, columnLabelIndex);
        }

        return new ArraySource(names_bar, ll, SOURCE_BAR_ID);
    }


    protected Source getTextSource(Locale locale) {
        List<String[]> ll = new ArrayList<String[]>();
        // fillInTextData also writes cluster sizes and importances into the shared maps,
        // overwriting the histogram fill's entries for the same cluster names.
        fillInTextData(locale, ll);

        DataModel.ClusterViewType clusterViewByFeature = this.dataModel.getClusterSortFeatureType();
        if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByOverall) {
            sortFeaturesByImportance(ll, locale);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByWithinCluster) {
            sortFeaturesByWithinCluster(ll, columnLabelIndex, TABLE_START_ROW, lastFeatureRowIndex);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByDataOrder) {
            sortFeaturesByDataOrder(ll);
        } else if (clusterViewByFeature == DataModel.ClusterViewType.sortFeaturesByName) {
            sortFeaturesByName(ll, locale);
        }

        DataModel.ClusterViewType clusterViewByCluster = this.dataModel.getClusterSortClusterType();
        if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersBySize) {
            sortClustersBySize(ll, columnLabelIndex);
        } else if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersByName) {
            sortClustersByName(ll, columnLabelIndex);
        } else if (clusterViewByCluster == DataModel.ClusterViewType.sortClustersByLabel) {
            sortClustersByLabel(ll, columnLabelIndex);
        }

        return new ArraySource(names_text, ll, SOURCE_TEXT_ID);
    }


    /**
     * Fill in all the histogram data: one header row per cluster (label, description, membership), followed by the
     * overall and per-cluster distribution rows of every displayed feature and evaluation field. It also fills the
     * cluster size, label and importance maps for later use.
     *
     * @param ll the list receiving the data rows
     */
    protected void fillInHistData(Locale locale, List<String[]> ll) {
        // Clears all shared state so that a second call does not add to earlier maps or row number
        // lists.
        lastFeatureRowIndex = 0;
        nameSizeMap.clear();
        nameLabelMap.clear();
        clusterImportances.clear();
        featureRowNumberList.clear();
        evaluationRowNumberList.clear();

        // Prepare standard pieces of info used for every feature
        ArrayList<Cluster> clusters = dataModel.getClusteringModel().getClusters();
        // Here rownum counts clusters and becomes the column number; the row numbers of these
        // header rows are the fixed strings "1", "2" and "3".
        int rownum = 1;
        for (Cluster clust : clusters) {
            String rs = String.valueOf(rownum);
            String clustName = clust.getClusterName();
            // The size, label and importance maps are keyed by cluster name.
            nameSizeMap.put(clustName, clust.getSize());
            nameLabelMap.put(clustName, clust.getLabel());
            nameLabelMap.put(clustName, clust.getLabel());
            clusterImportances.put(clustName, clust.getImportances());
            // Label row: category "2" and a zero frequency weight, with the label as cell text and
            // the cluster name in the column label position.
            String[] strs = {"1", rs, "0", "1", "2", clust.getLabel(), "0", clustName};
            ll.add(strs);

            if (dataModel.isClusterShowDescription()) {
                strs = new String[]{"2", rs, "0", "1", "2", clust.getCustomDescription(), "0", clustName};
                ll.add(strs);
            }

            if (dataModel.isClusterShowMembership()) {
                // to fully use the space, fill the content using the "text" style. It can adjust font size automatically
                strs = new String[]{"3", rs, "0", "1", "2", "", "0", clustName};
                ll.add(strs);
            }
            rownum++;
        }

        // Feature rows are numbered from TABLE_START_ROW and only displayed features take a
        // number: with features A shown, B hidden and C shown, A gets row 4 and C row 5.
        rownum = TABLE_START_ROW;
        if (dataModel.isClusterShowFeature()) {
            List<Feature> features = dataModel.getClusterFeatureList();
            for (Feature feat : features) {
                // skip any feature that is not displayed
                if (!feat.isDisplayed()) {
                    continue;
                }
                String featureName = feat.getFeatureName();
                fillInHistDataForAFeature(String.valueOf(rownum), featureName, ll);
                featureRowNumberList.add(String.valueOf(rownum));
                rownum++;
            }
        }

        // lastFeatureRowIndex is the last feature row, 5 in the example above, or TABLE_START_ROW
        // - 1, that is 3, when no feature is shown.
        lastFeatureRowIndex = rownum - 1;

        // evaluation fields
        if (dataModel.isClusterShowEvaluationField()) {
            // Evaluation fields continue the numbering, so in the example the first shown field
            // gets row 6.
            List<Feature> features = dataModel.getSelectedEvalFeatureList();
            if (features == null || features.size() == 0) {
                // Returning here leaves evaluationRowNumberList empty; lastFeatureRowIndex is
                // already set.
                return;
            }
            for (Feature feat : features) {
                if (!feat.isDisplayed()) {
                    continue;
                }
                String featureName = feat.getFeatureName();
                fillInHistDataForAFeature(String.valueOf(rownum), featureName, ll);
                evaluationRowNumberList.add(String.valueOf(rownum));
                rownum++;
            }
        }
    }


    /**
     * Uses the same skip rules and numbering as fillInHistData, so bar rows land on the same table
     * rows; no header rows are written here.
     */
    protected void fillInBarData(Locale locale, List<String[]> ll) {
        lastFeatureRowIndex = 0;
        int rownum = TABLE_START_ROW;

        if (this.dataModel.isClusterShowFeature()) {
            List<Feature> features = this.dataModel.getClusterFeatureList();
            for (Feature feat : features) {
                // skip any feature that is not displayed
                if (!feat.isDisplayed()) {
                    continue;
                }
                String featureName = feat.getFeatureName();
                filleInBarDataForAFeature(String.valueOf(rownum), featureName, ll);
                rownum++;
            }
        }

        lastFeatureRowIndex = rownum - 1;

        // evaluation fields
        if (this.dataModel.isClusterShowEvaluationField()) {
            List<Feature> features = this.dataModel.getSelectedEvalFeatureList();
            if (features == null || features.size() == 0) {
                return;
            }
            for (Feature feat : features) {
                if (!feat.isDisplayed()) {
                    continue;
                }
                String featureName = feat.getFeatureName();
                filleInBarDataForAFeature(String.valueOf(rownum), featureName, ll);
                rownum++;
            }
        }
    }


    protected void fillInTextData(Locale locale, List<String[]> ll) {
        lastFeatureRowIndex = 0;
        ClusteringModel cm = this.dataModel.getClusteringModel();
        ArrayList<Cluster> clusters = cm.getClusters();
        // Percentages always show exactly one fraction digit, with the locale's decimal separator.
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);

        int totalSize = cm.getTotalClusterSize();
        int rownum = 1;
        for (Cluster clust : clusters) {
            String rs = String.valueOf(rownum);
            String clustName = clust.getClusterName();
            nameSizeMap.put(clustName, clust.getSize());
            clusterImportances.put(clustName, clust.getImportances());
            // Text header row: weight and bin are "1", category and column label are the cluster
            // name, importance is null, and the popup column gets nullIfShort applied to the label
            // with limit 10.
            String[] strs = new String[]{"1", rs, "1", "1", clustName, clust.getLabel(), "", clustName, null, "0", nullIfShort(clust.getLabel(), 10)};
            ll.add(strs);

            if (dataModel.isClusterShowDescription()) {
                //desc is used as category, we don't set importance
                strs = new String[]{"2", rs, "1", "1", clustName, clust.getCustomDescription(), "", clustName, null, "0", nullIfShort(clust.getCustomDescription(), 20)};
                ll.add(strs);
            }

            if (dataModel.isClusterShowMembership()) {
                int size = clust.getSize();
                // Floating-point division, so a zero total does not throw; a size of 25 out of 200
                // gives 12.5 and the cell text "12.5%" with "(25)" on the next line.
                double percent = size * 100.0 / totalSize;
                String percentageString = nf.format(percent) + "%" + "\n" + "(" + String.valueOf(size) + ")";
                //For "membership", we don't set importance
                strs = new String[]{"3", rs, "1", "1", clustName, percentageString, "", clustName, null, "0", null};
                ll.add(strs);
            }
            rownum++;
        }

        // Feature and evaluation rows use the same numbering as the histogram and bar fills.
        rownum = TABLE_START_ROW;
        if (this.dataModel.isClusterShowFeature()) {
            List<Feature> features = this.dataModel.getClusterFeatureList();
            for (Feature feat : features) {
                if (!feat.isDisplayed()) {
                    continue;
                }
                String featureName = feat.getFeatureName();
                fillInTextDataForAFeature(String.valueOf(rownum), featureName, ll);
                rownum++;
            }
        }

        lastFeatureRowIndex = rownum - 1;

        // evaluation fields
        if (this.dataModel.isClusterShowEvaluationField()) {
            List<Feature> features = this.dataModel.getSelectedEvalFeatureList();
            if (features == null || features.size() == 0) {
                return;
            }
            for (Feature feat : features) {
                if (!feat.isDisplayed()) {
                    continue;
                }
                String featureName = feat.getFeatureName();
                fillInTextDataForAFeature(String.valueOf(rownum), featureName, ll);
                rownum++;
            }
        }
    }


    /**
     * Dump all the content in the source in the standard xml format.
     *
     * @param controllerData column-major data, one array per name
     */
    public static void dumpSource(String names[], String[][] controllerData, String id) {
        // controllerData is column-major: controllerData[k][i] becomes element k of row i. The row
        // count comes from the first column, so there must be at least one column and every column
        // read needs that many entries; names.length sets how many columns are read. Names {n,m}
        // with {{"x","y"},{"1","2"}} give rows [x,1] and [y,2].
        List<String[]> ll = new ArrayList<String[]>();
        int rlen = controllerData[0].length;
        for (int i = 0; i < rlen; i++) {
            String[] rowOne = new String[names.length];
            for (int k = 0; k < names.length; k++) {
                rowOne[k] = controllerData[k][i];
            }
            ll.add(rowOne);
        }

        dumpSource(names, ll, id);
    }


    /*
     * Print the rows as an embedded source in xml format, every column typed as string.
     */
    public static void dumpSource(String names[], List<String[]> ll, String id) {
        // Builds the whole document in memory and prints it to standard output. Names, types and
        // row values are joined with ";" and no separator follows the last item; a null row value
        // is printed as "null".
        StringBuffer sb = new StringBuffer(100);

        sb.append("<embeddedSource id=\"").append(id).append("\" missing=\"listwise\">\n");
        sb.append("<names>");
        int len = names.length;
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                sb.append(names[i]);
            } else {
                sb.append(names[i]).append(";");
            }
        }
        sb.append("</names>\n");

        sb.append("<types>");
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                sb.append("string");
            } else {
                sb.append("string;");
            }
        }
        sb.append("</types>\n");

        for (String[] row : ll) {
            sb.append("<row>");
            for (int i = 0; i < row.length; i++) {
                if (i == row.length - 1) {
                    sb.append(row[i]);
                } else {
                    sb.append(row[i]).append(";");
                }
            }
            sb.append("</row>\n");
        }
        sb.append("</embeddedSource>");

        System.out.println(sb.toString());
    }


    /**
     * Returns true when the cluster has a frequency distribution for the field and a data field
     * exists whose value array size is at least the mode's index. The mode is the first index with
     * the largest count, since only a strictly larger count replaces it: counts {3,7,7} give index
     * 1. Counts must parse as integers or NumberFormatException is thrown; an empty array gives
     * index 0, so the result then depends only on the data field existing.
     */
    protected boolean hasMode(String name, String clustName) {
        boolean validContent = false;

        String[] values = dataModel.getFrequencyDistribution(name, clustName);
        if (values != null) {
            int modeNum = 0;
            int maxValue = -1;
            int totalFreq = 0;
            for (int k = 0; k < values.length; k++) {
                int freq = Integer.parseInt(values[k]);
                totalFreq += freq;
                if (freq > maxValue) {
                    maxValue = freq;
                    modeNum = k;
                }
            }
            double portion = (double) maxValue / totalFreq;
            DataField df = dataModel.getDataField(name);
            if (df != null && df.getValueArray().size() >= modeNum) {
                validContent = true;
            }
        }

        return validContent;
    }


    /**
     * Writes histogram rows for one feature across all clusters. For a continuous feature with
     * numeric info for the cluster, each cluster column gets the overall bins as category "1" and
     * then the cluster's own bins as category "2", with the frequency as weight and the centroid
     * as bin; other cases get one zero-weight row with a null bin. The feature must have an entry
     * in the mining schema.
     */
    protected void fillInHistDataForAFeature(String rs, String featureName, List<String[]> ll) {
        String[] overallValues = dataModel.getFrequencyDistribution(featureName);
        String[] overallcctrValues = dataModel.getCentroidDistribution(featureName);

        ArrayList<Cluster> clusters = dataModel.getClusteringModel().getClusters();
        // get importance
        Double d = dataModel.getMiningSchema().get(featureName)
                .getImportance();
        // A missing importance is written as ".".
        String importance = d == null ? "." : d.toString();
        String importance1 = d == null ? "" : d.toString();

        // get displayName
        String displayName = dataModel.getDisplayName(featureName);

        int cnum = 1;
        for (Cluster clust : clusters) {
            String cs = String.valueOf(cnum);
            String clustName = clust.getClusterName();

            String[] values = this.dataModel.getFrequencyDistribution(featureName,
                    clustName);

            String[] cctrValues = this.dataModel.getCentroidDistribution(featureName, clustName);

            // overall bins (category "1") first, then the per-cluster bins (category "2")
            if (dataModel.isSubsetContinuous(featureName)) {
                if (dataModel.getSubsetNumericInfo(featureName, clust.getClusterName()) != null) {
                    if (overallValues != null) {
                        if (overallcctrValues == null) {
                            // Without overall centroids only one row is written, with weight "0"
                            // and the first overall frequency as the bin value.
                            ll.add(new String[]{rs, cs, "0", String.valueOf(overallValues[0]), "1", displayName, importance, clustName});
                        } else {
                            boolean just0 = true;
                            // Only positions present in both arrays are paired, and zero-frequency
                            // bins are skipped: frequencies {"0","5","2"} with centroids
                            // {"1.0","2.0","3.0"} give rows (5, 2.0) and (2, 3.0).
                            int len = Math.min(overallValues.length, overallcctrValues.length);
                            for (int j = 0; j < len; j++) {
                                String freq = overallValues[j];
                                String ccr = overallcctrValues[j];
                                if (!freq.equals("0")) {
                                    ll.add(new String[]{rs, cs, freq, ccr, "1", displayName, importance, clustName});
                                    just0 = false;
                                }
                            }
                            // If every paired frequency was zero, one zero-weight row at the first
                            // centroid still places the feature in this cell; with no pairs at all
                            // nothing is written.
                            if (just0 && len > 0) {
                                ll.add(new String[]{rs, cs, "0", overallcctrValues[0], "1", displayName, importance, clustName});
                            }
                        }
                    }

                    if (values != null) {
                        // Without the cluster's own centroids, its first frequency value is
                        // written as for the overall bins.
                        if (cctrValues == null) {
                            ll.add(new String[]{rs, cs, "0", values[0], "2", displayName, importance, clustName});
                        } else {
                            // Cluster bins follow the same pairing and zero-skipping, but no
                            // fallback row is added when all of them are zero.
                            int len = Math.min(values.length, cctrValues.length);
                            for (int j = 0; j < len; j++) {
                                String freq = values[j];
                                if (!freq.equals("0")) {
                                    ll.add(new String[]{rs, cs, freq, cctrValues[j], "2", displayName, importance, clustName});
                                }
                            }
                        }
                    }
                } else {
                    // Continuous feature without numeric info for this cluster: a zero-weight
                    // placeholder keeps the cell present.
                    ll.add(new String[]{rs, cs, "0", null, "1", displayName, importance, clustName});
                }
            } else {
                // Non-continuous features get no histogram bins, only the same placeholder.
                ll.add(new String[]{rs, cs, "0", null, "1", displayName, importance, clustName});
            }
            cnum++;
        }
    }


    /**
     * Builds a bar label from the field name and the category at index fid. Without a data
     * dictionary entry it returns the name followed by the index, so "age" and 2 give "age2".
     * Otherwise it takes the fid-th key in the value map's iteration order and appends that
     * Value's getValue(), or the key itself when the entry is null; fid must be smaller than the
     * map size or keyList.get throws IndexOutOfBoundsException.
     */
    protected String transfer(String fieldName, int fid) {
        String fid_s = String.valueOf(fid);
        DataField df = dataModel.getDataDictionary().get(fieldName);
        if (df == null) {
            return fieldName + fid_s;
        }
        Map<String, Value> valueMap = df.getValueMap();
        List<String> keyList = new ArrayList<String>(valueMap.keySet());
        String key = keyList.get(fid);
        Value v = valueMap.get(key);
        String mappedString = key;
        if (v != null) {
            mappedString = v.getValue();
        }
        return fieldName + mappedString;
    }


    /**
     * Writes bar rows for one feature across all clusters: categorical features with a mode get
     * one row per overall category (category "1") and per cluster category (category "2"), with
     * the count as bin and the translated label in x3; continuous features and features without a
     * mode get a single zero-weight placeholder with x "1".
     */
    protected void filleInBarDataForAFeature(String rs, String featureName, List<String[]> ll) {
        // get overall distribution
        String[] overallValues = this.dataModel.getFrequencyDistribution(featureName);
        // Upper limit on bars per distribution; the last slot is used for pooled categories.
        int numberOfCategories = this.dataModel.getClusterMaxCategories();

        ArrayList<Cluster> clusters = this.dataModel.getClusteringModel().getClusters();

        // get importance
        Double d = this.dataModel.getMiningSchema().get(featureName).getImportance();
        String importance = d == null ? "." : d.toString();
        String importance1 = d == null ? "" : d.toString();

        String displayName = this.dataModel.getDisplayName(featureName);

        int cnum = 1;
        for (Cluster clust : clusters) {
            String cs = String.valueOf(cnum);
            String clustName = clust.getClusterName();

            String[] values = this.dataModel.getFrequencyDistribution(featureName,
                    clustName);

            if (this.dataModel.isSubsetContinuous(featureName)) {
                ll.add(new String[]{rs, cs, "0", "1", "1", displayName, importance, clustName, "1"});
            } else {
                if (!hasMode(featureName, clust.getClusterName())) {
                    ll.add(new String[]{rs, cs, "0", "1", "1", displayName, importance, clustName, "1"});
                } else {
                    int otherCount = 0;

                    //Maybe due to the clusters, some features have just one or two categories.
                    //if one cluster has one or two categories. Then all clusters should combine the rest
                    // categories into "other".
                    if (overallValues != null) {
                        int len = overallValues.length;
                        for (int j = 0; j < len; j++) {
                            String val = overallValues[j];
                            // transfer is called for every index, pooled or not, so with a data
                            // dictionary entry its value map needs at least as many entries as the
                            // distribution.
                            String translatedString = transfer(featureName, j);
                            // When there are more categories than the limit, index
                            // numberOfCategories - 1 and every later one are pooled: with a limit
                            // of 4 and 6 categories, indexes 0 to 2 get their own bars and 3 to 5
                            // add to otherCount. With 4 or fewer categories nothing is pooled.
                            if (j + 1 >= numberOfCategories && numberOfCategories < len) {
                                otherCount += Integer.parseInt(val);
                            } else {
                                ll.add(new String[]{rs, cs, "1", String.valueOf(overallValues[j]), "1",
                                        displayName, importance, clustName, translatedString});
                            }
                        }

                        // The other bar is added only when the pooled counts are positive, so a
                        // pooled tail of zeros leaves just the kept bars.
                        if (otherCount > 0) {
                            // The overall "other" row carries otherCount. Its x label is the index
                            // of the last kept category slot.
                            ll.add(new String[]{rs, cs, "1", String.valueOf(otherCount), "1",
                                    displayName, importance, clustName, String.valueOf(numberOfCategories - 1)});
                        }
                    }

                    if (values != null) {
                        int len = values.length;
                        // (numberOfCategories-1) is the index for the last one. It is
                        // used for "other".
                        int clusterOtherCount = 0;
                        for (int j = 0; j < len; j++) {
                            String val = values[j];
                            String translatedString = transfer(featureName, j);
                            // Cluster categories are pooled at the same cut as the overall ones,
                            // so both use the same x labels, such as "3" for other with a limit of
                            // 4.
                            if (j + 1 >= numberOfCategories && numberOfCategories < len) {
                                clusterOtherCount += Integer.parseInt(val);
                            } else {
                                ll.add(new String[]{rs, cs, "1", values[j], "2",
                                        displayName, importance, clustName, translatedString});
                            }
                        }

                        if (clusterOtherCount > 0) {
                            // The cluster's "other" row holds the cluster's pooled count, like the
                            // per-category rows above.
                            ll.add(new String[]{rs, cs, "1", String.valueOf(clusterOtherCount), "2", displayName, importance, clustName, String.valueOf((numberOfCategories - 1))});
                        }
                    }


                }
            }
            cnum++;
        }
    }


    /**
     * Writes one text row per cluster for the feature, with the display name as cell text and the
     * importance in both the cell colour and importance columns.
     */
    protected void fillInTextDataForAFeature(String rs, String featureName, List<String[]> ll) {
        int cnum = 1;
        ArrayList<Cluster> clusters = this.dataModel.getClusteringModel().getClusters();

        // get importance
        Double d = this.dataModel.getMiningSchema().get(featureName).getImportance();
        String importance = d == null ? "." : d.toString();
        String importance1 = d == null ? "" : d.toString();

        String displayName = this.dataModel.getDisplayName(featureName);

        for (Cluster clust : clusters) {
            String cs = String.valueOf(cnum);
            String clustName = clust.getClusterName();

            // Each branch writes the same values: importance is already "." or a number, so the
            // null test keeps it unchanged.
            if (this.dataModel.isSubsetContinuous(featureName)) {
                if (this.dataModel.getSubsetNumericInfo(featureName, clust.getClusterName()) != null) {
                    ll.add(new String[]{rs, cs, "1", "1", clustName, displayName,
                            importance, clustName, importance != null ? importance : ".", "0", null});
                } else {
                    ll.add(new String[]{rs, cs, "1", "1", clustName, displayName,
                            importance, clustName, importance, "0", null});
                }
            } else {
                if (hasMode(featureName, clust.getClusterName())) {
                    ll.add(new String[]{rs, cs, "1", "1", clustName, displayName,
                            importance, clustName, importance != null ? importance : ".", "0", null});
                } else {
                    ll.add(new String[]{rs, cs, "1", "1", clustName, displayName,
                            importance, clustName, importance, "0", null});
                }
            }
            cnum++;
        }
    }


    /**
     * Column 6 of every row layout holds the importance string, so the second sort orders feature
     * rows by it within TABLE_START_ROW to lastFeatureRowIndex.
     */
    protected void sortFeaturesByImportance(List<String[]> ll, Locale locale) {
        // first sort by name
        sortFeaturesByName(ll, locale);
        // then sort by importance if two features have same importance.
        sortFeatureByOverallImportance(ll, 6, TABLE_START_ROW, lastFeatureRowIndex);
    }


    protected void sortFeaturesByDataOrder(List<String[]> ll) {
        // The ll list is already in data order. Do nothing. This routine here just
        // unify the view generation look.
    }


    /**
     * Column 5 holds the feature display name in histogram, bar and text rows alike; the range
     * passed covers only feature rows, so header and evaluation rows are not part of it.
     */
    protected void sortFeaturesByName(List<String[]> ll, Locale locale) {
        // sort by the display name in column 5
        sortFeatureByRowIndex(ll, 5, TABLE_START_ROW, lastFeatureRowIndex, new StringNoCaseComparator(locale));
    }
}
