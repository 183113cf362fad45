package com.qualara.execution.xml;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;

/**
 * The parameters of a scheduled job as XML: named, typed nodes holding simple values and
 * passwords (server and credential definitions are kept in this form).
 */
public class ScheduleParameters
{
    private final List<Node> nodes = new ArrayList<Node>();

    public void addNode(Node node)
    {
        nodes.add(node);
    }

    public Node getNode(int index)
    {
        // An index outside 0 to size - 1 throws IndexOutOfBoundsException.
        return nodes.get(index);
    }

    public Node[] getNode()
    {
        return nodes.toArray(new Node[nodes.size()]);
    }

    public void setNode(Node[] nodes)
    {
        // Cleared first, so setting replaces the nodes rather than adding to them.
        this.nodes.clear();
        this.nodes.addAll(Arrays.asList(nodes));
    }

    /**
     * Writes these parameters as XML.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        // Castor's default serializer is internal to the JDK; the one of Xerces is used instead.
        XMLContext context = new XMLContext();
        // The serializer is set on this context only, not for other marshalling in the program.
        context.setProperty("org.exolab.castor.xml.serializer.factory",
            "org.exolab.castor.xml.XercesXMLSerializerFactory");
        Marshaller marshaller = context.createMarshaller();
        try
        {
            marshaller.setWriter(out);
        }
        catch (java.io.IOException e)
        {
            // Wrapped, so that callers deal only with Castor's exceptions.
            throw new MarshalException(e);
        }
        marshaller.marshal(this);
    }

    /**
     * Reads parameters written by {@link #marshal(Writer)}.
     */
    public static Object unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        // Reads with the static Unmarshaller, not the context used for writing. The result is an
        // Object that callers cast to ScheduleParameters.
        return Unmarshaller.unmarshal(ScheduleParameters.class, reader);
    }
}
