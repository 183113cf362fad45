/*
 * Compares two DOM elements deeply. It checks node names, then attributes by name and value in any
 * order, then children in order. Text children are compared after trimming, element children
 * recursively, and other child nodes only by their node type.
 */
package com.qualara.vis.modelviewer.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLUtility
{
    public static boolean isElementEqual(Element e1, Element e2)
    {
        // The same reference, including two nulls, counts as equal.
        if (e1 == e2) return true;
        if(e1 == null || e2 == null) return false;
        
        if(!e1.getNodeName().equals(e2.getNodeName())) return false;
        
        NamedNodeMap attributes1 = e1.getAttributes();
        NamedNodeMap attributes2 = e2.getAttributes();
        
        // XOR: the elements differ when exactly one has no attribute map.
        if(attributes1 == null ^ attributes2== null) return false;
        
        if(attributes1 != null && attributes2 != null)
        {
            
            // Equal counts plus finding each of e1's attributes in e2 means both hold the same
            // attribute set.
            if(attributes1.getLength() != attributes2.getLength()) return false;
        
            for(int i = 0;i < attributes1.getLength();i ++)
            {
                Node n1 = attributes1.item(i);
                // If e2 lacks an attribute e1 has, n2 is null and the elements differ.
                Node n2 = attributes2.getNamedItem(n1.getNodeName());
                if(n2 == null) return false;
                
                // Attribute values are compared exactly, with no trimming.
                if(!n1.getNodeValue().equals(n2.getNodeValue())) return false;
            }
        
        
        
        }
        
        Node c1 = e1.getFirstChild();
        Node c2 = e2.getFirstChild();
        
        // One element having children and the other none makes them differ, even if those children
        // are only whitespace text.
        if(c1 == null ^ c2 == null) return false;
        
        if(c1 != null && c2 != null)
        {
            while(c1 !=  null)
            {
                if(c1.getNodeType() == Node.ATTRIBUTE_NODE)
                {
                    continue;
                }
                
                // Running out of c2 children means e2 has fewer children. Extra trailing children
                // in e2 are detected after c1 advances.
                if(c2== null) return false;
                
                // Runs one step per pass of c1 because of the break, so the two child lists
                // advance together.
                while(c2 != null)
                {
                    if(c2.getNodeType() == Node.ATTRIBUTE_NODE)
                    {
                        continue;
                    }
                    
                    if(c1.getNodeType() != c2.getNodeType()) return false;
                    
                    if(c1.getNodeType() == Node.TEXT_NODE)
                    {
                        // Trimming makes "<a> x </a>" equal to "<a>x</a>".
                        if(!c1.getTextContent().trim().equals(c2.getTextContent().trim())) return false;
                    }
                    
                    if(c1.getNodeType() == Node.ELEMENT_NODE)
                    {
                        if(!isElementEqual((Element)c1,(Element)c2)) return false;
                    }
                    
                    c2 = c2.getNextSibling();
                    break;
                }
                
                
                c1 = c1.getNextSibling();
                // For children A, B in e1 and A, B, C in e2: after B matches, c2 is C and c1
                // becomes null, so the elements differ.
                if(c1 == null && c2 != null) return false;
                
            }
            
        }
        
        
        return true;
    }
}
