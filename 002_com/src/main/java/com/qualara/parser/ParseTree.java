package com.qualara.parser;

/**
 * Represents a parsed syntax string.
 */

public class ParseTree {
  /**
   * Node array from the parser, kept as given.
   */
  Node[] nodes;

  ParseTree(Node[] array) { nodes = array; }
}
