/*
 * Converts one Algorithm element into an Algorithm. It reads the name, type and classification
 * attributes, plus a decision attribute for hypothesis tests. Direct child SimpleTable and
 * StructuredTable elements are parsed by their own handlers and stored in maps keyed by table
 * name. For the IWaldWolfowitzRuns StatisticsResult table, when the minimum and maximum possible
 * TestStatistic values match and TotalN is above 2, the table is rebuilt from its own attributes
 * plus those of MinimumPossible.
 */
package com.qualara.vis.modelviewer.pmml.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTableAttribute;
import com.qualara.vis.modelviewer.datamodel.TableBaseNode;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.pmml.SimpleTableHandler;
import com.qualara.vis.modelviewer.pmml.StructuredTableElementHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlgorithmElementHandler {
	public Algorithm process(Node node) throws ModelViewerException
	{
		Algorithm algorithm = new Algorithm();
		//Name is enum type
		String name = node.getAttributes().getNamedItem("name").getNodeValue();
		algorithm.setName(name);
		
		//Type is enum type 
		String type = node.getAttributes().getNamedItem("type").getNodeValue();
		algorithm.setType(type);
		
		//Classification is String type
		String classification = node.getAttributes().getNamedItem("classification").getNodeValue();
		algorithm.setClassification(classification);
		
		// The type is read back through the Algorithm after setType, and the decision attribute is
		// required only for hypothesis_test.
		if (algorithm.getType() == Algorithm.AlgorithmType.hypothesis_test)
		{
			String decision = node.getAttributes().getNamedItem("decision").getNodeValue();
			algorithm.setDecision(decision);
		}

		NodeList childNode = node.getChildNodes();
		if (childNode == null)
			return algorithm;
				
		Map<String, SimpleTable> simpleTables = new HashMap<String, SimpleTable>();
		// Structured tables keep document order, while simple tables have no set order. In both
		// maps a later table with the same name replaces an earlier one.
		Map<String, StructuredTable> structuredTables = new LinkedHashMap<String,StructuredTable>();
		// Only direct children are visited; text nodes and elements with other names fall through
		// both branches.
		for (int i=0; i<childNode.getLength(); i++) {
			Node childXmlNode = childNode.item(i);
			
			if (childXmlNode == null) continue;
			
			if ("SimpleTable".equals(childXmlNode.getNodeName())) {
				SimpleTableHandler handler = new SimpleTableHandler();
				SimpleTable simpleTable = handler.process(childXmlNode);
				simpleTables.put(simpleTable.getTableName(), simpleTable);
			} else if ("StructuredTable".equals(childXmlNode.getNodeName())) {
				StructuredTableElementHandler handler = new StructuredTableElementHandler();
				StructuredTable structuredTable = handler.process(childXmlNode);
				if (null == structuredTable)
					continue;
				
				//Fix the missing TestStatistic issue for IWaldWolfowitzRuns
				if (algorithm.getName() ==  Algorithm.AlgorithmName.IWaldWolfowitzRuns && 
						structuredTable.getName().equals("StatisticsResult")){
					StructuredTable minimumPossible = structuredTable.getStructuredTableByName("MinimumPossible");
					StructuredTable maximumPossible = structuredTable.getStructuredTableByName("MaximumPossible");
					String totalNStr = structuredTable.getAttributeValueByName("TotalN");
					
					// The StatisticsResult table is kept unchanged when either bound table is
					// missing.
					if (null == minimumPossible || null == maximumPossible) {
						structuredTables.put(structuredTable.getName(), structuredTable);
						continue;
					}
					
					String minTSValue = minimumPossible.getAttributeValueByName("TestStatistic");
					String maxTSValue = maximumPossible.getAttributeValueByName("TestStatistic");
					// totalN stays 0 when TotalN is absent or not an integer, and that alone
					// prevents the merge below.
					int totalN = 0;
					try 
					{
						totalN = Integer.parseInt(totalNStr);
					} catch (NumberFormatException ne) {
						//Left it to default 0
					}
					
					//Minimum and maximum possible test statistic should differ; when they match, merge the minimum's attributes
					if (minTSValue.equals(maxTSValue) && totalN > 2) {
						// The merged table holds attribute nodes only, the result's own first and
						// then MinimumPossible's, so nested tables, including both bound tables,
						// are dropped.
						List <TableBaseNode> allChildList = new ArrayList<TableBaseNode>();
						allChildList.addAll(structuredTable.getChildList());
						allChildList.addAll(minimumPossible.getChildList());
						StructuredTable fixedStructuredTable = new StructuredTable(structuredTable.getName());
						for (TableBaseNode node1 : allChildList) {
							if (node1 instanceof StructuredTableAttribute)
								fixedStructuredTable.add(node1);
						}
						structuredTables.put(fixedStructuredTable.getName(),
								fixedStructuredTable);
					} else {
						structuredTables.put(structuredTable.getName(),
								structuredTable);
					}
				} else {
					structuredTables.put(structuredTable.getName(),
							structuredTable);
				}
			}
		}
		
		// Each map is set only when non-empty, so the Algorithm keeps its own default otherwise.
		if (simpleTables.size() > 0)
			algorithm.setSimpleTables(simpleTables);
		if (structuredTables.size() > 0)
			algorithm.setStructuredTables(structuredTables);
		return algorithm;
	}
}
