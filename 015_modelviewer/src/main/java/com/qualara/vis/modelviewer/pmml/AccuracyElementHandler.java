package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.ConfusionMatrix;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Goodness;
import com.qualara.vis.modelviewer.datamodel.ModelQuality;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the ModelQuality and ConfusionMatrix nodes.
 */
class AccuracyElementHandler
  extends ElementHandler
{

  /**
   * Create a new ModelQuality handler.
   *
   * @param dataModel the model to update.
   */
  AccuracyElementHandler(DataModel dataModel) {
    super(dataModel);
  }

  @Override
  public void process(Document pmmlDoc) throws ModelViewerException {
    // get the nodes
    NodeList modelQualityNodes = pmmlDoc.getElementsByTagName("ModelQuality");
    if ( modelQualityNodes.getLength() == 0 ) {
      // no ModelQuality node present
      return;
    }
    // Only the first ModelQuality element in the document is used; any later ones are ignored.
    Node modelQualityNode = modelQualityNodes.item(0);
    Map attrs = getAttributes(modelQualityNode);

    // first determine if this is not targetless and thus represented by a map.
    String targetField = (String) attrs.get("targetField");
    // Without a targetField the data model is left untouched, so no ModelQuality is set.
    if ( targetField == null ) {
      // targetless models aren't being handled at this point.
      return;
    }

    ModelQuality modelQuality = new ModelQuality(targetField);
    modelQuality.setDataUsage((String) attrs.get("dataUsage"));
    modelQuality.setDataName((String) attrs.get("dataName"));
    // The goodness list is never null; it is empty when no Goodness element exists.
    modelQuality.setGoodnesses(makeGoodnessList(modelQualityNode));
    // The confusion matrix may be null when ModelQuality has no ConfusionMatrix child.
    modelQuality.setConfusionMatrix(makeConfusionMatrix(modelQualityNode));
    dataModel.setModelQualityNode(modelQuality);
  }

  private ArrayList<Goodness> makeGoodnessList(Node modelQualityNode) {
    ArrayList<Goodness> goodnessArray = new ArrayList<Goodness>();
    // getElementsByTagName searches all descendants, so Goodness elements nested at any depth
    // under ModelQuality are collected, in document order.
    NodeList goodnessNodes = ( (Element) modelQualityNode ).getElementsByTagName("Goodness");
    if ( goodnessNodes.getLength() > 0 ) {
      for ( int i = 0 ; i < goodnessNodes.getLength() ; i++ ) {
        Node goodnessNode = goodnessNodes.item(i);
        Goodness goodness = new Goodness(goodnessNode);
        goodnessArray.add(goodness);
      }
    }
    return goodnessArray;
  }

  /**
   * Only direct children are searched, unlike the Goodness lookup, and the first ConfusionMatrix
   * found wins.
   */
  private ConfusionMatrix makeConfusionMatrix(Node modelQualityNode) {
    ConfusionMatrix cm = null;
    if ( modelQualityNode.hasChildNodes() ) {
      NodeList childNodes = modelQualityNode.getChildNodes();
      for ( int i = 0 ; i < childNodes.getLength() ; i++ ) {
        // Model Quality has exactly one confusion matrix child
        Node childNode = childNodes.item(i);
        if ( childNode.getNodeName().equals("ConfusionMatrix") ) {
          cm = new ConfusionMatrix(childNode);
          break;
        }
      }
    }
    return cm;
  }

}
