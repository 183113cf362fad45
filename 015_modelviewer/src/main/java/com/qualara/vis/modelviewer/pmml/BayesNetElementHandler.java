/*
 * Reads the LinkSource element that sits directly under a BayesNetModel element, turns its names
 * and row children into a LinkSource table, and stores that table on the shared DataModel along
 * with the BN model type. Each row entry is replaced by what dataModel.getVariableName returns for
 * it, so the result depends on the data model's state when process is called.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.LinkSource;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the LinkSource element of the BayesNetModel element.
 */
class BayesNetElementHandler
  extends ElementHandler
{

  /**
   * @param dataModel the model created from the input PMML.
   */
  public BayesNetElementHandler(DataModel dataModel) {
    super(dataModel);
  }

  @Override
  public void process(Document pmmlDoc) throws ModelViewerException {
    Log.info("BayesNetElementHandler process-begin");

    NodeList knodes = pmmlDoc.getElementsByTagName("LinkSource");

    LinkSource curLinkSource = null;
    // getElementsByTagName searches the whole document, so the parent-name check is what limits
    // this to LinkSource elements belonging to a BayesNetModel; others are skipped.
    for ( int i = 0 ; i < knodes.getLength() ; i++ ) {
      if ( knodes.item(i).getParentNode().getNodeName().equals("BayesNetModel") ) {
        curLinkSource = makeLinkSourceTable(knodes.item(i));
        dataModel.setBayesianLinkSource(curLinkSource);
        dataModel.setModelType(DataModel.ModelType.BN);
        // Only the first matching LinkSource in document order is used, and the model type is set
        // only when one is found.
        break; // only allowing one BayesianLinkSource per model
      }
    }
    Log.info("BayesNetElementHandler process-end");
  }

  private LinkSource makeLinkSourceTable(Node linkSourceNode) {
    Log.info("BayesNetElementHandler -- make LinkSource begin");

    List<String[]> rows = new ArrayList<String[]>();
    // Stays null if the LinkSource has no names child, and LinkSource is then built with null
    // names.
    String[] names = null;

    if ( linkSourceNode.hasChildNodes() ) {
      NodeList children = linkSourceNode.getChildNodes();

      for ( int i = 0 ; i < children.getLength() ; i++ ) {
        if ( children.item(i).getNodeName().equals("names") ) {
          // Unlike row entries, the names are kept exactly as split and are not passed through
          // getVariableName.
          names =
                            StringUtilities.toArray(children.item(i).getFirstChild().getNodeValue(), ';', true);
        } else if ( children.item(i).getNodeName().equals("row") ) {
          String modelName = children.item(i).getFirstChild().getNodeValue();
          String[] item = StringUtilities.toArray(modelName, ';', true);

          // fix names
          for ( int j = 0 ; j < item.length ; j++ ) {
            // Overwrites the split entry in place, so the stored row holds the data model's
            // variable names rather than the raw PMML text.
            item[j] = dataModel.getVariableName(item[j]);
          }
          rows.add(item);
        }
      }
    }
    Log.info("BayesNetElementHandler -- make LinkSource end");
    // creating LinkSource when all information is set
    return new LinkSource(names, rows);
  }

}
