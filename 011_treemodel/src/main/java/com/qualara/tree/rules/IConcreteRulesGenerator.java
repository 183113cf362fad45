package com.qualara.tree.rules;

import com.qualara.tree.util.TextWrappingSpecs;
import com.qualara.util.expression.Node;

/**
 * Writes a rule expression as text in one target language.
 */
public interface IConcreteRulesGenerator {

    /**
     * @param rules the rule expression (see TreeModelRulesBuilder)
     * @param options the export options
     * @param maxLineLength the longest line allowed, in characters
     * @return the rule text, split into lines
     */
    public String[] generateRules(Node rules, RulesExportOptions options, int maxLineLength);

    /**
     * @param rules the rule expression (see TreeModelRulesBuilder)
     * @param options the export options
     * @param specs the widest line allowed, in pixels of a font
     * @return the rule text, split into lines
     */
    public String[] generateRules(Node rules, RulesExportOptions options, TextWrappingSpecs specs);
}
