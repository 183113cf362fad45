/*
 * Turns a PMML document into a TreeModel in one pass over its DOM: read parses the text, fills
 * mDictionary from the DataDictionary fields, picks the TreeModel by index, builds Metadata from
 * its MiningSchema, then reads the Node tree depth first. The order matters: mining fields and
 * predicate fields are looked up in mDictionary, and whether scores are parsed as numbers depends
 * on the target found in the schema. mNextId numbers nodes in the order readNode meets them. Every
 * failure surfaces as a TreeModelException with a message key.
 */
package com.qualara.tree.treemodel.parser;

import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.tree.treemodel.exceptions.TreeModelException;
import com.qualara.tree.treemodel.internal.Metadata;
import com.qualara.tree.treemodel.internal.TreeModel;
import com.qualara.tree.treemodel.internal.TreeNode;
import com.qualara.tree.treemodel.internal.Value;
import com.qualara.tree.treemodel.internal.Variable;
import com.qualara.util.expression.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;

/**
 * Reads a tree model from the TreeModel element of a PMML document. Elements are matched by
 * local name, so the PMML namespace (or none) does not matter.
 */
public class PMMLTreeModelReader {

    /**
     * Used for every error message this reader raises.
     */
    private final Locale mLocale;
    /**
     * Filled only from the DataDictionary; a later field with the same name replaces an earlier
     * one.
     */
    private final Map mDictionary = new HashMap();   // field name -> Variable
    /**
     * Advances once per node read, whether or not the node brings its own id.
     */
    private int mNextId = 0;

    public PMMLTreeModelReader(Locale locale) {
        mLocale = locale;
    }

    /**
     * @param inputStream the PMML text
     * @param modelIndex the index of the TreeModel among those of the document
     * @param resolver resolves external entities of the document; null resolves none
     * @return the tree model
     */
    public ITreeModel read(InputStream inputStream, int modelIndex, EntityResolver resolver) {
        Document doc;
        try {
            // Namespace awareness makes getLocalName available, which name() uses to match
            // elements whatever their prefix.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setIgnoringComments(true);
            // Without a resolver, external entities and external DTD loading are switched off so
            // the parse reads nothing but the given stream; if the parser does not know one of
            // these features, setFeature throws and the read fails as ERR_INVALID_INPUT_FILE.
            if (resolver == null) {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (resolver != null) {
                builder.setEntityResolver(resolver);
            }
            doc = builder.parse(inputStream);
        } catch (Exception e) {
            throw error("ERR_INVALID_INPUT_FILE", null, e);
        }

        Element pmml = doc.getDocumentElement();
        // The document element must be named PMML, compared by local name.
        if (pmml == null || !PMMLTags.XML_ELE_PMML.equals(name(pmml))) {
            throw error("ERR_INVALID_INPUT_FILE", null, null);
        }

        // The dictionary is optional here, but without it every mining field lookup fails, so it
        // must be read before the schema and before any predicate is checked.
        Element dictionary = child(pmml, PMMLTags.XML_ELE_DATADICTIONARY);
        if (dictionary != null) {
            List fields = children(dictionary, PMMLTags.XML_ELE_DATAFIELD);
            for (int i = 0; i < fields.size(); i++) {
                readDataField((Element) fields.get(i));
            }
        }

        // Only TreeModel elements directly under PMML count; modelIndex 1 picks the second of
        // them, and a negative or too large index is rejected with the index in the message.
        List treeModels = children(pmml, TreeModelTags.XML_ELE_TREEMODEL);
        if (modelIndex < 0 || modelIndex >= treeModels.size()) {
            throw error("ERR_WRONG_MODEL_INDEX", new Object[] {String.valueOf(modelIndex)}, null);
        }
        Element treeModel = (Element) treeModels.get(modelIndex);

        // The schema must come before the nodes: it finds the single target, whose level decides
        // below how scores are parsed.
        Metadata metadata = readMiningSchema(treeModel);

        // Only the first Node child is taken as the root.
        Element rootElement = child(treeModel, TreeModelTags.XML_ELE_NODE);
        if (rootElement == null) {
            throw error("ERR_MISSING_ROOT", null, null);
        }
        boolean scaleTarget = metadata.getTarget().getMeasurementLevel() == IVariable.MEASUREMENT_SCALE;
        TreeNode root = readNode(rootElement, scaleTarget);

        // A missing modelName attribute reads as an empty string.
        return new TreeModel(treeModel.getAttribute(TreeModelTags.XML_ATT_TM_MODELNAME), metadata, root);
    }

    /**
     * Builds one Variable from a DataField and files it under its name. The storage attribute wins
     * when present and must be one of three known words; otherwise dataType string or date
     * decides, and anything else, including no dataType, means numeric.
     */
    private void readDataField(Element field) {
        String name = field.getAttribute(PMMLTags.XML_ATT_DATAFIELD_NAME);
        String label = field.getAttribute(PMMLTags.XML_ATT_DATAFIELD_DISPLAYNAME);
        String optype = field.getAttribute(PMMLTags.XML_ATT_DATAFIELD_OPTYPE);
        String dataType = field.getAttribute(PMMLTags.XML_ATT_DATAFIELD_DATATYPE);
        String storage = field.getAttribute(PMMLTags.XML_ATT_DATAFIELD_STORAGETYPE);

        short storageType;
        if (storage.length() > 0) {
            if (storage.equals(PMMLTags.XML_VAL_STORAGETYPE_STRING)) {
                storageType = IVariable.STORAGE_STRING;
            } else if (storage.equals(PMMLTags.XML_VAL_STORAGETYPE_DATE)) {
                storageType = IVariable.STORAGE_DATE;
            } else if (storage.equals(PMMLTags.XML_VAL_STORAGETYPE_NUMERIC)) {
                storageType = IVariable.STORAGE_NUMERIC;
            } else {
                throw error("ERR_INVALID_STORAGETYPE", new Object[] {storage, name}, null);
            }
        } else if (dataType.equals(PMMLTags.XML_VAL_DATATYPE_STRING)) {
            storageType = IVariable.STORAGE_STRING;
        } else if (dataType.equals(PMMLTags.XML_VAL_DATATYPE_DATE)) {
            storageType = IVariable.STORAGE_DATE;
        } else {
            storageType = IVariable.STORAGE_NUMERIC;
        }

        int level;
        if (optype.equals(PMMLTags.XML_VAL_OT_CATEGORICAL)) {
            level = IVariable.MEASUREMENT_NOMINAL;
        } else if (optype.equals(PMMLTags.XML_VAL_OT_ORDINAL)) {
            level = IVariable.MEASUREMENT_ORDINAL;
        } else if (optype.equals(PMMLTags.XML_VAL_OT_CONTINUOUS)) {
            level = IVariable.MEASUREMENT_SCALE;
        } else if (optype.length() == 0) {
            level = storageType == IVariable.STORAGE_STRING ? IVariable.MEASUREMENT_NOMINAL : IVariable.MEASUREMENT_SCALE;
        } else {
            throw error("ERR_INVALID_MEASUREMENT_LEVEL", new Object[] {optype, name}, null);
        }

        // Empty label text means no label.
        Variable variable = new Variable(name, label.length() > 0 ? label : null, level, storageType);
        List values = children(field, PMMLTags.XML_ELE_VALUE);
        for (int i = 0; i < values.size(); i++) {
            Element value = (Element) values.get(i);
            String property = value.getAttribute(PMMLTags.XML_ATT_VALUE_PROPERTY);
            // A property other than invalid or missing, or none at all, counts as valid.
            int prop = IValue.PROPERTY_VALID;
            if (property.equals(PMMLTags.XML_VAL_PROP_INVALID)) {
                prop = IValue.PROPERTY_INVALID;
            } else if (property.equals(PMMLTags.XML_VAL_PROP_MISSING)) {
                prop = IValue.PROPERTY_MISSING;
            }
            // Value elements are kept in document order; an empty displayValue becomes a null
            // label.
            String display = value.getAttribute(PMMLTags.XML_ATT_VALUE_DISPLAYVALUE);
            variable.addCategory(new Value(value.getAttribute(PMMLTags.XML_ATT_VALUE_VALUE),
                                           display.length() > 0 ? display : null, prop));
        }
        mDictionary.put(name, variable);
    }

    /**
     * Every mining field must name a dictionary field, and exactly one must have usageType
     * predicted; all fields are checked and added before the target count is tested.
     */
    private Metadata readMiningSchema(Element treeModel) {
        Element schema = child(treeModel, PMMLTags.XML_ELE_MININGSCHEMA);
        if (schema == null) {
            throw error("ERR_MISSING_MININGSCHEMA", null, null);
        }
        Metadata metadata = new Metadata();
        List fields = children(schema, PMMLTags.XML_ELE_MININGFIELD);
        int targets = 0;
        for (int i = 0; i < fields.size(); i++) {
            Element field = (Element) fields.get(i);
            String name = field.getAttribute(PMMLTags.XML_ATT_MININGFIELD_NAME);
            Variable variable = (Variable) mDictionary.get(name);
            if (variable == null) {
                throw error("ERR_INVALID_MININGFIELD", new Object[] {name}, null);
            }
            boolean isTarget = PMMLTags.XML_ATT_MF_FUT_PREDICTED.equals(
                                   field.getAttribute(PMMLTags.XML_ATT_MININGFIELD_USAGETYPE));
            if (isTarget) {
                targets++;
            }
            metadata.addVariable(variable, isTarget);
        }
        if (targets == 0) {
            throw error("ERR_NO_PREDICTEDVARIABLE", null, null);
        }
        if (targets > 1) {
            throw error("ERR_MANY_PREDICTEDVARIABLES", null, null);
        }
        return metadata;
    }

    /**
     * Reads one Node and, recursively, its children, depth first. The id is taken first, so when
     * no explicit ids are given a parent is numbered before its children.
     */
    private TreeNode readNode(Element element, boolean scaleTarget) {
        TreeNode node = new TreeNode(readNodeId(element));

        String count = element.getAttribute(TreeModelTags.XML_ATT_NODE_RECORDCOUNT);
        // An explicit recordCount is parsed here; without one the count is set below from the
        // score distribution.
        if (count.length() > 0) {
            node.setRecordCount(parseCount(count));
        }

        String score = element.getAttribute(TreeModelTags.XML_ATT_NODE_SCORE);
        if (score.length() > 0) {
            // For a scale target the score must parse as a number and is stored both as text and
            // as a Double; otherwise the text itself is the prediction.
            if (scaleTarget) {
                try {
                    node.setScore(score, new Double(Double.parseDouble(score.trim())));
                } catch (NumberFormatException e) {
                    throw error("ERR_INVALID_SCOREVALUE", new Object[] {score}, e);
                }
            } else {
                node.setScore(score, score);
            }
        }

        // Each ScoreDistribution sets the count of its value and adds to a total; example: counts
        // 30 and 70 with no recordCount give the node 100 records. A repeated value replaces its
        // count in the node but is added to the total again.
        double distributionTotal = 0;
        List distribution = children(element, TreeModelTags.XML_ELE_SCOREDIST);
        for (int i = 0; i < distribution.size(); i++) {
            Element sd = (Element) distribution.get(i);
            double sdCount = parseCount(sd.getAttribute(TreeModelTags.XML_ATT_SD_RECORDCOUNT));
            node.setCategoryCount(sd.getAttribute(TreeModelTags.XML_ATT_SD_VALUE), sdCount);
            distributionTotal += sdCount;
        }
        if (count.length() == 0) {
            node.setRecordCount(distributionTotal);
        }

        // Extensions are read before the mean fallback below, so an X-RegInfo mean takes
        // precedence over the score.
        readExtensions(element, node);

        // Without a predicate element the node keeps its always-true default.
        Element predicate = firstPredicate(element);
        if (predicate != null) {
            node.setPredicate(readPredicate(predicate));
        }

        List childNodes = children(element, TreeModelTags.XML_ELE_NODE);
        for (int i = 0; i < childNodes.size(); i++) {
            node.addChild(readNode((Element) childNodes.get(i), scaleTarget));
        }
        // A regression node without a usable X-RegInfo mean takes its numeric score as mean; a
        // node with no score keeps NaN, since getPredicted then returns a String.
        if (scaleTarget && Double.isNaN(node.getMean()) && node.getPredicted() instanceof Double) {
            node.setMean(((Double) node.getPredicted()).doubleValue());
        }
        return node;
    }

    /**
     * The id is the node's own id attribute, or the id of its X-Node extension when numeric;
     * otherwise nodes are numbered in document order from 0.
     */
    private int readNodeId(Element element) {
        // The counter is advanced before any explicit id is looked at, so it moves on for every
        // node; example: the third node read, carrying id 17, gets 17, and a following node
        // without an id gets 3. The loop stops at the first Extension whose X-Node gives non-empty
        // text.
        int id = mNextId++;
        String text = element.getAttribute(TreeModelExtTags.XML_ATT_NODE_X_ID);
        List extensions = children(element, PMMLTags.XML_ELE_EXTENSION);
        for (int i = 0; text.length() == 0 && i < extensions.size(); i++) {
            Element xNode = child((Element) extensions.get(i), TreeModelExtTags.XML_ELE_X_NODE);
            if (xNode != null) {
                text = xNode.getAttribute(TreeModelExtTags.XML_ATT_NODE_X_ID);
            }
        }
        try {
            if (text.length() > 0) {
                id = Integer.parseInt(text.trim());
            }
        } catch (NumberFormatException e) {
            // a non-numeric id keeps the document order number
        }
        return id;
    }

    /**
     * Each Extension may carry X-RegInfo and X-Node-Stats; a later Extension overwrites what an
     * earlier one set. A missing or non-numeric mean or standard deviation is stored as NaN.
     */
    private void readExtensions(Element element, TreeNode node) {
        List extensions = children(element, PMMLTags.XML_ELE_EXTENSION);
        for (int i = 0; i < extensions.size(); i++) {
            Element extension = (Element) extensions.get(i);
            Element regInfo = child(extension, TreeModelExtTags.XML_ELE_X_REGINFO);
            if (regInfo != null) {
                node.setMean(parseDouble(regInfo.getAttribute(TreeModelExtTags.XML_ATT_XREGINFO_MEAN)));
                node.setStdDev(parseDouble(regInfo.getAttribute(TreeModelExtTags.XML_ATT_XREGINFO_STDDEV)));
            }
            Element stats = child(extension, TreeModelExtTags.XML_ELE_X_NODE_STATS);
            if (stats != null) {
                // Only statistics present as attributes are stored, in this fixed order, which is
                // the order getSplitStatistics reports; non-numeric text is stored as NaN.
                String[] names = {TreeModelExtTags.XML_ATT_XNODESTATS_IMPROVEMENT,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_PVALUE,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_ADJPVALUE,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_FSTATS,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_CHISQUARE,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_DF1,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_DF2,
                                  TreeModelExtTags.XML_ATT_XNODESTATS_LEVENESF};
                for (int j = 0; j < names.length; j++) {
                    String text = stats.getAttribute(names[j]);
                    if (text.length() > 0) {
                        node.setSplitStatistic(names[j], parseDouble(text));
                    }
                }
            }
        }
    }

    /**
     * Scans direct children only and returns the first of the five predicate kinds, skipping
     * ScoreDistribution, Extension and child Node elements.
     */
    private Element firstPredicate(Element element) {
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && isPredicate((Element) n)) {
                return (Element) n;
            }
        }
        return null;
    }

    private boolean isPredicate(Element element) {
        String name = name(element);
        return name.equals(TreeModelTags.XML_ELE_SIMPLEPREDICATE)
               || name.equals(TreeModelTags.XML_ELE_COMPOUNDPREDICATE)
               || name.equals(TreeModelTags.XML_ELE_SIMPLESETPREDICATE)
               || name.equals(TreeModelTags.XML_ELE_TRUE)
               || name.equals(TreeModelTags.XML_ELE_FALSE);
    }

    /**
     * Maps a predicate element to an expression Node: True and False become constants, simple and
     * set predicates have their own readers, and since callers pass only predicate elements the
     * kind left at the end is CompoundPredicate.
     */
    private Node readPredicate(Element element) {
        String name = name(element);
        if (name.equals(TreeModelTags.XML_ELE_TRUE)) {
            return new Node(Node.TRUE);
        }
        if (name.equals(TreeModelTags.XML_ELE_FALSE)) {
            return new Node(Node.FALSE);
        }
        if (name.equals(TreeModelTags.XML_ELE_SIMPLEPREDICATE)) {
            return readSimplePredicate(element);
        }
        if (name.equals(TreeModelTags.XML_ELE_SIMPLESETPREDICATE)) {
            return readSetPredicate(element);
        }

        // The boolean operator must be and, or or surrogate; an absent or other value is rejected.
        String operator = element.getAttribute(TreeModelTags.XML_ATT_COMPPRED_BOOLOPER);
        int type;
        if (operator.equals(TreeModelTags.XML_VAL_BOOLOPER_AND)) {
            type = Node.AND;
        } else if (operator.equals(TreeModelTags.XML_VAL_BOOLOPER_OR)) {
            type = Node.OR;
        } else if (operator.equals(TreeModelTags.XML_VAL_BOOLOPER_SURROGATE)) {
            type = Node.SURROGATE;
        } else {
            throw error("ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", null, null);
        }
        Node compound = new Node(type);
        // Child predicates are read recursively in document order and non-predicate children are
        // skipped; at least two must remain.
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && isPredicate((Element) n)) {
                compound.addChild(readPredicate((Element) n));
            }
        }
        if (compound.getChildCount() < 2) {
            throw error("ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", null, null);
        }
        return compound;
    }

    /**
     * The field must exist in the data dictionary, not necessarily in the mining schema. isMissing
     * and isNotMissing take no value; every comparison needs a value attribute, which may be
     * empty, and keeps it as a text constant.
     */
    private Node readSimplePredicate(Element element) {
        String field = element.getAttribute(TreeModelTags.XML_ATT_PREDICATE_FIELD);
        checkField(field);
        String operator = element.getAttribute(TreeModelTags.XML_ATT_PREDICATE_OPERATOR);
        Node variable = new Node(Node.VARIABLE, field);
        if (operator.equals(TreeModelTags.XML_VAL_OPER_ISMISSING)) {
            return new Node(Node.IS_MISSING, new Node[] {variable});
        }
        // isNotMissing is built as NOT applied to IS_MISSING.
        if (operator.equals("isNotMissing")) {
            return new Node(Node.NOT, new Node[] {new Node(Node.IS_MISSING, new Node[] {variable})});
        }
        int type;
        if (operator.equals(TreeModelTags.XML_VAL_OPER_EQUAL)) {
            type = Node.EQUAL;
        } else if (operator.equals(TreeModelTags.XML_VAL_OPER_NOTEQUAL)) {
            type = Node.NOT_EQUAL;
        } else if (operator.equals(TreeModelTags.XML_VAL_OPER_LESSTHAN)) {
            type = Node.LESS_THAN;
        } else if (operator.equals(TreeModelTags.XML_VAL_OPER_LESSOREQUAL)) {
            type = Node.LESS_OR_EQUAL;
        } else if (operator.equals(TreeModelTags.XML_VAL_OPER_GREATERTHAN)) {
            type = Node.GREATER_THAN;
        } else if (operator.equals(TreeModelTags.XML_VAL_OPER_GREATEROREQUAL)) {
            type = Node.GREATER_OR_EQUAL;
        } else {
            throw error("ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", null, null);
        }
        if (!element.hasAttribute(TreeModelTags.XML_ATT_PREDICATE_VALUE)) {
            throw error("ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", null, null);
        }
        return new Node(type, new Node[] {variable,
            new Node(Node.CONSTANT, element.getAttribute(TreeModelTags.XML_ATT_PREDICATE_VALUE))});
    }

    /**
     * The operator comes from the same attribute constant the compound predicate reads; only
     * isNotIn gives NOT_IN, any other value or none gives IN. The variable is always the first
     * child, followed by one constant per Array entry; with no Array the set holds only the
     * variable.
     */
    private Node readSetPredicate(Element element) {
        String field = element.getAttribute(TreeModelTags.XML_ATT_PREDICATE_FIELD);
        checkField(field);
        String operator = element.getAttribute(TreeModelTags.XML_ATT_COMPPRED_BOOLOPER);
        Node set = new Node(operator.equals(TreeModelTags.XML_VAL_BOOLOPER_ISNOTIN) ? Node.NOT_IN : Node.IN);
        set.addChild(new Node(Node.VARIABLE, field));
        Element array = child(element, PMMLTags.XML_ELE_ARRAY);
        if (array != null) {
            List values = splitArray(array.getTextContent());
            for (int i = 0; i < values.size(); i++) {
                set.addChild(new Node(Node.CONSTANT, values.get(i)));
            }
        }
        return set;
    }

    /**
     * Splits the content of a PMML Array: values are separated by white space, and a value in
     * double quotes may hold white space and \" for a quote.
     */
    static List splitArray(String text) {
        // Example: a "b c" "x\"y" gives three values: a, b c and x"y. A backslash before anything
        // but a quote is kept, "" yields an empty value, and an unclosed quote takes the rest of
        // the text.
        List values = new ArrayList();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                StringBuffer value = new StringBuffer();
                i++;
                while (i < n && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\' && i + 1 < n && text.charAt(i + 1) == '"') {
                        i++;
                    }
                    value.append(text.charAt(i++));
                }
                // Skips the closing quote; for an unclosed quote this steps past the end, which
                // ends the outer loop.
                i++;
                values.add(value.toString());
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                values.add(text.substring(start, i));
            }
        }
        return values;
    }

    /**
     * Checks against every dictionary field, so a field outside the mining schema passes.
     */
    private void checkField(String field) {
        if (!mDictionary.containsKey(field)) {
            throw error("ERR_UNDEFINED_VARIABLE", new Object[] {field}, null);
        }
    }

    /**
     * Accepts trimmed numbers of zero or more, such as " 12 " or 1e2; negatives, NaN, empty and
     * non-numeric text all raise ERR_INVALID_RECORDCOUNT.
     */
    private double parseCount(String text) {
        try {
            double count = Double.parseDouble(text.trim());
            if (count >= 0) {
                return count;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw error("ERR_INVALID_RECORDCOUNT", new Object[] {text}, null);
    }

    /**
     * Lenient counterpart used for statistics: empty or non-numeric text gives NaN.
     */
    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Returns rather than throws, so callers write throw error(...) and the compiler sees the
     * branch end.
     */
    private TreeModelException error(String key, Object[] args, Throwable cause) {
        return new TreeModelException(key, args, mLocale, cause);
    }

    /**
     * Local name when the DOM has one, otherwise the full tag name, which may carry a prefix.
     */
    private static String name(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    }

    /**
     * First matching direct child only; deeper descendants are not searched.
     */
    private static Element child(Element parent, String name) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(name((Element) n))) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * All matching direct children in document order, or an empty list when none match.
     */
    private static List children(Element parent, String name) {
        List list = new ArrayList();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(name((Element) n))) {
                list.add(n);
            }
        }
        return list;
    }
}
