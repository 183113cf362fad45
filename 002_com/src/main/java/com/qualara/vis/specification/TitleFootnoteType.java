/*
 * Defines six fixed title and footnote levels as shared instances of an enumerated type; the
 * private constructor keeps callers from making more. The contains method checks a name against
 * this class through EnumeratedType.
 */
package com.qualara.vis.specification;

public class TitleFootnoteType extends EnumeratedType {
	public static final TitleFootnoteType TITLE = new TitleFootnoteType("title") ;
	public static final TitleFootnoteType SUBTITLE = new TitleFootnoteType("subtitle")  ;
	public static final TitleFootnoteType SUBSUBTITLE = new TitleFootnoteType("subsubtitle")  ;
	public static final TitleFootnoteType FOOTNOTE = new TitleFootnoteType("footnote")  ;
	public static final TitleFootnoteType SUBFOOTNOTE = new TitleFootnoteType("subfootnote")  ;
	public static final TitleFootnoteType SUBSUBFOOTNOTE = new TitleFootnoteType("subsubfootnote")  ;
	
	private TitleFootnoteType( String name) {
		super( name ) ;
	}


	public static boolean contains(String t) {
		// The first call loads this class by name and stores it in the field, and later calls
		// reuse it.
		return EnumeratedType.contains(titleFootnoteTypeClass==null?(titleFootnoteTypeClass=loadClass("com.qualara.vis.specification.TitleFootnoteType"))
				:titleFootnoteTypeClass, t);
	}


	static Class titleFootnoteTypeClass;


	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an unchecked error that keeps the original
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
