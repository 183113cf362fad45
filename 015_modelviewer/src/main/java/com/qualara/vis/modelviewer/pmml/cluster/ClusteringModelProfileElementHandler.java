/*
 * Reads the first ClusteringModelProfile of a PMML document in three passes: Cluster elements,
 * UnivariateStats, then named Partition elements. Each Cluster is added to the data model's
 * clustering model, so that model must already be set, as ClusteringModelElementHandler does. Each
 * pass searches at any depth under the profile. UnivariateStats and PartitionFieldStats nodes are
 * removed from the DOM once read. Because of this, the order of the passes and of any other
 * handlers on the same document affects what each one finds.
 */
package com.qualara.vis.modelviewer.pmml.cluster;

import com.qualara.vis.modelviewer.datamodel.Array;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Partition;
import com.qualara.vis.modelviewer.datamodel.PartitionFieldStats;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.PMMLParsingException;
import com.qualara.vis.modelviewer.pmml.ArrayHandler;
import com.qualara.vis.modelviewer.pmml.ElementHandler;
import com.qualara.vis.modelviewer.pmml.ElementParser;
import com.qualara.vis.modelviewer.pmml.NumericInfoHandler;
import com.qualara.vis.modelviewer.pmml.PMMLReadException;
import com.qualara.vis.modelviewer.pmml.UnivariateStatsHandler;
import com.qualara.vis.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClusteringModelProfileElementHandler extends ElementHandler {

    public ClusteringModelProfileElementHandler(DataModel dm) {
        super(dm);
    }

    @Override
    public void process(Document doc) throws ModelViewerException {
        // Only the first profile element is used. Without one, nothing is changed.
        NodeList cmpl = doc.getElementsByTagName(ClusterPmmlTags.CLUSTERING_MODEL_PROFILE);

        if(cmpl.getLength() > 0) {
            Node clmn = cmpl.item(0);
            Element e = (Element) clmn;

            NodeList cpl = e.getElementsByTagName("Cluster");
            int nclusters = cpl.getLength();
            for(int i=0; i<nclusters; i++) {
                Element ele = (Element) cpl.item(i);
                String name = ele.getAttribute("name");
                // The size stays 0 when the attribute is absent or not an integer. Absent gives
                // "", which makes parseInt throw; the trace is printed and parsing goes on.
                int size = 0;
                try {
                    size = Integer.parseInt(ele.getAttribute("size"));
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                }

                Cluster cluster = new Cluster();
                cluster.setClusterName(name);
                cluster.setSize(size);

                NodeList customCluster = ele.getElementsByTagName("CustomCluster");
                if(customCluster.getLength()>0) {
                    Element custele = (Element) customCluster.item(0);
                    String nname = custele.getAttribute("name");
                    String label = custele.getAttribute("label");
                    String description = custele.getAttribute("description");

                    cluster.setLabel(label);
                    cluster.setCustomDescription(description);

                    // Extensions are read only when a CustomCluster exists, and they are searched
                    // from the outer Cluster element, not from the CustomCluster.
                    processExtensions(cluster,ele);
                }

                dataModel.getClusteringModel().addCluster(cluster);


            }

            // The live NodeList is copied to an array first, because the loop below removes each
            // node.
            NodeList unilist =  ((Element)clmn).getElementsByTagName("UnivariateStats");
            Node unode[] = null;
            int nfields = unilist.getLength();
            unode = new Node[nfields];
            for(int i = 0; i < nfields; i++){
                unode[i] = unilist.item(i);
            }

            for (int index = 0; index < nfields; index++) {
                Element uele = (Element) unode[index];
                String field = uele.getAttribute("field");
                // Stats without a field attribute are not stored but are still removed from the
                // document.
                if(field != null && field.length() > 0) {
                    UnivariateStatsHandler handle = new UnivariateStatsHandler();
                    dataModel.addUnivarStatsMap(handle.process(uele));
                }
                uele.getParentNode().removeChild(uele);
            }


            Partition partition = null;

            Log.info("Before parsing partition list");

            // Nameless partitions are skipped, so makePartition is only reached with a non-empty
            // name.
            NodeList partitionlist = ((Element)clmn).getElementsByTagName("Partition");
            int npartitions = partitionlist.getLength();
            for(int i = 0; i < npartitions; i++) {
                Element partele = (Element) partitionlist.item(i);
                String pname = partele.getAttribute("name");
                if(pname != null && pname.length() >0 ) {
                    partition = makePartition(partele);
                    dataModel.addPartitionMap(partition);
                }
            }

            Log.info("After parsing partition list");
        }

    }



    /**
     * Reads the name through the base class attribute map, keyed by the name of the enum constant.
     * It returns null if the name is missing.
     */
    private Partition makePartition(Element element) throws PMMLParsingException{
        Partition partition = null;
        Map attMap = getAttributes(element);
        String name = (String)attMap.get(Partition.PartitionAttribute.name.name());
        if(null != name) {
            partition = new Partition(name);
            partition.setPartitionFieldStatsMap(makePartitionFieldStatsMap(element));
        }
        return partition;
    }

    /**
     * Maps field name to stats for every PartitionFieldStats under the partition. If two entries
     * share a field, the later one overwrites the earlier. Entries without a field are dropped but
     * still removed from the DOM.
     */
    private Map<String, PartitionFieldStats> makePartitionFieldStatsMap(Node node)  throws PMMLParsingException{
        Map<String, PartitionFieldStats> fieldStatsMap = new HashMap<String, PartitionFieldStats>();
        NodeList fieldStatsList = ((Element)node).getElementsByTagName("PartitionFieldStats");
        int numFieldStats = fieldStatsList.getLength();
        Node[] snodes = null;
        // As above, nodes are copied out of the live list before they are removed.
        snodes = new Node[numFieldStats];
        for (int j =0; j < numFieldStats; j++){
            snodes[j] = fieldStatsList.item(j);
        }

        for (int index = 0; index < numFieldStats; index++) {
            Element fieldStatsNode = (Element) snodes[index];
            String name = fieldStatsNode.getAttribute("field");
            if (name != null && name.length() > 0){
                PartitionFieldStats stats = makePartitionFieldStats(fieldStatsNode);
                fieldStatsMap.put(name,stats);
            }
            fieldStatsNode.getParentNode().removeChild(fieldStatsNode);
        }
        return fieldStatsMap;
    }

    /**
     * Each part is optional. The first NumericInfo and the first Counts are read when present. The
     * first Array is stored as the frequency array only if its type is INT. The second Array is
     * stored as the centroid only if its type is REAL. For example, Array INT followed by Array
     * REAL sets both. A single REAL array sets neither.
     */
    private PartitionFieldStats makePartitionFieldStats(Element node)  throws PMMLParsingException{
        PartitionFieldStats stats = new PartitionFieldStats();
        NodeList numericInfoList = node.getElementsByTagName("NumericInfo");
        if(numericInfoList.getLength() > 0){
            Node numericInfo = numericInfoList.item(0);
            stats.setNumericInfo(NumericInfoHandler.process(numericInfo));
        }
        NodeList countsList = node.getElementsByTagName("Counts");
        if(countsList.getLength()>0){
            Element counts = (Element)countsList.item(0);
            stats.setInvalidFreq(ElementParser.getIntAttributeValue(counts, "invalidFreq"));
            stats.setMissingFreq(ElementParser.getIntAttributeValue(counts, "missingFreq"));
            stats.setTotalFreq(ElementParser.getIntAttributeValue(counts, "totalFreq"));
        }
        NodeList fieldArrayList = node.getElementsByTagName("Array");
        int nfields = fieldArrayList.getLength();
        if(nfields>0) {
            Node nod = fieldArrayList.item(0);
            Array array = null;
            ArrayHandler ah = new ArrayHandler();
            array = ah.process(nod);
            // Any exception from the type check is discarded silently here, but printed for the
            // second array below.
            try {
                if(array.getType() == Array.ArrayType.INT) {
                    stats.setFrequencyArray(array);
                }
            } catch(Exception ex)
            {
            }

        }

        if(nfields>1){
            Node nod = fieldArrayList.item(1);
            Array array = null;
            ArrayHandler ah = new ArrayHandler();
            array = ah.process(nod);
            try {
                if(array.getType() == Array.ArrayType.REAL) {
                    stats.setCentroidArray(array);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return stats;
    }

    /**
     * Sets only the name, label and description, not the size or importances. The cluster keeps
     * the outer element's name, because setClusterName runs before the CustomCluster's name is
     * read.
     */
    public void processCluster(Element ele, Cluster cluster) {

        String name = ele.getAttribute("name");

        cluster.setClusterName(name);

        NodeList customCluster = ele.getElementsByTagName("CustomCluster");
        if(customCluster.getLength()>0) {
            Element custele = (Element) customCluster.item(0);
            name = custele.getAttribute("name");
            String label = custele.getAttribute("label");
            String description = custele.getAttribute("description");

            cluster.setLabel(label);
            cluster.setCustomDescription(description);


        }

    }

    /**
     * Scans the Extension descendants of the cluster in order. The first one named Importance
     * whose first Array converts to doubles sets the importances and ends the scan. If the
     * conversion throws PMMLReadException, the trace is printed and the scan moves on to the next
     * extension.
     */
    private void processExtensions(Cluster cluster, Element ele) throws BadPMMLException {
        NodeList extensions = ele.getElementsByTagName("Extension");
        int exLength = extensions.getLength();
        for(int i =0; i< exLength; i++) {
            Element extension = (Element) extensions.item(i);
            String name = extension.getAttribute("name");
            if("Importance".equals(name)) {
                NodeList arrays = extension.getElementsByTagName("Array");
                if(arrays.getLength()>0) {
                    ArrayHandler ah = new ArrayHandler();
                    Node array = arrays.item(0);
                    Array a = ah.process(array);
                    double[] impVals = null;
                    try {
                        impVals = a.toDoubleArray();
                        cluster.setImportances(impVals);
                        return;
                    } catch(PMMLReadException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
