/*
 * One state-machine step: it takes the current state, a token and a client object, and returns the
 * next state.
 */
package com.qualara.charteditor.util.iocv;

public interface IStateFunctor {
   public int process(int state, IToken input, Object client) throws IOCVException;
}
