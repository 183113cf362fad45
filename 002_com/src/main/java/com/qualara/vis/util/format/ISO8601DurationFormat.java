/*
 * Formats seconds as an ISO 8601 duration and parses such text back to seconds. Formatting drops
 * the sign, splits the value by the fixed average lengths in Field, and records each written
 * number's span; format uses these spans for a FieldPosition and formatToCharacterIterator uses
 * them for attributes. Parsing reads designator text such as P1DT2H or a lone week value such as
 * P2W. If that yields nothing, it reads the fixed-width PYYYYMMDDTHHMMSS form, and it returns a
 * Double or null.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.util.Pair;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ISO8601DurationFormat extends java.text.Format {

  //field ids
  public static final int YEAR_FIELD = 0;
  /**
   * These ids are compared with FieldPosition.getField(); they are not indexes into
   * Field.normalFieldOrder, which lacks WEEK.
   */
  public static final int MONTH_FIELD = 1;
  public static final int WEEK_FIELD = 2;
  public static final int DAY_FIELD = 3;
  public static final int HOUR_FIELD = 4;
  public static final int MINUTE_FIELD = 5;
  public static final int SECOND_FIELD = 6;

	/* (non-Javadoc)
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		if (obj instanceof Number) {
			double d = ((Number) obj).doubleValue();

      Map<Field, Pair<Integer>> fields = new HashMap<Field, Pair<Integer>>();
      formatInternal(toAppendTo, fields, d);

      for (Field f : (Set<Field>) fields.keySet()) {
        Pair<Integer> p = fields.get(f);
        // A FieldPosition for one of these ids gets the span of that field's digits, without its
        // letter: 90061 formats as P1DT1H1M1S, and HOUR_FIELD gives 4 to 5. A field that was not
        // written leaves pos unchanged.
        if (f.getID() == pos.getField()) {
          pos.setBeginIndex(p.A());
          pos.setEndIndex(p.B());
          break;
        }
      }
      return toAppendTo;
		}
		else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Negative values format like their absolute value, and anything under one second, 0.5
	 * included, gives PT0S.
	 */
	private void formatInternal(StringBuffer toAppendTo, Map<Field, Pair<Integer>> fields, double d) {
	  if(d < 0) {
	    d = -d;
	  }

    toAppendTo.append("P");

	  // Check for Zero duration (anything under one second formats as zero)
	  if (d < 1D) {
	    toAppendTo.append("T");
	    appendDurationElement(0, toAppendTo, fields, Field.SECOND);
	    return;
	  }

    // Do actual duration decomposition
    // Note un-normalized form
    double rem = d;
    // Each unit takes what is left after the larger ones, using average lengths, so 31536000
    // seconds (365 days) gives P11M30DT4H30M. Fractional seconds are cut off.
    int years = (int) (rem / Field.YEAR.getDurationInSec());
    rem = rem - (years * Field.YEAR.getDurationInSec());
    int months = (int) (rem / Field.MONTH.getDurationInSec());
    rem = rem - (months * Field.MONTH.getDurationInSec());
    int days = (int) (rem / Field.DAY.getDurationInSec());
    rem = rem - (days * Field.DAY.getDurationInSec());
    int hours = (int) (rem / Field.HOUR.getDurationInSec());
    rem = rem - (hours * Field.HOUR.getDurationInSec());
    int minutes = (int) (rem / Field.MINUTE.getDurationInSec());
    int seconds = (int) (rem - (minutes * Field.MINUTE.getDurationInSec()));

    // Weeks are never written.
    if (years > 0) {
      appendDurationElement(years, toAppendTo, fields, Field.YEAR);
    }
    if (months > 0) {
      appendDurationElement(months, toAppendTo, fields, Field.MONTH);
    }
    if (days > 0) {
      appendDurationElement(days, toAppendTo, fields, Field.DAY);
    }
    // T is written only when some time part is nonzero, so 86400 gives just P1D.
    if (hours > 0 || minutes > 0 | seconds > 0) {
      toAppendTo.append ("T"); // Time indicator
    }
    if (hours > 0) {
      appendDurationElement(hours, toAppendTo, fields, Field.HOUR);
    }
    if (minutes > 0) {
      appendDurationElement(minutes, toAppendTo, fields, Field.MINUTE);
    }
    if (seconds > 0) {
      appendDurationElement(seconds, toAppendTo, fields, Field.SECOND);
    }

	}
	
	private void appendDurationElement(int value, StringBuffer sb, Map<Field,Pair<Integer>> fields, Field field) {
	  int beginIndex = sb.length();
    sb.append(value);
    int endIndex = sb.length();
    fields.put(field, new Pair<Integer>(beginIndex, endIndex));
    sb.append(field.getSymbol());
	}

	/* (non-Javadoc)
	 * @see java.text.Format#formatToCharacterIterator(java.lang.Object)
	 */
	@Override
	public AttributedCharacterIterator formatToCharacterIterator(Object obj) {
		if (obj instanceof Number) {
			double d = ((Number) obj).doubleValue();

		  StringBuffer sb = new StringBuffer();
	    Map<Field, Pair<Integer>> fields = new HashMap<Field, Pair<Integer>>();
	    formatInternal(sb, fields, d);

	    AttributedString as = new AttributedString(sb.toString());
	    // Each written field becomes an attribute whose key and value are its Field, spanning its
	    // digits.
	    for (Field f : (Set<Field>) fields.keySet()) {
	      Pair<Integer> p = fields.get(f);
	      as.addAttribute(f, f, p.A(), p.B());
	    }
	    return as.getIterator();
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * YEAR is 365.25 days and MONTH is one twelfth of that. MONTH and MINUTE share the letter M
	 * and are told apart by parse state; digits and maximum serve only the fixed-width parse.
	 */
	public static class Field extends java.text.Format.Field {

	  public static final Field YEAR = new Field("year", YEAR_FIELD, 31557600, 'Y', 4, 9999);
	  public static final Field MONTH = new Field("month", MONTH_FIELD, 2629800, 'M', 2, 12); 
	  public static final Field WEEK = new Field("week", WEEK_FIELD, 604800, 'W', 2, 53);
	  public static final Field DAY = new Field("day", DAY_FIELD, 86400, 'D', 2, 31);
	  public static final Field HOUR = new Field("hour", HOUR_FIELD, 3600, 'H', 2, 23);
	  public static final Field MINUTE = new Field("minute", MINUTE_FIELD, 60, 'M', 2, 59);
	  public static final Field SECOND = new Field("second", SECOND_FIELD, 1, 'S', 2, 59);
	  
	  /**
	   * This is the order designators must follow when parsing; weeks are handled separately.
	   */
	  private static final Field[] normalFieldOrder = 
	    new Field[] {Field.YEAR, Field.MONTH, Field.DAY, Field.HOUR, Field.MINUTE, Field.SECOND};
	  
	  private int fieldID;
	  private int durationInSec;
	  private char symbol;
    private int digits;
    private int maximum;

	  protected Field(String name, int fieldID, int durationInSec, char symbol, int digits, int maximum) {
	    super(name);
	    this.fieldID = fieldID;
	    this.durationInSec = durationInSec;
	    this.symbol = symbol;
      this.digits = digits;
      this.maximum = maximum;
	  }
    
    private int getDigits() {
      return digits;
    }
    
    private int getMaximum() {
      return maximum;
    }

	  private int getID() {
	    return this.fieldID;
	  }

	  private char getSymbol() {
	    return symbol;
	  }

	  public int getDurationInSec() {
      return durationInSec;
    }
	  
	}
	
	/* (non-Javadoc)
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
	  // Reading past the end of source throws inside the try and simply ends the parse, after
	  // which finally sets pos. A letter that matches no later field ends the loop, so PT1H2D
	  // gives 3600 with the index after H.
	  int originalIndex = pos.getIndex();
	  int curIndex = originalIndex;
	  Number totalDuration = null;
	  // state indexes normalFieldOrder, and it agrees with the field ids only at 0 and 1.
	  int state = YEAR_FIELD;
	  boolean abort = false;

	  try {
	    // A duration must start with 'P'.
	    if (source.charAt(curIndex) != 'P') {
	      return null;
	    }
	    else {
	      curIndex++;

	      // Normal parsing; check for T to advance parse state first time
	      // otherwise no advance.
	      while (state < Field.normalFieldOrder.length &&
	          curIndex < source.length() && !abort) {
	        // After T, an M means minutes, not months.
	        if (source.charAt(curIndex) == 'T') {
	          state = 3; // index of HOUR in normalFieldOrder
	          curIndex++;
	        }
	        else {
	          ParsePosition subPos = new ParsePosition(curIndex);
	          Number value = parseInt(source, subPos, null);
	          if (value == null || subPos.getIndex() >= source.length()) {
	            break; // Parse error or End of string.
	          }
	          else {
	            // Check for fraction
	            if (source.charAt(subPos.getIndex()) == '.' ||
	                source.charAt(subPos.getIndex()) == ',') {
	              // A fraction ends parsing after its field, so PT1.5H30M gives 5400 and stops
	              // before 30. The fraction is divided by ten to the power of its digit count.
	              abort = true;
	              subPos.setIndex(subPos.getIndex() + 1);
	              int startPos = subPos.getIndex();
	              Number fraction = parseInt(source, subPos, null);
	              // When no digit follows the separator, as in P1D2.H, the sum so far is returned,
	              // here 86400.
	              if (fraction == null) {
	                curIndex = subPos.getIndex();
	                return totalDuration;
	              }
	              int totalDigits = subPos.getIndex() - startPos;
	              value = value.doubleValue() + (fraction.doubleValue() / Math.pow(10, totalDigits));
	            }

	            // Check designator.  Weeks are returned without checking time
	            // order (does not matter what state we are in).
	            char designator = source.charAt(subPos.getIndex());
	            // Weeks count only as the first field and end the parse: P2W gives 1209600, while
	            // P1D2W returns 86400 with the index at the 2.
	            if (designator == Field.WEEK.getSymbol()) {
	              if (totalDuration == null) {
	                curIndex = subPos.getIndex() + 1;
	                totalDuration = value.doubleValue() * Field.WEEK.getDurationInSec(); // weeks!
	              }
                return totalDuration; // Returns here.
	            }
	            
	            // Check other designators; the state moves past the matched field
	            boolean found = false;
	            // After a match the update still runs, leaving state on the next field, so after D
	            // an M is read as minutes even without T: P1D5M gives 86700.
	            for (; !found && state < Field.normalFieldOrder.length; state++) {
                if (designator == Field.normalFieldOrder[state].getSymbol()) {
                  double subDuration = Field.normalFieldOrder[state].getDurationInSec() * value.doubleValue();
                  if (totalDuration == null) {
                    totalDuration = subDuration;
                  }
                  else {
                    totalDuration = totalDuration.doubleValue() + subDuration;
                  }
                  curIndex = subPos.getIndex() + 1;
                  found = true;
                }
	            }
	          }
	        }
	      }
	    }

	    // If nothing was parsed, try the fixed-digit template form (PYYYYMMDDTHHMMSS).
	    if (totalDuration == null) {
	      // In fixed width, the year takes four digits, month and day take two each, then T, then
	      // hour, minute and second take two each; P00010203T040506 gives 37091106. A non-digit, a
	      // value over its maximum such as day 32, or no T after the day stops the parse here and
	      // keeps the earlier sum.
	      for (int i = 0; i < Field.normalFieldOrder.length; i++) {
	        if (i == 3) {
	          if (source.charAt(curIndex) == 'T') {
	            curIndex++;
	          }
	          else {
	            break;
	          }
	        }
	        Field f = Field.normalFieldOrder[i];
	        ParsePosition subPos = new ParsePosition(curIndex);
	        Number value = parseInt(source, subPos, f.getDigits());
	        if (value == null) {
	          break;
	        }
	        else {
            double valueD = value.doubleValue();
            if (valueD > f.getMaximum()) {
              break;
            }
	          if (totalDuration == null) {
	            totalDuration = f.getDurationInSec() * valueD;
	          }
            else {
              totalDuration = totalDuration.doubleValue() + (f.getDurationInSec() * valueD);
            }
	          curIndex = subPos.getIndex();
	        }
	      }
	    }
	  }
	  catch (StringIndexOutOfBoundsException e) {
	    // Done; at end of string, exit parse
	  }
	  finally {
      // On failure the index returns to the start and the error index marks where parsing stopped;
      // on success the index moves to curIndex.
      if (totalDuration == null) {
        pos.setIndex(originalIndex);
        pos.setErrorIndex(curIndex);
      }
      else {
        pos.setIndex(curIndex);
      }
	  }
	  return totalDuration;
	}

	/**
	 * Returns null if the first character is not a digit. Without maxLength it reads the run of
	 * digits and, when a non-digit follows, moves the index to it. With maxLength it returns null
	 * on a non-digit inside that width and otherwise advances the index by maxLength, so 0001 with
	 * 4 gives 1.
	 */
	private Number parseInt(String source, ParsePosition pos, Integer maxLength) {
	  Integer total = null;
	  char c = source.charAt(pos.getIndex());
	  if (c < '0' || c > '9') {
	    /* Do Nothing */
	  }
	  else {
	    total = (int) (c - '0');
	    int i = 1;
	    while ( (maxLength == null || i < maxLength) && (pos.getIndex() + i) < source.length() ) {
	      c = source.charAt(pos.getIndex() + i);
	      if (c < '0' || c > '9') {
	        if (maxLength != null) { // Force string of length maxLength
	          pos.setErrorIndex(pos.getIndex() + i);
	          return null;
	        }
	        else { // read first instance of number
	          pos.setIndex(pos.getIndex() + i);
	          break;
	        }
	      }
	      else {
	        total = total * 10 + c - '0';
	      }
	      i++;
	    }
	  }
    if (maxLength != null) {
      pos.setIndex(pos.getIndex() + maxLength);
    }
	  return total;
	}

  public static java.text.Format getInstance() {
    return new ISO8601DurationFormat();
  }

}
