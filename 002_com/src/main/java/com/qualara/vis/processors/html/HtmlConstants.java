/*
 * String pieces from which the HTML exporters assemble markup: tag names, ready-made open and
 * close tags, attribute names and a few content values. Open tags begin with a newline, so each
 * element starts on its own line, while closing tags have none and follow the content directly.
 * HtmlElement builds its tags from TAG_OPEN, TAG_OPENCLOSING and TAG_CLOSE around these names.
 */
package com.qualara.vis.processors.html;

public final class HtmlConstants {
    //--- TAG STRINGS
    public static final String TAG_OPEN = "\n<";
    public static final String TAG_OPENCLOSING = "</";
    public static final String TAG_CLOSE = ">";
    public static final String TAG_NOCOTENT_CLOSE = "/>";

    public static final String TAGNAME_HTML = "HTML";
    public static final String TAGNAME_HEAD = "HEAD";
    public static final String TAGNAME_TITLE = "TITLE";
    public static final String TAGNAME_META = "META";
    public static final String TAGNAME_BODY = "BODY";
    public static final String TAGNAME_CENTER = "CENTER";
    public static final String TAGNAME_TABLE = "TABLE";
    /**
     * The data-cell tag goes under the name TAGNAME_COLUMN; HTMLTableProcessor uses it for every
     * cell it writes, header or not.
     */
    public static final String TAGNAME_COLUMN = "TD";
    public static final String TAGNAME_ROW = "TR";
    public static final String TAGNAME_HEADER = "TH";
    public static final String TAGNAME_CAPTION = "CAPTION";
    public static final String TAGNAME_FONT = "FONT";
    public static final String TAGNAME_BOLD = "B";
    public static final String TAGNAME_ITALIC = "I";
    public static final String TAGNAME_UNDERLINE = "U";
    public static final String TAGNAME_BR = "BR";
    
    public static final String TAG_HTML_OPEN = "\n<HTML>";
    public static final String TAG_HTML_CLOSE = "</HTML>";
    public static final String TAG_CENTER_OPEN = "\n<CENTER>";
    public static final String TAG_CENTER_CLOSE = "</CENTER>";
    public static final String TAG_BODY_OPEN = "\n<BODY>";
    public static final String TAG_BODY_CLOSE = "</BODY>";
    public static final String TAG_TR_OPEN = "\n<TR>";
    public static final String TAG_TR_CLOSE = "</TR>";
    public static final String TAG_TH_OPEN = "\n<TH>";
    public static final String TAG_TH_CLOSE = "</TH>";
    public static final String TAG_TD_OPEN = "\n<TD>";
    public static final String TAG_TD_CLOSE = "</TD>";
    public static final String TAG_BR_OPEN = "\n<BR>";
    
    //--- ATTRIBUTE STRINGS
    public static final String ATTRIBUTE_BGCOLOR = "BGCOLOR";
    public static final String ATTRIBUTE_WIDTH = "WIDTH";
    public static final String ATTRIBUTE_BORDER = "BORDER";
    public static final String ATTRIBUTE_ALIGN = "ALIGN";
    public static final String ATTRIBUTE_STYLE = "STYLE";//style="font-size:larger"
    public static final String ATTRIBUTE_VALIGN = "VALIGN";
    public static final String ATTRIBUTE_COLOR = "COLOR";
    public static final String ATTRIBUTE_ROWSPAN = "ROWSPAN";
    public static final String ATTRIBUTE_COLSPAN = "COLSPAN";
    public static final String ATTRIBUTE_CONTENT = "CONTENT";
    
    //--- value strings
    public static final String EMPTY_STRING = "";
    /**
     * Written as the content of empty table cells and of items whose text is null.
     */
    public static final String SPACE  = "&nbsp";
    public static final String ENTER  = "\n";

}
