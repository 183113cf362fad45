package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashMappingSpecification;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.DashRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * RendererBuilderTest is a test for the RendererBuilder class.
 */

public class RendererBuilderTest extends ExtendedTestCase
{

    private ElementSpecification points;
    private ElementSpecification lines;
    private Pool pool;
    private RendererBuilder rendererBuilder;

    /**
     * Set up test data.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    protected void setUp() throws Exception
    {
        // Fresh specifications and pool per test, so a renderer cached or built in one test cannot
        // leak into another.
        this.points = new PointSpecification();
        this.lines = new LineSpecification();
        this.pool = new Pool();
        // Passing null as the second argument keeps these tests free of whatever that argument
        // supplies; every renderer here is built only from the pool and the specification.
        this.rendererBuilder = new RendererBuilder( this.pool, null );
    }

    /**
     * Tests the drawing of the TotalColorRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testDrawColorRenderer() throws Exception
    {
        // Lines and points both yield the same TotalColorRenderer, so the element type decides
        // nothing for colour.
        Renderer renderer = buildColorRenderer( this.lines );
        assertNotNull( renderer );
        // Comparing the full class-name string pins the exact concrete renderer, so a subclass or
        // wrapper returned instead would fail the test.
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.TotalColorRenderer", className );
    }

    /**
     * Tests the fill of the TotalColorRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testFillColorRenderer() throws Exception
    {
        Renderer renderer = buildColorRenderer( this.points );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.TotalColorRenderer", className );
    }

    /**
     * Creates a ColorAestheticSpecification, and returns a ColorRenderer for
     * the passed ElementSpecification.
     *
     * @param elementSpec
     *            A reference to an ElementSpecification.
     * @return A reference to the new ColorRenderer.
     * @throws BadParameterException
     *             If one of the parameters for the constructor is out of range.
     */
    private Renderer buildColorRenderer( ElementSpecification elementSpec ) throws BadParameterException
    {
        ColorAestheticSpecification colorSpec = new ColorAestheticSpecification( getVariableSpec() );
        return this.rendererBuilder.makeRenderer( elementSpec, colorSpec );
    }

    /**
     * Tests the drawing of the RotationRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testRotationRenderer() throws Exception
    {
        Renderer renderer = buildRotationRenderer( 0, 20 );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.RotationRenderer", className );
    }

    /**
     * Creates a RotationAestheticSpecification, and a return a RotationRenderer
     * for the passed ElementSpecification.
     *
     * @param low
     *            The low value of Rotation renderer.
     * @param high
     *            The high value of Rotation renderer.
     * @return A reference to the new RotationRenderer.
     * @throws BadParameterException
     *             If one of the parameters for the constructor is out of range.
     */
    private Renderer buildRotationRenderer( double low, double high ) throws BadParameterException
    {
        RotationAestheticSpecification rotAesSpec = new RotationAestheticSpecification( getVariableSpec() );
        // Zero or negative bounds are skipped rather than set, so callers pass 0 to mean "leave
        // the specification default in place".
        if ( low > 0 )
        {
            rotAesSpec.setLow( new Double( low ) );
        }
        if ( high > 0 )
        {
            rotAesSpec.setHigh( new Double( high ) );
        }
        return this.rendererBuilder.makeRenderer( this.points, rotAesSpec );
    }

    /**
     * Tests the drawing of the SizeAspectRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testSizeRendererAspect() throws Exception
    {
        // A low of 0 leaves the low bound unset; only the high of 20 is applied.
        Renderer renderer = buildSizeRenderer( this.points, SizeType.ASPECT, 0, 20 );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.SizeRenderer$AspectRenderer", className );
    }

    /**
     * Tests the drawing of the SizeDepthRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testSizeRendererDepth() throws Exception
    {
        Renderer renderer = buildSizeRenderer( this.points, SizeType.DEPTH, 0, 20 );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.SizeRenderer$DepthRenderer", className );
    }

    /**
     * Tests the drawing of the SizeHeightRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testSizeRendererHeight() throws Exception
    {
        Renderer renderer = buildSizeRenderer( this.points, SizeType.HEIGHT, 0, 20 );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.SizeRenderer$HeightRenderer", className );
    }

    /**
     * Tests the drawing of the SizeSizeRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testSizeRendererSize() throws Exception
    {
        Renderer renderer = buildSizeRenderer( this.points, SizeType.ALL, 0, 20 );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.SizeRenderer$TotalSizeRenderer", className );
    }

    /**
     * Tests the drawing of the SizeWidthRenderer class.
     *
     * @throws Exception
     *             If an unexpected exception occurs.
     */
    public void testSizeRendererWidth() throws Exception
    {
        // Here only the low bound of 5 is set and the high is left at its default, covering the
        // opposite half of the bound handling.
        Renderer renderer = buildSizeRenderer( this.points, SizeType.WIDTH, 5, 0 );
        assertNotNull( renderer );
        String className = renderer.getClass().toString();
        assertEquals( "class com.qualara.vis.view.renderers.SizeRenderer$WidthRenderer", className );
    }

    public void testDashRenderer() throws Exception
    {
    	DashAestheticSpecification dash = new DashAestheticSpecification();
    	dash.addAestheticMapping( new DashMappingSpecification(
    			new DataValue("A"), DashType.SOLID
    	));
    	dash.addAestheticMapping( new DashMappingSpecification(
    			new DataValue("B"), DashType.DASH
    	));
    	dash.addAestheticMapping( new DashMappingSpecification(
    			new DataValue("C"), new Length[] {
    				new Length("2mm"),
    				new Length("1mm")
    			}
    	));
    	// A null dash array for "D" is expected below to fall back to the same array as SOLID.
    	dash.addAestheticMapping( new DashMappingSpecification(
    			new DataValue("D"), (Length[]) null
    	));
    	Renderer renderer = rendererBuilder.makeRenderer( this.points, dash  );
    	DashRenderer dashRenderer = (DashRenderer) renderer;
    	// The renderer has no categories of its own; the scale maps the data strings "A" to "E"
    	// onto the values applyToContext receives.
    	dashRenderer.setScale( makeCategoricalScale() );
    	RendererContext rendererContext = new RendererContext(
    			Style.getDefaultStyle(),
    			1.0f,
    			false,
    			null,
    			true
    	);
    	// One context is reused, so each assertion checks that the dash array is overwritten
    	// rather than left from the previous call.
    	dashRenderer.applyToContext(1.0, "A", rendererContext );
    	// SOLID resolves to a dash of 20 and a gap of 0, which means no visible gap.
    	assertEquals( new Length[] {new Length("20"), new Length("0")}, rendererContext.getDashArray() );
    	dashRenderer.applyToContext(1.0, "B", rendererContext );
    	// DASH is expressed as percentages, 400% on and 400% off, not as absolute lengths.
    	assertEquals( new Length[] {new Length("400%"), new Length("400%")}, rendererContext.getDashArray() );
    	dashRenderer.applyToContext(1.0, "C", rendererContext );
    	assertEquals( new Length[] {new Length("2mm"), new Length("1mm")}, rendererContext.getDashArray() );
    	dashRenderer.applyToContext(1.0, "D", rendererContext );
    	assertEquals( new Length[] {new Length("20"), new Length("0")}, rendererContext.getDashArray() );
    }
    
    private Scale makeCategoricalScale() throws VisualizationException {
		// "E" has no dash mapping; it exists only so the scale covers more categories than the
		// specification maps.
		List categories = Arrays.asList(new String[] {"A", "B", "C", "D", "E"});
		// Both ends use EXACT so the categorical scale is not widened beyond the listed
		// categories.
		return new Scale(
				ScaleMethodFactory.makeLinear(),
				DataAccess.makeCategoricalScaleDataAccess(
						categories,
						new Format( Locale.US)
				),
				0.0, 0.0, "A",
				NiceRange.EXACT,
				NiceRange.EXACT,
				true, false, false
		);
    }

    /**
     * Creates a SizeAestheticSpecification, and returns a SizeRenderer for the
     * passed ElementSpecification.
     *
     * @param elementSpec
     *            A reference to an ElementSpecification.
     * @param sizeType
     *            The type of SizeAestheticSpecification.type.
     * @param low
     *            The float low value of Size renderer.
     * @param high
     *            The float high value of the Size renderer.
     * @return A reference to a new SizeRenderer.
     * @throws BadParameterException
     *             If one of the parameters for the constructor is out of range.
     */
    private Renderer buildSizeRenderer( ElementSpecification elementSpec, SizeType sizeType, float low, float high ) throws BadParameterException
    {
        SizeAestheticSpecification sizeAesSpec = new SizeAestheticSpecification( sizeType, getVariableSpec() );
        // As with rotation, a bound of zero or less is not applied; the Length carries no unit
        // because null is passed.
        if ( low > 0 )
        {
            sizeAesSpec.setLow( new Length( low, null ) );
        }
        if ( high > 0 )
        {
            sizeAesSpec.setHigh( new Length( high, null ) );
        }

        return this.rendererBuilder.makeRenderer( elementSpec, sizeAesSpec );
    }

    /**
     * Creates a VariableSpecification with a fixed name.
     *
     * @return A VariableSpecification.
     */
    private VariableSpecification getVariableSpec()
    {
        // Every aesthetic in these tests uses this same variable and source; the file name is
        // never read by these tests.
        return new SourceVariableSpecification( "source1", new DelimitedFileSourceSpecification( "fileName" ) );
    }

}
