/*
 * Reads the first NonParametricTests element in the document into the data model's NparModel. It
 * records the test count, confidence and significance levels and missing-value treatment, then
 * parses each Algorithm element and groups the results by algorithm type. Nothing is changed when
 * the element is absent.
 */
package com.qualara.vis.modelviewer.pmml.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.pmml.ElementHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NparModelElementHandler extends ElementHandler {

	public NparModelElementHandler(DataModel dataModel) {
		super(dataModel);
	}

	@Override
	public void process(Document dom) throws ModelViewerException {
		NodeList list = dom.getElementsByTagName("NonParametricTests");
		
		if (null == list || list.getLength() <= 0)
			return;
		
		// The type is set before any attribute is parsed, so a parse failure below leaves the NPar
		// type set with a partly filled model.
		dataModel.setModelType(DataModel.ModelType.NPar);		
		NparModel nparModel = dataModel.getNparModel();
		
		Element nodeElements = (Element) list.item(0);

		// number, confidenceLevel and sigLevel must be numeric text, or parsing throws
		// NumberFormatException.
		int number = Integer.parseInt(nodeElements
				.getAttribute("number"));
		nparModel.setNumOfTests(number);

		double confidenceLevel = Double.parseDouble(nodeElements
				.getAttribute("confidenceLevel"));
		nparModel.setConfidenceLevel(confidenceLevel);

		double sigLevel = Double.parseDouble(nodeElements
				.getAttribute("sigLevel"));
		nparModel.setSigLevel(sigLevel);

		String missingtreatment = nodeElements
				.getAttribute("missingTreatment");
		nparModel.setMissingTreament(missingtreatment);

		// getElementsByTagName searches all descendants, so nested Algorithm elements are
		// included, in document order.
		NodeList childNodes = nodeElements
				.getElementsByTagName("Algorithm");
		// Without Algorithm elements the algorithms map is never set on the model.
		if (null == childNodes || childNodes.getLength() <= 0)
			return;

		Map<Algorithm.AlgorithmType, List<Algorithm>> algorithms = new HashMap<Algorithm.AlgorithmType, List<Algorithm>>();
		// The map is attached before it is filled, so entries added by the loop are visible
		// through the model.
		nparModel.setAlgorithms(algorithms);

		for (int k = 0; k < childNodes.getLength(); k++) {
			Element algorithmNode = (Element) childNodes.item(k);
			if (algorithmNode == null)
				continue;

			AlgorithmElementHandler handler = new AlgorithmElementHandler();
			Algorithm algorithm = handler.process(algorithmNode);
			
			List<Algorithm> algorithmList = algorithms.get(algorithm.getType());
			if (null == algorithmList) {
				// Each list is sized for the total Algorithm count and keeps document order within
				// its type.
				algorithmList = new ArrayList<Algorithm>(childNodes.getLength());
				algorithms.put(algorithm.getType(), algorithmList);
			} 
			algorithmList.add(algorithm);

		}
	}

}
