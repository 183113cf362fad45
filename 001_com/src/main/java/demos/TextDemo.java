/*
 * Opens a small window whose button launches a graphboard fed by two hand-built sources: a table
 * of topics with sizes, and a table of weighted links between topic names. main only schedules run
 * on the Swing event thread, and run shows the launcher. Each button click builds a fresh
 * graphboard in its own frame and registers both sources. It loads the textdemo.xml base with a
 * legend action inside one specification-change bracket, and tears the graphboard down when that
 * frame closes.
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

public class TextDemo implements Runnable {

  public static void main(String[] args) throws NviznModelException, InterruptedException {
    // All frame work happens on the event dispatch thread.
    SwingUtilities.invokeLater(new TextDemo());
  }

  public void run() {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(new JButton(new LaunchGraphboardAction()));
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * Serves six rows. getVariables, getType, getDateInputFormats and getVariableLabels are parallel
   * arrays, so Category is a set variable labelled Name and Size is a number labelled # Docs.
   */
  private class NodeSource implements Source {

    String[] node;
    double[] size;

    NodeSource() {
      node = new String[]{"exercise", "music", "child", "traveling", "listening", "design"};
      // Entry i of size belongs to entry i of node, so child has size 4.
      size = new double[]{1, 1, 4, 1, 1, 1};
    }

    public Iterator<? extends Row> iterator(Collection<String> variables) throws VisualizationException {
      return new Iterator() {
        private int index = 0;

        public boolean hasNext() {
          return index < node.length;
        }

        public Row next() {
          // Copies the current position into a final local before advancing, so each Row keeps
          // reading its own index after the iterator has moved on.
          final int i = index++;
          return new Row() {

            public double getDouble(String variableName) throws VisualizationException {
              // Only Size is numeric and only Category is text. Any other name, including Category
              // asked for as a double, throws UserSourceException.
              if (variableName.equals("Size")) {
                return size[i];
              } else {
                throw new UserSourceException(variableName);
              }
            }

            public String getString(String variableName) throws VisualizationException {
              if (variableName.equals("Category")) {
                return node[i];
              } else {
                throw new UserSourceException(variableName);
              }
            }
          };
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    public String getID() {
      return "nodes";
    }

    public int size() throws VisualizationException {
      return node.length;
    }

    public void freeContents() {
    }

    public String[] getVariables() {
      return new String[]{"Category", "Size"};
    }

    public VariableType[] getType() {
      return new VariableType[]{VariableType.SET, VariableType.NUMBER};
    }

    public String[] getDateInputFormats() {
      return new String[]{null, null};
    }

    public String getName() {
      return "nodes";
    }

    public FormatSpecification[] getOutputFormats() {
      return null;
    }

    public String[] getVariableLabels() {
      return new String[]{"Name", "# Docs"};
    }

    public String[] getColumnLabels() {
      return null;
    }

    public String[][] getMultipleResponseComponents() {
      return null;
    }
  }

  /**
   * Serves seven links whose from and to values are node Category strings; row 3 joins listening
   * to child with Size 2. The variable names are lowercase, while the labels read From and To.
   */
  private class EdgeSource implements Source {

    String[] from;
    String[] to;
    double[] size;

    EdgeSource() {
      from = new String[]{"exercise", "music", "traveling", "listening", "design", "listening", "listening"};
      to = new String[]{"child", "child", "child", "child", "child", "design", "traveling"};
      size = new double[]{1, 1, 1, 2, 1, 1, 1};
    }

    public Iterator<? extends Row> iterator(Collection<String> variables) throws VisualizationException {
      return new Iterator() {
        private int index = 0;

        public boolean hasNext() {
          return index < from.length;
        }

        public Row next() {
          final int i = index++;
          return new Row() {

            public double getDouble(String variableName) throws VisualizationException {
              // Only Size is numeric and only from and to are text; any other name throws
              // UserSourceException.
              if (variableName.equals("Size")) {
                return size[i];
              } else {
                throw new UserSourceException(variableName);
              }
            }

            public String getString(String variableName) throws VisualizationException {
              if (variableName.equals("from")) {
                return from[i];
              } else if (variableName.equals("to")) {
                return to[i];
              } else {
                throw new UserSourceException(variableName);
              }
            }
          };
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    public String getID() {
      return "links";
    }

    public int size() throws VisualizationException {
      return from.length;
    }

    public void freeContents() {
    }

    public String[] getVariables() {
      return new String[]{"from", "to", "Size"};
    }

    public VariableType[] getType() {
      return new VariableType[]{VariableType.SET, VariableType.SET, VariableType.NUMBER};
    }

    public String[] getDateInputFormats() {
      return new String[]{null, null, null};
    }

    public String getName() {
      return "links";
    }

    public FormatSpecification[] getOutputFormats() {
      return null;
    }

    public String[] getVariableLabels() {
      return new String[]{"From", "To", "# Shared Docs"};
    }

    public String[] getColumnLabels() {
      return null;
    }

    public String[][] getMultipleResponseComponents() {
      return null;
    }
  }

  private class LaunchGraphboardAction extends AbstractAction {

    private LaunchGraphboardAction() {
      super("Launch Graphboard");
    }

    public void actionPerformed(ActionEvent e) {
      final JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.setSize(400, 300);
      // A new graphboard is created on each click, so several frames can be open at once, each
      // with its own sources.
      final Graphboard comp = new Graphboard();
      try {
        // Source registration, base load and legend action sit between
        // aboutToMakeSpecificationChange and doneMakingSpecificationChange. I/O or model failures
        // are rethrown unchecked before the frame is shown.
        comp.aboutToMakeSpecificationChange();
        comp.addUserSource(new NodeSource());
        comp.addUserSource(new EdgeSource());
        InputStream in = TextDemo.class.getResourceAsStream("textdemo.xml");
        NviznModel core = comp.getModel();
        core.setBase(in, Boolean.TRUE);
        AddLegendForAestheticAction action = new AddLegendForAestheticAction();
        core.apply(action);
        comp.doneMakingSpecificationChange();
      } catch (IOException exc) {
        throw new RuntimeException(exc);
      } catch (NviznModelException exc) {
        throw new RuntimeException(exc);
      }
      
      // windowClosed fires after DISPOSE_ON_CLOSE disposes the frame. The listener then destroys
      // the graphboard, detaches it and removes itself, so the closed frame keeps no reference to
      // either.
      frame.addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosed(WindowEvent e) {
          comp.destroy();
          frame.remove(comp);
          frame.removeWindowListener(this);
        }
        
      });
      // Puts the graphboard's copy-graph-data action on a button above the chart.
      frame.add(new JButton(comp.getSwingActions().COPY_GRAPH_DATA),BorderLayout.PAGE_START);
      frame.add(comp, BorderLayout.CENTER);
      frame.setVisible(true);
    }
  }
}
