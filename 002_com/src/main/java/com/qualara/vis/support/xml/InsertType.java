package com.qualara.vis.support.xml;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class InsertType {
  /**
   * Kinds of completion; chooseAction picks one and the factory methods fix its selection boundary
   * characters.
   */
  static final int NOTHING = 0;
  static final int ATTRIBUTE_VALUE = 1;
  static final int ATTRIBUTE_NAME = 2;
  static final int ELEMENT = 3;
  static final int CLOSE_ELEMENT = 4;
  
  final int type;
  final String element, attribute;
  final String start, markChars;
  
  /**
   * Set by insertValue and read by getPostInsertOffset, so the two must be called in that order.
   */
  private int offset = 0;

  /**
   * Insert of attribute name
   * @param elementName String: name of enclosing element, if any
   * @param start String: starting text for attribute
   * @return InsertType: the insert type
   */
  public static InsertType makeAttributeName(String elementName, String start) {
    // An attribute name is bounded only by whitespace when the selection is expanded.
    return new InsertType(ATTRIBUTE_NAME, elementName, null, start, " \t\n\r");
  }

  /**
   * Insert of child element
   * @param parent String: name of parent element
   * @param start String: starting chars given by user, used for matching choices
   * @return InsertType: the insert type
   */
  public static InsertType makeElement(String parent, String start) {
    return new InsertType(ELEMENT, parent, null, start, " \t\n\r>");
  }
  
  /**
   * Insert of close element tag
   * @param parent String: name of parent element
   * @return InsertType: the insert type
   */
  public static InsertType makeCloseElement(String parent) {
    return new InsertType(CLOSE_ELEMENT, parent, null, "", "</");
  }


  /**
   * Insert of no-thing
   * @return InsertType: the insert type
   */
  static InsertType makeNothing() {
    return new InsertType(NOTHING, null, null, "", " ");
  }

  /**
   * Insert of attribute value
   * @param element String: name of enclosing element
   * @param attribute String: current attribute name
   * @param start String: starting text for value
   * @return InsertType: the insert type
   */
  static InsertType makeAttributeValue(String element, String attribute, String start) {
    return new InsertType(ATTRIBUTE_VALUE, element, attribute, start, "=");
  }

  private InsertType(int type, String element, String attribute, String start, String marks) {
    this.type = type;
    this.markChars = marks;
    this.element = element;
    this.attribute = attribute;
    // A start of " " is the whitespace marker from tokenize, not typed text, so it is treated as
    // an empty prefix.
    this.start = start.equals(" ") ? "" : start;
  }

  /**
   * @return list of characters that cause the selection to expand
   */
  public String getSelectMarkChars() {
    return markChars;
  }
  
  /**
   * Get choices for this action
   * @param schema SchemaInfo: the schema, if any
   * @param tokens String []: list of tokens before the caret
   * @param text String: the current text
   * @return List: the possible values
   */
  public List getPossibleValues(SchemaInfo schema, String[] tokens, String text) {
    if (type == ATTRIBUTE_VALUE) {
      Collection values = schema.getAttributeChoices(element, attribute, text);
      return buildList(values);
    }
    else if (type == ATTRIBUTE_NAME) {
      Collection values = schema.getAttributeNames(element);
      List result = buildList(values);
      removeExistingAttributes(tokens, result);
      return result;
    }
    else if (type == ELEMENT) {
      Collection values = schema.getChildren(element);
      return buildList(values);
    }
    else if (type == CLOSE_ELEMENT)
      return Collections.singletonList(element);
    return Collections.EMPTY_LIST;
  }

  /**
   * Insert value into current doc handling the additional quotes, '=' etc 
   * @param value String: the selected value
   * @param schema SchemaInfo: the schema, if any
   * @return String: modified value
   */
  public String insertValue(String value, SchemaInfo schema) {
    if (type == ATTRIBUTE_VALUE)
      return '"' + value + '"';
    else if (type == ATTRIBUTE_NAME) {
      // The caret goes back one character from the end of name="", landing between the quotes.
      offset = 1;
      return value + "=\"\"";
    }
    else if (type == ELEMENT) {
      String template = schema.getElementTemplate(value);
      offset = getTemplateOffset(template);
      return template;
    }
    else if (type == CLOSE_ELEMENT)
      return value + '>';
    return value;
  }

  /**
   * Determine the offset into an added element template to put the caret
   * @param template String
   * @return int: offset to go back from end of text to insert the caret
   */
  private int getTemplateOffset(String template) {
    // N is the last index; the return value is how far back from the end the caret goes. For
    // example, "<a></a>" has "><" at p=2 with N=6, giving 4, so the caret lands between the tags.
    int N = template.length()-1;
    for(int p = 1; p < N; p++) {
      if (template.charAt(p) == '\"' && template.charAt(p+1) == '\"')
        return N - p;
      if (template.charAt(p) == '>' && template.charAt(p+1) == '<')
        return N - p;
    }
    return 0;
  }


  /**
   * @return offset relative to end of what insertValue() just added
   */
  public int getPostInsertOffset() {
    return -offset;
  }

  /**
   * Given a collection of choices,
   * build a list of choices starting
   * with the given starting text 
   * @param values Collection
   * @return List
   */
  private List buildList(Collection values) {
    if (values == null)
      return Collections.EMPTY_LIST;
    LinkedList possibles = new LinkedList();
    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
      String value = (String) iterator.next();
      if (value == null) {
        // A null marks a group break; leading ones are skipped here and the rest are trimmed
        // below.
        if (possibles.size() > 0)
          possibles.add(null);
      }
      else if (value.startsWith(start))
        possibles.add(value);
    }
    while(possibles.size() > 0 && possibles.getFirst() == null)
      possibles.removeFirst();
    while(possibles.size() > 0 && possibles.getLast() == null)
      possibles.removeLast();
    String last = null;
    for (Iterator i = possibles.iterator(); i.hasNext();) {
      String s = (String) i.next();
      // Reference comparison is enough here, since only consecutive nulls are meant to match.
      if (s == last) // two or more nulls
        i.remove();
      last = s;
    }
    return possibles;
  }

  /**
   * Remove from result any attributes already given in the current tag,
   * i.e. the names before an '=' seen ahead of the tag's '<'
   * @param tokens String []
   * @param result List: to remove attributes from
   */
  private void removeExistingAttributes(String[] tokens, List result) {
    // Tokens run nearest-first, so a name before '=' is the token after it in the array; the scan
    // stops at the tag's '<'.
    for(int i = 0; i < tokens.length - 1; i++) {
      if (tokens[i].equals("<")) // done
        break;
      if (tokens[i].equals("="))
        result.remove(tokens[i+1]);
    }
  }

}
