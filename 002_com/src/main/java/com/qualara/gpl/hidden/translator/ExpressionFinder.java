package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.util.NeverShouldHappenException;

/**
 * ExpressionFinder finds the algebraic expression in a Trinity spec and returns
 * it.  If it can't find one, it returns an empty expression.
 */
public final class ExpressionFinder {
  private static final Library lib = GplLibrary.getInstance();

  //Don't instantiate me!
  private ExpressionFinder() {
  }

  //find the algebra expression, directly or inside a statistic and/or density argument
  public static Expression getExpression( FunctionCall funcCall) {
    // The Algebra argument is searched directly first, then inside Statistic, then inside Density
    // nested in Statistic, then inside a Density given directly; the first hit wins.
    FunctionCall algebraFuncCall = funcCall.getNamedArgument( lib.getType( "Algebra" ) );
    FunctionCall statisticFuncCall;
    FunctionCall densityFuncCall;
    if( algebraFuncCall == null ) {
      statisticFuncCall = funcCall.getNamedArgument( lib.getType( "Statistic" ) );
      if( statisticFuncCall != null ) {
        densityFuncCall = statisticFuncCall.getNamedArgument( lib.getType( "Density" ) );
        if( densityFuncCall != null ) {
          // When a Statistic has a Density, only the Density is searched; an Algebra placed
          // directly on that Statistic is not looked at.
          algebraFuncCall = densityFuncCall.getNamedArgument( lib.getType( "Algebra" ) );
        }
        else {
          algebraFuncCall = statisticFuncCall.getNamedArgument( lib.getType( "Algebra" ) );
        }
      }
      else {
        densityFuncCall = funcCall.getNamedArgument( lib.getType( "Density" ) );
        if( densityFuncCall != null ) {
          algebraFuncCall = densityFuncCall.getNamedArgument( lib.getType( "Algebra" ) );
        }
      }
    }
    //if we've found one then return it
    if( algebraFuncCall != null )
      return (Expression)algebraFuncCall.getPrimitiveArgument( 0 );
    
    //otherwise build an empty one and return it
    try {
      // Callers always get an Expression, never null; an absent algebra yields the expression
      // built from the empty string.
      return ExpressionBuilder.build( "" );
    }
    catch( com.qualara.gpl.syntax.expressions.InvalidExpressionException e ) {
      // Building from the empty string is expected to always parse, so a failure here is treated
      // as an internal error, not a user error.
      throw new NeverShouldHappenException( e );
    }
  }
}
