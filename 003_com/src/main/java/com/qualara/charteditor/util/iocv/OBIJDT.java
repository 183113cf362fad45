package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * Converts a Julian date string of year and day of year into seconds, or the system-missing value
 * for missing input.
 */
public class OBIJDT extends IOCVWorker
{
  //===========================================================
  // Constructors
  //===========================================================

  public OBIJDT(IFactory factory)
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
    Double oFVal = null;
    double fVal  = 0;

    IOConverterSpec converterSpec = (IOConverterSpec) input;
    int format = converterSpec.getFormat();
    Object src = converterSpec.getSource();

    // Cast the source into a string

    if (src instanceof String &&
       (format == IFormat.SPSS_FMT_JDATE))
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

        // The day of the year, if any

        int middle = 0;
        int end = 0;

        // Get the first token.

        IToken token = tokenizer.nextElement();

        // We need to lead off with an integer token (the year)

        if (token.type() != IToken.number)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Jdate", args);
        }

        // Remember how long it was and the value

        int ires = token.length();
        int l    = token.asInt();

        // Negative numbers are not allowed for Julian dates

        if (l < 0)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Jdate", args);
        }
        int year;
        if (ires == 2 || ires == 4)
        {
          Epoch epoch = converterSpec.getIOCVSettings().getEpoch();
          if (ires == 2)
          {
            // Two-digit years are expanded to four digits using the epoch setting.
            year = Functions.Year4(l, epoch);
          }
          else
          {
            year = l;
          }

          token = tokenizer.nextElement();

          // Check for a separator

          if (token.type() == IToken.dateDelimiter || token.type() == IToken.decimalDelimiter)
          {
            token = tokenizer.nextElement();

            // A separator must be followed by the day as an integer

            if (token.type() != IToken.number)
            {
              Object[] args = null;
              throw new IOCVException(this, "Invalid_Jdate", args);
            }
            else
            {

              // Remember that we need this value...

              middle = token.asInt();
              if (middle<=0)
              {
                Object[] args = null;
                throw new IOCVException(this, "Invalid_Jdate", args);
              }
            }
          }
        }
        else if (ires == 5 || ires == 7)
        {
          // For packed input, 2024123 splits into year 2024 and day 123.
          middle = l%1000;
          year = l/1000;
          if (ires == 5)
          {
            Epoch epoch = converterSpec.getIOCVSettings().getEpoch();
            year = Functions.Year4(year, epoch);
          }
        }
        else
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Jdate", args);
        }

        // The day part of the date can be 001 to 366

        if (middle>366)
        {
          Object[] args = null;
          throw new IOCVException(this, "Invalid_Jdate", args);
        }

        // Compute a date in seconds return that value to the caller

        fVal = (middle + Functions.YRMODA(year, 1, 0,  converterSpec.getIOCVSettings().getEpoch())) * 86400.0;
      }
      oFVal = new Double(fVal);
    }

    // Return the Double object back to the caller

    return oFVal;
  }
}
