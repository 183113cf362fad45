/*
 * Wraps one source variable of a graph specification as a template variable whose name and
 * description can be held in several languages. The constructor picks the allowed type choices
 * from the source's categorical flag. It also builds hint keys from every place the variable is
 * referenced: element x, y and z slots, aesthetics, positions and faceting. Those hints,
 * localized, joined by commas and given an optional numeric suffix, form the suggested name in
 * each language. The name and description LocalizedStrings are returned by reference so the
 * editing panel writes into them directly, and the language add, remove and reset methods keep
 * descriptions in step with names.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.support.xml.Language;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.support.xml.LocalizedString.LanguageString;
import com.qualara.vis.template.MultiSlotMethod;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocalizedVariable {
	
	
	/**
	 * Trims, then turns each space and each comma into an underscore: " x, color " becomes
	 * "x,_color" after the first replace and "x__color" after the second.
	 */
	static String prepareText(String s) {
		s = s.trim().replace(" ", "_").replace(",", "_");
		return s;
	}
	
	/**
	 * Validates the prepared text, so spaces and commas inside a suggested name never cause a
	 * rejection. When isVar is true, the words panelacross and paneldown are refused, and the
	 * result must also pass the Java identifier start and part rules.
	 */
	public static boolean isAllowedName(String s, boolean isVar) {
		s = prepareText(s);
		if (isVar && ("panelacross".equals(s) || "paneldown".equals(s))) {
			return false;	// reserved word
		}
		char[] c = s.toCharArray();
		if (c.length < 1) {
			return false;		// empty string
		}
		if (!Character.isJavaIdentifierStart(s.charAt(0))) {
			return false;		// illegal start character
		}
		for (int i = 1; i < c.length; i++) {
			if (!Character.isJavaIdentifierPart(c[i])) {
				return false;	// illegal contained character
			}
		}
		char[] illegalChars = new char[] {'*', '(', ')', '/', '+', '{', '}', '[', ']'};
		for(char cc : illegalChars) {
			if (s.indexOf(cc) > -1) {
				return false;	// character separating values, operators or brackets:
								// separates names rather than be part of name.
			}
		}
		return true;
	}
	
	/**
	 * The first flag allows continuous and the second allows categorical, so EITHER allows both.
	 * Each label is localized once, when the class loads.
	 */
	public static final VarType CONTINUOUS = new VarType(true, false, getInternationalizedString("continuous"));
	public static final VarType EITHER = new VarType(true, true, getInternationalizedString("either"));
	public static final VarType CATEGORICAL = new VarType(false, true, getInternationalizedString("categorical"));

	private static String getInternationalizedString(String key) {
		return TemplateExtractorInternationalization.getLocalizedMessage(key);
	}
	
	/**
	 * Reads the enclosing object's fields on every call, so a type chosen after this wrapper is
	 * created still shows through mayBeCategorical and mayBeContinuous.
	 */
	private class ExtractorVariable implements TemplateVariable {

		private LocalizedString preparedName;
		
		public LocalizedString getDescription() {
			return description;
		}

		public String getId() {
			return id;
		}

		public LocalizedString getLocalizedName() {
			return getPreparedName();
		}
		
		/**
		 * On first use, rewrites each language string of the shared name in place with prepareText
		 * and caches that same object. A language added after this point is not prepared.
		 */
		private LocalizedString getPreparedName() {
			if (preparedName == null) {
				for (Language lang : name.getLanguages()) {
					LanguageString str = name.getLanguageString(lang);
					if (str != null) {
						str.setString(prepareText(str.getString()));
					}
				}
				preparedName = name;
			}
			return preparedName;
		}

		public MeasurementLevel getMinimumMeasurementLevel() {
			return null;
		}

		public MultiSlotMethod getMultiMethod() {
			return null;
		}

		public String getName() {
			return getPreparedName().get(0).getString();
		}

		public boolean mayBeCategorical() {
			return type.mayBeCategorical();
		}
		public boolean mayBeContinuous() {
			return type.mayBeContinuous();
		}
	}
	
	private VarType type;
	private VarType[] typeChoices;
	private StringPair[] hints;
	private String fieldName;
	private String id;
	private LocalizedString name = new LocalizedString(); 
	private LocalizedString description = new LocalizedString();
	/**
	 * Null until setSuggestedNameSuffix is first called; when set, it is appended as "_" plus the
	 * number.
	 */
	private Integer suffix;
	
	/**
	 * A null categorical flag means the level is unknown, which allows all three types. The name
	 * starts with the suggested name in the given language.
	 */
	public LocalizedVariable(SourceVariableSpecification variable, Language language) {
		setTypeAndChoices(variable.getCategorical());
		hints = makeHintKeys(variable);
		fieldName = variable.getSourceName();
		id = variable.getId();
		name.add(new LanguageString(getSuggestedName(language), language));
	}
	
	public void resetToOne() {
		name.resetToOne();
		description.resetToOne();
		if (description.size() < 1) {
			return;
		}
		// keep the description only if it is in the language of the remaining name
		LanguageString first = description.get(0);
		if (!first.getLanguage().equals(name.get(0).getLanguage())) {
			description.remove(first);
		}
	}
	
	public void addLanguageIfNeeded(Language language) {
		if (language == null) {
			return;
		}
		if (name.getLanguageString(language) == null) {
			name.add(new LanguageString(getSuggestedName(language), language));
		}
	}
	
	/**
	 * On the first call, collects the names that still equal the unsuffixed suggestion, stores the
	 * suffix, and then rewrites only those names. For example, "A,B" becomes "A,B_2", while a name
	 * the user edited stays as it is. Later calls store the suffix but rename nothing.
	 */
	public void setSuggestedNameSuffix(Integer suffix) {
		if (this.suffix == null) {
			// first time... any suggested are correct, but those not 
			// updated indicate the user has modified the suggested name.
			List<Language> langs = name.getLanguages();
			List<LanguageString> fix = new ArrayList<LanguageString>();
			for (Language lang : langs) {
				String str = getSuggestedName(lang);
				if (str != null) {
					LanguageString ls = name.getLanguageString(lang);
					if (str.equals(ls.getString())) {
						fix.add(ls);
					}
				}
			}
			this.suffix = suffix;
			for (LanguageString s : fix) {
				s.setString(getSuggestedName(s.getLanguage()));
			}
		} else {
			this.suffix = suffix;
		}
	}
	
	/**
	 * Joins the localized hint values with commas, then adds the suffix. Hints for x and for a
	 * second element's color with suffix 3 give "<x>,<color>1_3". The result is null when there
	 * are no hints or no language.
	 */
	public String getSuggestedName(Language language) {
		if (hints.length < 1 || language == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(hints[0].getInternationalizedValue(language));
		for (int i = 1; i < hints.length; i++) {
			sb.append(",").append(hints[i].getInternationalizedValue(language));
		}
		if (suffix != null) {
			sb.append("_").append(suffix);
		}
		return sb.toString();
	}

	VarType getType() {
		return type;
	}
	
	void setType(VarType type) {
		this.type = type;
	}
	
	LocalizedString getName() {
		return name;
	}
	
	LocalizedString getDescription() {
		return description;
	}
	
	VarType[] getTypeChoices() {
		return typeChoices;
	}
	
	
	@Override
	public String toString() {
		return fieldName;
	}

	TemplateVariable getTemplateVariable() {
		return new ExtractorVariable();
	}

	public boolean isValidName(Language language) {
		LanguageString s = name.getLanguageString(language);
		return s != null && isAllowedName(s.getString(), true);
	}

	public void removeLanguage(Language language) {
		name.remove(language);
		description.remove(language);
	}
	
	void removeLanguagesWithEmptyNames() {
		for (LanguageString emptyLang : name.removeLanguagesWithEmptyStrings()) {
			// remove corresponding description
			description.remove(emptyLang.getLanguage());
		}
	}
	
	/**
	 * Keeps at most one key each for x, y and z, and the first reference wins. These keys come
	 * first, in that order, followed by the aesthetic, position and faceting keys in reference
	 * order. The element index from getSuffix tells apart the same slot used on different
	 * elements.
	 */
	private StringPair[] makeHintKeys(SourceVariableSpecification variable) {
		StringPair[] keys = new StringPair[3];
		Set<StringPair> panelAndColor = new LinkedHashSet<StringPair>();
		for (Specification spec : variable.getTop().getReferencesTo(variable.getId())) {
			if (spec instanceof ElementSpecification) {
				ElementSpecification element = (ElementSpecification)spec;
				String suffix = this.getSuffix(element);
				if (element.getX() == variable && keys[0] == null) {
					keys[0] = new StringPair("x", suffix);
				}
				if (element.getY() == variable && keys[1] == null) {
					keys[1] = new StringPair("y", suffix);
				}
				if (element.getZ() == variable && keys[2] == null) {
					keys[2] = new StringPair("z", suffix);
				}
			} else if (spec instanceof AestheticSpecification) {
				String suffix = spec.getParent() instanceof ElementSpecification ? this.getSuffix((ElementSpecification)spec.getParent()) : "";
				panelAndColor.add(new StringPair(spec.getIdType(), suffix));
			} else if (spec instanceof PositionSpecification) {
				String suffix = spec.getParent() instanceof ElementSpecification ? this.getSuffix((ElementSpecification)spec.getParent()) : "";
				panelAndColor.add(new StringPair(spec.getIdType(), suffix));
			} else if (spec instanceof VariableReferenceSpecification) {
				Specification facets = spec.findAncestorOfType(FacetingSpecification.class);
				if (facets != null) {
					panelAndColor.add(new StringPair(facets.getIdType()));
				}
			}
		}
		// When nothing references the variable, a default position hint is added so the suggested
		// name is never built from zero hints.
		if (panelAndColor.size() == 0 && keys[0] == null && keys[1] == null && keys[2] == null) {
			panelAndColor.add(new StringPair(new PositionSpecification().getIdType()));
		}
		List<StringPair> newKeys = new ArrayList<StringPair>();
		for (StringPair key : keys) {
			if (key != null) {
				newKeys.add(key);
			}
		}
		newKeys.addAll(panelAndColor);
		return newKeys.toArray(new StringPair[newKeys.size()]);
	}

	/**
	 * With true, only categorical or either is offered; with false, only either or continuous. A
	 * null flag offers all three and defaults to either.
	 */
	private void setTypeAndChoices(Boolean cat) {
		if (cat == null) {
			typeChoices = new VarType[] {CATEGORICAL, EITHER, CONTINUOUS};
			type = EITHER;
		} else if (cat) {
			typeChoices =  new VarType[] {CATEGORICAL, EITHER};
			type = CATEGORICAL;
		} else {
			typeChoices =  new VarType[] {EITHER, CONTINUOUS};
			type = CONTINUOUS;
		}
	}
	
	/**
	 * The parent is cast to GraphSpecification, so the element must sit directly in a graph. The
	 * sole or first element gets "" and later ones get their index, so the third element gives
	 * "2".
	 */
	private String getSuffix(ElementSpecification element) {
		ElementSpecification[] all = ((GraphSpecification)element.getParent()).getElementSpecifications();
		if (all.length == 1 || all[0] == element) {
			return "";
		}
		for (int i = 1; i < all.length; i++) {
			if (all[i] == element) {
				return Integer.toString(i);
			}
		}
		// Reached only when the element is missing from its parent's element array.
		throw new IllegalStateException("Element not a child of its parent");
	}
	
	static class VarType {
		private boolean mayBeContinuous;
		private boolean mayBeCategorical;
		private String name;
		VarType(boolean mayBeContinuous, boolean mayBeCategorical, String name) {
			this.mayBeContinuous = mayBeContinuous;
			this.mayBeCategorical = mayBeCategorical;
			this.name = name;
		}
		final boolean mayBeContinuous() {
			return mayBeContinuous;
		}
		final boolean mayBeCategorical() {
			return mayBeCategorical;
		}
		public String toString() {
			return name;
		}
	}
	
	static class StringPair {
		private String key;
		private String suffix;
		public StringPair(String key, String suffix) {
			this.key = key;
			this.suffix = suffix;
		}
		public StringPair(String key) {
			this.key = key;
		}
		/**
		 * Appends the raw suffix to the localized key text, so key "y" with suffix "1" gives the
		 * localized y followed by "1".
		 */
		public String getInternationalizedValue(Language language) {
			if (suffix == null) {
				return TemplateExtractorInternationalization.getLocalizedMessage(key, language);
			} else {
				return TemplateExtractorInternationalization.getLocalizedMessage(key, language) + suffix;
			}
		}
	}

}
