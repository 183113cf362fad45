/*
 * Command-line tool that reads an ESRI shapefile with its matching .dbf attribute file and builds
 * a single-layer map tree, grouping shapes on one attribute and keeping a chosen set of
 * attributes. It then writes the map to the output file with MapFiler. All of the work happens in
 * the constructor, which reads its settings from the options parsed by CommandTool.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.support.util.CommandLineOptionParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ShapeConverter extends CommandTool {

    public static void main(String[] args) throws IOException, InterruptedException {
        new ShapeConverter(args);
    }

    public ShapeConverter(String[] args) throws IOException, InterruptedException {
        super(args);

        String inputFile = getInputFileName();
        String outputFile = getOutputFileName();

        String groupName = getAttributeToAggregateOn();
        String layer = getLayerName();
        String coordinateType = getCoordinateType();

        MapTreeNode map = buildMap(inputFile, groupName, layer, getLayerLevel(), options);

        // A write failure is only printed and the constructor returns normally.
        try {
            MapFiler.writeMap(map, outputFile, coordinateType, null, null, null);
        } catch (IOException ioe) {
            System.out.println("ShapeConverter failed to write " + outputFile);
        }
    }

    private MapTreeNode buildMap(String sourceFile, String groupName, String layers, int level, CommandLineOptionParser options) throws InterruptedException, IOException {


        DataBundle bundle = getDataBundle(sourceFile);
        int[] attributeIndices = getAttributesToKeep(bundle, options);
        int attributeIndex = getIndexOfAttributeToAggregateOn(bundle, groupName);

        MapTreeNode map = MapToolkit.buildSingleLayerMap(bundle,
                EsriShapefileReader.loadShapeFile(new File(sourceFile)),
                attributeIndex,
                attributeIndices,
                layers,
                level);

        return map;
    }

    public static DataBundle getDataBundle(String inputFileName) throws IOException {
        // Takes the last three characters off the input name and adds "dbf", so "roads.shp"
        // becomes "roads.dbf"; the name is expected to end in "shp".
        String dataFilePrefix = inputFileName.substring(0, inputFileName.length() - "shp".length());
        return EsriShapefileReader.loadDataFile(new File(dataFilePrefix + "dbf"));
    }

    /**
     * Uses an exact, case-sensitive match, returns the last matching index, and returns -1 when no
     * name matches.
     */
    public static int getIndexOfAttributeToAggregateOn(DataBundle bundle, String attr) {
        String[] groupNames = bundle.getAttributeNames();
        int answer = -1;
        for (int i = 0; i < groupNames.length; i++) {
            String name = groupNames[i];
            if (attr.equals(name)) {
                answer = i;
            }
        }
        return answer;
    }

    private int[] getAttributesToKeep(DataBundle bundle, CommandLineOptionParser options) {
        // Without the keep option, every attribute index is kept in order.
        String[] attributeNames = options.parseStringArray("k", "keep");
        int[] answer = null;
        if (attributeNames == null) {
            answer = new int[bundle.getAttributeNames().length];
            for (int i = 0; i < answer.length; i++) {
                answer[i] = i;
            }
        } else {

            String[] bundleAttrs = bundle.getAttributeNames();
            answer = new int[attributeNames.length];
            ArrayList attrNamesList = new ArrayList();
            attrNamesList.addAll(Arrays.asList(attributeNames));

            int cntr = 0;
            // Indices are collected in the bundle's attribute order, not in the order requested.
            for (int i = 0; i < bundleAttrs.length; i++) {
                String name = bundleAttrs[i];
                if (attrNamesList.contains(name)) {
                    answer[cntr] = i;
                    cntr++;
                }
            }
            // A requested name that is missing, or repeated in the request, leaves fewer matches
            // than requested; the tool then lists the available attributes and exits through
            // usageAndExit.
            if (cntr < answer.length) {
                String msg = "";
                for (int i = 0; i < bundleAttrs.length; i++) {
                    msg += bundleAttrs[i] + " ";
                }
                System.out.println(" Not all attributes asked for were found. Default is to keep all attriubtes.");
                System.out.println("Attributes found " + msg);
                usageAndExit();
            }
        }

        return answer;

    }

    private String getCoordinateType() {
        String type = options.parseString("c", "coordinates");
        // Defaults to "Longitude, Latitude" when the option is not given.
        if (type == null)
            return "Longitude, Latitude";
        return type;
    }

    @Override
    protected void usageAndExit() {
        String usage = "java ShapeConverter -i inputFile "
                + " -o outputFile -a attriubte to aggregate on -n layerName "
                + "[-l layer -k \"attributes,to,keep\" -c coordinateType]\n"
                + aggregateMsg
                + coordMsg
                + inputMsg
                + keepMsg
                + layerLevelMsg
                + outputMsg
                + layerNameMsg
                ;
        System.out.println(usage);
        // Ends the process with a non-zero status after printing the usage text.
        System.exit(-1);
    }

}
