package com.qualara.vis.labels;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A label built from static text, conditional text and groups of references
 * that are resolved against associated describables.
 */
public class CompositeLabel {
	/**
	 * Ordered top-level parts: AString, ConditionalOnReference or Group. getText throws
	 * IllegalStateException on anything else.
	 */
	private final List list = new LinkedList();
	/**
	 * Maps a group id to the Describable that supplies that group's item count and reference
	 * values.
	 */
	private final Map map = new HashMap();
	private Group currentGroup;
	private Collection requiredTargets = new HashSet();
    /**
     * Null means no filtering, so every conditional is shown. Once a set is given, only
     * conditionals whose reference it contains are shown.
     */
    private Set definedReferences;

    public Collection getRequiredTargets() {
		return requiredTargets;
	}

    public void setConditionalReferences(Set definedReferences) {
        this.definedReferences = definedReferences;
    }

    public void addConditional(AString content, String usesReference) {
		list.add(new ConditionalOnReference(content, usesReference));
	}

    /**
     * Valid only between beginGroup and endGroup. With no open group, currentGroup is null and
     * this throws NullPointerException.
     */
    public void addReference(String reference, Format format) {
		currentGroup.add(new Reference(reference, format));
	}

	public void addString(String string) {
		addText(new AString(string));
	}

	/**
	 * Text goes into the open group if there is one, so it repeats once per item. Otherwise it is
	 * added once to the top-level list.
	 */
	public void addText(AString string) {
		if (currentGroup == null) {
			list.add(string);
		} else {
			currentGroup.add(new StaticText(string));
		}
	}

	public void associate(String id, Describable describable) {
		map.put(id, describable);
	}

	/**
	 * Opening a new group without endGroup drops the previous one, which was never added to the
	 * list. The id is still recorded as required.
	 */
	public void beginGroup(String id, String separator) {
		currentGroup = new Group(id, separator);
		requiredTargets.add(id);
	}

    /**
     * Calling this with no open group adds a null entry, and getText later rejects it with
     * IllegalStateException.
     */
    public void endGroup() {
		list.add(currentGroup);
		currentGroup = null;
	}

	public AString getText(Style labelStyle) {
        // Only the style's font is used here, and it applies to every concatenated part.
        Font font = labelStyle.getFont(50);
        List retList = new LinkedList();
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			Object o = it.next();
			if (o instanceof AString) {
				retList.add(o);
			} else if (o instanceof ConditionalOnReference) {
                AString aString = ((ConditionalOnReference)o).getText(font);
                if (aString != null) {
                    retList.add(aString);
                }
            } else if (o instanceof Group) {
                AString aString = ((Group) o).getText(font);
                retList.add(aString);
            } else {
				throw new IllegalStateException("Didn't expect object " + o);
			}
		}
        return AString.concat(retList, font);
	}

	public String toString() {
		// Trimming removes leading and trailing whitespace, including a separator at either end.
		String s = getText(Style.getDefaultTextStyle()).toString();
		return s.trim();
	}

	private interface Member {
		AString getText(Describable d, int i);
	}

	private class ConditionalOnReference {
		private final AString text;
        private final String reference;

		private ConditionalOnReference(AString text, String reference) {
			this.text = text;
			this.reference = reference;
		}

        /**
         * Returns the text if no references are defined or the reference is
         * among the defined ones, otherwise null.
         */
        public AString getText(Font defaultFont) {
			// The font is set on the shared stored AString itself, so every later call sees the
			// attribute that was added.
			if (definedReferences == null || definedReferences.contains(reference)) {
                if (defaultFont != null) {
                    text.addAttribute(TextAttribute.FONT, defaultFont);
                }

                return text;
			} else {
				return null;
			}
		}
	}

	private class Group {
		private final String id;
		private final String separator;
        private final List groupList = new LinkedList();

		private Group(String id, String separator) {
			this.id = id;
			this.separator = separator;
		}

		private void add(Object o) {
			groupList.add(o);
		}

        /**
         * Repeats the group members once per item of the associated
         * describable, separated by the separator.
         */
        public AString getText(Font defaultFont) {
            try {
                Describable describable = (Describable) map.get(id);
                if (describable == null) {
                    return getTextWithoutDescribable(defaultFont);
                }
                else {
                    List retList = new LinkedList();

                    // getItemCount is called on every pass. Zero items gives empty text, and the
                    // separator goes only between items.
                    for (int i = 0; i < describable.getItemCount(); i++) {
                        for (Iterator it = groupList.iterator(); it.hasNext();) {
                            Member member = (Member) it.next();
                            AString text = member.getText(describable, i);
                            // A member that yields null is logged and replaced with placeholder
                            // text, so one unsupported reference does not blank the whole label.
                            if (text == null) {
                                Log.warning("CompositeLabel.Group", "toString", member + " is not supported.");
                                text = new AString ("??????????????");
                            }
                            retList.add(text);
                        }

                        if (i < describable.getItemCount() - 1) {
                            retList.add(new AString(separator));
                        }
                    }

                    return AString.concat(retList, defaultFont);
                }
            } catch (VisualizationException e) {
                // VisualizationException from getItemCount is checked, so it is wrapped to keep
                // getText free of checked exceptions.
                throw new RuntimeException("Failure in composite labels", e);
            }
		}

        /**
         * Builds placeholder text for a group that has no associated
         * describable. Groups with fewer than two members get a fixed text;
         * otherwise each non-static member contributes the collapsed static
         * text followed by placeholder strings.
         *
         * @param defaultFont Font for text.
         * @return The text from the group.
         */
        private AString getTextWithoutDescribable(Font defaultFont) {
            int size = groupList.size();
            AString fixedText;
            // A group of zero or one member gets a fixed placeholder, even if its only member is
            // static text.
            if (size < 2) {
                fixedText = new AString("?????????????????");
            }
            else {
                fixedText = getStaticTextFromGroup(defaultFont);
                List aStringList = new ArrayList();

                // Members before the last get two placeholders each. The last member also gets the
                // separator appended, so the output ends with it.
                for (int i = 0; i < size - 1; i++) {
                    addGroupMember(i, aStringList, fixedText, false);
                }
                addGroupMember(size - 1, aStringList, fixedText, true);
                fixedText = AString.concat(aStringList, defaultFont);
            }
            return fixedText;
        }

        /**
         * Gets all the static text groups and makes a single string with a
         * single font.
         *
         * @param defaultFont The font to use for the single return string.
         * @return The static text collapsed with a single font or null.
         */
        private AString getStaticTextFromGroup(Font defaultFont) {
            List<AString> aStringList = new ArrayList<AString>();
            AString fixedText;
            for (Object anGroupList : groupList) {
                if (anGroupList instanceof StaticText) {
                    StaticText staticText = (StaticText) anGroupList;
                    aStringList.add(staticText.text);
                }
            }
            if (aStringList.isEmpty()) {
                // Null tells addGroupMember to add no static prefix.
                fixedText = null;
            }
            else {
                fixedText = AString.concat(aStringList, defaultFont);
            }
            return fixedText;
        }

        /**
         * Adds placeholder strings for a non-static group member, preceded by
         * the static text if there is any. The last member also gets the
         * separator.
         *
         * @param i The group list index.
         * @param aStringList The list to add the strings to.
         * @param fixedText Text collapsed from static text or null.
         * @param lastMember True if this is the last member in the group.
         */
        private void addGroupMember(int i, List aStringList, 
                    AString fixedText, boolean lastMember) {
            if (!(groupList.get(i) instanceof StaticText)) {
                if (fixedText != null) {
                    aStringList.add(fixedText);
                }
                // These entries are plain Strings mixed into the list with AStrings, and that list
                // is passed to AString.concat.
                aStringList.add("?????????????????");
                if (lastMember) {
                    aStringList.add("?????????????????" + separator);
                }
                else {
                    aStringList.add("?????????????????");
                }
            }
        }
    }

    private class Reference implements Member {
		private Reference(String reference, Format formatSpec) {
			this.reference = reference;
			this.formatSpec = formatSpec;
		}

		public AString getText(Describable d, int i) {
			return d.describe(reference, i, formatSpec);
		}

		public String toString() {
			return reference;
		}

		private final String reference;
		private final Format formatSpec;
	}

	private class StaticText implements Member {
		private StaticText(AString s) {
			text = s;
		}

		public AString getText(Describable d, int i) {
			return text;
		}

		private final AString text;
	}
}
