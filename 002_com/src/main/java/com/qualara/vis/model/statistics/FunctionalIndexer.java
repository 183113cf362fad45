/*
 * Groups the rows of a column-oriented data array by IndexerKey, collecting each group's row
 * indexes in an IndexerInfo, then flattens the groups into summary data and matching cases. The
 * sorted map built in the constructor is the shared state. augmentWithMissingCategoryCrossings may
 * add empty entries to it, and makeSummaryData, getCases and getLength all walk it in the same key
 * order, so their positions line up. A key with no computed values, or one that fails isValid,
 * yields a single NaN y value as a placeholder column.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collect together case indexes and compute aggregate values for each unique key.
 */
@Copyright(
      "\r\n" +
              "\r\n" +
              "Licensed Materials - Property of Example\r\n" +
              "\r\n" +
              "Example SPSS Products: Visualization Platform\r\n" +
              "\r\n" +
              "(C) Copyright Example Corp. 2003, 2011\r\n" +
              "\r\n" +
              "US Government Users Restricted Rights - Use, duplication or\r\n" +
              "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
              "\r\n"
)
class FunctionalIndexer
{

   /**
    * Indexed as data[dimension][row], so data[0].length is the row count scanned by makeInfoMap.
    */
   private final double[][] data;
   private final double[] weights;
   private final Cases cases;
   private final int yDim;    // The y dimension in the original data.
   private final int coordCount; // The number of coordinate index columns in Key's data arrays.
   /**
    * A TreeMap, so every iteration over keys or values visits entries in the same sorted order;
    * each value gathers the rows that share its key.
    */
   private final Map/*<IndexerKey,IndexerInfo>*/ infoMap;

   /**
    * Index the rows of the data by their unique keys.
    */
   public FunctionalIndexer(final double[][] aData,
                            final double[] aWeights,
                            final Cases aCases,
                            final int aYDim,
                            final int aCoordCount)
   {
      data = aData;
      weights = aWeights;
      cases = aCases;
      yDim = aYDim;
      coordCount = aCoordCount;

      Log.fine("Making InfoMap");
      infoMap = makeInfoMap();
      Log.fine("Done making InfoMap");
   }

   /**
    * Record the row indexes at each unique combination of case categories.
    */
   private Map/*<IndexerKey,IndexerInfo>*/ makeInfoMap()
   {
      final Map/*<IndexerKey,IndexerInfo>*/ aMap = new TreeMap/*<IndexerKey,IndexerInfo>*/();
      for (int row = 0; row < data[0].length; ++row) {
         // A null weight array counts every row once; rows with zero, negative or NaN weight fail
         // the test below and are skipped.
         final double dWeight = weights == null ? 1 : weights[row];
         if (dWeight > 0) {
            final IndexerKey key = new IndexerKey(data, weights, row, yDim, coordCount);
            // Keys failing isValid are dropped here, so at construction the map holds only valid
            // keys.
            if (key.isValid()) {
               IndexerInfo info = (IndexerInfo) aMap.get(key);
               if (info == null) {
                  info = new IndexerInfo(cases, yDim);
                  aMap.put(key, info);
               }
               info.addRow(row, data);
            }
         }
      }
      return aMap;
   }

   /**
    * Factor the cases appropriately according to categories of the dependent question.
    */
   Cases getCases()
   {
      // caseRow tracks the summary-data column, which is why freq is sized by getLength, the same
      // count makeSummaryData uses.
      int caseRow = 0;
      final int[] freq = new int[getLength()];
      for (Iterator i = infoMap.values().iterator(); i.hasNext(); ) {
         final IndexerInfo info = (IndexerInfo) i.next();
         final int[] caseList = info.getCases();
         if (caseList.length == 0) {
            // An entry with no rows still takes its single NaN row in the summary data.
            caseRow++;
         }
         // Each case index of an entry fills the next position, in map order.
         for (int j = 0; j < caseList.length; j++) {
            freq[caseRow] = caseList[j];
            caseRow++;
         }
      }
      return Cases.makeCasesForExactMapping(freq);
   }

   /**
    * Compute a data array, containing coordinates at each unique multiple
    * separated by missing values to maintain segment count.
    */
   public double[][] makeSummaryData()
   {
      int caseRow;
      // One column per summary point, with as many rows as the original data has dimensions.
      final double[][] dataArray = new double[data.length][getLength()];
      int rowCount = 0;
      for (Iterator i = infoMap.keySet().iterator(); i.hasNext(); ) {
         final IndexerKey key = (IndexerKey) i.next();
         if (key.isValid()) {
            final double[] tempData = getComputedValues(key);
            for (int j = 0; j < tempData.length; j++) {
               for (caseRow = 0; caseRow < dataArray.length; caseRow++) {
                  // Coordinates are copied from the key's own array and row; for an augmented key
                  // that is a one-column array at row 0.
                  dataArray[caseRow][rowCount] = key.getData()[caseRow][key.getRow()];
               }
               // The y dimension is then overwritten, so a key with three computed values gives
               // three columns that differ only in y.
               dataArray[yDim][rowCount] = tempData[j];
               rowCount++;
            }
         }
         else {
            for (caseRow = 0; caseRow < dataArray.length; caseRow++) {
               dataArray[caseRow][rowCount] = key.getData()[caseRow][key.getRow()];
            }
            dataArray[yDim][rowCount] = Double.NaN;
            rowCount++;
         }
      }
      return dataArray;
   }

   /**
    * Counts columns exactly as makeSummaryData fills them: the number of computed values for a
    * valid key, and one for any other key.
    */
   private int getLength()
   {
      int unitCount = 0;
      for (Iterator i = infoMap.keySet().iterator(); i.hasNext(); ) {
         final IndexerKey key = (IndexerKey) i.next();
         if (key.isValid()) {
            unitCount += getComputedValues(key).length;
         }
         else {
            unitCount++;
         }
      }
      return unitCount;
   }

   private double[] getComputedValues(final IndexerKey aKey)
   {
      final IndexerInfo info = (IndexerInfo) infoMap.get(aKey);
      double[] values = info.getData(aKey.getData(), yDim);
      // An entry with no values still yields one NaN, so every key owns at least one column.
      if (values.length < 1) {
         values = new double[1];
         values[0] = Double.NaN;
      }
      return values;
   }

   public void augmentWithMissingCategoryCrossings(final Scale[] aScales)
   {
      // The search is skipped when the map already holds at least as many keys as combinationCount
      // allows.
      if (infoMap.keySet().size() < combinationCount(aScales)) {
         final Range[] ranges = new Range[aScales.length];
         for (int i = 0; i < aScales.length; ++i) {
            ranges[i] = aScales[i].getDataRange();
         }
         for (Iterator i = new CombinationIterator(data.length, coordCount, yDim, ranges); i.hasNext(); ) {
            final double[][] newDataArray = (double[][]) i.next();
            // Each candidate is a single-column array with unit weight, so its key is built from
            // row 0.
            final IndexerKey key = new IndexerKey(newDataArray, new double[]{1}, 0, yDim, coordCount);
            // Only crossings absent from the map and close to an existing key under almostMatches
            // get an empty IndexerInfo, which later becomes a NaN placeholder; this must run
            // before makeSummaryData and getCases for them to see it.
            if (!infoMap.containsKey(key) && infoMapContainsSimilarRow(key, aScales)) {
               infoMap.put(key, new IndexerInfo(cases, yDim));
            }
         }
      }
   }

   private boolean infoMapContainsSimilarRow(final IndexerKey aKey, final Scale[] aScales)
   {
      for (Iterator i = infoMap.keySet().iterator(); i.hasNext(); ) {
         final IndexerKey key = (IndexerKey) i.next();
         if (key.almostMatches(aKey, aScales)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Multiplies 1 + getRange() of each coordinate scale except yDim; values 2 and 3 give 3 × 4 =
    * 12. The product is a double, so large counts do not wrap.
    */
   private double combinationCount(final Scale[] aScales)
   {
      double nCount = 1;
      for (int i = 0; i < coordCount; ++i) {
         if (i != yDim) {
            nCount *= 1 + aScales[i].getRange().getRange();
         }
      }
      return nCount;
   }

}
