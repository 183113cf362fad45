package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.coord.MapProjection;
import com.qualara.gpl.hidden.translator.coord.Mirror;
import com.qualara.gpl.hidden.translator.coord.Parallel;
import com.qualara.gpl.hidden.translator.coord.Polar;
import com.qualara.gpl.hidden.translator.coord.Polar_Theta;
import com.qualara.gpl.hidden.translator.coord.Rect;
import com.qualara.gpl.hidden.translator.coord.Reflect;
import com.qualara.gpl.hidden.translator.coord.Transpose;
import com.qualara.gpl.hidden.translator.coord.Wrap;
import com.qualara.gpl.hidden.translator.coord.Zero;
import com.qualara.gpl.hidden.translator.datatrans.DummyVariableSpecification;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The template for coordinate transforms.<p>
 *
 * A coordinate transform may wrap a nested coordinate transform.  The chain of transforms
 * can be collected by calling buildList() with a list object to start things off (the initial
 * list can contain other coordinate transform objects, which are to be included at the beginning
 * of the list, before this coordinate transform).<p>
 */
public abstract class CoordinateTransform {
	
	/** The library. */
	protected static final Library lib = GplLibrary.getInstance();
	
	/** The repository of functions and their corresponding coordinate transform classes. */
	private static final Map repository = new HashMap(10);
	
	/** Static initializer, populates repository. */
	static {
        // Keys are the library's Function objects, so lookups in getCoordinateTransform match only
        // by Function equality, not by name text.
        repository.put(lib.getFunction("rect"), Rect.class);
        repository.put(lib.getFunction("reflect"), Reflect.class);
        repository.put(lib.getFunction("mirror"), Mirror.class);
        repository.put(lib.getFunction("parallel"), Parallel.class);
        repository.put(lib.getFunction("polar.theta"), Polar_Theta.class);
        repository.put(lib.getFunction("polar"), Polar.class);
        repository.put(lib.getFunction("transpose"), Transpose.class);
        repository.put(lib.getFunction("wrap"), Wrap.class);
        repository.put(lib.getFunction("zero"), Zero.class);
        
        // All four projection functions share one class; MapProjection is built directly in
        // getCoordinateTransform and never through the reflective constructor lookup.
        repository.put(lib.getFunction("project.lambert"), MapProjection.class);
        repository.put(lib.getFunction("project.mercator"), MapProjection.class);
        repository.put(lib.getFunction("project.transverseMercator"), MapProjection.class);
        repository.put(lib.getFunction("project.winkelTripel"), MapProjection.class);
	}
	
    /**
     * gets an appropriate coordinate transform based on the given function call.
     *
     * @param fc the function call to retrieve the CoordinateTransform for.
     * @return the CoordinateTransform.
     * @throws NullPointerException if the function call is null.
     * @throws IllegalArgumentException if there is no coordinate transform corresponding to the function call.
     */
    public static CoordinateTransform getCoordinateTransform(FunctionCall fc, Pool pool) {
    	// Checked before any lookup so a null call fails with a clear message rather than inside
    	// the repository lookup.
    	if (fc == null) {
    		throw new NullPointerException("Function call is null");
    	}
    	Function f = fc.getFunction();
    	// A Function with no entry yields null here, which is turned into an
    	// IllegalArgumentException naming the function.
    	Class cc = (Class) repository.get(f);
    	if (cc == null) {
    		throw new IllegalArgumentException(String.valueOf(f));
    	}
    	// Zero and MapProjection are terminal: any COORD argument on their calls is not read, so
    	// they never wrap a nested transform.
    	if (cc.equals(Zero.class)) {
    		return new Zero(fc, pool);
    	} else if (cc.equals(MapProjection.class)) {
    		return new MapProjection(fc, pool, null);
    	}
    	// The COORD named argument holds the inner transform; it is resolved first, recursively,
    	// so the outer one can be constructed with it already built.
    	FunctionCall coord_fc = fc.getNamedArgument(lib.getType("COORD"));
    	CoordinateTransform coord = null;
    	if (coord_fc != null) {
    		coord = getCoordinateTransform(coord_fc, pool);
    	}
        try {
            // Every other registered class must expose a public (FunctionCall, Pool,
            // CoordinateTransform) constructor; adding a class without one makes this call fail at
            // run time.
            Constructor c = cc.getConstructor(new Class[] {FunctionCall.class, Pool.class, CoordinateTransform.class});
            Object ct = c.newInstance(new Object[] {fc, pool, coord});
            return (CoordinateTransform) ct;
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown by the constructor itself,
            // surfaces as NeverShouldHappenException wrapping the cause.
            throw new NeverShouldHappenException(e);
        }
    }
	
	/** The Pool. */
    protected final Pool pool;
	
	/** The FunctionCall of this coordinate transform. */
    protected final FunctionCall functionCall;
    
    /** The nested CoordinateTranform (may be null). */
    protected final CoordinateTransform nested;
    
    /** The coordinate transform specification. */
    private CoordinateTransformSpecification coordinateTransformSpecification;
    
    /**
     * constructor.
     *
     * @param functionCall  The FunctionCall to {@code this}
     */
    protected CoordinateTransform(FunctionCall functionCall, Pool env, CoordinateTransform nested) {
    	// functionCall is required, but env and nested may be null; nested is null for the
    	// innermost transform in a chain.
    	if (functionCall == null) {
    		throw new NullPointerException("FunctionCall is null");
    	}
    	this.functionCall = functionCall;
    	this.pool = env;
    	this.nested = nested;
    }
    
    /**
     * Not called from the constructor, so the specification stays null until init runs; subclasses
     * decide when it is safe to build it.
     */
    protected final void init() {
    	this.coordinateTransformSpecification = doBuildCoordinateTransformSpecification(functionCall);
    }
    
    /**
     * Gets the CoordinateTransformSpecification corresponding to this CoordianteTransform.
     * This value is only valid after a call to {@link #init}.
     *
     * @return CoordinateTransformSpecification CoordinateTransformSpecification corresponding to this CoordinateTransform
     */
    public final CoordinateTransformSpecification getCoordinateTransformSpecification() {
    	return this.coordinateTransformSpecification;
    }
    
	/**
	 * Returns the number of coordinates this coordinate transform can accept.
	 * @return the number of coordinates (>0), or -1 to indicate that this CoordinateTransform
	 *   has an infinite number of coordinates. 
	 */
    public abstract int getCoordinateCount();
    
    /**
     * Assigns the VariableSpecifications to the coordinates on the given ElementSpecification.
     * 
     * @param elementSpec
     * @param varSpecs
     */
    public abstract void assignCoordinateVariables(ElementSpecification elementSpec, VariableSpecification[] varSpecs);
    
    protected boolean isValidVariableSpecification(VariableSpecification[] varSpecs, int index) {
    	// A slot counts as valid only if it exists and is not a DummyVariableSpecification
    	// placeholder, so a short array is treated the same as a dummy entry.
    	return varSpecs.length > index && !(varSpecs[index] instanceof DummyVariableSpecification);
    }
    
    protected abstract CoordinateTransformSpecification doBuildCoordinateTransformSpecification(FunctionCall functionCall);
    
    public abstract int[] getClusters();
    
    /**
     * Recursively builds the list of coordinate transforms, ensuring that any internal
     * transform appear first, and external transform appear last.
     *
     * @param cts The list so far.
     */
    public final void buildList(List cts) {
        // Recursing before adding puts the innermost transform first: for polar wrapping transpose
        // wrapping rect, the list becomes rect, transpose, polar after any entries already
        // present.
        if (nested != null)
            nested.buildList(cts);
        cts.add(this);
    }
    
    /**
     * gets whether or not any CoordinateTransform object in this chain is
     * an instance of the specified class. Will use instanceof check to
     * potentially match descendants of the specified class.
     *
     * @param cc the class to look for in the chain; null yields false.
     * @return true if the chain contains at least one CoordinateTransform that is an instance of the specified class, else false.
     */
    public boolean isChainContain(Class cc) {
    	if (cc == null) {
    		return false;
    	}
    	// Only checked when assertions are enabled; otherwise a non-transform class simply never
    	// matches and the method returns false.
    	assert CoordinateTransform.class.isAssignableFrom(cc) : "myClass not a CoordinateTransform";
        if (cc.isInstance(this)) return true;
        // Walks outward-to-inward and stops at the first match.
        if (nested != null) return nested.isChainContain(cc);
        return false;
    }
    
    /**
     * Returns an array containing the ordering of the transform's dimensions.
     * @return an array of ints.
     */
    public abstract int[] getDimensionOrder();
}
