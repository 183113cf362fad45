/*
 * Offers context-sensitive completion while XML is typed into a text pane. It reads the text
 * before the caret and decides whether an element name, a closing tag, an attribute name or an
 * attribute value is being entered. It then widens the selection over the partly typed word and
 * replaces it with a choice from SchemaInfo. actionPerformed runs tokenize, chooseAction,
 * expandSelection and doInsert in that order. Tokens are kept in reverse, so index 0 is the one
 * nearest the caret, and InsertType builds both the choice list and the text that gets inserted.
 */
package com.qualara.vis.support.xml;

import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.TextAction;

class AutoFillAction extends TextAction {
  private static final String DELIMETERS = "/\"\' \t\n\r=<>";
  private final SchemaInfo schemaInfo;
  private final JTextPane textPane;

  public AutoFillAction(SchemaInfo validator, JTextPane textPane) {
    super("Auto Fill");
    this.schemaInfo = validator;
    this.textPane = textPane;
  }

  public void actionPerformed(ActionEvent e) {
    // The magic caret position can be null. In that case the caret offset is mapped to view
    // coordinates, and the point stays at (0,0) if that mapping fails. The point only places the
    // popup menu.
    Point p = textPane.getCaret().getMagicCaretPosition();
    if (p == null) {
      p = new Point();
      try {
        Rectangle r = textPane.modelToView(textPane.getCaretPosition());
        if (r != null)
          p = r.getLocation();
      }
      catch(BadLocationException ex) {
        Log.warning("AutoFillAction", "actionPerformed", "Error locating caret: " + ex);
      }
    }
    final String[] tokens = tokenize();
    final InsertType action = chooseAction(tokens);
    if (action.type != InsertType.NOTHING) {
      // The selection must be widened before doInsert, because doInsert replaces whatever is
      // selected. The length of action.start tells it how much typed prefix already sits left of
      // the caret.
      expandSelection(action.start.length(), action.getSelectMarkChars());
      doInsert(p, action, tokens, textPane.getText());
    }
  }

  /**
   * Tokenize around text caret
   * @return String[]: tokens before the text cursor, in reverse order
   */
  String[] tokenize() {
    try {
      int where = textPane.getCaretPosition();
      int runStart = 0;
      String text = textPane.getText(runStart, where);
      int start;
      // Scans back to the nearest '<' or '>'. If there is none, start ends at -1 and an empty
      // array is returned, which chooseAction treats as nothing to do.
      for(start = text.length() - 1; start >= 0 && text.charAt(start) != '<' && text.charAt(start) != '>'; start--);
      if (start < 0)
        return new String[0];
      // Walks further back while tracking nesting. A '<' followed by '/' or '-' adds a level, as
      // does a "/>" or "->", and any other '<' removes one. When the level reaches zero, start
      // sits on the '<' of the enclosing open tag. For example, in "<a><b x" the scan finds '<' at
      // 3, then q=0 ('<' followed by 'a') brings the level to 0, so start=0.
      int level = 1;
      for(int q = start - 1; q >= 0; q--) {
        if (text.charAt(q) == '<') {
          if (text.charAt(q+1) == '/' || text.charAt(q+1) == '-')
            level++;
          else
            level--;
        }
        else if ((text.charAt(q) == '/' || text.charAt(q) == '-') && text.charAt(q+1) == '>')
          level++;
        if (level == 0) {
          start = q;
          break;
        }
      }
      // Delimiters are returned as tokens of their own, so '<', '=', quotes and '/' show up in the
      // list. Tokens made only of whitespace are dropped by the inner loop.
      StringTokenizer tok = new StringTokenizer(text.substring(start), DELIMETERS, true);
      List list = new LinkedList();
      while(tok.hasMoreTokens()) {
        String s = tok.nextToken();
        for(int i = 0; i < s.length(); i++) 
          if (!Character.isWhitespace(s.charAt(i))) {
            list.add(s);
            break;
          }
      }
      // One trailing " " token records that the caret follows whitespace, which chooseAction uses
      // to offer names with an empty prefix. For "<a><b x" the list reversed becomes x, b, <, >,
      // a, <.
      if (Character.isWhitespace(text.charAt(text.length()-1)))
        list.add(" ");
      Collections.reverse(list);
      return (String[]) list.toArray(new String[list.size()]);
    }
    catch(Exception e) {
      Log.warning("AutoFillAction", "tokenize", "Error tokenizing around selection: " + e);
      return new String[0];
    }
  }

  /**
   * Expand the selection out until a whitespace or special boundary such as '"', '=', etc
   * @param previous int: nr of chars already selected
   * @param markChars String: boundary chars
   */
  void expandSelection(int previous, String markChars) {
    // The selection first covers the typed prefix: it begins previous characters left of the caret
    // and ends at the caret.
    int end = textPane.getCaretPosition(), start = end - previous;
    try {
      // If nothing has been typed and the caret follows whitespace or '=', the selection stays
      // empty and the value goes in at the caret.
      if (previous == 0 && start > 0) {
        char justBeforeChar = textPane.getText(start-1, 1).charAt(0);
        if (Character.isWhitespace(justBeforeChar) || justBeforeChar == '=') // Nothing typed yet after a space or '=': don't expand
          return;
      }
      // Widens left until a mark character is reached. A '"' is itself taken into the selection,
      // so an opening quote is replaced by the quoted text that insertValue returns.
      for(; start > 0; start--) {
        String s = textPane.getText(start-1, 1);
        char c = s.charAt(0);
        if (c == '"') {
          start--;
          break;
        }
        if (markChars.indexOf(c) >= 0)
          break;
      }
      // Widens right up to the next delimiter. A closing quote is taken in only when the selection
      // is not empty.
      for(;;) {
        String s = textPane.getText(end, 1);
        char c = s.charAt(0);
        if (c == '"' && start != end) {
          end++;
          break;
        }
        if (DELIMETERS.indexOf(c) >= 0)
          break;
        end++;
      }
    }
    catch(BadLocationException e) {
      Log.warning("AutoFillAction", "tokenize", "Error expanding selection: " + e);
    }
    // Even after a BadLocationException, the bounds reached so far are still selected.
    textPane.select(start, end);
  }

  /**
   * Choose an appropriate expansion action depending on surrounding context
   * @param tokens
   * @return InsertType: the choice
   */
  InsertType chooseAction(String[] tokens) {
    // Fewer than three tokens cannot form "<name ..." context, so nothing is offered.
    if (tokens.length < 3)
      return InsertType.makeNothing();
    String elementName = getElementName(tokens);
    // The second-to-last token is the name right after the outermost '<' that tokenize reached, so
    // it is treated as the parent.
    String parentName = tokens[tokens.length - 2];

    // "</" right before the caret closes the parent. The tests below run from the most specific
    // context to the least; in the "<a><b x" trace every earlier test fails, and the call ends as
    // makeAttributeName("b", "x").
    if (tokens[0].equals("/") && tokens[1].equals("<"))
      return InsertType.makeCloseElement(parentName);
    if (tokens[0].equals("<") || tokens[0].equals(">"))
      return InsertType.makeElement(parentName, "");
    else if (tokens[0].equals(" ") && tokens[1].equals(">"))
      return InsertType.makeElement(parentName, "");
    else if (!tokens[0].equals("/") && tokens[1].equals("<"))
      return InsertType.makeElement(parentName, tokens[0]);
    else if (tokens[0].equals("=") )
      return InsertType.makeAttributeValue(elementName, tokens[1], "");
    else if (tokens.length > 2 && tokens[0].equals("\"") && tokens[1].equals("="))
      return InsertType.makeAttributeValue(elementName, tokens[2], "");
    else if (tokens.length > 2 && !tokens[0].equals("\"") && tokens[1].equals("="))
        return InsertType.makeAttributeValue(elementName, tokens[2], tokens[0]);
    else if (tokens.length > 3 && tokens[1].equals("\"") && tokens[2].equals("="))
      return InsertType.makeAttributeValue(elementName, tokens[3], tokens[0]);
    else if (elementName != null && tokens[0].equals(" "))
      return InsertType.makeAttributeName(elementName, "");
    else if (elementName != null && DELIMETERS.indexOf(tokens[0].charAt(0)) == -1)
      return InsertType.makeAttributeName(elementName, tokens[0]);
    // Any other context gives an action of type NOTHING, which actionPerformed ignores.
    return InsertType.makeNothing();
  }

  /**
   * Strip off the surrounding element and siblings to get the element,
   * the 2'nd last one seen at the same nesting level
   * 
   * @param tokens String[]: list of tokens
   * @return String: element name found
   */
  private String getElementName(String[] tokens) {
    // Moving outward from the caret, each "<" not followed by "/" lowers the level, while "</" and
    // "/>" raise it. At level zero, the token after that '<' in the text is the current tag's
    // name; for x, b, <, ... the result is "b". It returns null if that '<' is tokens[0].
    int level = 1;
    int p;
    for (p = 0; p < tokens.length; p++) {
      if (tokens[p].equals("<"))
        if (p > 0 && tokens[p-1].equals("/"))
          level++;
        else
          level--;
      else if (tokens[p].equals("/") && p > 0 && tokens[p-1].equals(">"))
        level++;
      if (level == 0)
        return p > 0 ? tokens[p-1] : null;
    }
    return null;
  }

  /**
   * Depending on the count, automatically insert a new value at the caret, or present a popup for the choice,
   * using the current insert action
   * @param p Point: where to display the menu (if a menu is displayed)
   * @param action InsertType: the current insert action
   * @param tokens String[]: the tokens around the insert point
   * @param text String: the entire document text
   */
  void doInsert(Point p, final InsertType action, String[] tokens, String text) {
    // The list may hold null entries, which act as separators between groups of choices.
    List values = action.getPossibleValues(schemaInfo, tokens, text);
    if (values.size() == 0)
      Toolkit.getDefaultToolkit().beep();
    else if (values.size() == 1) {
      textPane.replaceSelection(action.insertValue((String)values.get(0), schemaInfo));
      // getPostInsertOffset is read after insertValue because insertValue sets it. For an
      // attribute name such as id, the text id="" is inserted, and an offset of -1 leaves the
      // caret between the quotes.
      textPane.setSelectionStart(textPane.getSelectionEnd() + action.getPostInsertOffset());
      textPane.setSelectionEnd(textPane.getSelectionStart());
    }
    else {
      JPopupMenu menu = new JPopupMenu();
      Font font = textPane.getFont();
      // Fonts of 12 points or more are shown as plain 10 point in the menu.
      if (font.getSize2D() >= 12)
        font = font.deriveFont(Font.PLAIN, 10);
      for (final Iterator iterator = values.iterator(); iterator.hasNext();) {
        final String itemText = (String) iterator.next();
        // Each null becomes a separator, except when it is the last entry.
        if (itemText == null) {
          if (iterator.hasNext())
            menu.addSeparator();
          continue;
        }
        JMenuItem item = new JMenuItem(itemText);
        item.setFont(font);
        item.setForeground(Color.blue);
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The listener captures the same action, so the insert and the caret step work as in
            // the single-choice branch.
            String text = action.insertValue(itemText, schemaInfo);
            int postInsertOffset = action.getPostInsertOffset();
            textPane.replaceSelection(text);
            textPane.setSelectionStart(textPane.getSelectionEnd() + postInsertOffset);
            textPane.setSelectionEnd(textPane.getSelectionStart());
          }
        });
        menu.add(item);
      }
      menu.show(textPane, p.x, p.y);
    }
  }
}
