/*
 * Reads the first ClusteringModel element of a parsed PMML document and fills a ClusteringModel
 * from its attributes, its ModelStats and its Output fields. The result is stored on the shared
 * data model, whose type is then set to Cluster. The univariate stats are read from DOM nodes that
 * are then detached from the document, so the parse changes the document it reads. Any later
 * handler searching the same document will not find those nodes.
 */
package com.qualara.vis.modelviewer.pmml.cluster;

import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.ModelStats;
import com.qualara.vis.modelviewer.datamodel.common.OutputField;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.PMMLParsingException;
import com.qualara.vis.modelviewer.pmml.ElementHandler;
import com.qualara.vis.modelviewer.pmml.UnivariateStatsHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClusteringModelElementHandler extends ElementHandler {

    public ClusteringModelElementHandler(DataModel dm) {
       super(dm);
    }

    @Override
    public void process(Document doc) throws ModelViewerException {
        // Only the first ClusteringModel in document order is used. A document without one leaves
        // the data model untouched.
        if(doc.getElementsByTagName(ClusterPmmlTags.CLUSTER_MODEL).getLength() > 0) {
            Node n = doc.getElementsByTagName(ClusterPmmlTags.CLUSTER_MODEL).item(0);
            Element e = (Element) n;

            ClusteringModel clmod = new ClusteringModel();
            clmod.setAlgorithmName(e.getAttribute("algorithmName"));
            clmod.setFunctionName(e.getAttribute("functionName"));
            clmod.setModelClass(e.getAttribute("modelClass"));
            clmod.setModelName(e.getAttribute("modelName"));

            processModelStats(n,clmod);
            processOutput(n, clmod);

            dataModel.setModelType(DataModel.ModelType.Cluster);
            dataModel.setClusteringModel(clmod);                            
        }        
    }
    
    /**
     * Model stats already on the data model are kept as they are. A ModelStats under this model is
     * parsed only when none exist yet. If the data model had none and no ModelStats element is
     * found, null is stored.
     */
    private void processModelStats(Node modelNode, ClusteringModel cm) throws PMMLParsingException {
    	ModelStats modelStats = dataModel.getModelStats();
    	if (modelStats == null) {    		
    		NodeList modelStatsNodeList = ((Element)modelNode).getElementsByTagName("ModelStats");
    		if (modelStatsNodeList.getLength() > 0) {
    			Node node = modelStatsNodeList.item(0);
    			modelStats = makeModelStats(node);
    		}
    		dataModel.setModelStats(modelStats);
    	}
    	if (modelStats != null) {    		
    		dataModel.setModelStats(modelStats);            
    	}
    }
    
    /**
     * Builds one ModelStats with one entry per UnivariateStats descendant, in document order.
     */
    private ModelStats makeModelStats(Node statsNode) throws PMMLParsingException {
    	ModelStats modelStats = new ModelStats();
        NodeList univariateStatsNodeList = ((Element)statsNode).getElementsByTagName("UnivariateStats");
        int numStats = univariateStatsNodeList.getLength();
        Node[] snodes = null;
        // The nodes are copied to an array before any removal. The NodeList from
        // getElementsByTagName is live, so removing a node while indexing it directly would shift
        // later items and skip every second one.
        if (numStats > 0) {
        	snodes = new Node[numStats];
            for (int j = 0; j < numStats; j++){
            	snodes[j] = univariateStatsNodeList.item(j);
            }
            for (int index = 0; index < numStats; index++) {
                UnivariateStatsHandler handler = new UnivariateStatsHandler();
                modelStats.addUnivariateStats(handler.process(snodes[index]));
                // Detached after parsing so that later tag searches over the same DOM no longer
                // find these stats.
                snodes[index].getParentNode().removeChild(snodes[index]);
            }
        }
    	return modelStats;
    }

    /**
     * Copies every OutputField under the first Output element, searched at any depth, into the
     * model. If there is no Output element, the model's output list is left unchanged.
     */
    private void processOutput(Node n, ClusteringModel cm) {
    	NodeList nodelist = ((Element)n).getElementsByTagName("Output");    	
    	if(nodelist.getLength() <=0) {
    		// no output node, ignore
    		return;
    	}
    	
    	Node outputnode = nodelist.item(0);
    	
    	NodeList outputfieldnodelist = ((Element)outputnode).getElementsByTagName("OutputField");
    	
    	ArrayList<OutputField> outputfield = new ArrayList<OutputField>(outputfieldnodelist.getLength());
    	
    	for(int i=0; i<outputfieldnodelist.getLength();i++) {
    		// DOM getAttribute returns an empty string for an absent attribute, so missing values
    		// reach the OutputField as "" rather than null.
    		Element attr = (Element) outputfieldnodelist.item(i);
    		String name = attr.getAttribute("name");
    		String displayName = attr.getAttribute("displayName");
    		String optype = attr.getAttribute("optype");
    		String dataType = attr.getAttribute("dataType");
    		String targetField = attr.getAttribute("targetField");
    		String feature = attr.getAttribute("feature");
    		String value = attr.getAttribute("value");
    		    		
    		
    		OutputField output = new OutputField();
    		output.setDataType(dataType);
    		output.setDisplayName(displayName);
    		output.setFeature(feature);
    		output.setName(name);
    		output.setOptype(optype);
    		output.setTargetField(targetField);
    		output.setValue(value);    		
    		
    		outputfield.add(output);    		 	
    		
    	}
    	// Replaces the model's output list, even with an empty one when Output has no OutputField.
    	cm.setOutputField(outputfield);
    }




}
