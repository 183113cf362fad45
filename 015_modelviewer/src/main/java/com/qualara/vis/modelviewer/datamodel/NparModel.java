package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.ModelViewerSerializable;
import com.qualara.vis.modelviewer.datamodel.Algorithm.AlgorithmClassfication;
import com.qualara.vis.modelviewer.datamodel.Algorithm.AlgorithmName;
import com.qualara.vis.modelviewer.datamodel.Algorithm.AlgorithmType;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.StateSerializeException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 	Use this class for storing the nonparametric model 
 */
public class NparModel implements ModelViewerSerializable {

	public static enum MissingTreament {
		analysis, listwise;
	};
	
	public static enum NparTestAttribute {
		number, significantLevel, confidenceLevel, missingTreatment;
	};
	
	public static List<Algorithm> getAlgorithmsByName(List<Algorithm> src, AlgorithmName name){
		List<Algorithm> results = new ArrayList<Algorithm>();
		for (Algorithm a : src)
		{
			if (a.getName().equals(name))
				results.add(a);
		}
		
		return results;
	}
	
	public static List<Algorithm> getAlgorithmsByClassification(List<Algorithm> src, AlgorithmClassfication classification){
		List<Algorithm> results = new ArrayList<Algorithm>();
		if (null != src)
		{
			for (Algorithm a : src)
			{
				if (a.getClassification().equals(classification))
					results.add(a);
			}
		}
		return results;
	}

	public static List<Algorithm> getAlogorithmsByClassAndName(List<Algorithm> algorithms, AlgorithmClassfication classification, AlgorithmName name){
		List<Algorithm> results = new ArrayList<Algorithm>();
		
		List<Algorithm> firstPass  = getAlgorithmsByClassification(algorithms, classification);
		for (Algorithm a : firstPass)
		{
			if (a.getName().equals(name))
				results.add(a);
		}
		return results;
	}
	

	private int numOfTests;
	private double sigLevel;
	private double confidenceLevel;
	private MissingTreament missingTreament;	// listwise/analysis

	private Map<AlgorithmType, List<Algorithm>> algorithms;
	private List<Algorithm> filteredAlgorithms;
	private Integer fieldFilterIndex = null;

	// map: label text -> shown
	private Map<String, Boolean> showLabelMap = new HashMap<String, Boolean>();
	
	private Algorithm selectedAlgorithm = null;
	private DataField selectedField = null;

	public int getNumOfTests() {
		return numOfTests;
	}

	public void setNumOfTests(int numOfTests) {
		this.numOfTests = numOfTests;
	}

	public double getSigLevel() {
		return sigLevel;
	}

	public void setSigLevel(double sigLevel) {
		this.sigLevel = sigLevel;
	}

	public double getConfidenceLevel() {
		return confidenceLevel;
	}

	public void setConfidenceLevel(double confidenceLevel) {
		this.confidenceLevel = confidenceLevel;
	}

	public MissingTreament getMissingTreament() {
		return missingTreament;
	}

	public void setMissingTreament(String missingTreamentStr) {
		boolean hasMissTreatment = false;

		for (MissingTreament mt : MissingTreament.values()) {
			// The match is case-sensitive against the enum constant names ("analysis",
			// "listwise").
			if (mt.name().equals(missingTreamentStr)) {
				this.missingTreament = mt;
				hasMissTreatment = true;
				break;
			}
		}

		if (!hasMissTreatment)
			throw new IllegalArgumentException("Invalid MissingTreament: " + missingTreamentStr);
	}

	public void setAlgorithms(final Map<AlgorithmType, List<Algorithm>> algorithms) {
		this.algorithms = algorithms;
	}

	public List<Algorithm> getAlgorithms(AlgorithmType type) {
		// This throws NullPointerException if setAlgorithms has not been called, and returns null
		// for a type with no entry.
		return algorithms.get(type);
	}

	public void setShowLabel(String labelName, boolean isShown) {
		showLabelMap.put(labelName, isShown);
	}

	public boolean getShowLabel(String labelName) {
		// Unknown labels default to shown and are recorded, so the first query adds them to the
		// map that gets serialized.
		if (!showLabelMap.containsKey(labelName)) {
			showLabelMap.put(labelName, true);					
			return true;
		}
		return showLabelMap.get(labelName);
	}

	public Algorithm getSelectedAlgorithm() {
		// Lazily defaults to the first hypothesis test. It stays null if there are none.
		if (null == selectedAlgorithm)
		{
			List<Algorithm> algs = getAlgorithms(AlgorithmType.hypothesis_test);
			if ((null != algs) && (algs.size() > 0))
				selectedAlgorithm = algs.get(0);
		}
		return selectedAlgorithm;
	}

	public void setSelectedAlgorithm(Algorithm selectedAlgorithm) {
		this.selectedAlgorithm = selectedAlgorithm;
	}

	public void setSelectedField(DataField field) {
		this.selectedField = field;
	}

	public DataField getSelectedField() {
		return this.selectedField;
	}

	public Algorithm getFirstAlgorithm(final AlgorithmType atype, final AlgorithmClassfication aClass)
	{
		// The lookup throws if setAlgorithms was never called. A type without an entry gives an
		// empty list, so null is returned.
		List<Algorithm> algorithmList = getAlgorithmsByClassification(algorithms.get(atype), aClass);
		if ((null != algorithmList) && (algorithmList.size() > 0))
			return algorithmList.get(0);
		else
			return null;		
	}
	
	/**
	 * Returns the first algorithm it finds given atype and aName.
	 * 
	 * @param atype AlgorithType to filter by
	 * @param aName The AlgorithmName to filter by
	 * @return The first Algorithm it finds, or null
	 */
	public Algorithm getFirstAlgorithm(final AlgorithmType atype, final AlgorithmName aName)
	{
		// Like the classification variant, a type missing from the map gives null.
		List<Algorithm> typeList = algorithms.get(atype);
		List<Algorithm> algorithmList = (null == typeList) ? null : getAlgorithmsByName(typeList, aName);		
		if ((null != algorithmList) && (algorithmList.size() > 0))
			return algorithmList.get(0);
		else
			return null;
	}
	
	/**
	 * @return a list of algorithms where each algorithm corresponds to a nonparametric test 
	 */
	public List<Algorithm> getFilteredAlgorithms()
	{
		// This builds a copy once, so later filtering never changes the list held in algorithms.
		if ((null == filteredAlgorithms) && (null != algorithms)) {
			List<Algorithm> hypothesisTestAlgorithmList = algorithms.get(AlgorithmType.hypothesis_test); 
			
			if (null != hypothesisTestAlgorithmList) {
				filteredAlgorithms = cloneList(hypothesisTestAlgorithmList);
			}
		}
		
		return filteredAlgorithms;			
	}
	
	/**
	 * Filters the hypothesis tests to those containing the given field index;
	 * null restores all hypothesis tests.
	 * 
	 * @param param
	 */
	public void setFieldFilterIndex(Integer param)
	{
		// Creates filteredAlgorithms here if getFilteredAlgorithms has not built it yet.
		if (null == filteredAlgorithms)
			filteredAlgorithms = new ArrayList<Algorithm>();
		filteredAlgorithms.clear();
		
		List<Algorithm> hypoList = algorithms.get(AlgorithmType.hypothesis_test);

		// must have an input list and a filter to add to the output list
		if (null == param) {
			fieldFilterIndex = null;
			// use all elements
			filteredAlgorithms = cloneList(hypoList);
		}
		else {
			fieldFilterIndex = param;

			// null check
			if ((null != hypoList) && (hypoList.size() > 0)) {
				for (Algorithm a : hypoList) {
					if (a.containField(param))
						filteredAlgorithms.add(a);
				}
			}
		}
	}
	
	/**
	 * Get the field index
	 * @return the field index
	 */
	public Integer getFieldFilterIndex()
	{
		return fieldFilterIndex;
	}
	
	/**
	 * A shallow clone: a new list object, not new objects in the list
	 * 
	 * @param aList A list we want to clone
	 * @return a cloned list with references to the same objects
	 */
	private List<Algorithm> cloneList(List<Algorithm> aList)
	{
		if (null == aList)
			return null;
		
		List<Algorithm> returnList = new ArrayList<Algorithm>();
		
		for (Algorithm a : aList)
		{
			returnList.add(a);
		}
		return returnList;
	}
	
	public void deserialize(ObjectInputStream ois) throws ModelViewerException{
		try {
			AlgorithmType type = (AlgorithmType) ois.readObject();
			if (type != null){
				int algIndex = ois.readInt();
				// A negative index is what serialize writes when the selected algorithm is not
				// found in its type's list.
				if (algIndex >= 0){
					final List<Algorithm> algList = algorithms.get(type);
					if (algList != null){
						Algorithm alg = algList.get(algIndex);
						if (alg != null){
							this.selectedAlgorithm = alg;
						}
					}
				}
			}
			// The read order must match serialize: type, index (only if the type is non-null),
			// label map, then filter index.
			this.showLabelMap = (HashMap<String, Boolean>)ois.readObject();
			int filterIndex = ois.readInt();
            // serialize writes -1 for "no filter"; every field index from 0 on is a filter.
            if (filterIndex >= 0){
                setFieldFilterIndex(filterIndex);
            }
            return;
		} catch (Exception e) {
            throw new StateSerializeException(e);
		}
	}
	
    public void serialize(final ObjectOutputStream oos) throws ModelViewerException{
	    try {
	    	if (this.selectedAlgorithm != null){
	    		AlgorithmType type = this.selectedAlgorithm.getType();
	    		oos.writeObject(type);
	    		List<Algorithm> algList = algorithms.get(type);
	    		// indexOf is -1 when the selection is not in the list, which deserialize skips.
	    		int index = algList.indexOf(selectedAlgorithm);
	    		oos.writeInt(index);
	    	}else{
	    		// A null type tells deserialize that no index int follows.
	    		oos.writeObject((AlgorithmType)null);
	    	}
	    	oos.writeObject((HashMap<String, Boolean>)this.showLabelMap);
	    	if (this.fieldFilterIndex != null){
	    		oos.writeInt(this.fieldFilterIndex.intValue());
	    	}else{
	    		oos.writeInt(-1);
	    	}                
	    } catch (Exception e) {
	    	throw new StateSerializeException(e);
	    }
    }
}
