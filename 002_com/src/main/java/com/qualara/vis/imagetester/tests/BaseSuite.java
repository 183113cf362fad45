package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/** Base class for automated testing.  To create a set of automated tests, you should:
 * <ol>
 * <li> Extend the BaseSuite class</li>
 * <li> Write one of more tests.  Test methods should be public methods that take no
 * arguments and return <code>VisualizationSpecification</code>.  Generally, test methods
 * will create a specification and return it--for example...
 * <code><pre>
 * public VisualizationSpecification fooTest() {
 *     ElementSpecification cont = VisualizationSpecification.getContinuousElementSpecification();
 *     ...more code that creates an ElementSpecification...
 *
 *     //create visualization
 *     return VisualizationSpecification.createVisualization(...)
 * }
 * </pre></code></li>
 * <li> Override the setUp method of BaseSuite, if setup code is needed.  The setUp method
 * will be run before every test method.</li>
 * <li> Write a main method for your suite that simply creates an instance of the suite and
 * calls the <code>showTestUI</code> method of BaseSuite.  That will bring up the gui that
 * allows you to select which tests to run.</li>
 * </ol>
 * Example of a test class that uses BaseSuite:
<pre><code>
class FooSuite extends BaseSuite {
    public void setUp() {
        //setup code goes here
        super.setUp();
    }

    public VisualizationSpecification adjustHistogramCount() {
	//test code goes here
    }

    public VisualizationSpecification swapXAndYAxis() {
	//test code goes here
    }
	
    public VisualizationSpecification turnAllFontsToPuke() {
	//test code goes here
    }
	
    public static void main(String[] args) {
	new FooSuite().showTestUI(new FooSuite());
    }
}
</code></pre>
*/


public class BaseSuite {
   /** stores list of tests */
   private JList methodList;

   /** reference to BaseSuite child instance.  Not much of a constraint, really. */
   private BaseSuite testInstance;

   /** pull first element from the spec tree - otherwise just return null */
   protected final static ElementSpecification getElement(Specification spec) {
      // Returns the first match found by findDescendantsOfType, or null when the tree holds no
      // ElementSpecification.
      Specification[] es = spec.findDescendantsOfType(ElementSpecification.class);
      if (es.length > 0) {
         return (ElementSpecification) es[0];
      }
      return null;
   }

   /** override this if you want something done once, before the whole set of tests */
   public void globalSetUp() { }

   /** override this if there is any setup code that needs to run before each test */
   public void setUp() { }

   /** this method should be called from the main method of a subclass to bring up the
    * gui for running tests.
    * @param b a reference to an instance of BaseSuite child
    */
   public void showTestUI(BaseSuite b) {
      testInstance = b;
      // The list is built from the class of the passed instance, not of this, so the suite can
      // show tests of another BaseSuite subclass.
      Method[] methods = Suite.getImageTestMethods(testInstance.getClass());
      methodList = new JList(methods);
      Action action = new RunTestsAction();
      JButton runButton = new JButton(action);
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.add(runButton);
      JScrollPane listPane = new JScrollPane(methodList);

      // bring up the main window and pressing the run tests button causes the tests
      // to run
      JFrame frame = new JFrame("Select tests to run");
      frame.setSize(new Dimension(800, 400));
      frame.getContentPane().setLayout(new BorderLayout());
      frame.getContentPane().add(listPane, BorderLayout.CENTER);
      frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      frame.setVisible(true);
      // Closing the selection window exits the whole JVM, including any test windows still open.
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
   }

   /**
    * This closure class runs the test when the user clicks the Run button
    */
   private class RunTestsAction extends AbstractAction {
      public RunTestsAction() {
         super("Run");
      }

      /**
       * Called when button is clicked
       * @param e the action event
       */
      public void actionPerformed(ActionEvent e) {
         // first do a global setup if the implementing class defined one
         testInstance.globalSetUp();
         // Only the highlighted methods run, in list order; with nothing selected the loop does
         // nothing after global setup.
         Object[] m = methodList.getSelectedValues();
         for (int i = 0; i < m.length; ++i) {
            Visualization frame = runTest((Method) m[i]);
            // A null result from a failed test is skipped by showTestWindow, so later tests still
            // run.
            showTestWindow(frame);
         }
      }

      /**
       * calls setUp, runs the test method and returns the resulting visualization.
       * @param m the method to run
       * @return the resulting visualization, or null if the test failed
       */
      private Visualization runTest(Method m) {
         try {
            // setUp runs before every test method on the same instance, so fields it sets are
            // reset each time; state setUp does not reset carries over.
            testInstance.setUp();
            VisualizationSpecification spec = (VisualizationSpecification) m.invoke(testInstance,
                  (Object[]) null);
            return VisualizationFactory.getInstance().makeVisualization(spec);
         } catch (Exception e) {
            // Failures are only printed; the caller gets null and shows no window.
            e.printStackTrace();
         }
         return null;
      }

      /**
       * Displays the visualization's component in a javax.swing.JFrame window.
       * @param vis the visualization to show
       */
      private void showTestWindow(Visualization vis) {
         if (vis == null) {
            return;
         }

         try {
            // The returned factory is not used here.
            VisualizationFactory.getInstance();
            JComponent image = vis.makeComponent().getJComponent();
            JFrame frame = new JFrame();
            frame.setTitle("Component");
            frame.getContentPane().add(image, BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
         } catch (VisualizationException e) {
            e.printStackTrace();
         }
      }
   }
}
