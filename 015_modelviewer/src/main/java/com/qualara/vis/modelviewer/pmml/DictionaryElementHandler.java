/*
 * Builds the data model's field dictionaries from PMML: the first DataDictionary element yields
 * DataField objects and the first TransformationDictionary yields DerivedField objects, each
 * stored on the DataModel. makeField reads the attributes and Value children common to both kinds,
 * then branches so data fields take an optional Format element and derived fields an optional
 * Discretize element with its bins and intervals. A missing required attribute (name, value, field
 * or binValue) raises BadPMMLException, which propagates out of process.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataFieldFormat;
import com.qualara.vis.modelviewer.datamodel.common.DerivedField;
import com.qualara.vis.modelviewer.datamodel.common.Discretize;
import com.qualara.vis.modelviewer.datamodel.common.DiscretizeBin;
import com.qualara.vis.modelviewer.datamodel.common.Field;
import com.qualara.vis.modelviewer.datamodel.common.Interval;
import com.qualara.vis.modelviewer.datamodel.common.TransformationDictionary;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This element handler deals with the DataDictionary and
 * TransformationDictionary nodes.
 */
public class DictionaryElementHandler
    extends ElementHandler
{

    /**
     * Construct dictionary element handler.
     *
     * @param dataModel the datamodel being built.
     */
    public DictionaryElementHandler(DataModel dataModel) {
        super(dataModel);
    }

    @Override
    public void process(Document pmmlDoc)
        throws ModelViewerException
    {
        // Handle the DataDictionary node
        NodeList dataDictionaryNodes = pmmlDoc.getElementsByTagName("DataDictionary");
        // When no DataDictionary exists, setDataDictionary is not called at all, so whatever the
        // data model already held is left in place.
        if ( dataDictionaryNodes != null && dataDictionaryNodes.getLength() > 0 ) {
            // Create the datamodel object
            DataDictionary dataDictionary = new DataDictionary();

            // Handle all the DataField node elements
            NodeList dataFieldNodes =
                ( (Element) dataDictionaryNodes.item(0) ).getElementsByTagName("DataField");
            // getElementsByTagName matches all descendants, not only direct children, so every
            // DataField anywhere under the first DataDictionary is read.
            int dataFieldCount = dataFieldNodes.getLength();
            // The cast holds because makeField with derivedFlag false always constructs a
            // DataField.
            for ( int i = 0 ; i < dataFieldCount ; i++ ) {
                // Build DataField object from DataDictionary/DataField
                // element
                DataField dataField =
                    (DataField) makeField(dataFieldNodes.item(i), false);
                // Add DataField to datamodel dictionary
                dataDictionary.put(dataField.getName(), dataField);
            }

            dataModel.setDataDictionary(dataDictionary);
        }

        // handle the transformation dictionary node.
        NodeList transformationDictionaryNodes =
            pmmlDoc.getElementsByTagName("TransformationDictionary");
        if ( transformationDictionaryNodes != null
            && transformationDictionaryNodes.getLength() > 0 ) {
            TransformationDictionary transformationDictionary =
                new TransformationDictionary();
            // Only direct children are scanned here, and the name check skips whitespace text
            // nodes and any other child elements.
            NodeList derivedFieldNodes = transformationDictionaryNodes.item(0).getChildNodes();
            for ( int i = 0 ; i < derivedFieldNodes.getLength() ; i++ ) {
                if ( derivedFieldNodes.item(i).getNodeName().equals("DerivedField") ) {
                    // The cast holds because makeField with derivedFlag true always constructs a
                    // DerivedField.
                    DerivedField derivedField =
                        (DerivedField) makeField(derivedFieldNodes.item(i), true);
                    transformationDictionary.put(derivedField.getName(), derivedField);
                }
            }
            dataModel.setTransformationDictionary(transformationDictionary);
        }
    }

    private Field makeField(Node fieldNode, boolean derivedFlag)
        throws BadPMMLException
    {
        Field field;
        Map<String, String> attributes = getAttributes(fieldNode);

        String fieldName = attributes.get(FieldAttributes.name.toString());
        if ( null == fieldName ) {
            throw new BadPMMLException("Field doesn't have 'name' attribute.");
        }
        // This choice also drives the instanceof branch below, which picks Format handling for
        // data fields and Discretize handling for derived fields.
        if ( !derivedFlag ) {
            field = new DataField(fieldName);
        } else {
            field = new DerivedField(fieldName);
        }
        // Optional attributes go to the setters as-is, so an absent attribute arrives as null.
        field.setIndex(attributes.get(FieldAttributes.index.toString()));
        field.setDisplayName(attributes.get(FieldAttributes.displayName.toString()));
        field.setDataType(attributes.get(FieldAttributes.dataType.toString()));
        field.setOptype(attributes.get(FieldAttributes.optype.toString()));

        if ( fieldNode.hasChildNodes() ) {
            NodeList children = fieldNode.getChildNodes();

            // Gather Value nodes that are children of DataField
            Map<String, Value> valueMap = new LinkedHashMap<String, Value>();
            // Both maps keep first-insertion order and a repeated key keeps its first position but
            // takes the later Value; for values a, b, a the value map has two entries, the second
            // a in first place.
            Map valueIndexMap =
                new LinkedHashMap();
            for ( int i = 0 ; i < children.getLength() ; i++ ) {
                if ( children.item(i).getNodeName().equals("Value") ) {
                    Value value = makeValue(children.item(i));
                    valueMap.put(value.getValue(), value);
                    valueIndexMap.put(value.getIndex(), value);
                }
            }
            // Both maps are set only when the field node has children, so a childless field never
            // has these setters called.
            field.setValueMap(valueMap);
            field.setValueIndexMap(valueIndexMap);
        }

        if ( field instanceof DataField ) {
            processDataField((DataField) field, fieldNode);
        } else {
            processDerivedField((DerivedField) field, fieldNode);
        }
        return field;
    }

    /**
     * Attribute lookups use toString of these constants, which for an enum is the constant name,
     * so each name must match the PMML attribute spelling exactly.
     */
    private enum FieldAttributes {
        index, name, displayName, optype, dataType, taxonomy, isCyclic
    }

    private Value makeValue(Node valueNode)
        throws BadPMMLException
    {
        Value value;
        Map<String, String> attributes = getAttributes(valueNode);
        String strValue = attributes.get(Value.ValueAttributes.value.toString());
        if ( null == strValue ) {
            throw new BadPMMLException("Value doesn't have 'value' attribute.");
        }
        value = new Value(strValue);
        value.setDisplayValue(attributes.get(Value.ValueAttributes.displayValue.toString()));
        value.setProperty(attributes.get(Value.ValueAttributes.property.toString()));
        // A Value's index comes from the same index attribute name that fields use.
        value.setIndex(attributes.get(FieldAttributes.index.toString()));
        return value;
    }

    private void processDataField(DataField field, Node dataFieldNode)
    {
        // The search covers all descendants, so the first Format element anywhere under the
        // DataField is used and any later ones are ignored.
        NodeList list = ( (Element) dataFieldNode ).getElementsByTagName("Format");
        if ( null != list && list.getLength() > 0 ) {
            DataFieldFormat dataFieldFormat =
                makeDataFieldFormatExtension(list.item(0));
            field.setFormat(dataFieldFormat);
        }
    }

    private DataFieldFormat makeDataFieldFormatExtension(Node formatNode)
    {
        Map<String, String> attr = getAttributes(formatNode);
        // Every attribute of the Format element is passed on as a map, not just a fixed set.
        return new DataFieldFormat(attr);
    }

    private void processDerivedField(DerivedField derivedField, Node derivedFieldNode)
        throws BadPMMLException
    {

        // Like Format, only the first Discretize descendant is used.
        NodeList list =
            ( (Element) derivedFieldNode ).getElementsByTagName("Discretize");
        if ( null != list && list.getLength() > 0 ) {
            Discretize discretize = makeDiscretize(list.item(0));
            derivedField.setDiscretize(discretize);
        }
    }

    private Discretize makeDiscretize(Node discretizeNode)
        throws BadPMMLException
    {
        Discretize discretize;
        Map attributes = getAttributes(discretizeNode);
        String field = (String) attributes.get(Discretize.DiscretizeAttribute.field.toString());
        if ( null == field ) {
            throw new BadPMMLException("Discretize doesn't have 'field' attribute.");
        }
        discretize = new Discretize(field);
        discretize.setDataType((String) attributes.get(Discretize.DiscretizeAttribute.dataType.toString()));
        discretize.setDefaultValue((String) attributes.get(Discretize.DiscretizeAttribute.defaultValue.toString()));
        discretize.setMapMissingTo((String) attributes.get(Discretize.DiscretizeAttribute.mapMissingTo.toString()));
        // ensure the bins are sorted
        Map binMap = new TreeMap();
        // Bins are keyed by their binValue string in a TreeMap, so order is lexicographic rather
        // than numeric, for example "10" sorts before "2", and a repeated binValue keeps only the
        // last bin. The map is set only when the Discretize node has children.
        if ( discretizeNode.hasChildNodes() ) {
            NodeList children = discretizeNode.getChildNodes();
            for ( int i = 0 ; i < children.getLength() ; i++ ) {
                if ( children.item(i).getNodeName().equals("DiscretizeBin") ) {
                    DiscretizeBin discretizeBin =
                        makeDiscretizeBin(children.item(i));
                    binMap.put(discretizeBin.getBinValue(), discretizeBin);
                }
            }
            discretize.setDiscretizeBinMap(binMap);
        }

        return discretize;
    }

    private DiscretizeBin makeDiscretizeBin(Node discretizeBinNode)
        throws BadPMMLException
    {
        Map attr = getAttributes(discretizeBinNode);
        String binValue = (String) attr.get("binValue");
        if ( null == binValue ) {
            throw new BadPMMLException("binValue is required attribute for DiscretizeBin.");
        }
        DiscretizeBin discretizeBin = new DiscretizeBin(binValue);
        if ( discretizeBinNode.hasChildNodes() ) {
            NodeList children = discretizeBinNode.getChildNodes();
            for ( int i = 0 ; i < children.getLength() ; i++ ) {
                // Each Interval child is passed to setInterval in document order.
                if ( children.item(i).getNodeName().equals("Interval") ) {
                    Interval interval = makeInterval(children.item(i));
                    discretizeBin.setInterval(interval);
                }
            }
        }
        return discretizeBin;
    }

    private Interval makeInterval(Node intervalNode)
        throws BadPMMLException
    {

        Map attrs = getAttributes(intervalNode);
        // closure is null when the attribute is absent and is passed to the constructor as is.
        String closure = (String) attrs.get(Interval.IntervalAttribute.closure.name());
        try {
            Interval newInterval = new Interval(closure);
            newInterval.setLeftMargin((String) attrs.get(Interval.IntervalAttribute.leftMargin.name()));
            newInterval.setRightMargin((String) attrs.get(Interval.IntervalAttribute.rightMargin.name()));
            return newInterval;
        } catch (IllegalArgumentException e) {
            throw new BadPMMLException(e);
        }
    }

}
