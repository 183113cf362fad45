/*
 * Maps a (state, token type) pair to the functor that handles it, for StateMachine's lookups.
 */
package com.qualara.charteditor.util.iocv;

import java.util.Hashtable;

public class StateTable {
    private Hashtable fTable;

    public StateTable() { fTable = new Hashtable(); }

    /**
     * Registering the same pair again replaces the earlier functor, because the Hashtable compares
     * keys by their values.
     */
    void addToken( int aState, int aToken, IStateFunctor aFunctor ) {
        StateTable.Pair lPair = new Pair( aState, aToken );
        fTable.put( lPair, aFunctor );
    }

    boolean isValid() {
        return true;
    }

    IStateFunctor getEntry( int aState, int aTokenType ) {

        StateTable.Pair lPair = new Pair( aState, aTokenType );

        return (IStateFunctor)fTable.get(lPair);

    }


    public class Pair {
        int fState;
        int fToken;

        public Pair( int aState, int aToken ) {
            fState = aState;
            fToken = aToken;
        }

        /**
         * Equal pairs give equal hashes, so the fresh Pair built in getEntry finds the stored
         * entry; for example, state 1 with token 2 hashes to 258.
         */
        public int hashCode() {
            return fState * 256 + fToken;
        }

        public boolean equals(Object o)
        {
            Pair lPair = (Pair)o;

            return (lPair.fState == this.fState && lPair.fToken == this.fToken);
        }
    }
}
