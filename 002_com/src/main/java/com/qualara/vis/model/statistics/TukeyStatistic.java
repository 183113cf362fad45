/*
 * Produces box-plot output as a point subgraph. Rows are grouped by their values on every
 * dimension other than y, and a Tukey summary is computed from each group's y values and weights.
 * For each group five schema rows are written (median, lower and upper hinge, lower and upper
 * whisker end), all tagged TYPE_SCHEMA, followed by one row per outlier or extreme point tagged
 * with its level. buildCasesAndPointInfo must run before addTukeyValues because it fills the
 * per-group case arrays that the schema rows share, and addPointValues starts writing where
 * addTukeyValues stopped.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TukeyStatistic extends PositionStatistic {

    public TukeyStatistic() {
        super(PositionStatistic.INITIALIZE_NONE, false, true);
    }

    @Override
    public SubGraph compute(DataSubset data, Scale[] scales,
            Double areaUnderCurve, Cases originalCases) throws VisualizationException {
        double[][] baseData = data.getData();

        Log.fine("TukeyStatistic", "compute", "making Groups");

        // in most cases, there's only one group, but there could be many
        Collection groups = makeGroups(baseData);
        Log.fine("TukeyStatistic", "compute", "getTukeyForGroups");
        
        // The order of the Tukeys follows the iteration order of the group collection; every later
        // step indexes tukeys and casesForGroup in this same order.
        Tukey[] tukeys = getTukeyForGroups( groups, baseData, data.getWeights());
        
        int[][] casesForGroup = new int[tukeys.length][];

        Log.fine("TukeyStatistic", "compute", "building");
        List infos = buildCasesAndPointInfo( tukeys,  data, baseData, casesForGroup); 
        
        // Example: two groups and three outlying points give 5*2 + 3 = 13 output rows.
        int N = 5*tukeys.length + infos.size();
        double[][] resultData = new double[baseData.length][N];
        int[][] resultCases = new int[N][];
        double[] statisticInfo = new double[N];

        // we output 5 schema records for each group/tukey, then one per outlying point
        Log.fine("TukeyStatistic", "compute", "adding Tukey Values");
        
        int at = addTukeyValues(resultData,  resultCases, statisticInfo, tukeys, baseData, casesForGroup);
        
        Log.fine("TukeyStatistic", "compute", "adding Point Values");
        
        addPointValues(resultData,  resultCases, statisticInfo, infos, baseData, at);
        
        // Each result row becomes one point, and its case array maps that point to many original
        // cases.
        SubGraph pointSubGraph = new PointSubGraph(resultData, null, Cases
                .makeOneToManyCases(resultCases));
        
        pointSubGraph.setComputedStatisticData(statisticInfo);
        
        // The count is a weighted count from BasicStats over dimension 0 of all rows, not a count
        // per group.
        BasicStats basicStats = new BasicStats(baseData[0], data.getWeights());
        Map map = new HashMap();
        map.put("count", new Double(basicStats.getWeightedCount(0)));        
        
        pointSubGraph.setDescription(map);
        
        Log.fine("TukeyStatistic", "compute", "done");
        return pointSubGraph;
    }
    

    /**
     * Maps each grouping key to the list of its row indices in ascending order; the order of the
     * groups themselves follows HashMap iteration.
     */
    private Collection makeGroups(double[][] baseData) {
        Map groups = new HashMap();

        for (int i = 0; i < baseData[0].length; i++) {
            // for 2 variables, the non-y value alone is the key
            Object key = makeKey(baseData, i);

            List rows = (List) groups.get(key);
            if (rows == null) {
                rows = new LinkedList();
                groups.put(key, rows);
            }

            rows.add(new Integer(i));
        }

        return groups.values();
    }

    /**
     * With two dimensions the key is the other coordinate, boxed as a Double; otherwise a
     * RowKeyIgnoringY compares all non-y columns, and with y as the only dimension every key is
     * equal, so all rows form one group.
     */
    private Object makeKey(double[][] baseData,  int row) {
        if (baseData.length == 2) {
            return new Double(baseData[1 - yDim][row]);
        } else {
            return new RowKeyIgnoringY(baseData, row);
        }
    }

    private Tukey[] getTukeyForGroups( Collection groups, double[][] baseData, double[] groupWeights) {
        int at = 0 ;
        Tukey[] result =  new Tukey[groups.size()] ;
        Iterator iterator = groups.iterator();
        // one Tukey per group
        while (iterator.hasNext()) {
            List rows = (List) iterator.next();
            // Null weights pass through as null, so that group's Tukey is computed unweighted.
            double[] filteredData = makeFilteredData(baseData[yDim], rows) ;
            double[] filteredWeights = makeFilteredData(groupWeights, rows) ;
            result[at] = new Tukey(filteredData, filteredWeights, rows);
            ++at ;
        }
        return result;
    }

    private double[] makeFilteredData(double[] data,  List rows) {
        if ( data == null)
            return null ;
        double[] result = new double[rows.size()];
        
        ListIterator iterator = rows.listIterator();
        while( iterator.hasNext()) {
            Integer integer = (Integer) iterator.next(); 
            // After next, previousIndex is the position of the element just read, so the result
            // keeps the order of the row list.
            result[ iterator.previousIndex() ] = data[integer.intValue()];
        }
        return result ;
    }
    // grouping key: equal when all values other than y match
    private class RowKeyIgnoringY {

        public final double[][] data;

        public final int row;

        private RowKeyIgnoringY(double[][] data, int row) {
            this.data = data;
            this.row = row;
        }

        @Override
        public boolean equals(Object o) {
            RowKeyIgnoringY other = (RowKeyIgnoringY) o;
            // compare every dimension except y
            for (int i = 0; i < data.length; i++) {
                if (i != yDim) {
                    if (data[i][row] != other.data[i][other.row]) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Hashes only the first non-y column, cutting its long bits down to an int; with fewer
            // than two columns every key hashes to 1.
            if (data.length < 2)
                return 1;
            else if (yDim != 0)
                return (int) Double.doubleToLongBits(data[0][row]);
            else
                return (int) Double.doubleToLongBits(data[1][row]);
        }
    }

    /**
     * Fills casesForGroup in place, with index i matching tukeys[i], and returns the outlying
     * points of all groups in group order.
     */
    private List buildCasesAndPointInfo( Tukey[] tukeys,
             DataSubset data, double[][] baseData, int[][] casesForGroup) {
        List infos = new LinkedList();
        for (int i=0; i< tukeys.length; ++i) {
            Tukey tukey = tukeys[i] ;
            List allCasesForGroup = new LinkedList();
                    tukey.createInfoForGroup( 
                            data, 
                            baseData, 
                            infos,
                            allCasesForGroup,
                            this);                                              
            // createInfoForGroup has just added this group's outlying rows to the shared infos
            // list and all of its cases to allCasesForGroup.
            casesForGroup[i] = toArray(allCasesForGroup);
        }
        return infos ;
    }
    private static int[] toArray(List allCasesForGroup){
        int[] result = new int[allCasesForGroup.size()];
        int n=0;
        Iterator iterator = allCasesForGroup.iterator();
        while (iterator.hasNext()) {
            Integer integer = (Integer) iterator.next();            
            result[n]= integer.intValue();
            n++;
        }
        return result ;
    }
    private int addTukeyValues(double[][] resultData, int[][] resultCases,
            double[] statisticInfo, Tukey[] tukeys, double[][] baseData, int[][] casesForGroup) {
        for (int i=0; i< tukeys.length; ++i) {
            int at = 5*i ;
            Tukey tukey = tukeys[i] ;
            Range hinges = tukey.getHinges();
            Range innerFences = tukey.getInnerFences();
            List rows = tukey.getRows() ;
            // The group's first row supplies the non-y coordinates, which every row in the group
            // shares through the grouping key; only the y value is replaced afterwards.
            int row = ((Integer) rows.get(0)).intValue();
            copyRow(resultData, at, baseData, row);
            copyRow(resultData, at+1, baseData, row);
            copyRow(resultData, at+2, baseData, row);
            copyRow(resultData, at+3, baseData, row);
            copyRow(resultData, at+4, baseData, row);
            resultData[yDim][at] = tukey.getMedian();
            resultData[yDim][at+1] = hinges.getMin(); // lower hinge
            resultData[yDim][at+2] = hinges.getMax(); // upper hinge
            resultData[yDim][at+3] = innerFences.getMin(); // inner lower fence
            resultData[yDim][at+4] = innerFences.getMax(); // inner upper fence

            // All five schema rows point to the same array of the group's cases.
            resultCases[at] = casesForGroup[i];
            resultCases[at+1] = casesForGroup[i];
            resultCases[at+2] = casesForGroup[i];
            resultCases[at+3] = casesForGroup[i];
            resultCases[at+4] = casesForGroup[i];
        
            statisticInfo[at] = Tukey.TYPE_SCHEMA;
            statisticInfo[at+1] = Tukey.TYPE_SCHEMA;
            statisticInfo[at+2] = Tukey.TYPE_SCHEMA;
            statisticInfo[at+3] = Tukey.TYPE_SCHEMA;
            statisticInfo[at+4] = Tukey.TYPE_SCHEMA;            
        }
        // Returns the first free row, where the point rows begin.
        return 5* tukeys.length;
       
    }

    /**
     * Copies every dimension of one base row into a single column index of the destination.
     */
    private void copyRow(double[][] destination, int destinationIndex, double[][] baseData,
            int baseIndex) {
        for (int i = 0; i < destination.length; i++) {
            destination[i][destinationIndex] = baseData[i][baseIndex] ;
        }
    }
    private void addPointValues(double[][] resultData, int[][] resultCases,
            double[] statisticInfo, List infos, double[][] baseData, int at) {
        Iterator iterator = infos.iterator();
        while( iterator.hasNext()) {
            Tukey.PointInfo info = (Tukey.PointInfo)iterator.next();
            // Each outlying point keeps its original coordinates, its own cases and its level as
            // statistic info.
            copyRow( resultData, at, baseData, info.row);
            resultCases[at] = info.cases ;
            statisticInfo[at] = info.level ;
            ++at;
        }
    }
}
