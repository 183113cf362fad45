package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

import java.util.Hashtable;

/**
* title: OBIDAT
* description: a worker object that converts date values
*/

public class OBIDAT extends IOCVWorker {

    public OBIDAT( IFactory factory ) {
        super( factory );
    }

    public Class getSpec() throws ClassNotFoundException {
        return  Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec" );
    }


    /**
     * Parses a date string for formats 20, 23, 38 and 39 and returns seconds since the epoch.
     * Missing input yields the system-missing value.
     */
    public Object create( Object input ) throws Exception {
        Double retVal    = null;
        IOConverterSpec spec = (IOConverterSpec)input;
        int format = spec.getFormat();
        Object source = spec.getSource();

        if (source instanceof String) {
            if (format == IFormat.SPSS_FMT_DATE || format == IFormat.SPSS_FMT_ADATE ||
                format == IFormat.SPSS_FMT_EDATE || format == IFormat.SPSS_FMT_SDATE) {
                IOCVSettings settings = spec.getIOCVSettings();
                double      sysMiss   = settings.getSystemMissing();

                // The epoch is required both for expanding two-digit years and for the final day
                // count.
                fEpoch = spec.getIOCVSettings().getEpoch();

                String s = (String)source;

                if ( fEpoch == null ) {
                    throw new IOCVException( this, "Missing_Epoch", null );
                }

                if (!Functions.isMissingValue( s ) ) {
                    DateTokenizer tokenizer = new DateTokenizer(s);

                    // Map the SPV format to a real format

                    formatCode = ((Integer)formatTable.get(new Integer(format))).intValue();

                    // my kingdom for recursion, or at least closures

                    synchronized (fStateMachine) {
                        process(fStateMachine, tokenizer, this, initialState[formatCode]);
                    }

                    // Final check for validity of data

                    if (Day < 1 || Day > daysPerMonth[Month-1]) {
                        throw new IOCVException( this, "Invalid_Day", null );
                    } else if (Month == 2 && Day == 29 && !Functions.isLeapYear(Year)) {
                        // Additional validation for February dates in non-leap years.
                        throw new IOCVException( this, "Invalid_Date", null );
                    }

                    // YRMODA gives days from the epoch; 86400 converts days to seconds.
                    sysMiss = Functions.YRMODA(Year, Month, Day, fEpoch) * 86400.0;
                }

                retVal = new Double( sysMiss );
            }
        }

        return retVal;
    }

        /**
         * Accepts a month name; findMonth returns 0 for an unknown name.
         */
        private static class HaveMonthString implements IStateFunctor  {
            public synchronized int process(int state, IToken input, Object client) throws IOCVException {
                int monthNumber = 0;
                OBIDAT data = (OBIDAT)client;

                monthNumber = Functions.findMonth( input.asString().toUpperCase() );
                if ( monthNumber == 0 ) {
                    throw new IOCVException( this, "Invalid_Month", null );
                }

                data.Month = monthNumber;
                // The next state depends on the field order of the current format.
                return monthState[data.formatCode];
            }
        }

        private static class HaveMonthNumber implements IStateFunctor  {
            public synchronized int process(int state, IToken input, Object client) throws IOCVException {
                int monthNumber = 0;
                OBIDAT data = (OBIDAT)client;

                monthNumber = input.asInt();
                if ( monthNumber < 1 || monthNumber > 12 ) {
                    throw new IOCVException( this, "Invalid_Month", null );
                }                    

                data.Month = monthNumber;
                return monthState[data.formatCode];
            }
        }

        private static class HaveDay implements IStateFunctor  {
            public synchronized int process(int state, IToken input, Object client) {
                OBIDAT data = (OBIDAT)client;

                data.Day = input.asInt();

                return dayState[data.formatCode];
            }
        }

        private static class HaveYear implements IStateFunctor  {
            public synchronized int process(int state, IToken input, Object client) throws IOCVException {
                OBIDAT data = (OBIDAT)client;

                // Expands the year against the epoch before the range check.
                int year = Functions.Year4( input.asInt(), data.fEpoch );
                if (!Functions.isYearValid(year)) {
                    throw new IOCVException( this, "Invalid_Year", null );
                }

                data.Year = year;
                return yearState[data.formatCode];
            }
        }

        /**
         * A separator state is always followed by the value state numbered one higher.
         */
        private static class HaveSeparator implements IStateFunctor  {
            public int process(int state, IToken input, Object client) {
                return state + 1;
            }
        }

        /**
         * Any token that no transition accepts in the current state ends the parse with an error.
         */
        private static class Error implements IStateFunctor {
            public int process(int state, IToken input, Object client) throws IOCVException {
                Object[] args = { input.asString() };
                throw new IOCVException( this, "Invalid_Date_Token", args );
            }
        }

    private Epoch fEpoch      = null;      // The epoch taken from the converter settings

    private int formatCode;                // Index value for the parsing tables
    private int Month;                     // The month value parsed from Input
    private int Day;                       // The day value parsed from Input
    private int Year;                      // The year value parsed from Input

    // Parser states; a separator state advances to the state that follows it

    private static int Delim1       = 1;  // Separator before the day value
    private static int DayState     = 2;  // Expecting a numeric day value
    private static int Delim2       = 3;  // Separator before the month value
    private static int MonthState   = 4;  // Expecting a month number or month name
    private static int Delim3       = 5;  // Separator before the year value
    private static int YearState   =  6;  // Expecting a numeric year value

    // Format codes:

    private static int MMDDYY = 0;
    private static int YYMMDD = 1;
    private static int DDMMYY = 2;

    // State machine stuff follows...

    private static int daysPerMonth[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    // Which state do we start with, given the SPV format?

    private static int initialState[] = { MonthState,  // Input is MMDDYY
                                           YearState,  // Input is YYMMDD
                                            DayState }; // Input is DDMMYY

    // Which state do we go to after the month, year or day value has been read

    private static int monthState[] = { Delim1,   // Input is MMDDYY
                                        Delim1,   // Input is YYMMDD
                                        Delim3 }; // Input is DDMMYY

    /**
     * -1 marks the last field of the format, which ends parsing.
     */
    private static int yearState[] = { -1,      // Input is MMDDYY
                                       Delim2,  // Input is YYMMDD
                                       -1  };   // Input is DDMMYY

    private static int dayState[] = { Delim3,   // Input is MMDDYY
                                       -1,      // Input is YYMMDD
                                      Delim2 }; // Input is DDMMYY

    private static Hashtable formatTable;

    // We defer the creation of the StateMachine till class load (i.e. lately)

    private static StateMachine fStateMachine = new StateMachine();

    static {

        // Maps SPV format to local format
        
        formatTable = new Hashtable();
        formatTable.put( new Integer(IFormat.SPSS_FMT_ADATE), new Integer(MMDDYY) );
        formatTable.put( new Integer(IFormat.SPSS_FMT_DATE), new Integer(DDMMYY) );
        formatTable.put( new Integer(IFormat.SPSS_FMT_EDATE), new Integer(DDMMYY) );
        formatTable.put( new Integer(IFormat.SPSS_FMT_SDATE), new Integer(YYMMDD) );

        HaveDay         haveDay     = new HaveDay();
        HaveMonthNumber haveMonth   = new HaveMonthNumber();
        HaveMonthString haveMName   = new HaveMonthString();
        HaveYear        haveYear    = new HaveYear();
        HaveSeparator   haveSep     = new HaveSeparator();
        Error           error       = new Error();

        fStateMachine.addToken( MonthState, IToken.number,       haveMonth  );
        fStateMachine.addToken( MonthState, IToken.string,       haveMName  );

        fStateMachine.addToken( YearState,  IToken.number,       haveYear   );

        fStateMachine.addToken( DayState,   IToken.number,       haveDay    );

        fStateMachine.addToken( Delim1,     IToken.dateDelimiter, haveSep   );
        fStateMachine.addToken( Delim1,     IToken.whiteSpace,    haveSep   );

        fStateMachine.addToken( Delim2,     IToken.dateDelimiter, haveSep   );
        fStateMachine.addToken( Delim2,     IToken.whiteSpace,    haveSep   );

        fStateMachine.addToken( Delim3,     IToken.dateDelimiter, haveSep   );
        fStateMachine.addToken( Delim3,     IToken.whiteSpace,    haveSep   );

        fStateMachine.setError( error );
    }

}
