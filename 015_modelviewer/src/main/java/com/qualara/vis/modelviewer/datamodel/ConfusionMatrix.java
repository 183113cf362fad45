package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.pmml.ArrayHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ConfusionMatrix of a ModelQuality element: the class labels (an Array under ClassLabels)
 * and the Matrix of counts, one row for each actual class and one column for each predicted class.
 */
public class ConfusionMatrix {
	private String[] classLabels = new String[0];
	private Matrix matrix;

	/**
	 * @param confusionMatrixNode is the XML DOM node that contains the confusion matrix
	 */
	public ConfusionMatrix(Node confusionMatrixNode) {
		NodeList children = confusionMatrixNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("ClassLabels")) {
				// A later ClassLabels or Matrix replaces an earlier one.
				classLabels = makeClassLabels(child);
			} else if (child.getNodeName().equals("Matrix")) {
				matrix = new Matrix(child);
			}
		}
	}

	/**
	 * No Array, or one that fails to parse, gives an empty array, so the labels start and stay
	 * empty rather than null when the element has none.
	 */
	private String[] makeClassLabels(Node classLabelsNode) {
		NodeList children = classLabelsNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals("Array")) {
				try {
					// Only the first Array counts.
					return new ArrayHandler().process(children.item(i)).toStringArray();
				} catch (BadPMMLException e) {
					e.printStackTrace();
				}
			}
		}
		return new String[0];
	}

	/**
	 * @return the class labels, in the order of the matrix rows and columns
	 */
	public String[] getClassLabels() {
		return classLabels;
	}

	/**
	 * @return the matrix of counts, or null when the element has no Matrix
	 */
	public Matrix getMatrix() {
		return matrix;
	}
}
