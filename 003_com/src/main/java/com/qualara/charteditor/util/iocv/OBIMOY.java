package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * Converts a month name followed by a year into seconds for the first day of that month.
 */
public class OBIMOY extends IOCVWorker
{

  //===========================================================
  // Constructors
  //===========================================================

  public OBIMOY(IFactory factory)
  {
    super(factory);
  }

  //===========================================================
  // Public Methods
  //===========================================================

  public Class getSpec() throws ClassNotFoundException
  {
    return Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec");
  }

  public Object create(Object input) throws IOCVException
  {
    double julian;
    Double oFVal = null;
    double fVal  = 0;

    // Set up our property bag

    IOConverterSpec converterSpec = (IOConverterSpec) input;
    int format = converterSpec.getFormat();
    Object src = converterSpec.getSource();

    // Cast the source into a string

    if (src instanceof String &&
        (format == IFormat.SPSS_FMT_MOYR))
    {
      String inString = (String) src;
      if (Functions.isMissingValue(inString))
      {
        fVal = converterSpec.getIOCVSettings().getSystemMissing();
      }

      else
      {

        // Do the string to Token conversion - create the tokenizer

        ITokenizer tokenizer = new Tokenizer(inString);

        // Get the first token

        IToken token = tokenizer.nextElement();

        // Skip all blank tokens

        while (token.type() == IToken.whiteSpace)
        {
          token = tokenizer.nextElement();
        }

        // We need to lead off with a month name...

        if (token.type() != IToken.string)
        {
          // Every parse failure here reports Invalid_Year, even when the month is the part that
          // failed.
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Year", args);
        }

        // Get the Epoch setting

        Epoch epoch = converterSpec.getIOCVSettings().getEpoch();

        // Find the month

        int month = Functions.findMonth(token.asString().toUpperCase());
        if (month <=0)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Year", args);
        }

        // Now bring in a year...

        for (token = tokenizer.nextElement();
             token.type() == IToken.whiteSpace;
             token = tokenizer.nextElement());

        // The year must be an integer token...

        if (token.type() != IToken.number)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Year", args);
        }

        int year = token.asInt();
        // Only years 0 to 99 are expanded by the epoch; years such as 150 are checked as they are.
        if (0 <= year && year <= 99)
        {
          year = Functions.Year4(year, epoch);
        }

        if (!Functions.isYearValid(year))
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Year", args);
        }

        julian = Functions.YRMODA(year, month, 1, epoch);
        // Written as a negation so that a NaN from YRMODA is rejected too, along with any day
        // number below 1.
        if (!(julian >= 1))
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Date", args);
        }
        // The day number is turned into seconds, at 86400 per day.
        fVal = julian * 86400.0;
      }
      oFVal = new Double(fVal);
    }

    // Return the Double object back to the caller

    return oFVal;
  }
}
