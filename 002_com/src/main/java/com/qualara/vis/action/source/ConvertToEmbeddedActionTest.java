/*
 * Tests the conversion against a delimited iris file of 150 rows, where rows 0, 50 and 149 fall in
 * the three species groups. Each test builds a specification with one file source and some mix of
 * variables, an animation or a filter, then runs the action. It checks that exactly one embedded
 * data specification remains, with the expected column names, column types and sampled values. The
 * last test checks that a source nothing refers to yields null.
 */
package com.qualara.vis.action.source;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.util.ExtendedTestCase;

public class ConvertToEmbeddedActionTest extends ExtendedTestCase {

    /**
     * SPECIES is created with true and SEPALLEN with false, so SEPALLEN must come out as a
     * double[] column and SPECIES as a String[] column.
     */
    public void testFile() throws Exception {
        final VisualizationSpecification top = new VisualizationSpecification();
        final DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification( "../data/iris.txt" );
        top.addData( data );
        top.addVariable( new SourceVariableSpecification( "SPECIES", data, true ) );
        top.addVariable( new SourceVariableSpecification( "SEPALLEN", data, false ) );

        assertNotNull( new ConvertToEmbeddedAction().modify( top ) );
        // Checks the tree's references after the file specification was removed and replaced.
        top.checkReferentialIntegrity();
        assertEquals( 1, top.getDataSpecifications().length );
        final EmbeddedSourceSpecification embedded = (EmbeddedSourceSpecification) top.getDataSpecifications()[0];
        // Pins the column order, which convert takes from its name map's iteration, so data index
        // 0 is SEPALLEN and index 1 is SPECIES.
        assertEquals( new String[]{"SEPALLEN", "SPECIES"}, embedded.getNames() );
        assertEquals( 2, embedded.getData().length );
        String[] strings = (String[]) embedded.getData()[1];
        assertEquals( 150, strings.length );
        assertEquals( "Setosa", strings[0] ); //$NON-NLS-1$
        assertEquals( "Versicolor", strings[50] ); //$NON-NLS-1$
        assertEquals( "Virginica", strings[149] ); //$NON-NLS-1$
        double[] doubles = (double[]) embedded.getData()[0];
        assertEquals( 5.1, doubles[0], 0.01 );
        assertEquals( 7.0, doubles[50], 0.01 );
        assertEquals( 5.9, doubles[149], 0.01 );
    }

    /**
     * The animation's column PETALLEN is used by no variable yet must still be copied; the
     * synthesized variable is created with true, so it comes out as strings such as "1.4".
     */
    public void testFileWithAnimation() throws Exception {
        final VisualizationSpecification top = new VisualizationSpecification();
        final DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification( "../data/iris.txt" );
        top.addData( data );
        top.addVariable( new SourceVariableSpecification( "SPECIES", data, true ) );
        top.addVariable( new SourceVariableSpecification( "SEPALLEN", data, false ) );
        top.addInteraction( new AnimationSpecification( data, null, "PETALLEN" ) );

        assertNotNull( new ConvertToEmbeddedAction().modify( top ) );
        top.checkReferentialIntegrity();
        assertEquals( 1, top.getDataSpecifications().length );
        final EmbeddedSourceSpecification embedded = (EmbeddedSourceSpecification) top.getDataSpecifications()[0];
        assertEquals( new String[]{"SEPALLEN", "PETALLEN", "SPECIES"}, embedded.getNames() );
        assertEquals( 3, embedded.getData().length );
        double[] doubles = (double[]) embedded.getData()[0];
        assertEquals( 5.1, doubles[0], 0.01 );
        assertEquals( 7.0, doubles[50], 0.01 );
        assertEquals( 5.9, doubles[149], 0.01 );
        String[] strings = (String[]) embedded.getData()[1];
        assertEquals( 150, strings.length );
        assertEquals( "1.4", strings[0] ); //$NON-NLS-1$
        assertEquals( "4.7", strings[50] ); //$NON-NLS-1$
        assertEquals( "5.1", strings[149] ); //$NON-NLS-1$
        strings = (String[]) embedded.getData()[2];
        assertEquals( 150, strings.length );
        assertEquals( "Setosa", strings[0] ); //$NON-NLS-1$
        assertEquals( "Versicolor", strings[50] ); //$NON-NLS-1$
        assertEquals( "Virginica", strings[149] ); //$NON-NLS-1$
    }

    /**
     * The filter's source name PETALLEN must become a third column even though no variable uses
     * it.
     */
    public void testFileWithFilter() throws Exception {
        final VisualizationSpecification top = new VisualizationSpecification();
        final DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification( "../data/iris.txt" );
        final FilterSpecification filter = new FilterSpecification();
        filter.setSourceName( "PETALLEN" );
        data.addFilter( filter );
        top.addData( data );
        top.addVariable( new SourceVariableSpecification( "SPECIES", data, true ) );
        top.addVariable( new SourceVariableSpecification( "SEPALLEN", data, false ) );

        assertNotNull( new ConvertToEmbeddedAction().modify( top ) );
        top.checkReferentialIntegrity();
        assertEquals( 1, top.getDataSpecifications().length );
        final EmbeddedSourceSpecification embedded = (EmbeddedSourceSpecification) top.getDataSpecifications()[0];
        assertEquals( new String[]{"SEPALLEN", "PETALLEN", "SPECIES"}, embedded.getNames() );
        // need to pull this from the filter
        assertEquals( 3, embedded.getData().length );
        double[] doubles = (double[]) embedded.getData()[0];
        assertEquals( 5.1, doubles[0], 0.01 );
        assertEquals( 7.0, doubles[50], 0.01 );
        assertEquals( 5.9, doubles[149], 0.01 );
        String[] strings = (String[]) embedded.getData()[1];
        assertEquals( 150, strings.length );
        // this should not do any filtering on this - 1.4 is still included
        assertEquals( "1.4", strings[0] ); //$NON-NLS-1$
        assertEquals( "4.7", strings[50] ); //$NON-NLS-1$
        assertEquals( "5.1", strings[149] ); //$NON-NLS-1$
        strings = (String[]) embedded.getData()[2];
        assertEquals( 150, strings.length );
        assertEquals( "Setosa", strings[0] ); //$NON-NLS-1$
        assertEquals( "Versicolor", strings[50] ); //$NON-NLS-1$
        assertEquals( "Virginica", strings[149] ); //$NON-NLS-1$
    }

    /**
     * With no variable, animation or filter referring to the file, nothing is converted and the
     * test expects null.
     */
    public void testNull() throws Exception {
        final VisualizationSpecification top = new VisualizationSpecification();
        final DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification( "../data/iris.txt" );
        top.addData( data );
        assertNull( new ConvertToEmbeddedAction().modify( top ) );
    }

}
