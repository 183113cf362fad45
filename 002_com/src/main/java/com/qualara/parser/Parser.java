package com.qualara.parser;

/**
 * Base class for infix and prefix parsers.
 * @see ParserInfix
 * @see ParserPrefix
 */

public abstract class Parser {
  Syntax syntax;
  Scanner scanner;
  int depth;
  int[] target;

  protected Parser() {}

  public abstract ParseTree run(String expression) throws SyntaxException;
  public abstract ParseTree run(String[] expression) throws SyntaxException;

  public static Parser getInstance(Syntax s) {
    // MathML syntax is parsed as prefix; every other syntax as infix.
    if (s instanceof SyntaxMathML) return new ParserPrefix(s);
    return new ParserInfix(s);
  }
}
