/*
 * Parses a time-of-day string such as "12:30:15.5" into seconds, returned as a Double, through one
 * static table-driven state machine shared by every instance. Each table entry maps a state and a
 * token type to a functor. That functor adds to the fVal field of the OBITIM passed as target and
 * returns the next state, where -1 ends the parse. create resets fVal, runs the machine while
 * holding a lock on it, and wraps fVal. Because fVal is an instance field, one instance must not
 * run create on two threads at once.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.IFactory;

/**
 * <code>OBITIM</code> is an IOCV for converting
 * <tt>String</tt>-values with time format into
 * a <tt>Double</tt>-values.
 */
public class OBITIM extends IOCVWorker {

    /**
     * Built once in the static block and shared by all instances, which is why create locks on it.
     */
    private static StateMachine fStateMachine;

    /**
     * State numbers for the machine, with 0 as the start state. DelimiterFunctor advances by
     * exactly one, so each delimiter state must sit directly below the state it leads to: 2 to 3,
     * 4 to 5 and 7 to 8.
     */
    private static final int hourDelimiter = 2;
    private static final int minutes = 3;
    private static final int minuteDelimiter = 4;
    private static final int seconds = 5;
    private static final int secondDelimiter = 6;
    private static final int fractionDelimiter = 7;
    private static final int fraction = 8;
    /**
     * Running total of seconds for the parse in progress; the functors write it through the target
     * cast to OBITIM.
     */
    private double fVal;
    private double sysmis;


    static {
        BlankFunctor bf = new BlankFunctor();
        HoursFunctor hf = new HoursFunctor();
        DelimiterFunctor df = new DelimiterFunctor();
        MinutesFunctor mf = new MinutesFunctor();
        SecondsFunctor sf = new SecondsFunctor();
        FractionFunctor ff = new FractionFunctor();
        EndFunctor ef = new EndFunctor();
        ErrorFunctor errorfunctor = new ErrorFunctor();
        fStateMachine = new StateMachine();

        // Blanks before the hours are skipped
        fStateMachine.addToken(0, IToken.whiteSpace , bf);
        // A number in the start state is taken as hours and moves the machine to the
        // hour-delimiter state.
        fStateMachine.addToken(0, IToken.number , hf);
        // Reaching the end in the start state stops with fVal left at 0.
        fStateMachine.addToken(0, IToken.end, ef);

        // After the hours, a time delimiter, a date delimiter or a blank moves on to minutes. An
        // end token stops here, so "12" yields 43200.
        fStateMachine.addToken(hourDelimiter, IToken.timeDelimiter , df);
        fStateMachine.addToken(hourDelimiter, IToken.dateDelimiter , df);
        fStateMachine.addToken(hourDelimiter, IToken.whiteSpace , df);
        fStateMachine.addToken(hourDelimiter, IToken.end, ef);

        fStateMachine.addToken(minutes, IToken.number , mf);
        fStateMachine.addToken(minutes, IToken.end, ef);

        fStateMachine.addToken(minuteDelimiter, IToken.timeDelimiter , df);
        fStateMachine.addToken(minuteDelimiter, IToken.dateDelimiter , df);
        fStateMachine.addToken(minuteDelimiter, IToken.whiteSpace , df);
        fStateMachine.addToken(minuteDelimiter, IToken.end, ef);

        fStateMachine.addToken(seconds, IToken.number , sf);
        fStateMachine.addToken(seconds, IToken.end, ef);

        // A fraction is reachable only after seconds and only through a decimal delimiter. A colon
        // after the seconds has no entry and goes to the error functor.
        fStateMachine.addToken(fractionDelimiter, IToken.decimalDelimiter , df);
        fStateMachine.addToken(fractionDelimiter, IToken.end, ef);

        fStateMachine.addToken(fraction, IToken.number , ff);
        fStateMachine.addToken(fraction, IToken.end, ef);

        // Receives any token that has no entry for the current state, and always throws
        // Invalid_Time.
        fStateMachine.setError(errorfunctor);
    }


    private static class HoursFunctor
    implements IStateFunctor
    {
        /**
         * Hours above 23 are rejected and reported with the token text. Otherwise hours times 3600
         * is added, so 12 adds 43200.
         */
        public synchronized int process(int pState,IToken pToken,Object pTarget)
            throws IOCVException
        {
            OBITIM outer = (OBITIM)pTarget;
            int hours = pToken.asInt();
            if (hours > 23) {
                Object [] arg = {pToken.asString()};
                throw new IOCVException(this,"Invalid_Hours",arg);
            }

            outer.fVal += hours * 60 * 60;

            return hourDelimiter;
        }
    }


    private static class MinutesFunctor
    implements IStateFunctor
    {
        public synchronized int process(int pState, IToken pToken, Object pTarget)
            throws IOCVException
        {
            OBITIM outer = (OBITIM)pTarget;
            int minutes = pToken.asInt();
            // Values up to 60 are accepted; minutes times 60 is added, so 30 adds 1800.
            if (minutes > 60) {
                Object [] arg = {pToken.asString()};
                throw new IOCVException(this,"Invalid_Minutes",arg);
            }

            outer.fVal += minutes * 60;

            return minuteDelimiter;
        }
    }


    private static class SecondsFunctor
    implements IStateFunctor
    {
        public synchronized int process(int pState, IToken pToken, Object pTarget)
            throws IOCVException
        {
            OBITIM outer = (OBITIM)pTarget;
            int seconds = pToken.asInt();
            // Values up to 60 are accepted and added as-is; the next state expects a decimal
            // delimiter or the end.
            if (seconds > 60) {
                Object [] arg = {pToken.asString()};
                throw new IOCVException(this,"Invalid_Seconds",arg);
            }

            outer.fVal += seconds;

            return fractionDelimiter;
        }
    }


    private static class FractionFunctor
    implements IStateFunctor
    {
        public synchronized int process(int pState, IToken pToken, Object pTarget)
        {
            OBITIM outer = (OBITIM)pTarget;
            // Divides the digits' value by LPWR10 of the token's length, so the digit count,
            // leading zeros included, sets the divisor. Returning -1 ends the parse, and nothing
            // after the fraction is read.
            outer.fVal += pToken.asDouble() /
                          Functions.LPWR10(pToken.length());

            return -1;
        }
    }


    private static class DelimiterFunctor
        implements IStateFunctor
    {
        public int process(int pState, IToken pToken, Object pTarget)
        {
            // Returns the next state number: 2 gives 3, 4 gives 5 and 7 gives 8.
            return pState + 1;
        }
    }


    private static class BlankFunctor
        implements IStateFunctor
    {
        public int process(int pState, IToken pToken, Object pTarget)
        {
            // Keeps the state unchanged, so any run of leading blanks is consumed.
            return pState;
        }
    }


    private static class EndFunctor
    implements IStateFunctor
    {
        public int process(int pState, IToken pToken, Object pTarget)
        {
            // Returning -1 stops the machine and leaves fVal as accumulated so far.
            return -1;
        }
    }


    private static class ErrorFunctor
        implements IStateFunctor
    {
        public int process(int pState, IToken pToken, Object pTarget)
        throws IOCVException
        {
            throw new IOCVException(this,"Invalid_Time",null);
        }
    }


    public OBITIM(IFactory pIFactory) {
        super(pIFactory);
    }


    public Class getSpec()
        throws ClassNotFoundException
    {
        return Class.forName("com.qualara.charteditor.util.iocv.InputConverterSpec");
    }


    /**
     */
    public Object create(Object pIn)
        throws Exception
    {
        Double ret = null;
        IOConverterSpec ioc = (IOConverterSpec)pIn;
        Object src = ioc.getSource();

        // Any other source type or format returns null without touching fVal.
        if (src instanceof String && ioc.getFormat() == IFormat.SPSS_FMT_TIME) {
            String val = (String)src;

            if (Functions.isMissingValue(val)) {
                fVal = ioc.getIOCVSettings().getSystemMissing();
            }
            else {
                // The reset is needed because fVal still holds the previous call's total.
                fVal = 0;

                Tokenizer tokenizer = new Tokenizer(val);

                // Concurrent converters share the one machine, so they take turns; each run writes
                // only to the target passed to it, here this instance.
                synchronized(fStateMachine) {
                    process(fStateMachine,tokenizer,this);
                }
            }

            ret = new Double(fVal);
        }

        return ret;
    }
}
