/*
 * Converts a month-name string into its month number as a Double for the month format only, giving
 * system-missing for a missing-value string. Leading blank tokens are skipped, and the first
 * remaining token must be a word that the month lookup recognises.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

public class OBIMON extends IOCVWorker
{
  // ================================================================
  // Constructor
  // ================================================================

  public OBIMON(IFactory factory)
  {
    super(factory);
  }

  // ================================================================
  // Public Methods
  // ================================================================

  public Class getSpec() throws ClassNotFoundException
  {
    return Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec");
  }

  /**
   * Returns null unless the source is a String and the format is the month format, so callers must
   * handle null.
   */
  public Object create(Object input) throws IOCVException
  {
    Double oFVal = null;

    // Set up our property bag

    IOConverterSpec converterSpec = (IOConverterSpec) input;
    int format = converterSpec.getFormat();
    Object src = converterSpec.getSource();

    // Cast the source into a string

    if (src instanceof String &&
       (format == IFormat.SPSS_FMT_MONTH))
    {
      String inString = (String) src;
      ITokenizer tokenizer = new Tokenizer(inString);
      double fVal;
      if (Functions.isMissingValue(inString))
      {
        fVal = converterSpec.getIOCVSettings().getSystemMissing();
      }
      else
      {
        IToken token;

        // Skip blank Tokens

        for (token = tokenizer.nextElement();
             token.type() == IToken.whiteSpace;
             token = tokenizer.nextElement());

        // A number, or a word longer than nine characters, is rejected before any lookup.
        if (token.type() != IToken.string ||
            token.length() > 9)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Month", args);
        }

        // The name is uppercased before lookup, and any result of zero or less counts as not
        // found.
        int i = Functions.findMonth(token.asString().toUpperCase());
        if (i <= 0)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Month", args);
        }

        // The month number is the value itself, with no date scaling: a lookup result of 3 yields
        // 3.0.
        fVal = i;
      }
      oFVal = new Double(fVal);
    }

    // Return the Double object back to the caller

    return oFVal;
  }
}
