package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * Parses numeric text into a double with a shared static state machine; per-number state lives in
 * instance fields that each transition functor reads and writes through the context argument.
 */
public class OBIF extends IOCVWorker
{
  // ===========================================================
  // Magic Numbers
  // ===========================================================

  // The most digits (and powers of 10) handled in the integer work value.

  private static long  INMAXMAG       = 9;

  // The largest (external) power of 10 that we'll permit.

  private static long  OBMAXMAG       = 37;

  // Scale factor for each block of INMAXMAG digits

  private static double  DMAX10LI     =  1E09;

  // The minimum and maximum "safe" log values

  private static double  XMNOLG       = -88.723;
  /**
   * Values outside these natural-log bounds are rejected on the logarithm path instead of being
   * passed to Math.exp.
   */
  private static double  XMXOLG       =  88.0296;

  // The Maximum exponent

  private static int     kMaxExponent = 999;

  // log(10) base e

  private static double  LR10LOGE  = 2.302585092994046;

  // The in-parse states

  private static int HaveLeadingBlank     = 1;
  /**
   * A state's number only has to be unique and nonzero; the start state is 0, and a transition
   * returning -1 stops the machine.
   */
  private static int HaveCurrency         = 2;
  private static int HaveSign             = 3;
  private static int HaveDigit            = 4;
  private static int HaveDecimal          = 5;
  private static int HaveExponent         = 6;
  private static int HaveExponentBlank    = 7;
  private static int HaveExponentSign     = 8;
  private static int HaveExponentPrefix   = 9;
  private static int HaveExponentDigit    = 10;
  private static int HaveTrailingBlank    = 11;

  // ===========================================================
  // Private Variables
  // ===========================================================

  private static StateMachine fStateMachine;

  /**
   * Result of the last parse, which EndOfField writes before the machine stops.
   */
  private double   fVal;

  // Number parser variables

  private boolean qFracNeg;
  private boolean qExpNeg;
  private boolean qDec;

  /**
   * Digits are gathered in blocks of nine: iWork holds the current block, and dWork holds the
   * earlier blocks multiplied together in units of 1E09.
   */
  private double dWork;
  private long iWork;
  /**
   * Holds minus the number of digits after the decimal point, so "12.34" leaves it at -2.
   */
  private int iScale;
  private int expon;
  /**
   * ndgwrk counts digits in the current block, from 1 to 9 once a digit is seen; ndigit counts
   * digits already moved into dWork, always a multiple of 9 until EndOfField adds ndgwrk.
   */
  private int ndgwrk;
  private int ndigit;

  /**
   * The format code of the current spec decides whether '$', ',', '%' are allowed and how ',' and
   * '.' are read.
   */
  private int    format;

  private double sysmis;

  // ===========================================================
  // Constructors
  // ===========================================================

  public OBIF(IFactory factory)
  {
    super(factory);
  }

  // ===========================================================
  // Static Variable and State Machine Initialization
  // ===========================================================

  static
  {
    IgnoreCharacter   IgnoreToken;
    HaveDollar        AToken;
    CommaBeforeDecimal  BToken;
    SignForFraction   CToken;
    DigitBeforeDecimal   DToken;
    DecimalDelim      EToken;
    DigitAfterDecimal       FToken;
    BeginningOfExponent HToken;
    BlankAfterExponent    IToken;
    ExponentSign      JToken;
    BlankAfterExponentSign KToken;
    FirstExponentDigit         LToken;
    NextExponentDigit         MToken;
    HavePercent      NToken;
    TrailingBlanks      PToken;
    EndOfField             QToken;
    NonBlankInTrailingBlanks      RToken;
    Terminate                SToken;
    Comma                    TToken;
    Period                   UToken;
    Error                    ErrorCase;

    IgnoreToken   = new IgnoreCharacter ();   /* Ignore Characters         */
    AToken        = new HaveDollar ();        /* Dollar                    */
    BToken        = new CommaBeforeDecimal(); /* Comma Before Decimal Pt   */
    CToken        = new SignForFraction();    /* Sign for Fraction         */
    DToken        = new DigitBeforeDecimal(); /* Digit Before Decimal Pt   */
    EToken        = new DecimalDelim();       /* Decimal Delimiter         */
    FToken        = new DigitAfterDecimal();  /* Digit after Decimal Pt    */
    HToken        = new BeginningOfExponent();/* Beginning of Exponent     */
    IToken        = new BlankAfterExponent(); /* Blank After Exponent      */
    JToken        = new ExponentSign();       /* Sign of Exponent          */
    KToken        = new BlankAfterExponentSign(); /* Blank After Exp Sign  */
    LToken        = new FirstExponentDigit(); /* First Exponent Digit      */
    MToken        = new NextExponentDigit();  /* Next Exponent Digit       */
    NToken        = new HavePercent();        /* Percent sign              */
    PToken        = new TrailingBlanks();     /* Trailing Blanks           */
    QToken        = new EndOfField();         /* End of Field after numer  */
    RToken        = new NonBlankInTrailingBlanks(); /* Chars Afr Blnk Fld*/
    SToken        = new Terminate();          /* Terminate                 */
    TToken        = new Comma();              /* Comma                     */
    UToken        = new Period();             /* Period                    */
    ErrorCase     = new Error();              /* Error                     */

    fStateMachine = new StateMachine();

    // Each row maps a current state and token type to a functor; every pair not listed falls
    // through to the error functor. HaveLeadingBlank is never a table key, so a start-state '$'
    // reaches HaveDollar with state 0 and leaves the state unchanged.
    synchronized(fStateMachine)
    {
      // From the start, a sign, digit, '$', blank, decimal point, ',' or '.' may begin the field;
      // token type 13 ends it through Terminate with no value stored.
      fStateMachine.addToken (0                                , 10 , CToken);
      fStateMachine.addToken (0                                , 9  , CToken);
      fStateMachine.addToken (0                                , 1  , DToken);
      fStateMachine.addToken (0                                , 6  , AToken);
      fStateMachine.addToken (0                                , 13 , SToken);
      fStateMachine.addToken (0                                , 3  , IgnoreToken);
      fStateMachine.addToken (0                                , 8  , EToken);
      fStateMachine.addToken (0                                , 15 , TToken);
      fStateMachine.addToken (0                                , 16 , UToken);
      // After a currency sign, end of field goes through EndOfField, which yields sysmis when no
      // digits were seen.
      fStateMachine.addToken (HaveCurrency                     , 10 , CToken);
      fStateMachine.addToken (HaveCurrency                     , 9  , CToken);
      fStateMachine.addToken (HaveCurrency                     , 1  , DToken);
      fStateMachine.addToken (HaveCurrency                     , 6  , AToken);
      fStateMachine.addToken (HaveCurrency                     , 13 , QToken);
      fStateMachine.addToken (HaveCurrency                     , 3  , IgnoreToken);
      fStateMachine.addToken (HaveCurrency                     , 8  , EToken);
      fStateMachine.addToken (HaveCurrency                     , 15 , TToken);
      fStateMachine.addToken (HaveCurrency                     , 16 , UToken);
      fStateMachine.addToken (HaveSign                         , 1  , DToken);
      fStateMachine.addToken (HaveSign                         , 6  , AToken);
      fStateMachine.addToken (HaveSign                         , 13 , QToken);
      fStateMachine.addToken (HaveSign                         , 3  , IgnoreToken);
      fStateMachine.addToken (HaveSign                         , 8  , EToken);
      fStateMachine.addToken (HaveSign                         , 15 , TToken);
      fStateMachine.addToken (HaveSign                         , 16 , UToken);
      fStateMachine.addToken (HaveDigit                        , 1  , DToken);
      // After a digit, a sign or token type 14 starts the exponent, so "1.5-3" reads as 1.5E-3.
      fStateMachine.addToken (HaveDigit                        , 9  , HToken);
      fStateMachine.addToken (HaveDigit                        , 10 , HToken);
      fStateMachine.addToken (HaveDigit                        , 17 , BToken);
      fStateMachine.addToken (HaveDigit                        , 14 , HToken);
      fStateMachine.addToken (HaveDigit                        , 13 , QToken);
      fStateMachine.addToken (HaveDigit                        , 3  , PToken);
      fStateMachine.addToken (HaveDigit                        , 8  , EToken );
      fStateMachine.addToken (HaveDigit                        , 7  , NToken );
      fStateMachine.addToken (HaveDigit                        , 15 , TToken );
      fStateMachine.addToken (HaveDigit                        , 16 , UToken );
      // After the decimal point only digits, an exponent, trailing blanks, '%' or end of field are
      // accepted; a second decimal point is an error.
      fStateMachine.addToken (HaveDecimal                      , 1  , FToken);
      // A sign after the decimal point or its fraction digits starts the exponent, as it does
      // after a digit.
      fStateMachine.addToken (HaveDecimal                      , 9  , HToken);
      fStateMachine.addToken (HaveDecimal                      , 10 , HToken);
      fStateMachine.addToken (HaveDecimal                      , 14 , HToken);
      fStateMachine.addToken (HaveDecimal                      , 13 , QToken);
      fStateMachine.addToken (HaveDecimal                      , 3  , PToken);
      fStateMachine.addToken (HaveDecimal                      , 7  , NToken);
      // Only digits may follow the exponent start once any sign is consumed; exponent digits then
      // go through FirstExponentDigit and NextExponentDigit.
      fStateMachine.addToken (HaveExponent                     , 9  , JToken);
      fStateMachine.addToken (HaveExponent                     , 10 , JToken);
      fStateMachine.addToken (HaveExponent                     , 1  , LToken);
      fStateMachine.addToken (HaveExponentBlank                , 9  , JToken);
      fStateMachine.addToken (HaveExponentBlank                , 10 , JToken);
      fStateMachine.addToken (HaveExponentBlank                , 1  , LToken);
      fStateMachine.addToken (HaveExponentSign                 , 1  , LToken);
      fStateMachine.addToken (HaveExponentSign                 , 3  , IToken);
      fStateMachine.addToken (HaveExponentPrefix               , 1  , LToken);
      fStateMachine.addToken (HaveExponentDigit                , 1  , MToken);
      fStateMachine.addToken (HaveExponentDigit                , 13 , QToken);
      fStateMachine.addToken (HaveExponentDigit                , 3  , PToken);
      fStateMachine.addToken (HaveExponentDigit                , 7  , NToken);
      // After a '%' or a trailing blank, only more blanks or end of field are accepted; any other
      // character is an error.
      fStateMachine.addToken (HaveTrailingBlank                 , 13 , QToken);
      fStateMachine.addToken (HaveTrailingBlank                 , 3  , PToken);
      fStateMachine.setError (ErrorCase);
   }
  }

  //===========================================================
  // Tokenizer States
  //===========================================================

  private static class IgnoreCharacter implements IStateFunctor
  {
    /**
     * Blanks before the number leave the state unchanged.
     */
    public int process(int state, IToken token, Object context)
    {
      return state;
    }
  }

  private static class HaveDollar implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      // A dollar sign is only allowed in format 4; in any other format it
      // triggers an error.

      int newState = state;

      // Only format 4 accepts '$'; every other format throws before any state change.
      if (me.format == IFormat.SPSS_FMT_DOLLAR)
      {
        // A Dollar sign before any non-blank indicates there was a leading
        // dollar sign

        if (state == HaveLeadingBlank)
        {
          newState=HaveCurrency;
        }
      }
      else
      {
        Object args[] = null;
        throw new IOCVException(this, "Dollar_Not_Expected", args);
      }
      return(newState);
    }
  }

  private static class CommaBeforeDecimal implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      // A Comma before a decimal is ok in formats 4, 3 and 32.
      // In all other cases, it is an error.

      if (me.format ==  IFormat.SPSS_FMT_DOLLAR   ||
          me.format ==  IFormat.SPSS_FMT_COMMA   ||
          me.format ==  IFormat.SPSS_FMT_DOT   )
      {
        // No additional action required
      }
      else
      {
        Object args[] = null;
        throw new IOCVException(this, "Comma_Not_Expected", args);
      }
      return(state);
    }
  }

  private static class Comma implements IStateFunctor
  {
    public int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      // Map the comma onto the token type it plays in the current format

      int simulatedTokenType;

      // In format 32 the comma delimits decimals; elsewhere it comes before
      // the decimal

      if ( me.format ==  IFormat.SPSS_FMT_DOT)
      {
        simulatedTokenType = 8;
      }
      else
      {
        simulatedTokenType = 17;
      }

      // Process the simulated token...

      int newState = fStateMachine.process(new CharacterToken(',', simulatedTokenType), context);
      return(newState);
    }
  }

  private static class Period implements IStateFunctor
  {
    public int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      // Processing is dependent on the format

      int simulatedTokenType;

      // In format 32, comma and period are interpreted backwards

      if ( me.format ==  IFormat.SPSS_FMT_DOT)
      {
        simulatedTokenType = 17;
      }
      else
      {
        simulatedTokenType = 8;
      }

        // Process the simulated token...

      int newState = fStateMachine.process(new CharacterToken('.', simulatedTokenType), context);
      return(newState);
    }
  }

  private static class SignForFraction  implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      // If it's a negative sign, remember it, but we process both the same way

      me.qFracNeg = (token.type() == IToken.minus);

      return (HaveSign);
    }
  }


  private static class DigitBeforeDecimal implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      int digit = token.asInt();

      // Save up to 9 digits

      if (++me.ndgwrk <= INMAXMAG)
      {
        me.iWork = me.iWork * 10 + digit ;
      }
      else
      {
        me.dWork = DMAX10LI*me.dWork + me.iWork ;
        me.ndigit += INMAXMAG;
        me.iWork = digit;
        me.ndgwrk=1;
      }

      return(HaveDigit);
    }
  }

  private static class DecimalDelim implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      // The burden of a decimal causes us to reset the scale to zero

      me.qDec = true;
      // Digits before the point leave iScale unchanged, so resetting it here lets the count start
      // from the first fraction digit.
      me.iScale = 0;

      return (HaveDecimal);
    }
  }

  private static class DigitAfterDecimal implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      int digit = token.asInt();

      // Save up to 9 digits

      if (++me.ndgwrk <= INMAXMAG)
      {
        me.iWork = me.iWork * 10 + digit ;
      }
      else
      {
        me.dWork = DMAX10LI*me.dWork + me.iWork;
        me.ndigit += INMAXMAG;
        me.iWork = digit;
        me.ndgwrk=1;
      }

      // Keep track of the scale

      me.iScale-- ;

      return(state);
    }
  }

  private static class BeginningOfExponent implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      int newState = state;

      // If we don't have a decimal, then we forget any scale that might have
      // accumulated.  If we've had a decimal, the scale is already set.

      if (!me.qDec)
      {
        me.iScale = 0;
      }

      // If the value after the 'E' is a sign, then change states, and remember
      // the sign.  Otherwise, we'll punt it as well and use the next digit.

      if (token.type() == IToken.minus || token.type() == IToken.plus)
      {
       me.qExpNeg = (token.type() == IToken.minus);
        newState = HaveExponentSign;
      }
      else
      {
        newState = HaveExponent;
      }

      // Return the new state

      return(newState);
    }
  }

  private static class FirstExponentDigit implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      // The first digit of the exponent is a special case

      me.expon = token.asInt();
      return (HaveExponentDigit);
    }
  }

  private static class NextExponentDigit implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      // Subsequent exponent digits are straightforward, just shift and add the
      // digit.

      me.expon = me.expon * 10 + token.asInt();

      // We only allow exponents up to 999.

      if (me.expon > kMaxExponent)
      {
        Object args[] = {new Integer(me.expon), new Integer(kMaxExponent)};
        throw new IOCVException(this, "Exponent_Too_Large", args);
      }

      return (HaveExponentDigit);
    }
  }

  private static class BlankAfterExponent implements IStateFunctor
  {
    public int process(int state, IToken token, Object context)
    {
      return(HaveExponentBlank);
    }
  }

  private static class ExponentSign implements IStateFunctor
  {
    public synchronized int process(int state, IToken token, Object context)
    {
      OBIF me = (OBIF) context;

      // Save away the sign of the exponent.

      me.qExpNeg = (token.type() == IToken.minus);

      return(HaveExponentSign);
    }
  }

  private static class BlankAfterExponentSign implements IStateFunctor
  {
    public int process(int state, IToken token, Object context)
    {
      return(HaveExponentPrefix);
    }
  }

  private static class HavePercent implements IStateFunctor
  {
    // A percent sign is only allowed in format 31 and ends the number

    public synchronized int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      if (me.format != IFormat.SPSS_FMT_PCT)
      {
        Object args[] = null;
        throw new IOCVException(this, "Percent_Not_Expected", args);
      }
      // A '%' ends the number; it does not divide the value by 100.
      return(HaveTrailingBlank);
   }
  }

  private static class TrailingBlanks implements IStateFunctor
  {
    // Throw away the trailing blanks or anything else that we see

    public int process(int state, IToken token, Object context)
    {
      return(HaveTrailingBlank);
   }
  }

  private static class EndOfField implements IStateFunctor
  {
    // Return the number to the caller (preceeded by the optional sign)

    public int process(int state, IToken token, Object context) throws IOCVException
    {
      OBIF me = (OBIF) context;

      // Combine the digit blocks, then apply the decimal scale and the
      // exponent

      double value = me.dWork;
      int scale = me.iScale;

      // Work with the total number of digits.

      me.ndigit += me.ndgwrk;

      // No digits at all gives sysmis

      if (me.ndigit == 0)
      {
        value = me.sysmis;
      }
      else
      {
        // Calculate the value

        if (me.ndgwrk == me.ndigit)
        {
          value = me.iWork;
        }
        else
        {
          // Earlier blocks are shifted by the digit count of the last block: 1234567890 gives
          // 123456789*10 + 0.
          value = Functions.LPWR10(me.ndgwrk) * value + me.iWork;
        }

        // A zero value needs no scaling and no sign

        if (value != 0)
        {
          // The effective power is iScale plus the signed exponent: "2.5E3" gives -1+3=2, so the
          // value is 25*100=2500.
          if ((scale + (me.qExpNeg?-me.expon:me.expon)) != 0)
          {
            // Small powers of 10 are applied directly with LPWR10.

            if ((scale + (me.qExpNeg?-me.expon:me.expon) >= -INMAXMAG) &&
                (scale + (me.qExpNeg?-me.expon:me.expon) <= INMAXMAG))
            {
              Functions.LPWR10(scale + (me.qExpNeg ? -me.expon : me.expon));
              value = value * Functions.LPWR10(scale + (me.qExpNeg ? -me.expon : me.expon));
            }

            // If pow 10 is small enough and ndigit + effective power of 10
            // is small enough.

            else if (((scale + (me.qExpNeg ? -me.expon : me.expon)) >= -OBMAXMAG) &&
                    (scale + (me.qExpNeg ? -me.expon : me.expon) + me.ndigit <= OBMAXMAG))
            {
              if (scale + (me.qExpNeg ? -me.expon : me.expon) > 0)
              {
                value = value * Functions.LPWR10(scale + (me.qExpNeg ? -me.expon : me.expon));
              }
              else
              {
                value = value / Functions.LPWR10(- (scale + (me.qExpNeg ? -me.expon : me.expon)));
              }
            }

            // Otherwise fall back to logarithms, checking that the result
            // stays within the safe range.

            else
            {
              // Larger powers are scaled through natural logs: ln(value)+ln(10)*power, checked
              // against the safe bounds before Math.exp.
              double xLAbdValue = Math.log(value) + LR10LOGE * (scale + (me.qExpNeg ? -me.expon : me.expon));

              if (xLAbdValue >= XMNOLG && xLAbdValue <= XMXOLG)
              {
                value = Math.exp(xLAbdValue);
              }
              else
              {
                Object args[] = null;
                throw new IOCVException(this, "Number_Outof_Range", args);
              }
            }
          }

          // Apply the sign

          if (me.qFracNeg)
          {
            value = -value;
          }
        }
      }

      // Store the result and stop the state machine

      me.fVal = value;
      // Returning -1 stops the state machine after the result has been stored.
      return(-1);
    }
  }

  private static class NonBlankInTrailingBlanks implements IStateFunctor
  {
    // Ignore the trailing blanks or anything else that we see

    public int process(int state, IToken token, Object context)
    {
      // A non-blank after trailing blanks stops the machine without storing a value.
      return(-1);
    }
  }

  private static class Terminate implements IStateFunctor
  {
    // Punt the input - leading and trailing

    public int process(int state, IToken token, Object context)
    {
      // Stopping here leaves fVal at the zero set by create.
      return(-1);
    }
  }

  private static class Error  implements IStateFunctor
  {
    // Any unexpected token is an invalid character

    public int process(int state, IToken token, Object context) throws IOCVException
    {
      Object args[] = {token.asString()};
      throw new IOCVException(this, "Invalid_Character", args);
    }
  }

  private static class Invalid implements IStateFunctor
  {
    public int process(int state, IToken token, Object context) throws IOCVException
    {
      Object args[] = {token.asString()};
      throw new IOCVException(this, "Invalid Character", args);
    }
  }

  //===========================================================
  // Public Methods
  //===========================================================

  public Class getSpec() throws ClassNotFoundException
  {
    // Input workers are matched to InputConverterSpec by this class lookup.
    return Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec");
  }

  public Object create(Object input) throws Exception
  {
    // The instance fields hold parse state, so concurrent calls on one worker are serialized.
    synchronized(this)
    {
      Double oFVal = null;

      // Set up our property bag

      IOConverterSpec converterSpec = (IOConverterSpec) input;
      format = converterSpec.getFormat();
      Object src = converterSpec.getSource();

      // Only strings in the numeric formats are converted

      if (src instanceof String &&
          (format ==  IFormat.SPSS_FMT_F     ||
           format ==  IFormat.SPSS_FMT_E    ||
           format ==  IFormat.SPSS_FMT_PCT    ||
           format ==  IFormat.SPSS_FMT_DOLLAR     ||
           format ==  IFormat.SPSS_FMT_COMMA     ||
           format ==  IFormat.SPSS_FMT_DOT    ||
           format ==  IFormat.SPSS_FMT_CCA    ||
           format ==  IFormat.SPSS_FMT_CCB    ||
           format ==  IFormat.SPSS_FMT_CCC    ||
           format ==  IFormat.SPSS_FMT_CCD    ||
           format ==  IFormat.SPSS_FMT_CCE))
      {
        String inString = (String) src;

        // Initialize our state variables - this has to be done for each number

        fVal = dWork = iWork = iScale = ndgwrk = ndigit = expon = 0;

        // Constant set as variables here

        sysmis =converterSpec.getIOCVSettings().getSystemMissing();

        // Create our tokenizer

        CharacterTokenizer tokenizer = new CharacterTokenizer(inString);
        qDec = qExpNeg = qFracNeg = false;

        // Drive the state machine, which will update our data

        process(fStateMachine, tokenizer, this);

        // Make a new Double and return it to the user

        oFVal = new Double(fVal);
      }

      // Return the Double

      return oFVal;
    }
  }
}
