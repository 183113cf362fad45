/*
 * Supplies the Simplified Chinese text for a tree viewer as a ListResourceBundle that maps string
 * keys to labels, chart titles, accessibility phrases and messages. ResourceBundle.getBundle
 * selects this class for the zh_CN locale because of the _zh_CN suffix on the class name. A key
 * missing here falls back to a parent bundle of the same base name, if one exists. The single
 * static table is the only state, and getContents hands it to the ListResourceBundle machinery.
 */
package com.qualara.modelviewer.treeviewer.core.res;

import java.util.ListResourceBundle;

/**
 * The class must stay public with an implicit no-argument constructor so that
 * ResourceBundle.getBundle can instantiate it by name.
 */
public class TreeViewerRes_zh_CN extends ListResourceBundle {
    /**
     * Each row is a {key, value} pair. The array is created as String[][] but typed as Object[][],
     * so storing a non-String value here would throw ArrayStoreException. A null key or value
     * makes the bundle throw NullPointerException when it first loads. Values containing {0} or
     * {1} follow java.text.MessageFormat placeholder syntax, and the literal double quotes around
     * them are part of the output. For example, PREDICATE_RANGE_VAR1_THROUGH_VAR2 formatted with 5
     * and 10 yields "5" 至 "10".
     */
    static final Object[][] contents = new String[][]{
        {"IDS_NODE", "节点"},
        {"IDS_SINGLE_BLANK"," "},
        {"IDS_FONT_NAME","Lucida Sans"},
        {"IDS_LR_MARGIN"," "},
        {"IDS_CLS_CATEGORY", "类别"},
        {"IDS_CLS_TOTAL", "总计"},
        {"IDS_N","n"},
        {"IDS_OPENPARENTHESIS", "("},
        {"IDS_CLOSEPARENTHESIS", ")"},
        {"IDS_PERCENT", "%"},
        {"IDS_REG_PREDICTED", "预测"},
        {"IDS_POSITIVE_INFINITY", "+Inf"},
        {"IDS_NEGATIVE_INFINITY", "-Inf"},
        {"IDS_NAN", "-"},
        {"IDS_BRANCH_COLLAPSED", "+"},
        {"IDS_BRANCH_EXPANDED", "-"},
        {"IDS_REG_MEAN", "平均值"},
        {"IDS_REG_STDDEV", "标准差"},
        {"IDS_REG_EFFECT", "效果"},      
        
        {"IDS_BR_STATS_IMPROVEMENT", "提高"},
        {"IDS_BR_STATS_PVALUE", "P 值"},
        {"IDS_BR_STATS_ADJPVALUE", "调整 P 值"},
        {"IDS_BR_STATS_FSTATS", "F"},
        {"IDS_BR_STATS_CHISQUARE", "卡方"},
        {"IDS_BR_STATS_DF","df"},
        {"IDS_BR_STATS_DF1","df1"},
        {"IDS_BR_STATS_DF2","df2"},
        {"IDS_BR_STATS_LEVENESF","Levene's F"},

        // label rendering
        {"MISSING_VALUE_LABEL", "<缺失>"},
        {"SYSTEM_MISSING_VALUE_LABEL", "."},
        {"BLANK_LABEL", "<空值>"},
        {"OPER_EQUAL", "="},
        {"OPER_LESSTHAN", "<"},
        {"OPER_NOTEQUAL", "!="},
        {"OPER_LESSOREQUAL", "<="},
        {"OPER_GREATERTHAN", ">"},        
        {"OPER_GREATEROREQUAL", ">="},
        {"LEFT_OPEN","("},
        {"LEFT_CLOSED","["},
        {"RIGHT_OPEN",")"},
        {"RIGHT_CLOSED","]"},
        {"PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2", "高于 \"{0}\" 达到 \"{1}\""}, //Higher than v1 up to/through v2
        {"PREDICATE_RANGE_VAR1_THROUGH_VAR2", "\"{0}\" 至 \"{1}\""},
        {"PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2", "高于 \"{0}\" 至 \"{1}\""},
        {"PREDICATE_RANGE_VAR1_UP_TO_VAR2", "\"{0}\" 达到 \"{1}\""},        
        {"PREDICATE_RANGE_VAR_OR_LESS", "\"{0}\" 或低于"},
        {"PREDICATE_RANGE_VAR_OR_HIGHER", "\"{0}\" 或高于"},
        {"PREDICATE_RANGE_LESS_THAN_VAR", "低于 \"{0}\""},
        {"PREDICATE_RANGE_HIGHER_THAN_VAR", "高于 \"{0}\""},
        {"LIST_SEPARATOR", ","},
        {"NOMINAL_VALUES_SEPARATOR", ";"},
        {"ORDEREDSET_SEPARATOR", ","},
        
        // Evaluate
        // outlook types
        {"IDS_TARGET_VAR", "目标变量: "},
        {"IDS_TARGET_CATEGORY", "目标类别: "},
        {"IDS_INDEXCHART", "指数图表"},
        {"IDS_LIFTCHART", "提升图表"},
        {"IDS_GAINSCHART", "收益 (%) 图表"},
        {"IDS_RESPONSECHART", "响应图表"},
        {"IDS_PROFITSCHART", "利润图表"},
        {"IDS_MEANCHART", "均值图表"},
        {"IDS_ROICHART", "投资回报率图表"},
        {"IDS_PRED_IMPORTANCE_CHART", "预测变量重要性"},
        {"IDS_TICKLABELPOSTFIX", "%"},
        {"IDS_PERCENTILE", "百分位数"},
        {"IDS_RESP_PER", "响应: %"},
        {"IDS_GAIN_PER", "收益 (%)"},
        {"IDS_INDEX_PER", "索引 (%)"},
        {"IDS_LIFT", "提升"},
        {"IDS_PROFIT", "利润"},
        {"IDS_MEAN", "均值"},
        {"IDS_ROI", "投资回报率"},
        {"IDS_PREDICTORS", "预测变量"},
        {"IDS_IMPORTANCE", "重要性"},
        {"IDS_CHART_ERR", "该列没有可用的有效值: "},
        
        // outlook columns
        {"IDS_RESP_PER_COL","响应: %"},
        {"IDS_GAIN_PER_COL","收益 (%)"},
        {"IDS_INDEX_PER_COL","索引 (%)"},
        {"IDS_LIFT_PER_COL","提升"},
        {"IDS_PROFIT_COL","利润"},        
        {"IDS_ROI_COL","投资回报率"},

        {"IDS_PRINT_PREVIEW_TITLE", "打印预览"},

        // Accessibility.
        {"ACC_ROOT_NODE", "根节点"},
        {"ACC_NODE", "节点"},
        {"ACC_HAS", "具有"},
        {"ACC_CHILD_NODES", "子节点"},
        {"ACC_CHILD_OF_NODE", "子节点"},
        {"ACC_TERMINAL_NODE", "终端节点"},
        {"ACC_PREDICTOR", "预测变量"},
        {"ACC_PREDICTOR_STATS", "预测变量统计量"},
        {"ACC_RANGE", "范围"},
        {"ACC_NO_CATEGORY_NAMES", "找不到类别数据"},
        {"ACC_TOOLTIP_NODE", "节点"},
        {"ACC_FREQUENCY_GRAPH", "频数图"},
        {"ACC_BINID", "bin id"},
        {"ACC_SIZE", "大小"},
        {"ACC_CUSTOM_SPLIT", "定制分割"},
        {"ACC_NODE_COLLAPSED", "节点已损坏"},
        
        {"ERR_INVALID_SPLIT", "节点 \"{0}\" 分割无效。未指定预测变量。"}
    };
    
    /**
     * ListResourceBundle calls this method to build its lookup map, and the base class then
     * answers getString and getObject from that map.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy, so every instance of this
        // bundle exposes the same table.
        return contents;
    }
}
