package com.qualara.parser;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 *  Syntax is an abstract class used to inform the parser about various
 *  characteristics of parsing process like case sensitivity, zero or one
 *  based indexing, delimiter styles, etc. For ordering the grouping characters
 *  are referred to as open and close delimiters. Whatever characters are
 *  a valid, matched open and close delimiters the parser will count as
 *  grouping characters.
 *  <p>
 *  Putting in &quot;{&quot; as an open delimiter and &quot;}&quot; as a close
 *  delimiter will allow C-style code blocks. The sequence operator is used
 *  for variable ranges or sequences (eg. x..y).
 *
 *
 *  @see Operator
 *  @see Function
 *  @see SyntaxBASIC
 *  @see SyntaxC
 *  @see SyntaxC#SyntaxC()
 */
public abstract class Syntax {

    /**
     *  Hashtable of built-in methods defined in the Function class.
     *  This table is used for syntax modeling and generating expression
     *  strings.
     *
     *  @see Function
     */
    Hashtable functions;
    /**
     *  Hashtable of built-in unary operators defined in the Operator class.
     *  This table is used for syntax modeling and generating expression
     *  strings.
     *
     *  @see Operator
     */
    Hashtable unaryOperators;
    /**
     *  Hashtable of built-in binary operators defined in the Operator class.
     *  This table is used for syntax modeling and generating expression
     *  strings.
     *
     *  @see Operator
     */
    Hashtable binaryOperators;
    /**
     *  Hashtable of built-in constants.&nbsp; There are no constants built
     *  into this class however popular ones like <em>loge</em>, <em>pi</em>
     *  and <em>NaN</em> could be included.
     */
    Hashtable constants;

    // some constants
    static int INFIX = 1;
    /**
     * Parse order codes; INFIX is the default parseOrder and the one both shown subclasses select.
     */
    static int PREFIX = 2;
    static int POSTFIX = 3;

    /**
     *  Determines whether named, alphabetical entities such as variable names
     *  are evaluated in the context of their case.
     */
    private boolean caseSensitive = false;
    /**
     *  Determines whether indexing starts at 0 or 1.
     */
    private boolean zeroIndexing = true;
    /**
     *  Determines whether boolean logic is used for conditional logic (eg.
     *  relational and logical operators) or whether arithmetic logic.
     */
    private boolean booleanLogic = true;
    /**
     *  The opening characters for a logical grouping such as parenthesis.
     *  Used for logical blocks or grouping paired with closeDelimiters.
     */
    private String openDelimiters[] = {"(", "{", "[", "<"};
    /**
     *  The closing characters for a logical grouping such as parenthesis.
     *  Used for logical blocks or grouping paired with openDelimiters.
     */
    private String closeDelimiters[] = {")", "}", "]", ">"};
    /**
     *  Used for indicating sequence ranges (eg. in Pascal x..y)
     */
    private String sequenceOperator = "..";
    /**
     *  Used for indicating assignment operations.
     */
    private String assignmentOperator = "=";
    /**
     *  Characters (eg. spaces) to skip over.
     */
    private char skipOverCharacters[] = {' ', '\t'};
    /**
     *  Alphabetical tokens other than &quot;a-z&quot;.
     */
    private char alphaCharacters[] = {'_', '$'};
    /**
     *  Character used for quoting.
     */
    private char quoteCharacter = '"';
    /**
     *  Stop character.
     */
    private char stopCharacter = '\n';
    /**
     *  Function parameter separator character.
     */
    private char functionParameterSeparator = ',';
    /**
     *  List of Object to be considered missing or null.
     */
    private Object missingValues[] = null;
    /**
     *  The parser's maximum recursive depth.
     */
    private int parserDepth = 13;
    /**
     *  The maximum vector or array lag.
     */
    private int maxLag = 0;
    /**
     *  The parse order used by the parser for evaluating forms (postfix,
     *  prefix, infix).<br>
     *  <br>
     *  All infix expressions are signified by the operator being within
     *  the expression (eg. x + y). Postfix expressions have the operator
     *  follow in the character stream.&nbsp; Prefix requires the operator
     *  to precede within the stream.&nbsp;<br>
     */
    private int parseOrder = INFIX;
    /**
     *  Current locale.
     */
    private Locale locale = Locale.getDefault();
    /**
     *  Date style used by the DateFormat object.
     */
    private int dateStyle = DateFormat.SHORT;
    /**
     *  DateFormat object.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, locale);
    /**
     *  NumberFormat object.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     *  Valid name first characters.
     */
    private char nameFirstCharacters[] = {'_', '$'};
    /**
     *  Valid name next characters.
     */
    private char nameNextCharacters[] = {'_', '$'};
    /**
     *  Quote escape method constant
     */
    public final static int DOUBLE_QUOTE_ESCAPE = 1;
    /**
     *  Quote escape method constant
     */
    public final static int SLASH_QUOTE_ESCAPE = 0;
    /**
     *  Quote escape method constant
     */
    public final static int NORMAL_ESCAPE = 2;
    /**
     *  Quote escape method used in parsing.
     */
    private int escapeType = SLASH_QUOTE_ESCAPE;
    /**
     *  Base date used in generating and parsing dates.
     */
    private Date baseDate;
    /**
     * The ISO standard format for dates: <code>yyyy-MM-dd</code>.
     **/
    public final static String ISO_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * A parser for ISO Dates.
     **/
    public final static DateFormat DATE_PARSER = new SimpleDateFormat(ISO_DATE_PATTERN);

    /**
     * The ISO standard format for times: <code>HH:mm:ss.SSS</code>.
     **/

    public final static String ISO_TIME_PATTERN = "HH:mm:ss.SSS";
    /**
     * A parser for ISO times.
     **/
    public final static DateFormat TIME_PARSER = new SimpleDateFormat(ISO_TIME_PATTERN);

    /**
     * The ISO standard format for dates and times: <code>yyyy-MM-dd'T'HH:mm:ss.SSS</code>.
     **/
    public final static String ISO_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * A parser for ISO datetimes.
     **/
    public final static DateFormat DATETIME_PARSER = new SimpleDateFormat(ISO_DATETIME_PATTERN);

    /**
     *  The variable list or array, only serves the purpose for which variables
     *  were defined.
     */
    private String variableNames[] = new String[0];

    /**
     * Grouping is turned off so that formatted numbers carry no thousands separators, e.g. 1234567
     * prints as "1234567" and not "1,234,567". setLocale builds a new NumberFormat and keeps
     * this setting.
     */
    public Syntax() {
        numberFormat.setGroupingUsed(false);
    }

    void setParseOrder(int parseOrder) {
        this.parseOrder = parseOrder;
    }

    /**
     * The lag only ever grows: a smaller or equal value is ignored, so after calls with 3, then 1,
     * getMaxLag still returns 3. There is no way to lower it again.
     */
    void setMaxLag(int maxLag) {
        if (maxLag > this.maxLag) {
            this.maxLag = maxLag;
        }
    }

    void setParserDepth(int parserDepth) {
        this.parserDepth = parserDepth;
    }

    /**
     *  Adding a variable is critical for parsing because it will indicate
     *  to the syntax to parse that variable&nbsp; (only that variable).
     *
     *  @param  variableName  The variable to add to the syntax.
     *  @return  The index that the variable now exists at.
     */
    int addVariable(String variableName) {
        // The array grows by exactly one slot per call, so adding n variables copies O(n squared)
        // elements in total. The returned index is the old length, e.g. adding to a list of 2
        // names returns 2. Duplicates are not checked, so the same name can hold two indexes, and
        // getVariableIndex then returns the first one.
        int index = variableNames.length;
        String newVariables[] = new String[index + 1];

        // This fails with a NullPointerException if setVariableNames was given null, because the
        // array length is read before the copy.
        System.arraycopy(variableNames, 0, newVariables, 0, index);
        variableNames = newVariables;
        variableNames[index] = variableName;

        return index;
    }

    /**
     *  Replaces the list of variable names.
     */
    public void setVariableNames(String variableNames[]) {
        // The caller's array is stored as given, so later changes the caller makes to it show
        // through here. A null array makes getVariableIndex and addVariable throw, while
        // getVariableName and isVariable handle it.
        this.variableNames = variableNames;
    }

    /**
     *  Sets the locale used for both number and date formatting.
     *
     *  @param  locale  The new locale for date and number formatting.
     */
    public void setLocale(Locale locale) {
        // The number and date formats are rebuilt from the new locale. The grouping set in the
        // constructor or by setNumericalGrouping is carried over to the new NumberFormat.
        this.locale = locale;
        boolean grouping = numberFormat.isGroupingUsed();
        numberFormat = NumberFormat.getInstance(locale);
        numberFormat.setGroupingUsed(grouping);
        dateFormat = DateFormat.getDateInstance(dateStyle, locale);
    }

    /**
     *  Sets the date style for parsing and formatting.
     */
    public void setDateStyle(int dateStyle) {
        // The date format is rebuilt here because DateFormat fixes its style when it is created;
        // changing only the field would have no effect.
        this.dateStyle = dateStyle;
        dateFormat = DateFormat.getDateInstance(dateStyle, locale);
    }

    public void setNumericalGrouping(boolean grouping) {
        numberFormat.setGroupingUsed(grouping);
    }

    /**
     *  This will indicate whether or not to evaluate a variable or any alpha-
     *  numeric token within the context its case.&nbsp;  If you add a variable
     *  called upper case &quot;X&quot; and as well a function parameter &quot;x&quot;and
     *  mixed case functions (eg. SqRt() and sqrt()) should be allowed then
     *  case sensitivity should be turned on. Case sensitivity is off by default.
     *
     *  @param  caseSensitive  Evaluate any text within its case.
     */
    public void setCaseSensitivity(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     *  For arrays zero-indexing may be used.
     *  The default setting is actually to turn zero-indexing on.
     *
     *  @param  zeroIndexing  Use zero index or one as the starting index.
     */
    public void setZeroIndexing(boolean zeroIndexing) {
        this.zeroIndexing = zeroIndexing;
    }

    public void setSkipOverCharacters(char skipOverCharacters[]) {
        this.skipOverCharacters = skipOverCharacters;
    }

    public void setStopCharacter(char stopCharacter) {
        this.stopCharacter = stopCharacter;
    }

    public void setAlphanumericCharacters(char alphaCharacters[]) {
        this.alphaCharacters = alphaCharacters;
    }

    public void setMissingValues(Object missingValues[]) {
        this.missingValues = missingValues;
    }

    public void setQuoteCharacter(char quoteCharacter) {
        this.quoteCharacter = quoteCharacter;
    }

    public void setFunctionParameterSeparator(char functionParameterSeparator) {
        this.functionParameterSeparator = functionParameterSeparator;
    }

    public void setSequenceOperator(String sequenceOperator) {
        this.sequenceOperator = sequenceOperator;
    }

    public void setOpenDelimiters(String openDelimiters[]) {
        this.openDelimiters = openDelimiters;
    }

    public void setCloseDelimiters(String closeDelimiters[]) {
        this.closeDelimiters = closeDelimiters;
    }

    /**
     *  Sets whether boolean logic is used for conditional logic (eg. relational
     *  and logical operators) or whether arithmetic logic is used.
     *
     *  @param  booleanLogic  Used for result values or language flavor.
     */
    public void setBooleanLogic(boolean booleanLogic) {
        this.booleanLogic = booleanLogic;
    }

    public void setAssignmentOperator(String assignmentOperator) {
        this.assignmentOperator = assignmentOperator;
    }

    /**
     *  Sets the specified unary operator within the parsing logic.
     */
    public void addUnaryOperator(String operatorString, Operator operator) {
        unaryOperators.put(operatorString, operator);
    }

    /**
     *  Sets the specified binary operator within the parsing logic.
     *
     *  @param  operatorString  The operator symbol.
     *  @param  operator  An instance of the class used for this operator.
     */
    public void addBinaryOperator(String operatorString, Operator operator) {
        binaryOperators.put(operatorString, operator);
    }

    /**
     *  Sets the specified function within the parsing logic.
     *
     *  @param  functionString  The symbol for the function (eg. sin, cos, tan).
     *  @param  function  An instance of the class used for this function.
     */
    public void addFunction(String functionString, Function function) {
        // Under case-insensitive syntax the key is lower-cased so that getFunction and isFunction,
        // which also lower-case, can find it. Switching case sensitivity after entries are added
        // leaves mixed-case keys that lookups may no longer match.
        if (caseSensitive) {
            functions.put(functionString, function);
        } else {
            functions.put(functionString.toLowerCase(), function);
        }
    }

    /**
     *  Sets the constant to evaluate using this specified value.
     *
     *  @param  constantString  The name of the constant (eg. loge, PI).
     *  @param  constantValue  An instance of the object used for this constant.
     */
    public void addConstant(String constantString, Object constantValue) {
        // The key is stored lower-cased when case-insensitive, matching how getConstant and
        // isConstant fold their argument.
        if (caseSensitive) {
            constants.put(constantString, constantValue);
        } else {
            constants.put(constantString.toLowerCase(), constantValue);
        }
    }

    /**
     * Operator keys are removed exactly as given, with no case folding, unlike removeFunction and
     * removeConstant.
     */
    public void removeUnaryOperator(String operatorString) {
        unaryOperators.remove(operatorString);
    }

    public void removeBinaryOperator(String operatorString) {
        binaryOperators.remove(operatorString);
    }

    public void removeFunction(String functionString) {
        if (caseSensitive) {
            functions.remove(functionString);
        } else {
            functions.remove(functionString.toLowerCase());
        }
    }

    public void removeConstant(String constantString) {
        if (caseSensitive) {
            constants.remove(constantString);
        } else {
            constants.remove(constantString.toLowerCase());
        }
    }

    public Locale getLocale() {
        return locale;
    }

    int getParseOrder() {
        return parseOrder;
    }

    String getAssignmentOperator() {
        return assignmentOperator;
    }

    /**
     *  Gets the string representation of the unary operator based on the
     *  reference operator instance.
     *
     *  @param  operator  An instance model of an operator of a specific type.
     *  @return  The string corresponding to the operator model.
     */
    String getUnaryOperatorName(Object operator) {
        String operatorString;

        // The match is by class and not by instance, so the first key whose operator has the same
        // class wins. If one class is registered under two symbols, which name comes back depends
        // on Hashtable iteration order. Returns null when no key matches.
        for (Enumeration enumeration = unaryOperators.keys(); enumeration.hasMoreElements(); ) {
            operatorString = (String) enumeration.nextElement();
            if (((Operator) unaryOperators.get(operatorString)).getClass().equals(operator.getClass())) {
                return operatorString;
            }
        }
        return null;
    }

    /**
     *  Gets the string representation of the binary operator based on the
     *  reference operator instance.
     *
     *  @param  operator  An instance model of a binary operator of a specific type.
     *  @return  The string corresponding to the operator model.
     */
    String getBinaryOperatorName(Object operator) {
        String operatorString;

        for (Enumeration enumeration = binaryOperators.keys(); enumeration.hasMoreElements(); ) {
            operatorString = (String) enumeration.nextElement();
            if (((Operator) binaryOperators.get(operatorString)).getClass().equals(operator.getClass())) {
                return operatorString;
            }
        }
        return null;
    }

    /**
     *  Gets a name corresponding to a function instance.
     *
     *  @return  The function name to associated with an instance of the
     *           specified model.
     */
    String getFunctionName(Object function) {
        String functionString;

        // The match is by the function's class. Hashtable order decides the name when a class
        // appears under several keys. Returns null if none match.
        for (Enumeration enumeration = functions.keys(); enumeration.hasMoreElements(); ) {
            functionString = (String) enumeration.nextElement();
            if (((Function) functions.get(functionString)).getClass().equals(function.getClass())) {
                return functionString;
            }
        }
        return null;
    }

    /**
     *  Gets a name corresponding to a constant object.
     *
     *  @return  The constant name to associated with an object of the
     *           specified type.
     */
    String getConstantName(Object constant) {
        String constantString;

        // Constants are matched with equals. A Double NaN equals another NaN under Double.equals,
        // so a NaN value maps back to its key. If two keys hold equal values, Hashtable order
        // decides which one is returned.
        for (Enumeration enumeration = constants.keys(); enumeration.hasMoreElements(); ) {
            constantString = (String) enumeration.nextElement();
            if (constants.get(constantString).equals(constant)) {
                return constantString;
            }
        }
        return null;
    }

    /**
     *  Gets the parser's maximum recursive depth.
     */
    int getParserDepth() {
        return parserDepth;
    }

    /**
     *  Gets the maximum vector or array lag.
     */
    int getMaxLag() {
        return maxLag;
    }

    /**
     *  @param  position  Character position in an array of Strings.
     */
    String getOpenDelimiter(int position) {
        return openDelimiters[position];
    }

    /**
     *  @param  position  Character position in an array of Strings.
     */
    String getCloseDelimiter(int position) {
        return closeDelimiters[position];
    }

    char getFunctionParameterSeparator() {
        return functionParameterSeparator;
    }

    String getSequenceOperator() {
        return sequenceOperator;
    }

    /**
     *  Gets the binary operator corresponding to the string passed.
     *
     *  @param  operatorString  An operator string (eg. +,/,*,-).
     *  @return  An instance of the operator.
     *  @see  Operator
     */
    Operator getBinaryOperator(String operatorString) {
        if (operatorString == null) {
            return null;
        }
        // Lower-casing keeps lookups consistent with the lower-case keys the subclasses store for
        // case-insensitive syntax. A null argument returns null before this point.
        if (caseSensitive == false) {
            operatorString = operatorString.toLowerCase();
        }
        return (Operator) binaryOperators.get(operatorString);
    }

    /**
     *  Gets the unary operator corresponding to the string passed.
     *
     *  @param  operatorString  An operator string (eg. +,/,*,-).<br>
     *          If the case sensitive flag is set to false the String will be converted to lower case
     *  @return  An instance of the operator.
     *  @see  Operator
     */
    Operator getUnaryOperator(String operatorString) {
        if (operatorString == null) {
            return null;
        }
        if (caseSensitive == false) {
            operatorString = operatorString.toLowerCase();
        }
        return (Operator) unaryOperators.get(operatorString);
    }

    /**
     *  Gets the function corresponding to the string passed.
     *
     *  @param  functionString  A function string (eg. exp, log, sin, cos, tan).
     *  @return  An instance of the function.
     *  @see  Function
     */
    Function getFunction(String functionString) {
        if (functionString == null) {
            return null;
        }
        if (caseSensitive == false) {
            functionString = functionString.toLowerCase();
        }
        return (Function) functions.get(functionString);
    }

    /**
     *  Gets the constant object corresponding to the string passed.
     *
     *  @param  constantString  For example &quot;loge&quot; or &quot;pi&quot;.
     *  @return  The value of the constant.
     */
    Object getConstant(String constantString) {
        if (constantString == null) {
            return null;
        }
        if (caseSensitive == false) {
            constantString = constantString.toLowerCase();
        }
        return constants.get(constantString);
    }

    /**
     *  Gets the variable index corresponding to the string passed.
     *
     *  @param  variableName  For example &quot;a&quot;, &quot;x&quot; or &quot;alpha&quot;.
     *  @return  Index of the variable.&nbsp; If index not found -1.
     */
    int getVariableIndex(String variableName) {
        if (variableName == null) {
            return -1;
        }
        // The result is the first matching position, or -1 if there is none. The comparison is
        // exact or ignores case depending on the instance setting.
        for (int i = 0; i < variableNames.length; i++) {
            if (caseSensitive == true) {
                if (variableName.equals(variableNames[i])) {
                    return i;
                }
            } else {
                if (variableName.equalsIgnoreCase(variableNames[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     *  Gets variable name associated with the specified index.
     *
     *  @param  variableIndex  The index of the specified variable.
     *  @return  The variable name at the specified index.
     */
    String getVariableName(int variableIndex) {
        // The index is not range-checked, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        if (variableNames != null) {
            return variableNames[variableIndex];
        }
        return null;
    }

    public String[] getVariableNames() {
        return variableNames;
    }

    /**
     *  Gets the set of missing values.
     *  @return  Array of Object.
     */
    Object[] getMissingValues() {
        return missingValues;
    }

    /**
     *  Gets the number format used for formatting of Double values.
     */
    NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     *  Gets the date format used for formatting of Date values.
     */
    DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     *  Gets the date style as set by the user.
     */
    int getDateStyle() {
        return dateStyle;
    }

    /**
     *  Determines whether a string is the opening delimiter at the given
     *  position; a match ignoring case is also accepted.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isOpenDelimiter(String symbol, int position, boolean caseSensitive) {
        if (symbol != null) {
            // The second test ignores case whatever the flag says, so with caseSensitive true a
            // symbol that differs only in case still matches. The exact test only short-circuits.
            // The position must be within the delimiter array.
            if (caseSensitive && symbol.equals(openDelimiters[position])) {
                return true;
            }
            if (symbol.equalsIgnoreCase(openDelimiters[position])) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Determines whether a string is the close delimiter at the given
     *  position; a match ignoring case is also accepted.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isCloseDelimiter(String symbol, int position, boolean caseSensitive) {
        if (symbol != null) {
            if (caseSensitive && symbol.equals(closeDelimiters[position])) {
                return true;
            }
            if (symbol.equalsIgnoreCase(closeDelimiters[position])) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Used for indicating sequence ranges (eg. x..y).
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isSequenceOperator(String symbol, boolean caseSensitive) {
        if (symbol != null) {
            // As with the delimiters, a match that ignores case is accepted even when
            // caseSensitive is true.
            if (caseSensitive && symbol.equals(sequenceOperator)) {
                return true;
            }
            if (symbol.equalsIgnoreCase(sequenceOperator)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Used for indicating variable assignment.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isAssignmentOperator(String symbol, boolean caseSensitive) {
        if (symbol != null) {
            if (caseSensitive && symbol.equals(assignmentOperator)) {
                return true;
            }
            if (symbol.equalsIgnoreCase(assignmentOperator)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Checks whether or not a string is a unary operator.
     *  If caseSensitive is false the string is converted to lower case
     *  before the lookup.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isUnaryOperator(String symbol, boolean caseSensitive) {
        String temp;

        if (symbol != null) {
            // The copy is not needed for correctness, since toLowerCase returns a new string
            // rather than changing this one. The parameter, not the instance setting, decides
            // whether the symbol is folded.
            temp = new String(symbol);
            if (caseSensitive == false) {
                temp = temp.toLowerCase();
            }
            if (unaryOperators.containsKey(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Checks whether or not a string is a binary operator.
     *  If caseSensitive is false the string is converted to lower case
     *  before the lookup.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isBinaryOperator(String symbol, boolean caseSensitive) {
        String temp;

        if (symbol != null) {
            temp = new String(symbol);
            if (caseSensitive == false) {
                temp = temp.toLowerCase();
            }
            if (binaryOperators.containsKey(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Checks whether or not a string is a function.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isFunction(String symbol, boolean caseSensitive) {
        String temp;

        if (symbol != null) {
            temp = new String(symbol);
            if (caseSensitive == false) {
                temp = temp.toLowerCase();
            }
            if (functions.containsKey(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Checks whether or not a string is a constant.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isConstant(String symbol, boolean caseSensitive) {
        String temp;

        if (symbol != null) {
            temp = new String(symbol);
            if (caseSensitive == false) {
                temp = temp.toLowerCase();
            }
            if (constants.containsKey(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Checks whether or not a string is a variable or array.
     *
     *  @param  symbol  The symbol string to test.
     */
    boolean isVariable(String symbol, boolean caseSensitive) {
        String temp;

        // When case-insensitive, the symbol is lower-cased before an equalsIgnoreCase comparison,
        // so the folding adds nothing beyond what equalsIgnoreCase already does. With
        // caseSensitive true, only an exact match counts.
        if (symbol == null || variableNames == null) {
            return false;
        }
        temp = new String(symbol);
        if (caseSensitive == false) {
            temp = temp.toLowerCase();
        }
        for (int i = 0; i < variableNames.length; i++) {
            if (caseSensitive == true) {
                if (temp.equals(variableNames[i])) {
                    return true;
                }
            } else {
                if (temp.equalsIgnoreCase(variableNames[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *  Does this Object fall into the class of values
     *  considered to imply missing values (null or one of the missing values).
     *  @param  value  An Object to verify.
     */
    boolean isMissing(Object value) {
        // null always counts as missing. Otherwise a value is missing only if it equals an entry
        // in missingValues, and when that array is null nothing else is missing.
        if (value == null) {
            return true;
        }
        if (missingValues == null) {
            return false;
        }
        for (int i = 0; i < missingValues.length; i++) {
            if (value.equals(missingValues[i])) {
                return true;
            }
        }
        return false;
    }

    boolean isSkipOverCharacter(char test) {
        for (int i = 0; i < skipOverCharacters.length; i++) {
            if (test == skipOverCharacters[i]) {
                return true;
            }
        }
        return false;
    }

    boolean isStopCharacter(char test) {
        if (test == stopCharacter) {
            return true;
        }
        return false;
    }

    /**
     * Any Unicode letter or digit is accepted, plus the configured extra characters.
     */
    boolean isAlphanumericCharacter(char test) {
        if (Character.isLetterOrDigit(test)) {
            return true;
        }
        for (int i = 0; i < alphaCharacters.length; i++) {
            if (test == alphaCharacters[i]) {
                return true;
            }
        }
        return false;
    }

    boolean isQuoteCharacter(char test) {
        if (test == quoteCharacter) {
            return true;
        }
        return false;
    }

    boolean isFunctionParameterSeparator(char test) {
        if (test == functionParameterSeparator) {
            return true;
        }
        return false;
    }

    public boolean isBooleanLogic() {
        return booleanLogic;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isZeroIndexing() {
        return zeroIndexing;
    }

    /**
     *  Check if the specified character is a valid name first character.
     *
     *  @param  test  The character to be tested.
     */
    public boolean isNameFirstCharacter(char test) {
        // Digits are rejected as a first character unless they are listed in nameFirstCharacters.
        // Letters are always accepted.
        if (Character.isLetter(test)) {
            return true;
        }
        for (int i = 0; i < nameFirstCharacters.length; i++) {
            if (test == nameFirstCharacters[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Set the range of valid name first characters.
     *
     *  @param  nameFirstCharacters  The range of valid name first characters.
     */
    public void setNameFirstCharacters(char nameFirstCharacters[]) {
        this.nameFirstCharacters = nameFirstCharacters;
    }

    /**
     *  Check if the specified character is a valid name next character.
     *
     *  @param  test  The character to be tested.
     */
    public boolean isNameNextCharacter(char test) {
        if (Character.isLetterOrDigit(test)) {
            return true;
        }
        for (int i = 0; i < nameNextCharacters.length; i++) {
            if (test == nameNextCharacters[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Set the range of valid name next characters.
     *
     *  @param  nameNextCharacters  The range of valid name next characters.
     */
    public void setNameNextCharacters(char nameNextCharacters[]) {
        this.nameNextCharacters = nameNextCharacters;
    }

    public int getEscapeType() {
        return escapeType;
    }

    public void setEscapeType(int escapeType) {
        this.escapeType = escapeType;
    }

    /**
     * The value is passed to a static in Function.DateToDouble, so it changes the base date for
     * every Syntax instance; the baseDate field is never set here.
     */
    public void setBaseDate(String baseDate) throws ExecException {
        Function.DateToDouble.setBase(baseDate);
    }
}
