/*
 * Records, for one specification, the child number of itself and of each ancestor, keyed by
 * lowercase id type, plus the ancestor keys ordered from the specification upward. The walk up the
 * parent chain stops at the first specification already in the shared familyTree map and copies
 * that entry's data. Each new Genealogy registers itself in that map, so building parents first
 * lets children reuse them. It also orders StyleStatements for this specification, with global
 * ones first.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.SpecificationConverter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides a container class to encapsulate and provide a means to navigate and create
 * specification trees for the style sheet.
 */
public class Genealogy implements Comparator {
	private Map lineage = new HashMap();
	private List ancestors = new ArrayList();
	private AbstractSpecification specification;
	
	/**
	 * familyTree is written to, so callers must pass a mutable map shared across the
	 * specifications of one tree.
	 */
	public Genealogy(AbstractSpecification spec, Map familyTree) {		
		specification = spec;
		populateTree(familyTree, spec);
		familyTree.put(spec, this);
	}
	
	private void populateTree(Map familyTree, AbstractSpecification spec) {
		if (spec == null)
			return;
		
		AbstractSpecification parent = (AbstractSpecification) spec.getParent();
		Genealogy genealogy = (Genealogy) familyTree.get(spec);
		
		if (genealogy == null) {
			addSpecificationToLineage(parent, spec, familyTree);
		} else {
			genealogy.populateChild(this);
		}
	}
	
	private void addSpecificationToLineage(AbstractSpecification parent, 
														  AbstractSpecification spec, Map familyTree) {		
		String key = spec.getIdType().toLowerCase(Locale.US);
		// As the walk moves upward, a later level with the same id type replaces the earlier
		// level's number in lineage, while ancestors keeps both keys.
		lineage.put(key, getChildNumber(parent, spec));
		ancestors.add(key);
		
		// point to genealogy of parent
		populateTree(familyTree, parent);
	}
	
	/**
	 * Numbers are 1-based positions among the parent's children of the same class, 0 for a root
	 * and null when the spec isn't found. Frames are instead counted among
	 * findTrueDescendantsOfType results from the top specification.
	 */
	private Integer getChildNumber(AbstractSpecification parent, AbstractSpecification spec) {
		if (parent == null)
			return new Integer(0);
		
		Object[] children;
		if (spec instanceof FrameSpecification) {
			children = parent.getTop().findTrueDescendantsOfType(spec.getClass());
		} else {
			children = SpecificationConverter.getChilderenOfType(parent, spec.getClass());
		}
		
		for (int i=0; i<children.length; i++) {
			if (spec == children[i]) {
				return new Integer(i+1);
			}
		}
		return null;
	}
	
	private void populateChild(Genealogy child) {
		child.lineage.putAll(lineage);
		child.ancestors.addAll(ancestors);
	}
	
	public Map getAncestorMap() {
		return lineage;
	}
	
	public int compare(Object o1, Object o2) {
		StyleStatement s1 = (StyleStatement)o1;
		StyleStatement s2 = (StyleStatement)o2;
		if (s1.isGlobal())
			return s2.isGlobal() ? 0 : -1;
		if (s2.isGlobal())
			return 1;
		
		// Walk from this specification up through its ancestors; the statement whose
		// target names the nearest level sorts after the other one.
		int size = ancestors.size();
		String target1 = s1.getTarget();
		String target2 = s2.getTarget();
		for (int i = 0; i < size; i++) {
			String ancestor = (String)ancestors.get(i);
			boolean is1ThisLevel = target1.indexOf(ancestor) > -1;
			boolean is2ThisLevel = target2.indexOf(ancestor) > -1;
			
			if (is1ThisLevel)
				return is2ThisLevel ? 0 : 1;
			if (is2ThisLevel)
				return -1;
		}

		return 0;
	}
}
