package com.qualara.treemodeleditor;

import com.qualara.tree.rules.IConcreteRulesGenerator;
import com.qualara.tree.rules.RulesExportOptions;
import com.qualara.tree.rules.SPSSRulesGenerator;
import com.qualara.tree.rules.SQLRulesGenerator;
import com.qualara.tree.rules.TreeModelRulesBuilder;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.util.TextWrappingSpecs;
import com.qualara.treemodeleditor.res.TreeResUtil;
import com.qualara.util.expression.Node;

import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.plaf.FontUIResource;

/**
* Internal class used for syntax generation services
*/
public class RuleGenerator
  {
  public static final int SPSS_SYNTAX = 0;
  public static final int SQL_SYNTAX  = 1;
  public static final int GENERIC_SYNTAX = 2;
  
  protected TreeEditor  mEditor = null;
  protected ITreeModel  mModel  = null;
  protected boolean     mIsMBCSLocale = false;
  
  
  /**
  * Creates the service object with the Tree Editor object.
  */
  public RuleGenerator(TreeEditor parent)
    {
    mEditor = parent;
    mModel = mEditor.getTreeModel();
    // Multi-byte locales get a shorter SPSS syntax line length.
    Locale numericLocale = mEditor.getDisplayData().getNumericLocale();
    
    // Only exact locale matches count. A locale with a different country or variant, such as
    // zh_HK, keeps the default SPSS line length.
    if ( (numericLocale.equals(Locale.JAPAN)) || 
         (numericLocale.equals(Locale.JAPANESE)) ||
         (numericLocale.equals(Locale.SIMPLIFIED_CHINESE)) ||
         (numericLocale.equals(Locale.TRADITIONAL_CHINESE)) ||
         (numericLocale.equals(Locale.CHINESE)) ||
         (numericLocale.equals(Locale.KOREA))||
         (numericLocale.equals(Locale.KOREAN))
       ) {
         mIsMBCSLocale = true;
    }
   
    }
    
    /**
    * Sets the current tree model for this object.
    */
    public void setModel(ITreeModel model)
      {
      mModel = model;
      }
    
    
/******************************************************************************/

    /**
    * Generates a command syntax for node selection.
    * @param nodeIndices The array of index indicies of the tree model nodes 
    *                    for which to produce the syntax.
    * @param systemID    The id of the target system (SPSS_SYNTAX, SQL_SYNTAX or GENERIC_SYNTAX).
    * @param varName     The text for the comment line of the syntax.
    * @param withLabels   Indicates whether to generate syntax with labels.
    * @param withSurrogates Indicates whether to generate syntax with surrogates or not.
    */
    public String generateSelectionSyntax(int[] nodeIndices,
                                          int systemID,
                                          String varName,
                                          boolean withLabels,
                                          boolean withSurrogates)
      {
      // Some common variable declarations for various code path
      ITreeNode[] nodes = getNodes(nodeIndices);
      String prefixText = "";
      String filterText = "";
      
      String filterVar = TreeResUtil.getString("Insert_Filter_Var");
      String  baseRules = getBaseRuleString(nodes, systemID, withLabels, withSurrogates);

      // SPSS Syntax rules
      if (systemID == SPSS_SYNTAX)
        {
        // The SPSS output has the form "* name.\nCOMPUTE filter=\n  (rules).\nFILTER BY
        // filter.\nEXECUTE.\n". The rules text sits between the parentheses.
        prefixText = "* " + varName + ".\nCOMPUTE " + filterVar + "=\n  (";
        filterText = ").\nFILTER BY " + filterVar + ".\nEXECUTE.\n";
        }
      // SQL Rules require a prefix and suffix
      else if (systemID == SQL_SYNTAX)
        {
        // SQL wraps all selected nodes' rules in one WHERE clause, with <TABLE> left in place as
        // literal text.
        prefixText = "/* " + varName + " */\nSELECT * FROM <TABLE>\nWHERE ";
        filterText = ";\n";
        }
      else if (systemID == GENERIC_SYNTAX)
        {
        prefixText = "/* " + varName + " */\nSELECT ALL FROM <TABLE>\nWHERE ";
        filterText = "\n";
        }


      // One big string
      return prefixText + baseRules + filterText;
      }
      
      
/******************************************************************************/

    /**
    * Generates a command syntax for node assignment.
    * 
    * @param nodeIndices The array of index indicies of the tree model nodes 
    *                    for which to generate the syntax.
    * @param systemID    The id of the target system (SPSS_SYNTAX, SQL_SYNTAX or GENERIC_SYNTAX).
    * @param withLabels   Indicates whether to generate syntax with labels.
    * @param withSurrogates Indicates syntax with surrogates  
    */
    public String generateAssignSyntax(int[] nodeIndices,
                                       int systemID,
                                       boolean withLabels,
                                       boolean withSurrogates)
      {
      // Some common variable declarations for various code path
      Object dominantPredictedObject = null;
      Double  percentObject = null;
      String  overallRules = "";

      // A target with valid value names is treated as categorical. Its prediction then comes from
      // the dominant category, not from getPredicted().
      boolean hasDirectionalPredictions =
                      mModel.getMetadata().getTarget().getValidValueNames() != null;
      short storageType = mModel.getMetadata().getTarget().getStorageType();
      // Storage type 1 is string and type 0 is double. Category matching below depends on these
      // two codes.
      boolean isStringTarget = (storageType == 1);  // string storage
      
      
      // SPSS syntax with a string target requires a define statement
      // Write out the define statement for the string predition
      ITreeNode[] nodes = getNodes(nodeIndices);
      String  definePrediction = "";
      int prectionLen = 0;
      // One declaration covers every node. Its width comes from the longest prediction among the
      // nodes.
      if ( (systemID == SPSS_SYNTAX) && isStringTarget && (nodes.length > 0) ) 
        {
         definePrediction = "string pre_001 (a";
         for (int k=0; k<nodes.length; k++)
           {
           int len;
           if (hasDirectionalPredictions)
             {
             len = nodes[k].getDominantCategory().length();
             } 
           else 
             {
             len = nodes[k].getPredicted().toString().length();
             }
           prectionLen = Math.max(prectionLen, len);
           }
         if (prectionLen <= 0)
           {
           // An empty prediction would give "(a0)", so the width falls back to 8.
           prectionLen = 8;
           }
         // For example, a longest prediction of "yes" gives "string pre_001 (a3).".
         definePrediction += Integer.toString(prectionLen);
         definePrediction += ").\n";
         overallRules += definePrediction;
      }

      for (int i=0; i<nodes.length; i++)
        {
        ITreeNode  node = nodes[i];

        // This is the comment line that heads each node's block, built from a resource title and
        // the node id.
        String varName = new String(
                                TreeResUtil.getString("Summary_Window_Title") + 
                                " " + String.valueOf(node.getId()) );                        

        // Get a list of what text labels  the target leaf value produces.
        // If a node has directional predictions, then predicted from a string
        if (hasDirectionalPredictions)
        {
          String dominantCategory = node.getDominantCategory();

          double numericDColumn;
          if (isStringTarget)
          {
            numericDColumn = 0;
          }
          else
          {
            // For numeric targets the dominant category text must parse as a double. Otherwise
            // valueOf throws NumberFormatException.
            Double nDouble = Double.valueOf(dominantCategory);
            numericDColumn = nDouble.doubleValue();
          }

          List categories = mModel.getMetadata().getTarget().getCategories();
          for ( int j=0;  j<categories.size();  ++j)
          {
            // String targets match on string value and double targets match on numeric value. If
            // nothing matches, the prediction keeps its earlier value.
            IValue targetCategory = (IValue)categories.get(j);
            
            // Match by string value for string targets, by numeric value for double storage (0)
            if ((isStringTarget && targetCategory.getStringValue().equals(dominantCategory))
              ||
              (storageType == 0 && numericDColumn == targetCategory.getDoubleValue()) )
            {  // found a target category
              dominantPredictedObject = targetCategory.getStringValue();
              if (storageType == 1 && systemID == SQL_SYNTAX)
                dominantPredictedObject = ("'" + ((String)dominantPredictedObject).replace("'", "''") + "'");
              else if (storageType == 1)
                dominantPredictedObject = ("\"" + dominantPredictedObject + "\"");
              break;
            }
          }
          Double categoryPercent = node.getClsInfo().getCategoryPercent(dominantCategory);

          // divide by 100 for ruls export
          percentObject = new Double( categoryPercent.doubleValue() / 100.00 );
        }
        // Default without directional prediction displays predicted value as a number
        else
        {
          dominantPredictedObject = node.getPredicted();
        }

        String scaledValue = "";
        if (dominantPredictedObject != null)
        {
          scaledValue = dominantPredictedObject.toString();
        }

        String taregtProbability = "";
        if (percentObject != null)
        {
          DecimalFormat formatter = new DecimalFormat("0.00");
          DecimalFormatSymbols dfs = formatter.getDecimalFormatSymbols();
          // The separator is forced to '.' so that locales using a comma still give valid syntax,
          // for example 0.73 and not 0,73.
          dfs.setDecimalSeparator('.');
          formatter.setDecimalFormatSymbols(dfs);
          taregtProbability = formatter.format(percentObject.doubleValue());
        }
  
        String  prefix = "";
        String  suffix = "";

        // Get the predicate expression syntax for the node's rules.
        // Get a list of rule expressions for one node becaue we're 
        // working with one rule at a time.
        ITreeNode[] localNodes = new ITreeNode[1];
        localNodes[0] = node;
        String  baseRules = getBaseRuleString(localNodes, systemID, withLabels, withSurrogates);
        
        
        // Wrap the rule with conditional expression.
        if (systemID == SPSS_SYNTAX)
        {
          prefix = "* " + varName + ".\n";
          prefix += "DO IF\n  (";
          suffix = ").\n";
          // nod_001, pre_001 and prb_001 receive the node id, the prediction and the probability.
          // prb_001 is written only when a probability exists.
          suffix += "COMPUTE nod_001 = " + generateNodeList(localNodes) + ".\n";
          suffix += "COMPUTE pre_001 = " + scaledValue + ".\n";
          if (taregtProbability != null && taregtProbability.length() > 0)
            suffix += "COMPUTE prb_001 = " + taregtProbability + ".\n";
            
          suffix += "END IF.\nEXECUTE." + "\n";
        }
  
        // SQL updates
        else if (systemID == SQL_SYNTAX)
        {
          prefix = "/* " + varName + " */\n";
          prefix += "UPDATE <TABLE>\n";
          prefix += "SET nod_001 = " + generateNodeList(localNodes);
          prefix += ", pre_001 = " + scaledValue;
          if (taregtProbability != null && taregtProbability.length() > 0)
          {
            // The WHERE keyword ends the prefix, and this node's rule expression follows it.
            prefix += ", prb_001 = " + taregtProbability + "\nWHERE ";
          }
          else
          {
            prefix += "\nWHERE ";
          }
          suffix = ";\n";
        }

        // generic SQL format
        else if (systemID == GENERIC_SYNTAX)
        {
          prefix = "/* " + varName + " */\n";
          prefix += "UPDATE <TABLE>\n";
          prefix += "SET nod_001 = " + generateNodeList(localNodes);
          prefix += ", pre_001 = " + scaledValue;
          if (taregtProbability != null && taregtProbability.length() > 0)
          {
            prefix += ", prb_001 = " + taregtProbability + "\nWHERE ";
          }
          else
          {
            prefix += "\nWHERE ";
          }
          suffix = ";\n";
        }

        // Blocks are appended in the order of nodeIndices, after any string declaration.
        overallRules += prefix + baseRules + suffix;
        } // for (int i=0; i<nodes.length; i+=1)

      // One big string
      return overallRules;
      }
      
/******************************************************************************/

    /**
    * Generates a command syntax for node filter expressions
    *
    * @param nodeIndices The array of index indicies of the tree model nodes 
    *                    for which to produce the syntax.
    * @param varName The text for the comment line of the syntax.
    * @param filterVar The filter variable name for the syntax.  
    */
    public String generateFilterSyntax(int[] nodeIndices,
                                       String varName,
                                       String filterVar)
      {
      // Some common variable declarations for various code path
      String  prefixText;
      String  filterText;

      ITreeNode[] nodes = getNodes(nodeIndices);


      // Get a list of rule expressions for all the nodes
      String  baseRules = getBaseRuleString(nodes, SPSS_SYNTAX, false, true);

      // SPSS Syntax rules
      prefixText = "* " + varName + ".\nCOMPUTE " + filterVar + "=\n  (";
      filterText = ").\nFILTER BY " + filterVar + ".\nEXECUTE.\n";

      // One big string
      return prefixText + baseRules + filterText;
      }
      
/******************************************************************************/

    protected  ITreeNode[] getNodes(int[] nodeIndices)
      {
      // The result has the same order and length as the indices. Empty input gives an empty array.
      ITreeNode[] selections = new ITreeNode[nodeIndices.length];
      
      for (int i=0; i<nodeIndices.length; i+=1)
        {
        selections[i] = mModel.getTreeNode(nodeIndices[i]);
        } 
        
      return selections; 
      }
      
/******************************************************************************/

    protected String  getBaseRuleString(ITreeNode[] nodes, int   systemID,
                                        boolean   withLabels,
                                        boolean   withSurrogates)
      {
      RulesExportOptions  options = new RulesExportOptions();

      // One flag controls both variable labels and value labels.
      options.setWithVariableLabels(withLabels);
      options.setWithValueLabels(withLabels);
      
      options.setWithSurrogates(withSurrogates);

      Object generator = null;
      // SPSS Syntax rules
      if (systemID == SPSS_SYNTAX)
        {
        generator = new SPSSRulesGenerator(mModel, mModel.getMetadata() );
        }
      // SQL Rules
      else if (systemID == SQL_SYNTAX || systemID == GENERIC_SYNTAX)
        {
        generator = new SQLRulesGenerator(mModel, mModel.getMetadata() );
        }
      else
        {
        // Only the SPSS and SQL ids (generic SQL included) have a rules generator. Any other id
        // gets empty rule text.
        return "";
        }

      // Set the legal line length
      int legalLength = 4096;

      // Shorter command line length for SPSS syntax
      if (systemID == SPSS_SYNTAX) {
      
          // Multi-byte locales get half the line length
          if (mIsMBCSLocale == true) {
            // The limit is 64 characters per line for multi-byte locales.
            legalLength = 64;
          } else {
            // The limit is 128 characters per line otherwise. SQL keeps 4096.
            legalLength = 128;
          }
        
      } else if (systemID == SQL_SYNTAX) {          
	
	      // Set the formats
          for (Map.Entry entry : (Set<Map.Entry>) mEditor.getDisplayData().getVarFormats().entrySet())
            {
            // The display's variable formats are copied into the options only for SQL, so that
            // values there are rendered with those formats.
            options.setFormat((String)entry.getKey(), (Format)entry.getValue());
            }  
	  }
      
      // The rule expression tree is built once for all given nodes. The generator only turns it
      // into text.
      Node rootNode = TreeModelRulesBuilder.generateRules(mModel,
                                                          mModel.getMetadata(),
                                                          nodes,
                                                          options);

      // Now get the syntax as a string
      StringBuffer  outputString = new StringBuffer("");
      String[] lines = null;

      // Ask the generator for the syntax as an array of lines
      boolean usePixelWidth = false;  // Use pixel width as apposed to a legalLength count?
      if (usePixelWidth) {  // wrap by pixel width
      
          Graphics2D g2 = (Graphics2D)mEditor.getFrame().getGraphics();
          FontUIResource font = new FontUIResource ("Courier New", Font.PLAIN, 10);
          int wrapPixelLength = 600;
          lines = ((IConcreteRulesGenerator)generator).generateRules(rootNode, options, 
             new TextWrappingSpecs(
              font, 
              wrapPixelLength, 
              mEditor.getDisplayData().getOutputLocale(),  
	          g2.getFontRenderContext(),	
              g2.getFontMetrics(font)
	          )
	        );
           
            
        } else {  // wrap by character count
        
          // The generator returns the syntax already split into lines no longer than legalLength.
          lines = ((IConcreteRulesGenerator)generator).generateRules(rootNode, options, legalLength );
        }

      // Make a single string
      for ( int i=0; i<lines.length; ++i) 
        {
        // Lines are joined with "\n" and there is no trailing newline. The callers' suffixes add
        // the line end.
        if (i < (lines.length-1)) 
          {
          outputString.append(lines[i]+"\n");
          } 
        else 
          {
          // no line break after the last line
          outputString.append(lines[i]);
          }
        }
       
      // Return the rules as a single multi-line string
      return outputString.toString();
      }
      
      /**
      * Generate a list of node IDs. 
      * @param nodes Node array.
      * @return The node IDs of the given nodes.
      */
      public static String  generateNodeList(ITreeNode[] nodes)
      {
       String list = "";
       for (int i=0; i<nodes.length; i+=1) {
           // Node ids are joined with ", ", for example "3, 7, 12". Empty input gives "".
           list += String.valueOf(nodes[i].getId());
           if (i < nodes.length-1)
             list += ", ";
       }
       return list;
      }
      
      /**
      * Generate a list of node IDs. 
      * @param nodeIndices Node index array.
      * @return The given values as a comma-separated list.
      */
      public static String  generateNodeList(int[] nodeIndices) {
        
       String list = "";
       
       for (int i=0; i<nodeIndices.length; i+=1) {
           // The raw index values are listed as given, not converted to node ids.
           list += String.valueOf(nodeIndices[i]);
           if (i < nodeIndices.length-1)
             list += ", ";
       }
       
       return list;
      }
      
}
