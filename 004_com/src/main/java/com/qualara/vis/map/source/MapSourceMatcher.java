package com.qualara.vis.map.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Determines if the values of an attribute in an associated <code>Source</code>
 * match the values in a given <code>String</code> array, and if not, which
 * are mismatched. If there are no values matching a given value, but all
 * other values match, one of the non-matching values must be the correct
 * value; otherwise, too many need to be changed. Case mismatches are
 * reported as well.
 */
public class MapSourceMatcher {

	private Set<String> mapValues = new HashSet<String>();
	private Set<String> mapValuesLower = new HashSet<String>();
	
	public MapSourceMatcher(String[] mapAttributeValues) {
		for(String attVal: mapAttributeValues) {
			// Values are trimmed before storing, so leading or trailing spaces never cause a
			// mismatch.
			mapValues.add(attVal.trim());
			mapValuesLower.add(attVal.trim().toLowerCase());
		}
	}
	
	public Map<String, List<String>> getMismatches(Source varSource, String attName)
			throws VisualizationException {
		Set<String> caseMismatches = new HashSet<String>();
		Set<String> mismatches = new HashSet<String>();
		Set<String> exactMatches = new HashSet<String>();
		List<String> colList = new ArrayList<String>();
		colList.add(attName);
		Iterator<? extends Row> it = varSource.iterator(colList);
		while(it.hasNext()) {
			Row row = it.next();
			String str = row.getString(attName);
			// Rows with no value are skipped and never counted as mismatches.
			if(str == null) continue;
			
			// make sure it doesn't start/end with spaces
			str = str.trim();
			
			if(mapValues.contains(str)) {
				exactMatches.add(str);
			} else if(mapValuesLower.contains(str.toLowerCase())) {
				caseMismatches.add(str);
			} else {
				mismatches.add(str);
			}
		}
		
		// everything matched exactly, or every map value was found; return null
		if((mismatches.isEmpty() && caseMismatches.isEmpty()) ||
				exactMatches.size() >= mapValues.size()) return null;
		
		Map<String, List<String>> foundMismatch = new HashMap<String, List<String>>();
		Set<String> tmpMapVals = new HashSet<String>(mapValues);
		// exact matches need no correction
		tmpMapVals.removeAll(exactMatches);
		
		// Case fixes run first and remove the values they claim, so later guesses never offer an
		// already matched map value.
		populateCaseMismatch(foundMismatch, tmpMapVals, caseMismatches);
		populateMismatches(foundMismatch, tmpMapVals, mismatches);
		
		return foundMismatch;
	}
	
	private void populateMismatches(Map<String, List<String>> foundMismatch,
			Set<String> tmpMapVals, Set<String> mismatches) {
		if(mismatches.isEmpty() || tmpMapVals.isEmpty()) return;

		// could have misspellings also
		// first, do easy case of removing spaces and periods
		String str2;
		String str3;
		List<String> retList;
		Map<String, String> cleanMap = new HashMap<String, String>();
		
		for(String str: tmpMapVals) {
			str2 = str.toLowerCase();
			// Spaces and periods are dropped after lowering case, so "St. Louis" and "st louis"
			// both become "stlouis".
			str2 = str2.replaceAll("[\\s.]", "");
			// Two map values that clean to the same key keep only the last one put.
			cleanMap.put(str2, str);
		}

		Set<String> remove = new HashSet<String>();
		Map<String, String> missMap = new HashMap<String, String>();
		for(String str: mismatches) {
			str2 = str.toLowerCase();
			str2 = str2.replaceAll("[\\s.]", "");

			str3 = cleanMap.get(str2);
			if(str3 == null) {
				missMap.put(str, str2);
			} else {
				remove.add(str3);
				retList = new ArrayList<String>();
				retList.add(str3);
				// Each result maps the source value to a list of candidate map values; here there
				// is exactly one.
				foundMismatch.put(str, retList);
			}
		}
		if(!remove.isEmpty()) tmpMapVals.removeAll(remove);
		
		// second, replace "saint" with "st" and try again
		populateSaintMisMatches(foundMismatch, cleanMap, missMap);
		if(missMap.isEmpty() || tmpMapVals.isEmpty()) return;
		
		// any remaining mismatch may be any of the remaining map values
		for(String s: missMap.keySet()) {
			// Every remaining mismatch is offered the same full list of unclaimed map values.
			foundMismatch.put(s, new ArrayList<String>(tmpMapVals));
		}
	}
	
	private void populateSaintMisMatches(Map<String, List<String>> foundMismatch,
			Map<String, String> cleanMap, Map<String, String> missMap) {
		if(cleanMap.isEmpty() || missMap.isEmpty()) return;
		
		String str;
		String str2;
		List<String> retList;
		
		Map<String, String> cleanerMap = new HashMap<String, String>();
		Map<String, String> cleanerRevMap = new HashMap<String, String>();
		List<String> remove1 = new ArrayList<String>();
		List<String> remove2 = new ArrayList<String>();
		
		for(String k: cleanMap.keySet()) {
			// Every "saint" is replaced, also inside longer words, and on both sides so the keys
			// stay comparable.
			str = k.replaceAll("saint", "st");
			cleanerMap.put(str, cleanMap.get(k));
			cleanerRevMap.put(str, k);
		}
		
		for(String s: missMap.keySet()) {
			str = missMap.get(s).replaceAll("saint", "st");
			str2 = cleanerMap.get(str);
			if(str2 != null) {
				retList = new ArrayList<String>();
				retList.add(str2);
				foundMismatch.put(s, retList);
				remove1.add(s);
				remove2.add(cleanerRevMap.get(str));
			}
		}
		
		for(String str3: remove1) missMap.remove(str3);
		// Claimed values are removed from cleanMap only; tmpMapVals still holds them for the final
		// candidate lists.
		for(String str3: remove2) cleanMap.remove(str3);
	}

	private void populateCaseMismatch(Map<String, List<String>> mismatchMap,
			Set<String> mapVal, Set<String> caseMismatches) {
		if(caseMismatches.isEmpty()) return;
		
		// for case mismatches, put each value in as exact match
		Map<String, String> lowMap = new HashMap<String, String>();
		List<String> exactList;
		String lowerCase;
		Set<String> removeSet = new HashSet<String>();
		
		for(String str: caseMismatches) {
			lowMap.put(str.toLowerCase(), str);
		}
		
		for(String attVal: mapVal) {
			// The lower-case key from lowMap gives back the source spelling, which becomes the key
			// of the result.
			lowerCase = lowMap.get(attVal.toLowerCase());
			
			if(lowerCase != null) {
				exactList = new ArrayList<String>();
				exactList.add(attVal);
				mismatchMap.put(lowerCase, exactList);
				removeSet.add(attVal);
			}
		}
		// remove case mismatches
		mapVal.removeAll(removeSet);
	}

}
