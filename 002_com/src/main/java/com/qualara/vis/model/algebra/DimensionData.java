/*
 * Records, for one dimension of a VarSet, its name, its purpose and flags that describe how it
 * came out of nest and cross operations, along with a link to the base dimension it was formed on.
 * The static factories set the flags for each case, and a set nest flag forces the purpose to
 * FACET. getDimensionAssignment walks the chain of bases to decide whether the dimension maps to 0
 * or 1, toggling at each step that is not marked as the same dimension.
 */
package com.qualara.vis.model.algebra;

/**
 * A facade for dimension attribute data. This should offer the ability to 
 * 
 * 1. work out what an attribute is assigned to based
 * 2. work out what attribute a dimension (coord/facet) has
 * 3. Handle the difference between regular, nested, constants in formation operations
 */
public class DimensionData {
	/**
	 * The dimension this one was formed on in a nest or cross. It is null for simple, unity,
	 * constant and extracted dimensions, and that null ends the recursion in
	 * getDimensionAssignment.
	 */
	private final DimensionData base;
	private final boolean isNest;
	/**
	 * When true, the dimension keeps its base's assignment; when false, getDimensionAssignment
	 * toggles it between 0 and 1.
	 */
	private final boolean isSame;
	/**
	 * Set for unity and constant dimensions and carried through unchanged by every other factory.
	 */
	private final boolean special;
	/**
	 * Separate from isNest: it is set by flagAsNested, otherwise copied from the source dimension,
	 * and never used when choosing the purpose.
	 */
	private final boolean nested;
	
	private String name;
	private Purpose purpose;

	public static DimensionData makeSimpleDimensionData(String name, Purpose purpose) {
		return new DimensionData(name, purpose, false, null, false, true, false);
	}
	
	static DimensionData makeUnity(Purpose purpose) {
		return new DimensionData("1", purpose, true, null, false, true, false);
	}

	static DimensionData makeConstant(String name, Purpose purpose) {
		return new DimensionData(name, purpose, true, null, false, true, false);
	}

	
	/**
	 * Keeps the name, special flag and nested flag, but drops the base and the nest and same
	 * flags, so the result starts a new chain with the given purpose.
	 */
	static DimensionData makeExtractedDimension(Purpose purpose, DimensionData dd) {
		return new DimensionData(dd.getName(), purpose, dd.isSpecial(), null, false, false, dd.isNested());
	}

	/**
	 * Sets both nest and same, so the purpose becomes FACET and the assignment equals the base's.
	 */
	static DimensionData makeFirstNestedDimensionData(DimensionData base, DimensionData first) {
		return new DimensionData(first.getName(), first.getPurpose(), first.isSpecial(), base, true, true, first.isNested());
	}

	/**
	 * Always a nest, so the purpose is FACET; the same flag comes from result.
	 */
	static DimensionData makeNestedDimensionData(DimensionData base, DimensionData result) {
		return new DimensionData(result.getName(), result.getPurpose(), result.isSpecial(), base, true, result.isSame(), result.isNested());
	}

	static DimensionData makeCrossedDimensionData(DimensionData base, DimensionData result) {
		return new DimensionData(result.getName(), result.getPurpose(), result.isSpecial(), base, result.isNest(), result.isSame(), result.isNested());
	}

	/**
	 * Clears both flags, so unless an early exit in getDimensionAssignment applies, the result
	 * takes the opposite assignment of its base.
	 */
	static DimensionData makeFirstCrossedDimensionData(DimensionData base, DimensionData result) {
		return new DimensionData(result.getName(), result.getPurpose(), result.isSpecial(), base, false, false, result.isNested());
	}

	private DimensionData(
		String name, 
		Purpose purpose,
		boolean special,
		final DimensionData base, 
		boolean nest, 
		boolean same,
		boolean nested
	) {
		this.nested = nested;
		this.name = name;
		this.special = special;
		this.base = base;
		this.isNest = nest;
		this.isSame = same;
		
		// A nest always lays out as a facet, whatever purpose is passed in; setPurpose can change
		// this afterwards.
		this.purpose = nest ? Purpose.FACET : purpose;
	}

	public DimensionData getBase() {
		return base;
	}

 	/**
 	 * Example: a simple coordinate C has no base and gives 0. A first-crossed coordinate X on C
 	 * takes db = 0 and returns (0+1)%2 = 1. A same-flagged dimension on X then returns 1 too.
 	 */
 	public int getDimensionAssignment() {
 		if (base==null)
 			return 0;
 		
 		// Only coordinate and facet bases take part in the alternation; any other base purpose
 		// resets the value to 0.
 		if (base.purpose != Purpose.COORDINATE && base.purpose != Purpose.FACET)
 			return 0;

 		// A facet that is not the same dimension as its coordinate base starts again at 0 instead
 		// of toggling.
 		if (base.purpose == Purpose.COORDINATE && purpose == Purpose.FACET && !isSame)
 			return 0;

 		// recurse down to the base term and build up the number
 		final int db = base.getDimensionAssignment();
 		return isSame ? db : (db + 1) %2;
	}

	public String getName() {
		return name;
	}
	
	void setName(String newName) {
		name = newName;
	}

	public Purpose getPurpose() {
		return purpose;
	}
	
	/**
	 * Can override the FACET purpose that the constructor forces for nests.
	 */
	void setPurpose(Purpose newPurpose) {
		purpose = newPurpose;
	}

	public boolean isNest() {
		return isNest;
	}
	
	public boolean isNested() {
		return nested;
	}

	public boolean isSpecial() {
		return special;
	}

	/**
	 * Gives the name followed by the purpose and any of the tags nested, sameDim and special in
	 * parentheses; the nested tag reflects isNest, not the nested field.
	 */
	public String toString() {
		String s = name;
		s += "(";
		s += purpose.toString();
		if (isNest)
			s += ", nested";
		if (isSame)
			s += ", sameDim";
		if (special)
			s += ", special";
		s += ')';
		return s;
	}

	boolean isSame() {
		return isSame;
	}

	/**
	 * Flag the dimension data as nested.
	 * @param base	dimension data to flag
	 * @return a new DimensionData flagged nested.  
	 */
	public static DimensionData flagAsNested(DimensionData base) {
		// Copies every field and sets nested. Because the constructor sees the copied nest flag, a
		// copy of a nest gets FACET again even if setPurpose had changed it.
		return new DimensionData(base.getName(), 
				base.getPurpose(), 
				base.isSpecial(), 
				base.getBase(), 
				base.isNest(), 
				base.isSame, 
				true);
	}
}
