/*
 * Serializes a chart specification DOM with chart-specific line breaks and inline external data.
 * beginNode and endNode add a beginLine() break before nodes and closing tags, but only when
 * whitespace printing is on. No break is added inside label or descriptionGroup, or next to text
 * nodes. write() replaces an otherAccess element whose parent source id the resolver knows. In its
 * place writeExternalData emits the resolver's rows as row and dataValue elements.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Row;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChartWriter extends Writer
{
    /**
     * When null, write() always falls through to the superclass.
     */
    private DataResolver fDataResolver = null;

    public ChartWriter (){
        fCanonical = false;
    }
    
    /**
     * @param canonical value for the canonical output flag
     * @param dataResolver resolver holding the external data to write
     */
    public ChartWriter (boolean canonical, DataResolver dataResolver){
        fCanonical = canonical;
        fDataResolver = dataResolver;
    }
    
    
    /**
     * This overrides the Writer class to implement formatting for 
     * chart specification files.
     */
    protected String beginNode (Node node){
        // Returns an empty string when whitespace printing is off.
        String start = new String();
        if ( ! _printWhiteSpace )
            return start;
        
        Node parentNode = node.getParentNode();
        switch (parentNode.getNodeType()) {
            case Node.ELEMENT_NODE:
            {
                String parentName = ((Element)parentNode).getTagName();
                // Children of label and descriptionGroup get no break, so their mixed text content
                // is left as written.
                if ( parentName.equals("label") ||
                     parentName.equals("descriptionGroup"))
                    break;
                // A node that follows a text node gets no extra break; only a first child or a
                // node after a non-text sibling starts a new line.
                Node preSib = node.getPreviousSibling();
                if ( preSib == null ||
                     preSib.getNodeType() != Node.TEXT_NODE )
                    start = start.concat(beginLine());
                break;
            }
            // Children of the document itself always start on a new line.
            case Node.DOCUMENT_NODE:
            {
                start = start.concat(beginLine());
                break;
            }

        }   
       
        return start;
    }
    
   
    protected String endNode (Node node){
        String end = new String();
        if ( ! _printWhiteSpace )
            return end;
        
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
            {
                String nodeName = ((Element)node).getTagName();
                if ( nodeName.equals("label") ||
                     nodeName.equals("descriptionGroup"))
                    break;
                // A closing tag goes on its own line only when the element is empty or its last
                // child is not text.
                Node lastSib = node.getLastChild();
                if ( lastSib == null ||
                     lastSib.getNodeType() != Node.TEXT_NODE )
                    end = end.concat(beginLine());
            }
        }   
       
        return end;
    }
    
    /**
     * @param node Node that we wish to serialize.
     */

    public void write(Node node){
    	// The otherAccess element is not written; its parent source's rows are written in its
    	// place.
    	if (isOtherAccessForResolverSource(node)) {
    		writeExternalData(node.getParentNode());
    	} else 
    	{
    		super.write(node);
    	}
    }
    
    /**
     * Check if the given node is user specified otherAccess schema data
     * but the resolver holds content for it.
     */
    protected boolean isOtherAccessForResolverSource(Node node) {
    	// True only when a resolver is set and the node is an otherAccess element under a source
    	// element. The resolver must also hold a source with that element's id attribute.
    	boolean result = false;
    	if ((fDataResolver != null)
    		&& (node != null)
    		&& (node.getNodeType() == Node.ELEMENT_NODE)
    		&& node.getNodeName().equals("otherAccess"))
    	{
    		Element elem = (Element)node;
    		//Check the parent's name
    		Element parent = (Element)elem.getParentNode();
    		if (parent.getNodeName().equals("source")){
    			
    			String id = parent.getAttribute("id");
    			if (id != null) 
    			{
    				DataSource source = fDataResolver.getSourceByID(id);
    				if (source != null)
    				{
    					result = true;
    				}
    			}
    			
    		}
		}
		return result; 	 	
    }
    
    /** Writes external data.
     */
    public void writeExternalData(Node node)
    {
        // Any exception is traced and swallowed, so output may stop partway through a row.
        try 
        {
        	Element elem = (Element)node;
        	String id = elem.getAttribute("id");
        	DataSource source = fDataResolver.getSourceByID(id);
        	String[] names = source.getSourceNames();
			Iterator iterator = source.iterator(null);
			while (iterator.hasNext()) 
			{
				Row row = (Row) iterator.next();
				// Rows the source reports as having no data are skipped entirely.
				if (!source.rowHasData(row)) continue;
				fOut.flush();
				// Each row uses the node's own leading break; if that gave no newline, beginLine()
				// is added so every row starts a line.
				String start = beginNode(node);
				fOut.write(start);
				if (start != null && start.indexOf('\n') == -1)
					fOut.write(beginLine());
				fOut.write("<row>");
				incrementIndent();
        		for (int i = 0; i < names.length; i++) 
        		{
					String value = row.getString(names[i]);
					// Null values are left out, so a row can have fewer dataValue elements than
					// there are names.
					if(value!=null){
						fOut.write(beginLine());
						fOut.write ("<dataValue name=\"");
						
						// The name attribute is printed with the canonical flag forced on and then
						// restored; the value uses the writer's own setting.
						boolean prevCanonical = fCanonical;
						fCanonical = true;
						normalizeAndPrint(names[i]);
						fCanonical = prevCanonical;
						
						fOut.write ("\">");
						normalizeAndPrint(value);
						fOut.write ("</dataValue>");
					}				
				}
        		decrementIndent();
        		fOut.write(beginLine());
				fOut.write ("</row>");
        	}
			fOut.flush();
        } catch (Exception e) 
        {
            CETracer.printStackTrace(e, MyEditor.debug);
        }

    }    
}
