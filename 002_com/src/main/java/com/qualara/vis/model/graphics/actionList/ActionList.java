/*
 * Keeps per-cell overrides for format, style, frame style, metadata and page breaks, and resolves
 * them for a given CellKey. Specifications whose rule is always true become global values; every
 * other specification becomes a ConditionalAction stored in a list keyed by its concrete class.
 * The getters first check the conditional list for that class, taking the most recently added
 * matching action, and fall back to the global value or the caller's base. The modify methods
 * apply only the global values, separately from the per-cell getters.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActionList
{

    /**
     * Keyed by the action's runtime class, e.g. SetFormat.class, so each getter searches only
     * actions of one kind; each list holds the newest action first.
     */
    private final Map<Class, LinkedList<ConditionalAction>> actions =
        new HashMap<Class, LinkedList<ConditionalAction>>();

    /**
     * Set only by specifications whose rule is always true. Later calls overwrite these, except
     * metadata, which accumulates by key.
     */
    private Map globalMetaData = null;
    private Format globalFormat = null;
    private Style globalMainStyle = null;
    private Style globalFrameStyle = null;
    private Length globalHeight = null;
    private Length globalWidth = null;

    public void addConditionalAction(ConditionalAction action)
    {
        LinkedList<ConditionalAction> list = actions.get(action.getClass());
        if (list==null) {
            list = new LinkedList<ConditionalAction>();
            actions.put(action.getClass(), list);
        }
        // Adding at the front makes getApplicable, which returns the first match, prefer the
        // action added last.
        list.addFirst(action);
    }

    public void addMetaDataSpecification(SetMetaDataSpecification setMetaDataSpec, 
                                         ActionListRule rule) throws BadParameterException
    {
        // An always-true rule matches every cell, so storing the value globally avoids evaluating
        // a rule per cell.
        if (rule.isAlwaysTrue()) {
            if (globalMetaData==null) globalMetaData = new HashMap();
            globalMetaData.put(setMetaDataSpec.getKey(),setMetaDataSpec.getValue());
        } else {
            this.addConditionalAction( new SetMetaData(rule,setMetaDataSpec.getKey(),setMetaDataSpec.getValue(),setMetaDataSpec.getParent().getId()) );
        }
    }

    public void addPageBreakSpecification(SetPageBreakSpecification spec, 
                                          ActionListRule rule )
    {
        // Page breaks never become globals, even under an always-true rule; a null break type adds
        // nothing.
        if (spec.getPageBreakType()!=null) {
            this.addConditionalAction( new SetPageBreak(rule,spec.getPageBreakType(),spec.getParent().getId()) );
        }

    }

    public void addSetFormatSpecification(SetFormatSpecification setFormat, 
                                          ActionListRule rule, Format format)
        throws VisualizationException
    {
        if (rule.isAlwaysTrue()) {
            globalFormat = format;
        } else {
            this.addConditionalAction( new SetFormat(rule,format,setFormat.getParent().getId()) );
        }
    }

    public void addSetFrameStyleSpecification(SetFrameStyleSpecification setStyle,
                                              ActionListRule rule, Style style)
    {
        if (rule.isAlwaysTrue()) {
            globalFrameStyle = style;
        } else {
            this.addConditionalAction( new SetFrameStyle(rule,style,setStyle.getParent().getId()) );
        }
    }

    public void addSetStyleSpecification(SetStyleSpecification setStyle, 
                                         ActionListRule rule, Style style)
        throws BadParameterException
    {
        if (rule.isAlwaysTrue()) {
            // handle global style, and sort out 'width' and 'height' overrides explicitly
            globalMainStyle = style;
            // Only string overrides are read here; an absent key leaves any earlier global height
            // or width in place.
            String h = (String) style.getOverrides().get("height");
            String w = (String) style.getOverrides().get("width");
            if(h != null) globalHeight = BoundedLength.makeLength(h);
            if(w != null) globalWidth = BoundedLength.makeLength(w);
        } else {
            this.addConditionalAction( new SetStyle(rule,style,setStyle.getParent().getId()) );
        }
    }

    public String[] getApplicableActionIDs(CellKey cellKey)
    {
        // Returns null when no conditional actions exist at all, but an empty array when actions
        // exist and none match.
        if (actions.isEmpty()) return null;

        List results = new LinkedList();
        // Order across action classes follows HashMap iteration; within a class, newest actions
        // come first.
        Iterator iter = actions.values().iterator();
        while (iter.hasNext()) {
            List list = (List)iter.next();
            ConditionalAction conditionalAction;
            for(Iterator i = list.iterator();i.hasNext();) {
                conditionalAction = (ConditionalAction) i.next();
                if (conditionalAction.appliesTo(cellKey)) {
                    results.add(conditionalAction.getID());
                }
            }
        }
        return (String[])results.toArray(new String[results.size()]);
    }

    public Format getFormat(CellKey cellKey, Format base)
    {
        // With no global format the caller's base is the fallback; the global format is not merged
        // into a matched conditional format.
        Format defaultFormat = globalFormat!=null ? globalFormat : base;
        if (actions.isEmpty()) return defaultFormat;
        SetFormat applicable = (SetFormat)getApplicable(cellKey,SetFormat.class);
        if (applicable==null) return defaultFormat;
        Format format = applicable.getFormat();
        if (format==null) return defaultFormat;
        // A matched format is merged onto base, with the conditional format passed as the argument
        // to merge.
        if (base==null) return format;
        return base.merge(format);
    }

    public Length getHeight(CellKey cellKey)
    {
        if (actions.isEmpty()) return globalHeight;

        Map map = getStyleOverrides(cellKey);
        if (map == null) return globalHeight;

        // If the item is not visible, it has no height.
        Object v = map.get("visible");
        // Visibility wins over an explicit height: overrides {visible:"false", height:"10"} give
        // Length.ZERO.
        if ("false".equals(v) || Boolean.FALSE.equals(v))
            return Length.ZERO;

        Object o = map.get("height");
        if (o == null) return globalHeight;
        return BoundedLength.makeLength(o.toString());
    }

    public Map getMetaData(CellKey cellKey)
    {
        // With no conditional actions the global map itself is returned, not a copy, and may be
        // null.
        if (actions.isEmpty()) return globalMetaData;
        HashMap map = new HashMap();
        if (globalMetaData!=null) {
            map.putAll(globalMetaData);
        }
        // At most one conditional key/value is added, from the newest matching SetMetaData.
        SetMetaData meta = (SetMetaData)this.getApplicable(cellKey,SetMetaData.class);
        if (meta!=null) {
            map.put(meta.getKey(),meta.getValue());
        }
        List<String> breaks = new LinkedList<String>();
        LinkedList<ConditionalAction> list = actions.get(SetPageBreak.class);
        if (list!=null) {
            for (Iterator iter = list.iterator();iter.hasNext();) {
                ConditionalAction conditionalAction = (ConditionalAction)iter.next();
                if (conditionalAction.appliesTo(cellKey)) {
                    // Every matching break is collected, newest first, and passed to
                    // StringUtilities.fromArray with ';' as the separator under "PageBreakType".
                    breaks.add(((SetPageBreak)conditionalAction).getType().toString());
                }
            }
            if (!breaks.isEmpty()) {
                map.put("PageBreakType",StringUtilities.fromArray(breaks.toArray(new String[breaks.size()]),';'));
            }
        }
        // An empty result is reported as null, never as an empty map.
        return (map.isEmpty()) ? null : map;
    }

    public Style getStyle(CellKey cellKey, Style base)
    {
        if (actions.isEmpty()) return base;
        Map map = getStyleOverrides(cellKey);
        Style frameStyle = getFrameStyle(cellKey);
        if ((map==null || map.isEmpty()) && frameStyle==null) return base;
        if (map!=null && !map.isEmpty()) {
            // Building a new Style, rather than editing base, leaves the caller's object
            // untouched.
            base = new Style(base,map);
        }
        if (frameStyle!=null) {
            // The frame style is set on a freshly built Style, so setTextFrameStyle never reaches
            // the caller's base.
            base = new Style(base,Collections.emptyMap());
            base.setTextFrameStyle(frameStyle);
        }
        return base;
    }

    public Map getStyleOverrides(CellKey cellKey)
    {
        if (actions.isEmpty()) return null;
        SetStyle applicable = (SetStyle)getApplicable(cellKey,SetStyle.class);
        if (applicable==null) return null;
        return applicable.getStyleOverrides();
    }

    public Length getWidth(CellKey cellKey)
    {
        if (actions.isEmpty()) return globalWidth;

        Map map = getStyleOverrides(cellKey);
        if (map == null) return globalWidth;

        // If the item is not visible, it has no width.
        Object v = map.get("visible");
        if ("false".equals(v) || Boolean.FALSE.equals(v))
            return Length.ZERO;

        Object o = map.get("width");
        if (o == null) return globalWidth;
        return BoundedLength.makeLength(o.toString());
    }

    private final ConditionalAction getApplicable(CellKey cellKey, Class type)
    {
        // A null key matches nothing, so every per-cell getter falls back to its default.
        if (cellKey==null) return null;
        LinkedList<ConditionalAction> list = actions.get(type);
        if (list==null) return null;
        for (Iterator iter = list.iterator();iter.hasNext();) {
            ConditionalAction conditionalAction = (ConditionalAction)iter.next();
            if (conditionalAction.appliesTo(cellKey)) {
                // The first match is the most recently added action of this class.
                return conditionalAction;
            }
        }
        return null;
    }

    private Style getFrameStyle(CellKey cellKey)
    {
        SetFrameStyle applicable = (SetFrameStyle)this.getApplicable(cellKey,SetFrameStyle.class);
        if (applicable==null) return null;
        return applicable.getStyle();
    }

    public Style modifyStyleForGlobals(Style style)
    {
        // Global overrides are layered on top of the given style. When no global main style
        // exists, the frame style below is set on the caller's own object.
        if (globalMainStyle!=null) {
            style = new Style(style,globalMainStyle.getOverrides());
        }
        if (globalFrameStyle!=null) {
            Style base = style.getTextFrameStyle();
            if (base==null) {
                // With no existing frame style the global frame style object is installed
                // directly; otherwise its overrides are layered on the existing one.
                style.setTextFrameStyle(globalFrameStyle);
            } else {
                style.setTextFrameStyle(new Style(base,globalFrameStyle.getOverrides()));
            }
        }
        return style;
    }

    public void modifyGlobalFormatToBeBasedOn(Format format)
    {
        if (globalFormat!=null) {
            // The new format is the base and the global format is merged on top, the same argument
            // order getFormat uses.
            globalFormat = format.merge(globalFormat);
        }
    }

    public Format modifyFormatForGlobals(Format format)
    {
        // Here the global format replaces the given one outright instead of being merged.
        return globalFormat!=null ? globalFormat : format;
    }

}
