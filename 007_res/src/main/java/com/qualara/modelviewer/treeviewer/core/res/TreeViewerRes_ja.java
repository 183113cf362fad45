/*
 * Supplies the Japanese text for the tree viewer as a ListResourceBundle, keyed by the same
 * identifiers as the Italian class. Java's bundle naming convention picks this class for a
 * Japanese locale, and ResourceBundle reads its pairs through getContents. Any key absent here
 * falls back to a parent bundle of the family if one exists, so adding a key to one locale class
 * without the others leaves those locales on the fallback text.
 */
package com.qualara.modelviewer.treeviewer.core.res;

import java.util.ListResourceBundle;

/**
 *  Resource class for TreeViewer. This class will hold all the
 *  constants and strings used in Tree Viewer. Added here to
 *  support multi-lingual nature of Tree Viewer. This is a
 *  translation for Japanese users.
 */
public class TreeViewerRes_ja extends ListResourceBundle {
    /**
     * As in the Italian table, the String[][] array only accepts String values, and a placeholder
     * value like "\"{0}\" 以下" with argument 3 yields "3" 以下. The four two-bound range keys all map
     * to the same pattern, so in this locale the rendered text does not tell an open bound from a
     * closed one. Labels such as IDS_TARGET_VAR end in a full-width colon plus a space, so
     * whatever is appended after them stays separated.
     */
    static final Object[][] contents = new String[][] {
        { "IDS_NODE", "ノード" },
        { "IDS_SINGLE_BLANK", " " },
        { "IDS_FONT_NAME", "Lucida Sans" },
        { "IDS_LR_MARGIN", " " },
        { "IDS_CLS_CATEGORY", "カテゴリ" },
        { "IDS_CLS_TOTAL", "合計" },
        { "IDS_N", "n" },
        { "IDS_OPENPARENTHESIS", "(" },
        { "IDS_CLOSEPARENTHESIS", ")" },
        { "IDS_PERCENT", "%" },
        { "IDS_REG_PREDICTED", "予測" },
        { "IDS_POSITIVE_INFINITY", "+INF" },
        { "IDS_NEGATIVE_INFINITY", "-INF" },
        { "IDS_NAN", "-" },
        { "IDS_BRANCH_COLLAPSED", "+" },
        { "IDS_BRANCH_EXPANDED", "-" },
        { "IDS_REG_MEAN", "平均値" },
        { "IDS_REG_STDDEV", "標準偏差" },
        { "IDS_REG_EFFECT", "効果" },
        { "IDS_BR_STATS_IMPROVEMENT", "改善度" },
        { "IDS_BR_STATS_PVALUE", "p 値" },
        { "IDS_BR_STATS_ADJPVALUE", "調整 p 値" },
        { "IDS_BR_STATS_FSTATS", "F" },
        { "IDS_BR_STATS_CHISQUARE", "カイ 2 乗" },
        { "IDS_BR_STATS_DF", "自由度" },
        { "IDS_BR_STATS_DF1", "自由度 1" },
        { "IDS_BR_STATS_DF2", "自由度 2" },
        { "IDS_BR_STATS_LEVENESF", "Levene の F" },
        { "MISSING_VALUE_LABEL", "<欠損値>" },
        { "SYSTEM_MISSING_VALUE_LABEL", "." },
        { "BLANK_LABEL", "<空白>" },
        // operators
        { "OPER_EQUAL", "=" },
        { "OPER_LESSTHAN", "<" },
        { "OPER_NOTEQUAL", "!=" },
        { "OPER_LESSOREQUAL", "<=" },
        { "OPER_GREATERTHAN", ">" },
        { "OPER_GREATEROREQUAL", ">=" },
        // brackets
        { "LEFT_OPEN", "(" },
        { "LEFT_CLOSED", "[" },
        { "RIGHT_OPEN", ")" },
        { "RIGHT_CLOSED", "]" },
        { "PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2", "\"{0}\" から \"{1}\" まで" },
        { "PREDICATE_RANGE_VAR1_THROUGH_VAR2", "\"{0}\" から \"{1}\" まで" },
        { "PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2", "\"{0}\" から \"{1}\" まで" },
        { "PREDICATE_RANGE_VAR1_UP_TO_VAR2", "\"{0}\" から \"{1}\" まで" },
        { "PREDICATE_RANGE_VAR_OR_LESS", "\"{0}\" 以下" },
        { "PREDICATE_RANGE_VAR_OR_HIGHER", "\"{0}\" 以上" },
        { "PREDICATE_RANGE_LESS_THAN_VAR", "\"{0}\" より小さい" },
        { "PREDICATE_RANGE_HIGHER_THAN_VAR", "\"{0}\" より大きい" },
        { "LIST_SEPARATOR", "," },
        { "NOMINAL_VALUES_SEPARATOR", ";" },
        { "ORDEREDSET_SEPARATOR", "," },
        { "IDS_TARGET_VAR", "対象変数： " },
        { "IDS_TARGET_CATEGORY", "対象カテゴリ： " },
        { "IDS_INDEXCHART", "インデックス グラフ" },
        { "IDS_LIFTCHART", "リフト (インデックス) グラフ" },
        { "IDS_GAINSCHART", "ゲイン (%) グラフ" },
        { "IDS_RESPONSECHART", "レスポンス グラフ" },
        { "IDS_PROFITSCHART", "プロフィット グラフ" },
        { "IDS_MEANCHART", "平均値グラフ" },
        { "IDS_ROICHART", "ROI グラフ" },
        { "IDS_PRED_IMPORTANCE_CHART", "予測値の重要度" },
        { "IDS_TICKLABELPOSTFIX", "%" },
        { "IDS_PERCENTILE", "パーセンタイル" },
        { "IDS_RESP_PER", "レスポンス： %" },
        { "IDS_GAIN_PER", "ゲイン (%)" },
        { "IDS_INDEX_PER", "インデックス (%)" },
        { "IDS_LIFT", "リフト" },
        { "IDS_PROFIT", "プロフィット" },
        { "IDS_MEAN", "平均値" },
        { "IDS_ROI", "ROI" },
        { "IDS_PREDICTORS", "予測値" },
        { "IDS_IMPORTANCE", "重要度" },
        { "IDS_CHART_ERR", "この列で有効な値は利用不可： " },
        { "IDS_RESP_PER_COL", "レスポンス： %" },
        { "IDS_GAIN_PER_COL", "ゲイン (Gain) (%)" },
        { "IDS_INDEX_PER_COL", "インデックス (%)" },
        { "IDS_LIFT_PER_COL", "リフト" },
        { "IDS_PROFIT_COL", "プロフィット" },
        { "IDS_ROI_COL", "ROI" },
        { "IDS_PRINT_PREVIEW_TITLE", "印刷プレビュー" },
        { "ACC_ROOT_NODE", "ルート ノード" }, 
        { "ACC_NODE", "ノード" },
        { "ACC_HAS", "には" },
        { "ACC_CHILD_NODES", "子ノード" },
        { "ACC_CHILD_OF_NODE", "ノードの子" },
        { "ACC_TERMINAL_NODE", "ターミナル ノード" },
        { "ACC_PREDICTOR", "予測値" },
        { "ACC_PREDICTOR_STATS", "予測値の統計量" },
        { "ACC_RANGE", "範囲" },
        { "ACC_NO_CATEGORY_NAMES", "カテゴリ データはありません。" }, 
        { "ACC_TOOLTIP_NODE", "ノード" }, 
        { "ACC_FREQUENCY_GRAPH", "度数グラフ" }, 
        { "ACC_BINID", "ビン ID" }, 
        { "ACC_SIZE", "サイズ" }, 
        { "ACC_CUSTOM_SPLIT", "ユーザー指定の分割" }, 
        { "ACC_NODE_COLLAPSED", "ノードは閉じられています" }, 
        { "ERR_INVALID_SPLIT", "ノード \"{0}\" の分割が不正です。予測値が指定されていません。" },  
    };
    
    /**
     * Overriding the parent class's getContents() function.
     * Returns the string table for Japanese Strings.
     * @return The strings table for Japanese Strings.
     */
    @Override
	public Object[][] getContents() {
        // Hands back the single static table for this class, with no copy made, so the rows any
        // caller receives are the ones defined above.
        return contents;
    }
};
