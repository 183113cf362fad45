/*
 * Implements the operator nodes of the expression tree: an abstract base that holds a fixed
 * precedence rank, plus one nested subclass per operator, each of which turns operand values in
 * args into a result object. setArgs stores the child nodes and target indices in the inherited
 * fields, and compute receives the operand values, the Data and the active Syntax. The logical,
 * conditional and comparison operators switch on Syntax.isBooleanLogic: when it is true they take
 * and return Boolean; when it is false they take Number and return Double 1 or 0, and several of
 * them pass NaN through as an unknown value. Arithmetic results are Double and bitwise and shift
 * results are Long; apart from Add and Else, an operand of the wrong type is reported as an
 * ExecException carrying defaultMessage.
 */
package com.qualara.parser;

import java.util.Date;

/**
 * An <code>Operator</code> represents an operator symbol in the abstract syntax tree.
 * Derived classes should implement the compute(Object[],Data,Syntax) method.
 */

public abstract class Operator extends ComputedNode implements Cloneable {

  /**
   * Rank fixed by each subclass constructor: Else -1, the unary operators 0, Condition 1,
   * LogicalOr 2, LogicalAnd 3, then BitwiseOr, BitwiseXOR and BitwiseAnd at 4 to 6, equality 7,
   * ordering comparisons 8, shifts 9, Add and Subtract 10, Multiply, Divide and Remainder 11, and
   * Exponent 12.
   */
  private final int precedence;
  /**
   * Static and not final, so it is shared by every subclass, and reassigning it changes the error
   * text of all operators at once.
   */
  protected static String defaultMessage = "illegal data type";

  public Operator(int prec) { precedence = prec; }

  /**
   * Uses the inherited clone, so the copy shares the same children and target arrays. The checked
   * CloneNotSupportedException is caught here, which means the method needs no throws clause;
   * control reaches the RuntimeException only if cloning failed.
   */
  protected Object clone() {
    try { return super.clone(); } catch(CloneNotSupportedException e) {}
    throw new RuntimeException("never should happen");
  }

  /**
   * Stores the caller's arrays by reference rather than copying them, so later changes to args or
   * idx are seen by this node. Else reads children, so for Else this call must come before
   * compute.
   */
  void setArgs(Node[] args, int[] idx) {
    children = args;
    target = idx;
  }

  int getPrecedence() { return precedence; }

  /**
   * args holds one entry per operand, in source order: one for the unary operators, two for the
   * binary ones and three for Condition. Implementations index into it directly, so a shorter
   * array ends in ArrayIndexOutOfBoundsException, not ExecException.
   */
  public abstract Object compute(Object[] args, Data data, Syntax s) throws ExecException;

  static class BitwiseComplement extends Operator {
    public BitwiseComplement() { super(0); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      // longValue truncates toward zero, so 5.7 becomes 5 and the result is ~5 = -6.
      try { v1 = ((Number) args[0]).longValue(); }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      return new Long(~v1);
    }
  }

  static class Not extends Operator {
    public Not() { super(0); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // In boolean mode the operand must be a Boolean. Otherwise it must be a Number, and the
      // result is the Double 1 or 0 rather than a Boolean.
      if (s.isBooleanLogic()) {
        boolean v1;
        try { v1 = ((Boolean) args[0]).booleanValue(); }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        return new Boolean(!v1);
      }
      else {
        double v1;
        try { v1 = ((Number) args[0]).doubleValue(); }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        // NaN == 0 is false, so a NaN operand gives 0, the same as any nonzero value.
        if (v1 == 0) return new Double(1);
        return new Double(0);
      }
    }
  }

  static class UnaryPositive extends Operator {
    public UnaryPositive() { super(0); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      try { v1 = ((Number) args[0]).doubleValue(); }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Still converts the value: an Integer 3 comes back as the Double 3.0, so downstream code
      // always sees a Double.
      return new Double(v1);
    }
  }

  static class UnaryNegative extends Operator {
    public UnaryNegative() { super(0); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      try { v1 = ((Number) args[0]).doubleValue(); }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Subtracting from 0 gives +0.0 for an operand of 0.0, where plain negation would give -0.0.
      return new Double(0 - v1);
    }
  }

  static class Factorial extends Operator {
    public Factorial() { super(0); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      // Fractions are truncated first, so 4.9 is treated as 4 and yields 24.0.
      try { v1 = ((Number) args[0]).longValue(); }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // 20! = 2432902008176640000 still fits in a long, but 21! does not, so only values below 21
      // use the exact recursive product. Larger values are handed to Probability.dgamma with v1 +
      // 1.
      if (v1 < 21)
        return new Double(times(v1));
      else return new Double(Probability.dgamma((double)v1 + 1));
    }

    /**
     * Returns 1 for any n of 1 or less, so 0 and every negative input give 1. Called from compute
     * with n at most 20, the recursion is at most 20 frames deep.
     */
    public long times(long n) {
      if (n > 1)
        return n*times(n - 1);
      else
        return 1;
    }
  }

  static class Condition extends Operator {
    public Condition() { super(1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // Picks one of the two already evaluated branch values in args[1] and args[2]; the test in
      // args[0] only decides which one is returned.
      if (s.isBooleanLogic()) {
        boolean v1;
        try { v1 = ((Boolean) args[0]).booleanValue(); }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        if (v1) return args[1];
        return args[2];
      }
      else {
        double v1;
        try { v1 = ((Number) args[0]).doubleValue(); }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        // NaN != 0 is true, so in numeric mode a NaN test selects args[1].
        if (v1 != 0) return args[1];
        return args[2];
      }
    }
  }

  static class Else extends Operator {
    public Else() { super(-1); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      // Ignores args and returns the first node stored by setArgs, which is a Node rather than a
      // computed value.
      return children[0];
    }
  }

  static class Add extends Operator {
    public Add() { super(10); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      // With two Numbers the result is the double sum. Any other pair is joined as text, so "x"
      // plus the Double 2.0 gives "x2.0", and this operator never raises ExecException for a type
      // mismatch.
      if (lhs instanceof java.lang.Number &&
          rhs instanceof java.lang.Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        return new Double(v1 + v2);
      }
      else return lhs.toString().concat(rhs.toString());
    }
  }

  static class Subtract extends Operator {
    public Subtract() { super(10); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      double v2;
      try {
        // Both casts sit in one try block, so a non-Number in either position gives the same
        // ExecException.
        v1 = ((Number) args[0]).doubleValue();
        v2 = ((Number) args[1]).doubleValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      return new Double(v1 - v2);
    }
  }

  static class Multiply extends Operator {
    public Multiply() { super(11); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      double v2;
      try {
        v1 = ((Number) args[0]).doubleValue();
        v2 = ((Number) args[1]).doubleValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      return new Double(v1 * v2);
    }
  }

  static class Divide extends Operator {
    public Divide() { super(11); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      double v2;
      try {
        v1 = ((Number) args[0]).doubleValue();
        v2 = ((Number) args[1]).doubleValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Plain double division does not throw: 1/0 gives Infinity and 0/0 gives NaN.
      return new Double(v1 / v2);
    }
  }

  static class Remainder extends Operator {
    public Remainder() { super(11); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      double v2;
      try {
        v1 = ((Number) args[0]).doubleValue();
        v2 = ((Number) args[1]).doubleValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Java's double remainder keeps the sign of the dividend, so -7 % 3 is -1.0, and any x % 0
      // is NaN.
      return new Double(v1 % v2);
    }
  }

  static class Exponent extends Operator {
    public Exponent() { super(12); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      double v1;
      double v2;
      try {
        v1 = ((Number) args[0]).doubleValue();
        v2 = ((Number) args[1]).doubleValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Math.pow rules apply, for example a negative base with a fractional exponent yields NaN.
      return new Double(Math.pow(v1,v2));
    }
  }

  static class LogicalAnd extends Operator {
    public LogicalAnd() { super(3); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      if (s.isBooleanLogic()) {
        boolean v1;
        boolean v2;
        try {
          // Both operands arrive already evaluated and both are cast, so a non-Boolean second
          // operand fails even when the first is false.
          v1 = ((Boolean) args[0]).booleanValue();
          v2 = ((Boolean) args[1]).booleanValue();
        }
        catch (ClassCastException ex) {
          throw new ExecException(defaultMessage);
        }
        boolean ret = v1 && v2;
        return new Boolean(ret);
      }
      else {
        double v1;
        double v2;
        try {
          v1 = ((Number) args[0]).doubleValue();
          v2 = ((Number) args[1]).doubleValue();
        }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        // Treats NaN as unknown in a three-valued AND: 0 with anything gives 0, NaN with nonzero
        // or NaN gives NaN, and only two nonzero non-NaN values give 1.
        if (Double.isNaN(v1)) {
          if (Double.isNaN(v2)) return new Double(Double.NaN);
          else if (v2 != 0) return new Double(Double.NaN);
          else return new Double(0);
        }
        else if (v1 != 0) {
          if (Double.isNaN(v2)) return new Double(Double.NaN);
          else if (v2 != 0) return new Double(1);
          else return new Double(0);
        }
        else return new Double(0);
      }
    }
  }

  static class LogicalOr extends Operator {
    public LogicalOr() { super(2); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      if (s.isBooleanLogic()) {
        boolean v1;
        boolean v2;
        try {
          v1 = ((Boolean) args[0]).booleanValue();
          v2 = ((Boolean) args[1]).booleanValue();
        }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        boolean ret = v1 || v2;
        return new Boolean(ret);
      }
      else {
        double v1;
        double v2;
        try {
          v1 = ((Number) args[0]).doubleValue();
          v2 = ((Number) args[1]).doubleValue();
        }
        catch (ClassCastException ex) {
         throw new ExecException(defaultMessage);
        }
        // Three-valued OR: any nonzero non-NaN operand gives 1, for example NaN OR 5 is 1, NaN OR
        // 0 and 0 OR NaN are NaN, and 0 OR 0 is 0.
        if (Double.isNaN(v1)) {
          if (Double.isNaN(v2)) return new Double(Double.NaN);
          else if (v2 != 0) return new Double(1);
          else return new Double(Double.NaN);
        }
        else if (v1 != 0) return new Double(1);
        else {
          if (Double.isNaN(v2)) return new Double(Double.NaN);
          else if (v2 != 0) return new Double(1);
          else return new Double(0);
        }
      }
    }
  }

  static class BitwiseAnd extends Operator {
    public BitwiseAnd() { super(6); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      long v2;
      try {
        // Operands are truncated to long before combining, so 6.9 & 3 is computed as 6 & 3 = 2.
        v1 = ((Number) args[0]).longValue();
        v2 = ((Number) args[1]).longValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      return new Long(v1 & v2);
    }
  }

  static class BitwiseOr extends Operator {
    public BitwiseOr() { super(4); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      long v2;
      try {
        v1 = ((Number) args[0]).longValue();
        v2 = ((Number) args[1]).longValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      return new Long(v1 | v2);
    }
  }

  static class BitwiseXOR extends Operator {
    public BitwiseXOR() { super(5); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      long v2;
      try {
        v1 = ((Number) args[0]).longValue();
        v2 = ((Number) args[1]).longValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      return new Long(v1 ^ v2);
    }
  }

  static class Equal extends Operator {
    public Equal() { super(7); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      // Integer 1 and Double 1.0 compare equal because both are widened to double. Mixed kinds,
      // such as a String against a Number, reach the final else and throw ExecException.
      if (lhs instanceof Number &&
          rhs instanceof Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        if (s.isBooleanLogic()) {
          // Boolean mode uses ==, so NaN equals NaN is false here.
          boolean ret =  (v1 == v2);
          return new Boolean(ret);
        }
        else {
          // Numeric mode returns 0 only when the values differ and at least one is not NaN, so two
          // NaNs count as equal and give 1.
          if (v1 != v2 && (!Double.isNaN(v1) || !Double.isNaN(v2)))
            return new Double(0);
          return new Double(1);
        }
      }
      else if (lhs instanceof String &&
               rhs instanceof String) {
        String v1 = (String) lhs;
        String v2 = (String) rhs;
        if (s.isBooleanLogic()) {
          boolean ret = v1.equals(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.equals(v2)) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof Date &&
               rhs instanceof Date) {
        Date v1 = (Date) lhs;
        Date v2 = (Date) rhs;
        if (s.isBooleanLogic()) {
          boolean ret = v1.equals(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.equals(v2)) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof Boolean &&
               rhs instanceof Boolean) {
        boolean v1 = ((Boolean) lhs).booleanValue();
        boolean v2 = ((Boolean) rhs).booleanValue();
        if (s.isBooleanLogic()) {
          boolean ret = v1 == v2;
          return new Boolean(ret);
        }
        else {
          if (v1 == v2) return new Double(1);
          return new Double(0);
        }
      }
      else
        throw new ExecException(defaultMessage);
    }
  }

  static class NotEqual extends Operator {
    public NotEqual() { super(7); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      if (lhs instanceof Number &&
          rhs instanceof Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        if (s.isBooleanLogic()) {
          boolean ret =  (v1 != v2);
          return new Boolean(ret);
        }
        else {
          // Mirrors Equal's numeric rule: NaN against NaN gives 0 and NaN against 5 gives 1, while
          // boolean mode uses != and reports NaN != NaN as true.
          if (v1 != v2 && (!Double.isNaN(v1) || !Double.isNaN(v2)))
            return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof String &&
               rhs instanceof String) {
        String v1 = (String) lhs;
        String v2 = (String) rhs;
        if (s.isBooleanLogic()) {
          boolean ret = !v1.equals(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.equals(v2)) return new Double(0);
          return new Double(1);
        }
      }
      else if (lhs instanceof Date &&
               rhs instanceof Date) {
        Date v1 = (Date) lhs;
        Date v2 = (Date) rhs;
        if (s.isBooleanLogic()) {
          boolean ret = !v1.equals(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.equals(v2)) return new Double(0);
          return new Double(1);
        }
      }
      else if (lhs instanceof Boolean &&
               rhs instanceof Boolean) {
        boolean v1 = ((Boolean) lhs).booleanValue();
        boolean v2 = ((Boolean) rhs).booleanValue();
        if (s.isBooleanLogic()) {
          boolean ret = v1 != v2;
          return new Boolean(ret);
        }
        else {
          if (v1 == v2) return new Double(0);
          return new Double(1);
        }
      }
      else
        throw new ExecException(defaultMessage);
    }
  }

  static class LessThan extends Operator {
    public LessThan() { super(8); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      if (lhs instanceof Number &&
          rhs instanceof Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        if (s.isBooleanLogic()) {
          boolean ret = (v1 < v2);
          return new Boolean(ret);
        }
        else {
          // In numeric mode a NaN on either side makes the result NaN, while boolean mode simply
          // yields false because every comparison with NaN is false.
          if (Double.isNaN(v1) || Double.isNaN(v2))
            return new Double(Double.NaN);
          else if (v1 < v2) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof Date &&
               rhs instanceof Date) {
        Date v1 = (Date) lhs;
        Date v2 = (Date) rhs;
        if (s.isBooleanLogic()) {
          boolean ret =  v1.before(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.before(v2)) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof String &&
               rhs instanceof String) {
        String v1 = (String) lhs;
        String v2 = (String) rhs;
        if (s.isBooleanLogic()) {
          // Strings are ordered by the inherited collator rather than by String.compareTo, so the
          // order follows its comparison rules.
          if (collator.compare(v1,v2) < 0)
            return new Boolean(true);
          else
            return new Boolean(false);
        }
        else {
          if (collator.compare(v1,v2) < 0)
            return new Double(1);
          else
            return new Double(0);
        }
      }
      else
        throw new ExecException(defaultMessage);
    }
  }

  static class GreaterThan extends Operator {
    public GreaterThan() { super(8); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      if (lhs instanceof Number &&
          rhs instanceof Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        if (s.isBooleanLogic()) {
          boolean ret = (v1 > v2);
          return new Boolean(ret);
        }
        else {
          // Same NaN rule as LessThan: the result is NaN in numeric mode and false in boolean
          // mode.
          if (Double.isNaN(v1) || Double.isNaN(v2))
            return new Double(Double.NaN);
          else if (v1 > v2) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof Date &&
               rhs instanceof Date) {
        Date v1 = (Date) lhs;
        Date v2 = (Date) rhs;
        if (s.isBooleanLogic()) {
          boolean ret =  v1.after(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.after(v2)) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof String &&
               rhs instanceof String) {
        String v1 = (String) lhs;
        String v2 = (String) rhs;
        if (s.isBooleanLogic()) {
          if (collator.compare(v1,v2) > 0)
            return new Boolean(true);
          else
            return new Boolean(false);
        }
        else {
          if (collator.compare(v1,v2) > 0)
            return new Double(1);
          else
            return new Double(0);
        }
      }
      else
        throw new ExecException(defaultMessage);
    }
  }

  static class LessThanOrEqual extends Operator {
    public LessThanOrEqual() { super(8); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      if (lhs instanceof Number &&
          rhs instanceof Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        if (s.isBooleanLogic()) {
          boolean ret = (v1 <= v2);
          return new Boolean(ret);
        }
        else {
          if (Double.isNaN(v1) || Double.isNaN(v2))
            return new Double(Double.NaN);
          else if (v1 <= v2) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof Date &&
               rhs instanceof Date) {
        Date v1 = (Date) lhs;
        Date v2 = (Date) rhs;
        if (s.isBooleanLogic()) {
          // Date has no single before-or-equal test, so both checks are combined.
          boolean ret =  v1.before(v2) || v1.equals(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.before(v2) || v1.equals(v2)) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof String &&
               rhs instanceof String) {
        String v1 = (String) lhs;
        String v2 = (String) rhs;
        if (s.isBooleanLogic()) {
          // Written as the negation of greater than, so strings the collator ranks equal count as
          // less than or equal.
          if (collator.compare(v1,v2) > 0)
            return new Boolean(false);
          else
            return new Boolean(true);
        }
        else {
          if (collator.compare(v1,v2) > 0)
            return new Double(0);
          else
            return new Double(1);
        }
      }
      else
        throw new ExecException(defaultMessage);
    }
  }

  static class GreaterThanOrEqual extends Operator {
    public GreaterThanOrEqual() { super(8); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      Object lhs = args[0];
      Object rhs = args[1];
      if (lhs instanceof Number &&
          rhs instanceof Number) {
        double v1 = ((Number) lhs).doubleValue();
        double v2 = ((Number) rhs).doubleValue();
        if (s.isBooleanLogic()) {
          boolean ret = (v1 >= v2);
          return new Boolean(ret);
        }
        else {
          if (Double.isNaN(v1) || Double.isNaN(v2))
            return new Double(Double.NaN);
          else if (v1 >= v2) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof Date &&
               rhs instanceof Date) {
        Date v1 = (Date) lhs;
        Date v2 = (Date) rhs;
        if (s.isBooleanLogic()) {
          boolean ret =  v1.after(v2) || v1.equals(v2);
          return new Boolean(ret);
        }
        else {
          if (v1.after(v2) || v1.equals(v2)) return new Double(1);
          return new Double(0);
        }
      }
      else if (lhs instanceof String &&
               rhs instanceof String) {
        String v1 = (String) lhs;
        String v2 = (String) rhs;
        if (s.isBooleanLogic()) {
          // Negation of less than, so strings the collator ranks equal give true.
          if (collator.compare(v1,v2) < 0)
            return new Boolean(false);
          else
            return new Boolean(true);
        }
        else {
          if (collator.compare(v1,v2) < 0)
            return new Double(0);
          else
            return new Double(1);
        }
      }
      else
        throw new ExecException(defaultMessage);
    }
  }

  static class LeftShift extends Operator {
    public LeftShift() { super(9); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      long v2;
      try {
        v1 = ((Number) args[0]).longValue();
        v2 = ((Number) args[1]).longValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // The count is cast to int and then, for a long shift, only its low 6 bits are used, so 1 <<
      // 65 gives 2.
      return new Long(v1 << (int) v2);
    }
  }

  static class RightShiftSignExtension extends Operator {
    public RightShiftSignExtension() { super(9); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      long v2;
      try {
        v1 = ((Number) args[0]).longValue();
        v2 = ((Number) args[1]).longValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Arithmetic shift keeps the sign bit, so -8 >> 1 is -4.
      return new Long(v1 >> (int) v2);
    }
  }

  static class RightShiftZeroExtension extends Operator {
    public RightShiftZeroExtension() { super(9); }
    public Object compute(Object[] args, Data data, Syntax s) throws ExecException {
      long v1;
      long v2;
      try {
        v1 = ((Number) args[0]).longValue();
        v2 = ((Number) args[1]).longValue();
      }
      catch (ClassCastException ex) {
        throw new ExecException(defaultMessage);
      }
      // Fills with zeros from the left, so -8 >>> 60 is 15 rather than a negative value.
      return new Long(v1 >>> (int) v2);
    }
  }
}
