package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.pmml.ArrayHandler;
import com.qualara.vis.modelviewer.pmml.PMMLReadException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Use this class when a matrix is needed
 */
public class Matrix {
	private List<String[]> rowList;
	private List<Array> arrayList;
	private String kind, NbCols, NbRows;

	/**
	 * @param matrixNode is the XML DOM node that contains this matrix data
	 */
	public Matrix(Node matrixNode) {
		// Rows are read before the attributes, so a missing nbCols or nbRows attribute can fall
		// back on the parsed Array children.
		rowList = makeRowList(matrixNode);
		arrayList = makeArrayList(matrixNode);
		makeMatrixAttributes( matrixNode);
	}
	
	private List<String[]> makeRowList( Node matrixNode){
		List<String[]> aRowList = new ArrayList<String[]>();
		if (matrixNode.hasChildNodes()) {
			NodeList rowNodeList = matrixNode.getChildNodes();
			if (rowNodeList.getLength() != 0) {
				for (int i = 0; i < rowNodeList.getLength(); i++) {
					if (rowNodeList.item(i).getNodeName().equals(
							"Array")) {
						try {
							// An Array child that throws BadPMMLException is printed and skipped,
							// so this list can hold fewer rows than the node has Array children.
							aRowList.add((new ArrayHandler()).process(
									rowNodeList.item(i)).toStringArray());
						} catch (BadPMMLException e) {
							e.printStackTrace();
						} 
					}
				}
			}
		}
		return aRowList;
	}

	private List<Array> makeArrayList( Node matrixNode){
		List<Array> aRowList = new ArrayList<Array>();
		if (matrixNode.hasChildNodes()) {
			NodeList rowNodeList = matrixNode.getChildNodes();
			if (rowNodeList.getLength() != 0) {
				for (int i = 0; i < rowNodeList.getLength(); i++) {
					if (rowNodeList.item(i).getNodeName().equals(
							"Array")) {
						try {
							// Each Array child is processed again, separately from the string
							// rows, so the two lists line up only when the same children succeed
							// both times.
							aRowList.add((new ArrayHandler()).process(
									rowNodeList.item(i)));
						} catch (BadPMMLException e) {
							e.printStackTrace();
						} 
					}
				}
			}
		}
		return aRowList;
	}

	private void makeMatrixAttributes(Node matrixNode) {
		// An absent attribute is stored as null, which the getters treat as "derive from the
		// rows".
		NamedNodeMap theMap = matrixNode.getAttributes();
		this.kind = getNodeAttributeValue("kind", theMap);
		this.NbCols = getNodeAttributeValue("nbCols", theMap);
		this.NbRows = getNodeAttributeValue("nbRows", theMap);
	}

	/**
	 * @returns the matrix kind attribute.
	 */
	public String getKind(){
		return this.kind;
	}

	/**
	 * @returns the number of columns in this matrix.
	 * @throws PMMLReadException
	 */
	public int getNbCols() throws PMMLReadException{
		if (null != this.NbCols){
			// A non-numeric nbCols attribute throws NumberFormatException here. Without the
			// attribute, the width is taken from the first row only.
			return Integer.parseInt(this.NbCols);
		}
		if (getArrayList().size() != 0){
			return getArrayList().get(0).getNumberOfElements();			
		}
		else 
			return 0;
	}

	/**
	 * @returns the number of rows in this matrix.
	 */
	public int getNbRows() {
		if (null != this.NbRows)
			return Integer.parseInt(this.NbRows);
		else
			return getArrayList().size();
	}

	/**
	 * @return a List of Array elements, one per row.
	 */
	public List<Array> getArrayList(){
		return arrayList;
	}
	
	/**
	 * @return a List of row elements, each row is an array of strings.
	 */
	public List<String[]> getRowList() {
		return rowList;
	}

	private String getNodeAttributeValue(String key, NamedNodeMap theMap) {
		Node n = theMap.getNamedItem(key);
		if (null == n) {
			return null;
		} else
			return n.getNodeValue();
	}
	
}
