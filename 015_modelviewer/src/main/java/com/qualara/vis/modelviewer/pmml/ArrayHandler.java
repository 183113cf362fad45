package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.Array;
import com.qualara.vis.modelviewer.exception.BadPMMLException;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * This handler deals with any PMML element that has to be handled as an array, i.e. n,
 * type, and contents.
 */
public class ArrayHandler
{

  public ArrayHandler() {}

  /**
   * Convert a DOM Node into an Array object.
   *
   * @param arrayNode the root DOM node to be made into a datamodel object
   * @return the extracted datamodel object
   * @throws BadPMMLException thrown if required attributes are not present or data is not valid
   */
  public Array process(Node arrayNode) throws BadPMMLException {
    Array array;
    // Attribute lookup uses the enum constant's name, so renaming the constant changes which XML
    // attribute is read.
    Map attrs = ElementHandler.getAttributes(arrayNode);
    String arrayType = (String) attrs.get(Array.ArrayAttribute.type.name());
    if ( null == arrayType ) {
      throw new BadPMMLException("type attribute is required in Array.");
    }
    // Array construction and content parsing may throw unchecked exceptions; both are turned into
    // BadPMMLException.
    try {
      array = new Array(arrayType);
      array.setArrayContent(arrayNode.getTextContent());
    } catch ( NumberFormatException e ) {
      throw new BadPMMLException("n attribute of Array must be integer.");
    } catch ( IllegalArgumentException e ) {
      throw new BadPMMLException(e);
    }
    return array;
  }

}
