/*
 * Turns box-plot summary numbers into one flat array of values, and main prints one sample result.
 */
package com.qualara.vis.modelviewer.util;

import java.util.ArrayList;
import java.util.List;

public class SourceCreator
{
    public static void main(String[] args)
    {
        double[] r = createBoxPlotSourceFromParameter(null, -7, -5, 0, 2, 2, new double[]{9,10,11});
        for(double d : r)
        {
            System.out.print(d + ",");
        }
    }
    
    /**
     * Output order is the padded low side, then categories, then the padded high side. Tracing
     * main: the low side [-7, -5] gets one more -5. The high side [9, 10, 11, 2, 2] gets four more
     * 2s, making 9 values. The low side is then padded with six -5s, giving -7, eight -5s, 0, 9,
     * 10, 11 and six 2s, 19 values in all.
     */
    public static double[] createBoxPlotSourceFromParameter(double[] lowOutliers,double lowCenter,double median,double categories,double pct75,double highCenter,double[] highOutliers)
    {
        List<Double> formatedinputLowerWisker = new ArrayList<Double>();
        
        if (null != lowOutliers && lowOutliers.length != 0)
        {
            for (double d : lowOutliers)
            {
                formatedinputLowerWisker.add(d);
            }
        }
        formatedinputLowerWisker.add(lowCenter);
        formatedinputLowerWisker.add(median);
        
        int boxSize = formatedinputLowerWisker.size();
        // Adds median once for each existing entry but one, so n low values become 2n-1.
        for (int i = 1; i < boxSize; i++)
        {
            formatedinputLowerWisker.add(median);
        }
        
        List<Double> formatedinputHighWisker = new ArrayList<Double>();
        
        if (null != highOutliers && highOutliers.length != 0)
        {
            for (double d : highOutliers)
            {
                formatedinputHighWisker.add(d);
            }
        }
        formatedinputHighWisker.add(highCenter);
        formatedinputHighWisker.add(pct75);
        
        boxSize = formatedinputHighWisker.size();
        for (int i = 1; i < boxSize; i++)
        {
            formatedinputHighWisker.add(pct75);
        }
        
        // Pads the shorter side until both sides have the same length.
        if (formatedinputLowerWisker.size() != formatedinputHighWisker.size())
        {
    
            List<Double> complementList = formatedinputLowerWisker.size() < formatedinputHighWisker.size() ? formatedinputLowerWisker
                    : formatedinputHighWisker;
            int complementSize = Math.abs(formatedinputLowerWisker.size() - formatedinputHighWisker.size());
    
            for (int i = 0; i < complementSize; i++)
            {
                // Each pad copies the middle element of the list as it stands at that moment.
                complementList.add(complementList.get(complementList.size() / 2));
            }
        }
        
        formatedinputLowerWisker.add(categories);
        formatedinputLowerWisker.addAll(formatedinputHighWisker);
        
        double[] r = new double[formatedinputLowerWisker.size()];
        
        for (int i = 0; i < r.length; i++)
        {
            r[i] = formatedinputLowerWisker.get(i);
        }
        return r;
    }

   
}
