/*
 * Copies cluster labels and custom descriptions from the DataModel's clustering model into the
 * PMML DOM. Each CustomCluster element whose grandparent is a Cluster element is matched to the
 * model cluster whose name equals that Cluster's name attribute. Its label and description
 * attributes are overwritten only when they differ from the model's values. CustomCluster elements
 * with no matching model cluster keep their attributes as they are.
 */
package com.qualara.vis.modelviewer.pmml.revisor;

import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.DataModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClusterLabelDesElementModify extends ElementModify{

    public ClusterLabelDesElementModify(DataModel dataModel) {
        super(dataModel);
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.modelviewer.pmml.revisor.ElementModify#process(org.w3c.dom.Document)
     */
    @Override
    public void process(Document document) {
        //1 Get all of CustomCluster nodes.
        NodeList nodeList = document.getElementsByTagName("CustomCluster");
        //2 Find <CustomCluster> nodes whose grandparent is <Cluster>
        for(int i = 0; i < nodeList.getLength(); i++ ){
            Node clusterNode = nodeList.item(i);
            if(clusterNode.getNodeType() == Node.ELEMENT_NODE){
                // The test is on the grandparent, so exactly one element lies between Cluster and
                // CustomCluster.
                Node parentNode = clusterNode.getParentNode().getParentNode();
                if(parentNode.getNodeName().equals("Cluster")){
                    //3 Get Cluster name.
                    String clusterName = ((Element)parentNode).getAttribute("name");
                    // getAttribute returns an empty string rather than null for an absent
                    // attribute, so equals can be called without a null check; an absent label
                    // therefore counts as different from any non-empty model label and is written.
                    String label = ((Element)clusterNode).getAttribute("label"); 
                    String description = ((Element)clusterNode).getAttribute("description"); 
                    
                    for(Cluster cluster : dataModel.getClusteringModel().getClusters()){
                        if(clusterName != null && clusterName.equals(cluster.getClusterName())){
                            if(!label.equals(cluster.getLabel())){
                                ((Element)clusterNode).setAttribute("label", cluster.getLabel());
                            }
                            
                            if(!description.equals(cluster.getCustomDescription())){
                                ((Element)clusterNode).setAttribute("description", cluster.getCustomDescription());
                            }
                            
                            // Stops at the first model cluster with this name, so later clusters
                            // that share the name are never consulted.
                            break;
                        }
                    }
                }
            }
        }     
    }

    
}
