package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.ConditionalTable;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ConditionalTableElementHandler
  extends ElementHandler
{

  /**
   * Builds one ConditionalTable per ConditionalTable child of the first ConditionalTables element,
   * keyed by field name.
   */
  public ConditionalTableElementHandler(DataModel dataModel) {
    super(dataModel);
  }

  @Override
  public void process(Document pmmlDoc) throws ModelViewerException {
    Log.info("ConditionalTableElementHandler -- process conditional table begin");
    // allocating map
    Map<String, ConditionalTable> tables = new LinkedHashMap<String, ConditionalTable>();

    // getting ConditionalTables node
    Node tablesNode = pmmlDoc.getElementsByTagName("ConditionalTables").item(0);
    if ( tablesNode != null && tablesNode.hasChildNodes() ) {

      NodeList list = tablesNode.getChildNodes();

      // processing all nodes in NodeList
      for ( int i = 0 ; i < list.getLength() ; i++ ) {
        Node node = list.item(i);

        // processing ConditionalTable node
        if ( node.getNodeName().equals("ConditionalTable") ) {
          ConditionalTable curTable = makeConditionalTable(node);
          // A later table with the same fieldName replaces the earlier one, keeping the original
          // insertion position in the LinkedHashMap.
          tables.put(curTable.getAttFieldName(), curTable);
        }
      }
    }

    // setting the conditional tables
    Log.info("ConditionalTableElementHandler -- process conditional table end");
    // An empty map is still set when no ConditionalTables element exists.
    dataModel.setConditionalTables(tables);
  }

  // making ConditionalTable object for given node.
  private ConditionalTable makeConditionalTable(Node node) throws BadPMMLException {

    Map attributes = getAttributes(node);

    String fieldName = (String) attributes.get("fieldName");
    if ( null == fieldName ) {
      throw new BadPMMLException("fieldName is required in ConditionalTable.");
    }

    ConditionalTable result = new ConditionalTable(fieldName);

    String strParentsNum = (String) attributes.get("parentsNumber");

    int parentsNum = 0;

    if ( strParentsNum != null ) {

      // A non-numeric parentsNumber throws an unchecked NumberFormatException rather than
      // BadPMMLException.
      parentsNum = Integer.parseInt(strParentsNum);
    }

    result.setParentsNumber(parentsNum);

    String[] names = null;

    if ( node.hasChildNodes() ) {

      // getting list of children
      NodeList children = node.getChildNodes();

      // making table of rows
      ArrayList<String> rows = new ArrayList<String>();

      for ( int j = 0 ; j < children.getLength() ; j++ ) {
        Node child = children.item(j);

        // if reference to 'names'
        if ( child.getNodeName().equals("names") ) {
          String nDelim = ";";
          // buffering names: one part per parent plus the remaining condition names
          names = child.getFirstChild().getNodeValue().split(nDelim, parentsNum + 1);
          result.setNames(FormatUtil.getStringArrayFromSemiColonSeparatedString(child.getFirstChild()
            .getNodeValue()));

        } else if ( child.getNodeName().equals("row") ) {

          // adding node's value to rows
          rows.add(child.getFirstChild().getNodeValue());
        }
      }

      // setting combination list
      result.setRowList(rows);
    }

    if ( names != null ) {

      // the part after the parent names holds the condition names
      result.setConditionNames(names[parentsNum].trim().split("\\s*;\\s*"));

      // checking if there are any supporting variables
      if ( parentsNum > 0 ) {

        String[] par = new String[parentsNum];
        for ( int i = 0 ; i < parentsNum ; i++ ) {
          par[i] = names[i].trim();
        }

        // setting variable names
        result.setParentNames(par);
      }
    }

    return result;
  }
}
