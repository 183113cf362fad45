package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.datamodel.common.MiningSchema;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.util.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class AbstractClustersMainView extends View {
    /**
     * This value points to row index with start of table element of this visualization.
     */
    protected int TABLE_START_ROW = 3;
    /**
     * Stores importance of clustering inputs
     */
    protected Map<String,double[]> clusterImportances = new HashMap<String, double[]>();
    /**
     * Map used for sorting cluster names
     */
    protected Map<String,Integer> nameSizeMap = new TreeMap<String, Integer>(StringComparator.ASCENDING);
    /**
     * Map used for sorting cluster labels
     */
    protected Map<String,String> nameLabelMap = new TreeMap<String, String>(StringComparator.ASCENDING);


    protected int lastFeatureRowIndex = 0;

    protected static final String membershipDataSetId = "membershipData";
    /**
     * Column order of every membership row. The sorts rewrite index 1 (Cluster2) using the cluster
     * name at index 2.
     */
    protected static final String membershipVarNames[] = {
            "Row2", "Cluster2", "ClusterLabel2", "Percent", "Size", "inputFeatures2", "barColor", "PercentTip"
    };

    public AbstractClustersMainView(final ViewType viewType, final DataModel dataModel) {
        super(viewType, dataModel);
    }

    /**
     * Returns a localized description string
     * @param locale the language desired
     * @return the localized description string
     */
    public static String getDescriptionString(Locale locale) {
        return ModelViewerInternationalization.getLocalizedMessage("description", locale);
    }

    /**
     * Returns a localized label string
     * @param locale the language desired
     * @return the localized label string
     */
    public static String getLabelString(Locale locale) {
        return ModelViewerInternationalization.getLocalizedMessage("label", locale);
    }

    /**
     * Returns a localized string for "membership" item
     * @param locale the language desired
     * @return the localized string
     */
    public static String getMembershipString(Locale locale) {
        return ModelViewerInternationalization.getLocalizedMessage("membership", locale);
    }

    /**
     * Returns a localized string for "features" item
     * @param locale the language desired
     * @return the localized string
     */
    public static String getFeaturesString(Locale locale) {
        return ModelViewerInternationalization.getLocalizedMessage("labelForFeatures", locale);
    }

    /**
     * Returns a localized string for "evaluation fields" item
     * @param locale the language desired
     * @return the localized string
     */
    public static String getEvaluationFieldsString(Locale locale) {
        return ModelViewerInternationalization.getLocalizedMessage("labelForEvaluationFields", locale);
    }

    /**
     * Returns a temp source containing membership data for the cluster
     * @param locale the language desired
     * @return the source tweaked with localized text
     */
    protected Source getMembershipSource(Locale locale) {
        String membership = getMembershipString(locale);
        ClusteringModel clusteringModel = dataModel.getClusteringModel();
        List<String[]> rowList = new ArrayList<String[]>();
        ArrayList<Cluster> clusters = clusteringModel.getClusters();
        int numberOfClusters = clusteringModel.getNumberOfClusters();
        int totalClusterSize = clusteringModel.getTotalClusterSize();
        for (int clusterIndex = 0; clusterIndex < numberOfClusters; clusterIndex++) {
            Cluster cluster = clusters.get(clusterIndex);
            String color = cluster.getClusterName();
            int clusterSize = cluster.getSize();
            // Integer division truncates toward zero, and a total size of 0 throws
            // ArithmeticException. For example, size 7 of 30 gives 23, not 23.3.
            int percent = (cluster.getSize() * 100) / totalClusterSize;

            String size 	= String.valueOf(clusterSize);
            String percent1	= String.valueOf(percent);
            // The remainder keeps the two bars summing to exactly 100. With a percent of 23, this
            // gives 77.
            String percent0	= String.valueOf(100-percent);
            String row		= String.valueOf(clusterIndex + 1);
            if (dataModel.isClusterShowMembership()) {
                // Each cluster produces two rows that share a row index: the member part (barColor
                // "0") and the remainder up to 100 (barColor "1"). Both tooltips show the member
                // percent.
                rowList.add(new String[]{"3", row, color, percent1, size, membership, "0", percent1});
                rowList.add(new String[]{"3", row, color, percent0, size, membership, "1", percent1});
            }
        }
        // The sorts overwrite row[1] with the position of the cluster name held in column 2.
        // Clusters missing from nameSizeMap or nameLabelMap get null.
        if (dataModel.getClusterSortClusterType() == DataModel.ClusterViewType.sortClustersBySize) {
            sortClustersBySize(rowList, 2);
        } else if (dataModel.getClusterSortClusterType() == DataModel.ClusterViewType.sortClustersByName) {
            sortClustersByName(rowList, 2);
        } else if (dataModel.getClusterSortClusterType() == DataModel.ClusterViewType.sortClustersByLabel) {
            sortClustersByLabel(rowList, 2);
        }
        return new ArraySource(membershipVarNames, rowList, membershipDataSetId);
    }

    /**
     * Returns null for a null string or one shorter than minLen; otherwise returns the string
     * unchanged.
     */
    protected String nullIfShort(String string, int minLen) {
        if (string == null || string.length() < minLen) {
            return null;
        }
        return string;
    }

    /**
     * Fill in membership data for each cluster
     * @param rowList list to be modified
     * @param locale the language desired
     */
     protected void fillInMembershipData(List<String[]> rowList, Locale locale) {
        String membership = getMembershipString(locale);
        ClusteringModel clusteringModel = dataModel.getClusteringModel();
        ArrayList<Cluster> clusters = clusteringModel.getClusters();
        int numberOfClusters = clusters.size();
        int totalClusterSize = clusteringModel.getTotalClusterSize();
        for (int clusterIndex = 0; clusterIndex < numberOfClusters; clusterIndex++) {
            Cluster cluster = clusters.get(clusterIndex);
            String color = cluster.getClusterName();
            // percent goes into the bar columns. For example, a size of 50 in a total of 200
            // gives percent 25.
            int percent = (cluster.getSize() * 100) / totalClusterSize;

            String percent1 = String.valueOf(percent);
            String percent0    = String.valueOf(100-percent);
            String row = String.valueOf(clusterIndex + 1);
            if (dataModel.isClusterShowMembership()) {
                rowList.add(new String[]{"3", row, color, percent1, percent1, membership, "0", percent1});
                rowList.add(new String[]{"3", row, color, percent0, percent1, membership, "1", percent1});
            }
        }
    }

    /**
     * Ranks clusters by size, largest first, with ties broken by ascending name, then stores the
     * 1-based rank in row[1] of every row.
     */
    protected void sortClustersBySize(List<String[]> rowList, int tableColumnName) {
            Map<String,String> location = new HashMap<String, String>();
            String nill = "";
            ArrayList<NameSizePair> values = new ArrayList<NameSizePair>();
            //- nameSizeMap contains all existing clusters - keys are unique
            Iterator<String> names=nameSizeMap.keySet().iterator();
            while (names.hasNext())   {
                String key = names.next();
                location.put(key,nill);
                values.add(new NameSizePair(key, nameSizeMap.get(key)));
            }
            Collections.sort(values, new NameSizeComparator());
            //fill map similarly to filling the one above
            int i = 1;
            for (NameSizePair value: values) {
                location.put(value.name, String.valueOf(i));
                i++;
            }
            for (String row[] : rowList) {
                row[1] = location.get(row[tableColumnName]);
            }
    }

    /**
     * Ranks clusters by label, then by name, both ascending, and stores the 1-based rank in
     * row[1].
     */
    protected void sortClustersByLabel(List<String[]> rowList, int tableColumnName) {
            Map<String,String> location = new HashMap<String, String>();
             String nill = "";
            ArrayList<NameLabelPair> values = new ArrayList<NameLabelPair>();
            //- nameLabelMap contains all existing clusters - keys are unique
            Iterator<String> names=nameLabelMap.keySet().iterator();
            while (names.hasNext())   {
                String key = names.next();
                location.put(key,nill);
                values.add(new NameLabelPair(key, nameLabelMap.get(key)));
            }
            Collections.sort(values, new NameLabelComparator());
            //fill map similarly to filling the one above
            int i = 1;
            for (NameLabelPair value: values) {
                location.put(value.name, String.valueOf(i));
                i++;
            }
            for (String row[] : rowList) {
                row[1] = location.get(row[tableColumnName]);
            }
    }

    /**
     * Ranks clusters by ascending name, using the key order of nameSizeMap.
     */
    protected void sortClustersByName(List<String[]> rowList, int tableColumnName) {
            Map<String,String> location = new HashMap<String, String>();
            String nill = "";
            Set<String> keys=nameSizeMap.keySet();   // unique cluster names in ascending order
            for (String key: keys)
                location.put(key,nill);
            int i = 1;
            for (String key: keys) {
                location.put(key, String.valueOf(i));
                i++;
            }
            for (String row[] : rowList) {
                row[1] = location.get(row[tableColumnName]);
            }
    }

    /**
     * @param rowList table containing data
     * @param tableColumnName column index in table, whose values are ordered
     * @param startRow index of start row
     * @param endRow index of last row
     * @param comparator comparator used for ordering the column values
     */
    public static void sortFeatureByRowIndex(List<String[]> rowList, int tableColumnName, int startRow, int endRow, Comparator comparator) {
        String nill = "";
        //this map stores feature names and later their new positions
        Map<String,String> location = new TreeMap<String, String>(comparator);
        for (String row[] : rowList) {
            //store only unique feature names
            if (Integer.parseInt(row[0]) >= startRow && Integer.parseInt(row[0]) <= endRow && ! location.containsKey(row[tableColumnName])) {
                location.put(row[tableColumnName],nill);
            }
        }
        Set<String> nameSet = location.keySet();
        int firstRow = startRow;
        String startVal = String.valueOf(firstRow);
        //iterates over unique feature names and store new index,
        // starting from specified
        for (String name : nameSet) {
            location.put(name,startVal);
            firstRow++;
            startVal = String.valueOf(firstRow);
        }
        // Rows outside the range keep their index. Every row has row[0] parsed as an int, so a
        // non-numeric index throws NumberFormatException.
        for (String row[] : rowList) {
            if (Integer.parseInt(row[0]) >= startRow && Integer.parseInt(row[0]) <= endRow) {
                row[0] = location.get(row[tableColumnName]);
            }
        }
    }

    /**
     * Method sorts table by feature overall importance value and set new index values
     * @param rowList table containing data
     * @param tableColumnName column index in table, that keeps importance value
     * @param startRow index of start row
     * @param endRow index of last row
     */
    public static void sortFeatureByOverallImportance(List<String[]> rowList, int tableColumnName, int startRow, int endRow) {
        //store only unique feature row indices
        Map<String,String> importanceMap = new TreeMap<String, String>(StringComparator.ASCENDING);
        for (String row[] : rowList) {
            // Keeps the first importance seen for each row index within the range; later rows with
            // the same index are assumed to carry the same value.
            if (Integer.parseInt(row[0]) >= startRow && Integer.parseInt(row[0]) <= endRow && ! importanceMap.containsKey(row[0])) {
                importanceMap.put(row[0],row[tableColumnName]);
            }
        }
        List<OverallImportanceInfo> info = new ArrayList<OverallImportanceInfo>();
        Set<String> keys = importanceMap.keySet();
        for (String key: keys) {
            info.add(new OverallImportanceInfo(key, importanceMap.get(key)));
        }
        // sort the elements
        Collections.sort(info,new OverallImportanceInfoComparator());
        // change location Information
        importanceMap.clear();
        for (int i = 0; i < info.size(); i++) {
            // Rows are renumbered by sorted position from startRow. For example, with startRow 3,
            // the most important row becomes "3" and the next "4".
            importanceMap.put(info.get(i).row, String.valueOf(i+startRow));
        }
        for (String row[] : rowList) {
            int value = Integer.parseInt(row[0]);
            if (value >= startRow && value <= endRow) {
                row[0] = importanceMap.get(row[0]);
            }
        }
    }

    /**
     * Method sorts table by feature importance value and set new index values
     *
     * @param rowList table containing data (tableColumnName)
     * @param tableColumnName column index in table, with cluster name
     * @param startRow index of start row
     * @param endRow index of last row
     */
    protected void sortFeaturesByWithinCluster(List<String[]> rowList, int tableColumnName, int startRow, int endRow) {

        List<String> fieldsNamesInnerModel = new ArrayList<String>(dataModel.getDataDictionary().keySet());
        List<String> fieldsNamesDisplay= new ArrayList<String>();
        for (String field:fieldsNamesInnerModel) {
            fieldsNamesDisplay.add(dataModel.getDataDictionary().get(field).getDisplayName());
        }


        Map<String,Map<String,String>> locationAll = new HashMap<String, Map<String, String>>();
        MiningSchema scheme = dataModel.getMiningSchema();

        for (String clusterName: clusterImportances.keySet()) {
            List<ClusterImportanceInfo> info = new ArrayList<ClusterImportanceInfo>();
            double[] importances = clusterImportances.get(clusterName);
            int usedAttributeIdx = 0; // attribute index
            int usedColumnIndex = 0;
            // Walks the importances in data-dictionary key order and stops after the last
            // mining-schema column. Supplementary fields are skipped without taking a row slot, so
            // the slots stay contiguous from startRow.
            for (double importance:importances) {
                MiningField attribute = scheme.get(fieldsNamesInnerModel.get(usedColumnIndex));
                //take into account only active features
                if (attribute.getUsageType() != MiningField.FieldUsageType.supplementary) {
                    // Old row index is startRow plus the count of active fields seen so far. With
                    // startRow 3, for example, active fields at columns 0, 2 and 3 get rows 3, 4
                    // and 5.
                    info.add(new ClusterImportanceInfo(importance, usedAttributeIdx + startRow, fieldsNamesDisplay.get(usedColumnIndex)));
                    usedAttributeIdx++;
                }
                usedColumnIndex++;
                if (usedColumnIndex >= scheme.size()) {
                    // end of column list
                    break;
                }
            }

            // sort the elements
            Collections.sort(info,new ClusterImportanceInfoComparator());

            // change location Information
            Map<String,String> locationInfo = new HashMap<String, String>();
            for (int i = 0; i < info.size(); i++) {
                // maps old row indices to new ones
                locationInfo.put(String.valueOf(info.get(i).oldRowIdx),String.valueOf(i+startRow));
            }
            locationAll.put(clusterName,locationInfo);
         }
        for (String row[] : rowList) {
            int value = Integer.parseInt(row[0]);
            if (value >= startRow && value <= endRow) {
                    // Each row must name a cluster held in clusterImportances and an old row index
                    // that was kept as active, or the lookup yields null and the cell becomes the
                    // text "null".
                    row[0] = String.valueOf(locationAll.get(row[tableColumnName]).get(row[0]));
            }
        }
    }


    /**
     * change the default domain element to Fixed Domain
     * In this visualization it is specific becuase here we need to set the number
     * of cluster in the model to the Catagorical Domain
     * we only change the domain specified by the domainName in the visualization description
     * @param vizSpec Visualization Description of this visualization
     * @param domainName The name of the domain which need to be change
     */
    protected void modifyColumnDomain(final VisualizationSpecification vizSpec, final String domainName) {
        ArrayList<String> fixedRowDomain = new ArrayList<String>();
        int totalNumberOfClusters = dataModel.getClusteringModel().getNumberOfClusters();
        if (dataModel.isClusterShowMembership()) {
            // With membership shown, the domain keeps at least 3 categories even when there are
            // fewer clusters.
            totalNumberOfClusters = Math.max(3, totalNumberOfClusters);
        }
        for (int i = 1; i <= totalNumberOfClusters; i++) {
            fixedRowDomain.add(String.valueOf(i));
        }
        modifyDomainCategories(vizSpec, domainName, fixedRowDomain, totalNumberOfClusters);
    }

    /**
     * change row domain element to Fixed Domain
     * using the domain specified by domainName1 and domainName2 in the visualization description
     *
     * @param vizSpec Visualization Description of this visualization
     * @param domainName1
     * @param domainName2
     */
    protected void modifyRowDomains(final VisualizationSpecification vizSpec, String domainName1, String domainName2) {
        ArrayList<String> fixedRowDomain = new ArrayList<String>();
        // change the specification of domain 1 and domain 2

        int totalNumberOfClusterFeatures = dataModel.getTotalOfClusterDisplayedFeatures();
        int totalNumberOfCluster = 1;
        if (dataModel.isClusterShowDescription()) {
            totalNumberOfCluster += 1;
        }
        if (dataModel.isClusterShowMembership()) {
            totalNumberOfCluster += 1;
            // Once membership is on, the count includes the displayed features and is at least 3.
            // The loop below then adds the feature count on top of this.
            totalNumberOfCluster = Math.max(3, totalNumberOfClusterFeatures + totalNumberOfCluster);
        }
        if (dataModel.isClusterShowEvaluationField()) {
            totalNumberOfCluster = Math.max(3, dataModel.getClusterEvalFeatureList().size() + totalNumberOfCluster);
        }
        // The categories run 1..N, where N is the feature count plus the count computed above.
        for (int i = 1; i <= totalNumberOfClusterFeatures + totalNumberOfCluster; i++) {
            fixedRowDomain.add(String.valueOf(i));
        }
        modifyDomainCategories(vizSpec, domainName1, fixedRowDomain, totalNumberOfClusterFeatures);
        modifyDomainCategories(vizSpec, domainName2, fixedRowDomain, totalNumberOfClusterFeatures);
    }

    /**
     * add categories of domain if they are fixed
     * @param vizSpec
     * @param domainName
     * @param fixedRowDomain
     */
    private void modifyDomainCategories(final VisualizationSpecification vizSpec, final String domainName,
            ArrayList<String> fixedRowDomain, int totalNumberOfCluster) {
        // The cast throws ClassCastException when the named specification is not categorical. A
        // missing name, returned as null, is skipped.
        CategoricalDomainSpecification csp = (CategoricalDomainSpecification) vizSpec.getSpecification(domainName);
        if (csp != null) {
            for (Object categoryElement : csp.getCategoriesAndReferences()) {
                if (categoryElement instanceof FixedCategorySpecification) {
                    FixedCategorySpecification fcs = (FixedCategorySpecification) categoryElement;
                    // toArray returns all elements of the list whatever the array's size. An
                    // undersized array only makes it allocate a new one, and an oversized one is
                    // padded with null.
                    fcs.setCategories(fixedRowDomain.toArray(new String[totalNumberOfCluster]));
                }
            }
        }
    }

    @Override
    public ComponentNavigation.Method getMethod() {
        return ComponentNavigation.Method.SCROLL;
    }

    static class NameLabelPair {
        final String name;
        final String label;

        NameLabelPair(String name, String label) {
            this.name = name;
            this.label = label;
        }
    }

    static class NameSizePair {
        final String name;
        final Integer size;

        NameSizePair(String name, Integer size) {
            this.name = name;
            this.size = size;
        }
    }

    class NameSizeComparator implements Comparator<NameSizePair> {
        public int compare(final NameSizePair nameSize0, final NameSizePair nameSize1) {
           // The arguments are swapped on purpose, so that larger sizes sort first.
           int comp = nameSize1.size.compareTo(nameSize0.size);
           if (comp == 0) {
                return StringComparator.ASCENDING.compare(nameSize0.name, nameSize1.name);
           } else {
               return comp;
           }
        }
   }

    class NameLabelComparator implements Comparator<NameLabelPair> {
        public int compare(final NameLabelPair nameLabel0, final NameLabelPair nameLabel1) {
           int comp = StringComparator.ASCENDING.compare(nameLabel0.label, nameLabel1.label);
           if (comp == 0) {
               return StringComparator.ASCENDING.compare(nameLabel0.name, nameLabel1.name);
           } else {
               return comp;
           }
        }
   }

    public static class OverallImportanceInfo {
        String row;
        String importance;

        public OverallImportanceInfo(String row, String importance) {
            this.row=row;
            this.importance=importance;
        }
    }

    /**
     * Helper class used for sorting overall importance in Clustering view
     */
    public static class OverallImportanceInfoComparator implements Comparator<OverallImportanceInfo> {
        /**
         * Orders non-null importances descending as strings; a null importance sorts before a
         * non-null one. Two entries that are both null or "." compare as 0.
         */
        public int compare(final OverallImportanceInfo val1, final OverallImportanceInfo val2) {
           if (val1.importance != null && val2.importance != null) {
                return StringComparator.DESCENDING.compare(val1.importance, val2.importance);
           } else if (val2.importance != null && ! ".".equals(val2.importance)) {
               if (val1.importance != null && ! ".".equals(val1.importance)) {
                   return 0;
               }
               return 1;
           } else return -1;
        }
   }

    class ClusterImportanceInfo {
        double importance;
        int oldRowIdx;
        String name;

        ClusterImportanceInfo(double importance, int oldIdx, String name) {
            this.importance=importance;
            this.oldRowIdx = oldIdx;
            this.name = name;
        }
    }

     class ClusterImportanceInfoComparator implements Comparator<ClusterImportanceInfo> {
        public int compare(final ClusterImportanceInfo value1, final ClusterImportanceInfo value2) {
            int retVal = 0;
           // Higher importance sorts first, and NaN (missing) sorts after any real value. When
           // both are equal or both NaN, names decide, ignoring case; if either name is null the
           // pair counts as equal.
           if (! Double.isNaN(value2.importance) && Double.isNaN(value1.importance) || value2.importance > value1.importance)  {
               // second value is not missing and first is missing or second is grater -> change order
               retVal = 1;
           } else if (! Double.isNaN(value1.importance) && Double.isNaN(value2.importance) || value2.importance < value1.importance)  {
               // first value is not missing and second is missing or first is grater -> do not change order
               retVal = -1;
           } else if (value1.name != null && value2.name != null) {
               // importances are equals or both importances are missings, compare names
               retVal = value1.name.compareToIgnoreCase(value2.name);
           }
           return retVal;
        }
   }
}
