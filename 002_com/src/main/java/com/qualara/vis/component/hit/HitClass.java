/*
 * Sorts whatever the mouse hit into one of six fixed categories, each a set of flags saying which
 * colours, text colour and symbols it supports. It then turns a hit plus a style key and value
 * into a style sheet entry of the form selector{key:value}. getHitClassOf picks the category from
 * the specification's type and the hit's sub type. The selector is built by walking up the
 * specification tree for frame, coordinates or facet, dimension, guide and axis ancestors, each
 * adding an id type optionally numbered among its siblings. The hit's own id type and an optional
 * extra part ending in "=" follow, and generalizeIfPossible decides through GeneralizeMethod how
 * much numbering is dropped.
 */
package com.qualara.vis.component.hit;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;

import java.util.LinkedList;
import java.util.List;

/**
 * A hit class is the category of a visualization object hit by the mouse. It tells which
 * colors, symbols and text the object supports and builds style sheet entries for it.
 */
public class HitClass {

  //most basic kind of thing a mouse might hit
  public static final HitClass FILLABLE = new HitClass("fillable", true, true, false, false, false);

  //like fillable, but supports symbols
  public static final HitClass FILLABLE_SYMBOL = new HitClass("fillable_symbol", true, true, false, true, false);

  //for lines - font color means nothing
  public static final HitClass LINEAR = new HitClass("linear", true, false, false, false, false);

  /**
   * Not returned by getHitClassOf; it differs from TEXT_WITH_BOX only in having no main or
   * secondary colour.
   */
  public static final HitClass TEXT = new HitClass("text", false, false, true, false, true);

  /**
   * Supports nothing; getHitClassOf returns it for legend swatches.
   */
  public static final HitClass NULL = new HitClass("null", false, false, false, false, false);

  /**
   * The only class with main, secondary and text colour together, returned for labelings, tick
   * labels, legend targets, labels and facet levels.
   */
  public static final HitClass TEXT_WITH_BOX = new HitClass("text_with_box", true, true, true, false, true);

  /**
   * Branches are tested in order, so a spec matching several types takes the first, and a Labeling
   * sub type on any element wins over the element's own type. Any spec type not listed, including
   * null since instanceof fails on null, throws IllegalStateException, so new specification types
   * must be added here.
   */
  public static HitClass getHitClassOf(HitInfo hit) {
    Specification spec = hit.getSpecification();
    String subType = hit.getSubType();

    if (spec instanceof ElementSpecification) {
      // Labeling
      if ("Labeling".equalsIgnoreCase(subType)) {
        return TEXT_WITH_BOX;
      }
      if (spec instanceof LineSpecification) {
        // A line with a z dimension counts as fillable rather than linear.
        return is3D((ElementSpecification) spec) ? FILLABLE : LINEAR;
      } else if (spec instanceof EdgeSpecification) {
        return LINEAR;
      } else if (spec instanceof PathSpecification) {
        return LINEAR;
      } else if (spec instanceof SchemaSpecification) {
        // Within a schema the median and fence parts are linear, while all other parts are
        // fillable.
        if ("median".equals(subType)) {
          return LINEAR;
        }
        if ("fence".equals(subType)) {
          return LINEAR;
        }
        return FILLABLE;
      } else if (spec instanceof PointSpecification) {
        return FILLABLE_SYMBOL;
      } else {
        return FILLABLE;
      }

    } else if (spec instanceof AxisSpecification) {
      if ("tickLabel".equals(subType)) {
        return TEXT_WITH_BOX;
      }
      return LINEAR;

    } else if (spec instanceof GuideSpecification) {
      if (spec instanceof LineGuideSpecification) {
        return LINEAR;
      } else if (spec instanceof FunctionGuideSpecification) {
        return LINEAR;
      } else {
        return FILLABLE;
      }

    } else if (spec instanceof LegendTargetSpecification) {
      if ("swatch".equals(subType)) {
        return NULL;
      }
      return TEXT_WITH_BOX;

    } else if (spec instanceof LabelSpecification) {
      return TEXT_WITH_BOX;

    } else if (spec instanceof FrameSpecification) {
      return FILLABLE;

    } else if (spec instanceof GridlineSpecification) {
      return LINEAR;

    } else if (spec instanceof MajorTicksSpecification) {
      return TEXT_WITH_BOX;
    } else if (spec instanceof MinorTicksSpecification) {
      return LINEAR;

    } else if (spec instanceof FacetLevelSpecification) {
      return TEXT_WITH_BOX;

    } else if (spec instanceof ConditionalStyleSpecification) {
      return FILLABLE;

      // hit a labeling
    } else if (spec instanceof LabelingSpecification) {
      return TEXT_WITH_BOX;

    } else if (spec instanceof LineGuideControllerSpecification) {
      return LINEAR;

    } else if (spec instanceof SetCellPropertiesSpecification) {
      return FILLABLE;

    } else if (spec instanceof SetStyleSpecification) {
      return FILLABLE;

    } else if (spec instanceof SetFrameStyleSpecification) {
      return FILLABLE;

    } else if (spec instanceof TableLayoutSpecification) {
      return FILLABLE;

    } else {
      throw new IllegalStateException("Unknown type: " + spec);
    }
  }

  private static boolean is3D(ElementSpecification eSpecification) {
    return eSpecification.getZ() != null;
  }


  private final String name;
  private final boolean hasMainColor;
  private final boolean hasSecondaryColor;
  /**
   * hasTextColor is the only flag read inside this class: it sends colour keys to a text frame and
   * maps colorText to color.
   */
  private final boolean hasTextColor;
  private final boolean hasSymbol;
  private final boolean isText;

  private HitClass(String name, boolean hasMainColor, boolean hasSecondaryColor, boolean hasTextColor, boolean hasSymbol, boolean isText) {
    this.name = name;
    this.hasMainColor = hasMainColor;
    this.hasSecondaryColor = hasSecondaryColor;
    this.hasTextColor = hasTextColor;
    this.hasSymbol = hasSymbol;
    this.isText = isText;
  }

  public boolean hasMainColor() {
    return hasMainColor;
  }

  public boolean hasSecondaryColor() {
    return hasSecondaryColor;
  }

  public boolean hasSymbol() {
    return hasSymbol;
  }

  public boolean hasTextColor() {
    return hasTextColor;
  }

  public boolean isText() {
    return isText;
  }

  /**
   * Creates a new stylesheet entry of the form
   * <code>
   * prefix{key:value}
   * </code>
   * for the given hit item.
   *
   * @param hitItem the item under the mouse cursor
   * @param key     the style key
   * @param value   the style value
   * @return the entry
   */
  public String getStyleSheetEntry(HitInfo hitItem, String key, String value) {
    return getStyleSheetEntry(hitItem.getSpecification(), hitItem.getSubType(), key, value);
  }

  /**
   * Always generalizes and sends colour keys of text classes to the frame. For example, a FILLABLE
   * hit with key color, value red and prefix P gives P{color:red}, while on TEXT_WITH_BOX the key
   * colorText becomes color.
   */
  public String getStyleSheetEntry(Specification spec, String subType, String key, String value) {
    String prefix = getStyleSheetEntryPrefix(spec, key, subType, true);
    return prefix + "{" + getStyleSheetEntryKey(key) + ":" + value + "}";
  }

  public String getStyleSheetEntryPrefix(Specification spec, String key, String subType, boolean generalizeIfPossible) {
    return getStyleSheetEntryPrefix(spec, key, subType, generalizeIfPossible, true);
  }

  /**
   * As {@link #getStyleSheetEntryPrefix(Specification, String, String, boolean)}; when
   * textFrameForColor is false, a colour key on a text class selects the text itself rather than
   * its textFrame.
   */
  public String getStyleSheetEntryPrefix(Specification spec, String key, String subType, boolean generalizeIfPossible,
                                         boolean textFrameForColor) {
    // The visualization root gets a fixed selector with no hierarchy parts.
    if (spec instanceof VisualizationSpecification) {
      return "visualization ";

    } else {
      // idType is read before a legend target is swapped for its parent, so the final name is the
      // target's own while the ancestor parts come from the enclosing legend.
      String idType = spec.getIdType();
      String extra = "";

      if (spec instanceof LegendTargetSpecification) {
        spec = spec.getParent();
      }
      // Each part ends with a space or is empty, in the order frame, coordinates or facet,
      // dimension, guide, axis; the casts require spec to be an AbstractSpecification.
      String simpleType = getFrameHierarchy(spec, generalizeIfPossible) + getCoordinatesOrFacetHierarchy((AbstractSpecification) spec, generalizeIfPossible) + getDimensionHierarchy(spec, generalizeIfPossible) + getMiscHierarchy(spec, generalizeIfPossible) + getAxisHierarchy((AbstractSpecification) spec, generalizeIfPossible);

      // Only classes with text colour, TEXT and TEXT_WITH_BOX, route color and color2 to the box
      // around the text.
      if (textFrameForColor && hasTextColor && (key.equals("color") || key.equals("color2"))) {
        extra = "textFrame";
      }
      // The sub type rules run in sequence and later ones overwrite extra; for example, majorTicks
      // or mark always ends with extra set to mark, even after textFrame was set.
      if (subType != null) {
        if (subType.equalsIgnoreCase("baseline")) {
          idType = "axis";
        }
        if (spec instanceof LegendSpecification) {
          // startsWith is case sensitive, unlike most checks here. A legend tick sub type gives
          // tickFrame for colour keys on text classes and tickText otherwise.
          if (subType.startsWith("tick")) {
            if (extra.equals("textFrame")) {
              extra = "tickFrame";
            } else {
              extra = "tickText";
            }
          }
        } else {
          if (subType.equalsIgnoreCase("tickLabel")) {
            idType = "majorTicks";
            if (extra.equals("textFrame")) {
              extra = "tickFrame";
            }
          }
        }
        if (subType.equalsIgnoreCase("majorGridlines")) {
          idType = "gridline";
        }
        if (subType.equalsIgnoreCase("majorTicks") || subType.equalsIgnoreCase("mark")) {
          idType = "majorTicks";
          extra = "mark";
        }
        if (subType.equalsIgnoreCase("cell")) {
          extra = "cell";
        }
        // Compared after the renames above, so a schema spec copies its sub type, such as median,
        // into extra.
        if (idType.equals("schema")) {
          extra = subType;
        }

        if (subType.equals("tickFrame")) {
          extra = subType;
        }
      }
      idType += " ";  // add a space for nesting

      // elements, axes and frames are named by their position in the hierarchy
      if (spec instanceof ElementSpecification || spec instanceof AxisSpecification || spec instanceof FrameSpecification) {

        // For elements, axes and frames the id type is replaced wholesale by the spec's hierarchy
        // position, discarding any name chosen from the sub type above; it is empty when the spec
        // has no parent.
        idType = getHierarchyPosition((AbstractSpecification) spec, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
      }
      if ("Labeling".equalsIgnoreCase(subType)) {
        idType += "labeling ";
      }
      // The trailing = marks the extra part, and with no extra nothing is added. For example, a
      // lone element of id type E under the second of several graphs G, with every other ancestor
      // part empty and key color on TEXT_WITH_BOX with a null sub type, gives the prefix "G#2 E
      // textFrame=".
      if (extra.length() > 0) {
        extra += "=";
      }
      return simpleType + idType + extra;
    }
  }

  public String toString() {
    return name;
  }

  /**
   * Starts with spec itself, so a spec of the wanted type returns itself; it returns null when
   * nothing matches, which getHierarchyPosition turns into an empty string.
   */
  private AbstractSpecification getAncestorOfType(Specification spec, Class classToFind) {
    Specification current = spec;
    while (current != null && !(classToFind.isInstance(current))) {
      current = current.getParent();
    }
    return (AbstractSpecification) current;
  }

  /**
   * An axis is already named through idType, so it returns empty here rather than appearing twice.
   */
  private String getAxisHierarchy(AbstractSpecification spec, boolean generalizeIfPossible) {
    if (spec instanceof AxisSpecification) {
      return "";
    }
    AbstractSpecification axis = getAncestorOfType(spec, AxisSpecification.class);
    return getHierarchyPosition(axis, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
  }

  /**
   * Only the first found of coordinates, facet level and facet layout contributes. A lone
   * coordinates spec is left out entirely when generalizing but named when not.
   */
  private String getCoordinatesOrFacetHierarchy(AbstractSpecification spec, boolean generalizeIfPossible) {
    AbstractSpecification result = getAncestorOfType(spec, CoordinatesSpecification.class);
    if (result != null) {
      return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NAME_ONLY);
    }
    result = getAncestorOfType(spec, FacetLevelSpecification.class);
    if (result != null) {
      return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
    }
    result = getAncestorOfType(spec, FacetLayoutSpecification.class);
    return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
  }

  /**
   * When generalizing, a lone dimension contributes nothing.
   */
  private String getDimensionHierarchy(Specification spec, boolean generalizeIfPossible) {
    AbstractSpecification result = getAncestorOfType(spec, DimensionSpecification.class);
    return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NO_GENERALIZING);
  }

  private String getMiscHierarchy(Specification spec, boolean generalizeIfPossible) {
    AbstractSpecification result = getAncestorOfType(spec, GuideSpecification.class);
    return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
  }

  /**
   * Frames are named through idType, so they add nothing here. Otherwise the nearest graph
   * ancestor is used, then legend, then label frame, and a lone graph vanishes when generalizing.
   */
  private String getFrameHierarchy(Specification spec, boolean generalizeIfPossible) {
    if (spec instanceof FrameSpecification) {
      return "";
    }
    AbstractSpecification result = getAncestorOfType(spec, GraphSpecification.class);
    if (result != null) {
      return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NO_GENERALIZING);
    }
    result = getAncestorOfType(spec, LegendSpecification.class);
    if (result != null) {
      return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
    }
    result = getAncestorOfType(spec, LabelFrameSpecification.class);
    return getHierarchyPosition(result, generalizeIfPossible ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING);
  }


  // returns the idType of the spec, numbered by its position among the specs of the
  // same type, unless the generalize method allows leaving the number out
  private String getHierarchyPosition(AbstractSpecification abstractSpec, GeneralizeMethod generalizeMethod) {

    // facet levels are numbered by their level; specs without a parent add nothing
    if (abstractSpec instanceof FacetLevelSpecification) {
      // Facet levels are numbered by their level whatever the generalize method, e.g. level 2
      // gives T#2 where T is its id type.
      FacetLevelSpecification flSpec = (FacetLevelSpecification) abstractSpec;
      return flSpec.getIdType() + "#" + flSpec.getLevel() + " ";
    } else if (abstractSpec == null || abstractSpec.getParent() == null) {
      return "";
    }

    Specification[] allOfThisIdType = getSiblings(abstractSpec);

    // With a single spec of its type, NAME_ONLY drops the number and SHOW_NOTHING drops the whole
    // part, while NO_GENERALIZING falls through and still yields #1.
    if (allOfThisIdType.length < 2) {
      if (generalizeMethod == GeneralizeMethod.NAME_ONLY) {
        return abstractSpec.getIdType() + " ";
      } else if (generalizeMethod == GeneralizeMethod.SHOW_NOTHING) {
        return "";
      }
    }

    // Numbers are 1-based in the order findDescendantsOfType returns them, so the third of three
    // gives T#3.
    for (int i = 0; i < allOfThisIdType.length; i++) {
      Specification sibling = allOfThisIdType[i];
      if (sibling == abstractSpec) {
        return abstractSpec.getIdType() + "#" + (i + 1) + " ";
      }
    }

    // Reached only if the spec is absent from its own sibling list.
    throw new IllegalStateException("Could not find spec in list of parent's children");
  }

  /**
   * Frames are counted across the whole tree from its top, other specs only under their parent,
   * using the spec's exact runtime class as the type argument. The parent itself is removed
   * because the search from it may include it when it shares that class.
   */
  private Specification[] getSiblings(AbstractSpecification abstractSpec) {
    Specification parent;
    if (abstractSpec instanceof FrameSpecification) {
      parent = abstractSpec.getTop();
    } else {
      parent = abstractSpec.getParent();
    }
    Specification[] allOfThisIdType = parent.findDescendantsOfType(abstractSpec.getClass());
    List result = new LinkedList();
    for (int i = 0; i < allOfThisIdType.length; i++) {
      if (allOfThisIdType[i] != parent) {
        result.add(allOfThisIdType[i]);
      }
    }
    return (Specification[]) result.toArray(new Specification[result.size()]);
  }

  /**
   * Only text classes map colorText onto the plain color key; every other key passes through
   * unchanged.
   */
  public String getStyleSheetEntryKey(String key) {
    if (hasTextColor && key.equals("colorText")) {
      return "color";
    } else {
      return key;
    }
  }

  /**
   * Identity-compared tokens that choose how getHierarchyPosition names a spec that is the only
   * one of its type: NO_GENERALIZING numbers it, NAME_ONLY gives its bare id type, and
   * SHOW_NOTHING omits it.
   */
  private final static class GeneralizeMethod {

    private static final GeneralizeMethod NO_GENERALIZING = new GeneralizeMethod();
    private static final GeneralizeMethod NAME_ONLY = new GeneralizeMethod();
    private static final GeneralizeMethod SHOW_NOTHING = new GeneralizeMethod();

    private GeneralizeMethod() {

    }
  }

}
