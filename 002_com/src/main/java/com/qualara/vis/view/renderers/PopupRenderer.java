/*
 * Builds popup text from a template of $[key]$ tokens, filled from a map that one sub renderer per
 * MapSmith writes into. The constructor first renames any MapSmith key holding brackets or
 * parentheses to a generated token, rewriting the template to match, then compiles that template
 * or a default listing each value key on its own line. All sub renderers share this object's map:
 * each apply adds its entry, and the one with the last index evaluates the template, sets popup
 * and style on the context and clears the map. The base class's own render methods throw.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.StringTemplateExpression;
import com.qualara.vis.view.styles.Style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A PopupRenderer builds a string to be displayed in some kind of popup window.
 * It collects special tokens to build a StringTemplateExpression and evaluates it
 * with the values collected by its sub renderers. The popup and its style are
 * applied on return from the last mapping.
 */
public class PopupRenderer extends Renderer {
    private static final String TOKEN_START = "$[";
    private static final String TOKEN_END = "]$";
    private String NEW_LINE = "\n";
    /**
     * Static and shared by all instances, so each generated token gets a distinct suffix.
     */
    private static int badTokenId = 0;
    /**
     * Fixed prefix for generated tokens; badTokenId is appended to it.
     */
    private static final String OK_TOKEN = "dfasrjawopervdfaseafjaldraeorerdfkfjofffkjfkfouofjfjuefjfjfofep";
    private StringTemplateExpression ste;
    private MapSmith[] mapSmiths;
    private Style style;
    private Map map = new HashMap();
    private int totalCount;
    private int scaleCount;

    PopupRenderer(MapSmith[] mapSmiths, String outputTemplate, boolean peg) {
        super("popup", peg, null, true);
        this.mapSmiths = mapSmiths;
        // check to see if any of the smiths contain bad tokens...
        outputTemplate = checkSmithsForBadTokens(outputTemplate);
        // mapSmiths have been checked, but output template may need updating
        setOutputTemplate(outputTemplate);
        this.totalCount = mapSmiths.length;
        // setScale on sub renderers hands scales out from the last MapSmith downward, starting
        // here.
        scaleCount = totalCount - 1;
    }

    /**
     * For example, a value key "sum(x)" is replaced by the prefix plus the next counter value, and
     * each $[sum(x)]$ in the template is rewritten to that token. Column keys are checked only
     * when the smith writes a column name.
     */
    private String checkSmithsForBadTokens(String template) {
        for (int i=0; i<mapSmiths.length; i++) {
            if(mapSmiths[i].isColumnName && isBadToken(mapSmiths[i].columnKey)) {
                String okToken = OK_TOKEN + badTokenId++;
                template = replaceTokenInTemplateAndMap(mapSmiths[i].columnKey, okToken, template);
                mapSmiths[i].columnKey = okToken;
            }
            if(isBadToken(mapSmiths[i].getValueKey())) {
                String okToken = OK_TOKEN + badTokenId++;
                template = replaceTokenInTemplateAndMap(mapSmiths[i].getValueKey(), okToken, template);
                mapSmiths[i].valueKey = okToken;
            }
        }
        return template;
    }

    /**
     * Returns this instance, so any copy shares the map, smiths and template with the original.
     */
    public Renderer copy() {
        return this;
    }

    /**
     * Replaces each full $[bad]$ occurrence while scanning left to right; the bad key appearing
     * without the token markers is left alone. A null template is returned unchanged.
     */
    private String replaceTokenInTemplateAndMap(String badToken, String okToken, String template) {
        if (badToken == null) return null;
        if (template != null) {
            String tStringTemplate = TOKEN_START + badToken + TOKEN_END;
            String newTStringTemplate = TOKEN_START + okToken + TOKEN_END;
            int varLength = tStringTemplate.length();
            int startLoc = template.indexOf(tStringTemplate);
            String newTemplate = "";
            while (startLoc > -1) {
                newTemplate += template.substring(0, startLoc) + newTStringTemplate;
                template = template.substring(startLoc + varLength);
                startLoc = template.indexOf(tStringTemplate);
            }
            newTemplate += template;
            template = newTemplate;
        }
        return template;
    }

    /**
     * A key is bad if it contains [, ], ( or ); null is never bad.
     */
    private boolean isBadToken(String var) {
        if (var == null) return false;
        return (var.indexOf('[') != -1 ||
                var.indexOf(']') != -1 ||
                var.indexOf('(') != -1 ||
                var.indexOf(')') != -1);
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * With no template a default is built; with no smiths that default is null as well.
     */
    private void setOutputTemplate(String outputTemplate) {
        if (outputTemplate == null) outputTemplate = makeDefaultTemplate();
        ste = new StringTemplateExpression(outputTemplate);
    }

    /**
     * For example, value keys a, b and c give "$[a]$\n$[b]$\n$[c]$", one token per line in smith
     * order.
     */
    private String makeDefaultTemplate() {
        if(mapSmiths.length<1) return null;
        String defaultTemplate = addSmithToTemplate(mapSmiths[0], "", false);
        for (int i = 1; i < mapSmiths.length; i++) {
            defaultTemplate = addSmithToTemplate(mapSmiths[i], defaultTemplate, true);
        }
        return defaultTemplate;
    }

    private String addSmithToTemplate(MapSmith mapSmith, String defaultTemplate, boolean newline) {
        if (newline) defaultTemplate += NEW_LINE;
        defaultTemplate += addKey(mapSmith.getValueKey());
        return defaultTemplate;
    }

    private String addKey(String key) {
        StringBuffer appendThis = new StringBuffer();
        appendThis.append(TOKEN_START).append(key).append(TOKEN_END);
        return appendThis.toString();
    }

    /**
     * Rendering is done only by SubRenderer; these base methods throw if called.
     */
    protected void applyDefault(RendererContext context) {
        throw new IllegalStateException("Cannot call on base class");
    }

    protected void apply(double value, String string, RendererContext context) {
        throw new IllegalStateException("Cannot call on base class");
    }

    public boolean needsValueAsString() {
        throw new IllegalStateException("Cannot call on base class");
    }

    Map makeCategoriesMap() {
        throw new IllegalStateException("Cannot call on base class");
    }

    /**
     * The sub renderer with index totalCount - 1 triggers evaluation, so for each item it must run
     * after the other indexes.
     */
    public Renderer makeSubRenderer(int index) {
        return new SubRenderer(index);
    }

    public class SubRenderer extends Renderer{
        private final int index;
        private SubRenderer(int index) {
            super("popup", PopupRenderer.this.peg, null, true);
            this.index = index;
        }

        protected void apply(double value, String string, RendererContext context) {
            mapSmiths[index].setMap(value, string, map);
            // If sub renderers run out of index order, entries written after the last index stay
            // in the map and appear in the next item's popup.
            if(index==totalCount-1) { // last time, save it out
                context.setPopup(ste.evaluate(map));
                context.setPopupStyle(style);
                map.clear();
            }
        }

        /**
         * Missing data clears the popup but not the map, so entries already written stay for the
         * next evaluation.
         */
        protected void applyDefault(RendererContext context) {
            context.setPopup(null);
            context.setPopupStyle(style);
        }

        protected Map makeCategoriesMap() {
            return Collections.EMPTY_MAP;
        }

        /**
         * Reads the smith's scale, so setScale must have run first.
         */
        boolean needsValueAsString() {
            return mapSmiths[index].scale.isCategorical();
        }

        /**
         * Scales go in reverse order and wrap around: with three smiths, successive calls reach
         * smiths 2, 1, 0 and then 2 again.
         */
        public void setScale(Scale scale) {
            super.setScale(scale);
            if(scaleCount<0) {
                scaleCount = totalCount - 1;
            }
            mapSmiths[scaleCount--].setScale(scale);
        }
    }
}
