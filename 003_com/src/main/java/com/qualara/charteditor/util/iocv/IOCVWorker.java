package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.AbstractWorker;
import com.qualara.charteditor.util.iocvfactory.IFactory;

public abstract class IOCVWorker extends AbstractWorker {

	/**
	 * Return the specification class loaded by the factory.
	 * @return the specification class.
	 */
    abstract public Class getSpec() throws ClassNotFoundException;

	/**
	 * Return the desired object type
	 * @throws Exception
	 */
    abstract public Object create(Object spec) throws Exception;

	IOCVWorker(IFactory factory) {
		super(factory);
	}

    /**
     * Stops early once the machine returns -1. Otherwise every token is fed, then one type-13
     * token, the same type CharacterTokenizer returns past the end. The result of that last step
     * is ignored.
     */
    void process( StateMachine machine, ITokenizer tokenizer, Object token, int initialState) throws IOCVException {

		int state = initialState;
		machine.setState(state);
   		while ( state != -1 &&  tokenizer.hasMoreElements() )
   	    	state = machine.process(tokenizer.nextElement(), token);
    	/*
    	 * Feed a final empty token so the state machine can finish
    	 * processing the last input.
    	 */
   		if (state != -1)
	    	machine.process(new CharacterToken(' ', IToken.end), token);
    }
    /**
     * Starts in state 0.
     */
    void process(StateMachine machine, ITokenizer tokenizer, Object token) throws IOCVException {
    	process(machine, tokenizer, token, 0);
    }

	final static public String packageName = "com.qualara.charteditor.util.iocv";
}
