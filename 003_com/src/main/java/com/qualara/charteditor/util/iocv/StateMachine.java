/*
 * Runs a table-driven state machine. Callers register a functor for each (state, token type) pair
 * with addToken, and optionally an error functor with setError, then feed tokens to process one at
 * a time. Each functor returns the next state, which is stored. Once TerminalState is reached,
 * every further process call throws until setState moves the machine out of it.
 */
package com.qualara.charteditor.util.iocv;

public class StateMachine {

    public final static int TerminalState =  -1;
    public final static int InitialState  =  0;
    private int fState;
    private StateTable fTable;
    private IStateFunctor errorFunctor = null;

    StateMachine( ) {
        fState = InitialState;
        fTable = new StateTable( );
    }

    public int getState() {
        return fState;
    }

    public void setState( int aState ) {
        fState = aState;
    }

    void addToken( int aState, int aToken, IStateFunctor aFunctor ) {
        fTable.addToken( aState, aToken, aFunctor );
    }
    void setError( IStateFunctor aError ) {errorFunctor = aError; }


    boolean isValid() {
        return fTable.isValid();
    }

    /**
     * The error functor is used only when no entry matches. With neither available, the current
     * state and the token text go into the No_Handler message.
     */
    int process( IToken aToken, Object aParam ) throws IOCVException {
        if( fState == TerminalState ) {
            Object[] arguments = {aToken.asString()};
            throw new IOCVException( this, "Terminal_State", arguments);
        }

        IStateFunctor lFunctor;

        lFunctor = fTable.getEntry( fState, aToken.type());

        if ( lFunctor != null) {
            fState = lFunctor.process(fState, aToken, aParam );
        } else if( errorFunctor != null ) {
            fState = errorFunctor.process( fState, aToken, aParam );
        } else {
            Object[] arguments = {new Integer(fState), aToken.asString()};
            throw new IOCVException( this, "No_Handler", arguments);
        }

        return fState;
    }

}
