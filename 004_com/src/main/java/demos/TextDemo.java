/*
 * Opens a small window whose single button builds a fresh graphboard from an XML definition and
 * two hard-coded sources, one of nodes and one of links, each in its own frame. main only
 * schedules run on the event dispatch thread; run shows the launcher, and every click creates an
 * independent board and frame. Each source exposes fixed arrays through anonymous Row objects that
 * answer only the column names listed in its getVariables and throw UserSourceException for
 * anything else.
 */
package demos;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.aesthetic.AddLegendForAestheticAction;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TextDemo implements Runnable
{
  public static void main(String args[]) throws NviznModelException, InterruptedException
  {
    // main returns once run is queued; the Swing work happens on the event dispatch thread.
    SwingUtilities.invokeLater(new TextDemo());
  }

  @Override
  public void run()
  {
    final JFrame toplevel = new JFrame();
    toplevel.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // The button takes its label and click behaviour from LaunchGraphboardAction.
    toplevel.add(new JButton(new LaunchGraphboardAction()));
    toplevel.pack();
    toplevel.setVisible(true);
  }

  private class LaunchGraphboardAction extends AbstractAction
  {
    private LaunchGraphboardAction()
    {
      super("Launch Graphboard");
    }

    /**
     * Each click creates its own Graphboard and frame, so several boards can be open at once and
     * are torn down independently.
     */
    public void actionPerformed(ActionEvent event)
    {
      final JFrame testFrame = new JFrame();
      testFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      testFrame.setSize(400, 300);
      //create new empty graphboard
      final Graphboard comp = new Graphboard();
      try{
      //set the definition, as well as some of the actions we want to apply
      comp.aboutToMakeSpecificationChange();
      comp.addUserSource(new NodeSource());
      comp.addUserSource(new EdgeSource());
      // Loaded relative to the demos package; getResourceAsStream returns null if the resource is
      // absent.
      final java.io.InputStream definition = TextDemo.class.getResourceAsStream("textdemo.xml");
      com.qualara.vis.graphboard.vismodel.NviznModel vismodel = comp.getModel();
      vismodel.setBase(definition, Boolean.valueOf(true));
      vismodel.apply(new AddLegendForAestheticAction());
      comp.doneMakingSpecificationChange();
      } catch(IOException e) {
        // Checked failures are rethrown unchecked because actionPerformed cannot declare them.
        throw new RuntimeException(e);
      } catch (NviznModelException e) {
        throw new RuntimeException(e);
      }

      // DISPOSE_ON_CLOSE disposes the frame, which fires windowClosed; the listener then destroys
      // the board, removes it from the frame and unregisters itself.
      testFrame.addWindowListener(new WindowAdapter(){
        public void windowClosed(WindowEvent e)
        {
          //dispose
          comp.destroy();
          testFrame.remove(comp);
          testFrame.removeWindowListener(this);
        }
      });

      // The button runs the board's own COPY_GRAPH_DATA Swing action.
      testFrame.add(new JButton(comp.getSwingActions().COPY_GRAPH_DATA), BorderLayout.PAGE_START);
      testFrame.add(comp, BorderLayout.CENTER);
      testFrame.setVisible(true);
    }
  }

  /**
   * Seven links held as parallel arrays indexed together, so row i is from[i], to[i] and size[i];
   * for example row 5 joins "listening" to "design" with size 1.
   */
  private class EdgeSource implements Source {
    String[] from = new String[]{"exercise", "music", "traveling", "listening", "design", "listening", "listening"};
    String[] to = new String[]{"child", "child", "child", "child", "child", "design", "traveling"};
    double[] size = new double[]{1,1,1,2,1,1,1};
    /**
     * The ids argument is ignored; each call yields all rows from index 0.
     */
    public Iterator<? extends Row> iterator(Collection<String> ids) throws VisualizationException
    {
      return new Iterator(){
        private int index = 0;
        @Override
        public boolean hasNext()
        {
          return index < from.length;
        }

        @Override
        public Row next()
        {
          // The row index is fixed in a final local, and the anonymous Row reads the arrays at
          // that index on every call.
          final int i = index++;
          return new Row(){
            @Override
            public double getDouble(String column) throws VisualizationException
            {
              // Only "Size" is numeric; the match is case-sensitive, so "size" throws
              // UserSourceException.
              if (column.equals("Size"))
                return size[i];
              throw new UserSourceException(column);
            }

            @Override
            public String getString(String column) throws VisualizationException
            {
              // Only "from" and "to" are served as strings, matching the lowercase names in
              // getVariables.
              if (column.equals("from")){
                return from[i];
              } else if (column.equals("to")){
                return to[i];
              } else {
                throw new UserSourceException(column);
              }
            }
          };
        }

        @Override
        public void remove()
        {
          throw new UnsupportedOperationException();
        }
      };
    }

    @Override
    public String getID()
    {
      return "links";
    }

    @Override
    public int size() throws VisualizationException
    {
      return this.from.length;
    }

    /**
     * The data lives in fixed array fields, and nothing is released here.
     */
    @Override
    public void freeContents()
    {

    }


	/**
	 * The arrays returned by getVariables, getType and getVariableLabels line up by position; for
	 * example "Size" is NUMBER and labelled "# Shared Docs".
	 */
	@Override
	public String[] getVariables() {
		 return new String[]{"from", "to", "Size"};
	}
	@Override
	public VariableType[] getType() {
		return new VariableType[]{VariableType.SET, VariableType.SET, VariableType.NUMBER};
	}
	@Override
	public String[] getDateInputFormats() {
		return new String[]{null, null, null};
	}
	@Override
	public String getName() {
		return "links";
	}
	@Override
	public FormatSpecification[] getOutputFormats() {
		return null;
	}
	@Override
	public String[] getVariableLabels() {
		return new String[] {"From", "To", "# Shared Docs"};
	}
	@Override
	public String[] getColumnLabels() {
		return null;
	}
	@Override
	public String[][] getMultipleResponseComponents() {
		return null;
	}
  }

  /**
   * Six nodes, each row giving a name under "Category" and a size; "child" has size 4 and the rest
   * 1, and "child" is the to end of five of the seven links.
   */
  private class NodeSource implements Source {
    String[] node = new String[]{"exercise", "music", "child", "traveling", "listening", "design"};
    double[] size = new double[]{1,1,4,1,1,1};
    public Iterator<? extends Row> iterator(Collection<String> ids) throws VisualizationException
    {
      return new Iterator(){
        private int index = 0;
        @Override
        public boolean hasNext()
        {
          return index < node.length;
        }

        @Override
        public Row next()
        {
          final int i = index++;
          return new Row(){
            @Override
            public double getDouble(String column) throws VisualizationException
            {
              if (column.equals("Size"))
                return size[i];
              throw new UserSourceException(column);
            }

            @Override
            public String getString(String column) throws VisualizationException
            {
              if (column.equals("Category")){
                return node[i];
              } else {
                throw new UserSourceException(column);
              }
            }
          };
        }

        @Override
        public void remove()
        {
          throw new UnsupportedOperationException();
        }
      };
    }

    @Override
    public String getID()
    {
      return "nodes";
    }

    @Override
    public int size() throws VisualizationException
    {
      return this.node.length;
    }

    /**
     * The data lives in fixed array fields, and nothing is released here.
     */
    @Override
    public void freeContents()
    {

    }

	/**
	 * Order matches getType and getVariableLabels: "Category" is SET labelled "Name", and "Size"
	 * is NUMBER labelled "# Docs".
	 */
	@Override
	public String[] getVariables() {
		 return new String[]{"Category", "Size"};
	}

	@Override
	public VariableType[] getType() {
		return new VariableType[]{VariableType.SET, VariableType.NUMBER};
	}

	@Override
	public String[] getDateInputFormats() {
		return new String[]{null, null};
	}

	@Override
	public String getName() {
		return "nodes";
	}

	@Override
	public FormatSpecification[] getOutputFormats() {
		return null;
	}

	@Override
	public String[] getVariableLabels() {
		return new String[] {"Name", "# Docs" };
	}

	@Override
	public String[] getColumnLabels() {
		
		return null;
	}

	@Override
	public String[][] getMultipleResponseComponents() {
		return null;
	}
  }
}
