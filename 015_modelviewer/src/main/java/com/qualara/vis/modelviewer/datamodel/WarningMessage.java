/*
 * Turns the children of an algorithm's WarningMessages structured table into WarningMessage
 * objects. makeWarningMessagesFromAlgorithm walks those children, parses each structured child
 * named Message through the private constructor, and keeps the ones an optional filter accepts.
 * The constructor reads type, code, group, paramNum and the numbered parameters from the child's
 * attributes and throws IllegalArgumentException on bad data. getWarningTypeMessage and
 * getHelpMessages then select messages from an already built list by type.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

public class WarningMessage
{
    public static final String XML_STRUCTUREDTABLE_WARNINGMESSAGES = "WarningMessages";
    public static final String XML_STRUCTUREDTABLE_MESSAGE = "Message";
	
    public static final String XML_MESSAGE_CODE = "code";
    public static final String XML_MESSAGE_TYPE = "type";
    public static final String XML_MESSAGE_GROUP = "group";
    public static final String XML_MESSAGE_PARAMNUM = "paramNum";

    /**
     * Returns null when the algorithm, its table map or the WarningMessages table is missing.
     * Children that are not structured tables named Message are skipped. A malformed Message child
     * makes the constructor throw, which ends the whole call with no partial list.
     */
    public static List<WarningMessage> makeWarningMessagesFromAlgorithm( Algorithm algorithm, WarningMessageFilter filter )
    {
        if (null != algorithm &&  algorithm.getStructuredTables() != null)
        {
            StructuredTable structuredTable = algorithm.getStructuredTables().get(WarningMessage.XML_STRUCTUREDTABLE_WARNINGMESSAGES);
            
            if(null == structuredTable)
            	return null;
            
            // The list is null when the table has no children; an empty list is then returned.
            List<TableBaseNode> listChilds = structuredTable.getChildList();
            if (null == listChilds)
                return new ArrayList<WarningMessage>();

            List<WarningMessage> listMessages = new ArrayList<WarningMessage>(listChilds.size());
            
            for (TableBaseNode child: listChilds)
            {
                if( !(child instanceof StructuredTable)
                        || !XML_STRUCTUREDTABLE_MESSAGE.equals(child.getName()) )
                    continue;
            
                // The message is parsed before filtering because the filter decides on the parsed
                // object, so a malformed child throws even if the filter would have rejected it.
                WarningMessage warnMessage = new WarningMessage((StructuredTable)child);
                if (null != filter)
                {
                    if( !filter.isNeeded(warnMessage) )
                        continue;
                }
                
                listMessages.add(warnMessage);
            }

            return listMessages;
        }

        return null;
    }
    
    
    public static List<WarningMessage> makeWarningMessagesFromAlgorithm( Algorithm algorithm )
    {
        return makeWarningMessagesFromAlgorithm( algorithm, null );
    }
    
    /**
     * Returns the first message whose type is error, in list order; null if there is none or if
     * the list is null or empty.
     */
    public static WarningMessage getWarningTypeMessage(List<WarningMessage> listMessages)
    {    
        if( null == listMessages || listMessages.size() == 0 )
            return null;
        
        for( WarningMessage message : listMessages )
        {
            if( message.getType() == MessageType.error )
                return message;
        }

        return null;
    }

    /**
     * Keeps warning and helpMessage entries in their original order. A null or empty input gives
     * null, while a non-empty input without such entries gives an empty list.
     */
    public static List<WarningMessage> getHelpMessages(List<WarningMessage> listMessages)
    {
        if ( null == listMessages || listMessages.size() == 0 )
            return null;

        List<WarningMessage> result = new ArrayList<WarningMessage>();
        for (WarningMessage message : listMessages)
        {
            if( message.getType() == MessageType.helpMessage || message.getType() == MessageType.warning )
                result.add(message);
        }

        return result;
    }
    
    public enum MessageType
    {
        error,
        warning,
        helpMessage,
    }
    
   
    public enum MessageFor
    {
        basic,
        stepwise,
        pairwise,
    }
    
    private MessageType type;
    
    private String code;
    private String group;
    private int parameterNum;
    private List<String> parameters;

    private WarningMessage(StructuredTable warningMsgTable) {
        
        // Matching is exact and case-sensitive on the enum names; a missing type attribute arrives
        // here as null and falls through to the throw.
        String type = warningMsgTable.getAttributeValueByName(XML_MESSAGE_TYPE);
        if (MessageType.warning.name().equals(type))
        	this.type = MessageType.warning;
        else if(MessageType.helpMessage.name().equals(type))
        	this.type = MessageType.helpMessage;
        else if(MessageType.error.name().equals(type))
            this.type = MessageType.error;
        else
        	throw new IllegalArgumentException("Wrong message type in WarningMessage: " + type + ".");

        // code and group are optional and stay null when their attributes are absent.
        this.code = warningMsgTable.getAttributeValueByName(XML_MESSAGE_CODE);

        this.group = warningMsgTable.getAttributeValueByName(XML_MESSAGE_GROUP);

        String strParamNum = warningMsgTable.getAttributeValueByName(XML_MESSAGE_PARAMNUM);
        if(null == strParamNum)
                throw new IllegalArgumentException("Attribute paramNum is required in WarningMessage.");
        try {
                this.parameterNum = Integer.parseInt(strParamNum);
        } catch (NumberFormatException nfe)
        {
                throw new IllegalArgumentException("Value of attribute paramNum is not a number: " + strParamNum + ".");
        }

        // For paramNum 2 the loop reads attributes %0 and %1, and each must exist. For zero or a
        // negative number no list is created, so getParameters returns null rather than an empty
        // list.
        if(this.parameterNum > 0)
        {
            this.parameters = new ArrayList<String>(this.parameterNum);
            for(int i = 0; i < this.parameterNum; ++i)
            {
                String para = warningMsgTable.getAttributeValueByName("%" + i );
                if( null == para)
                    throw new IllegalArgumentException("Parameter " + i + " does not exist.");

                this.parameters.add(para);
            }
        }
    }

    public MessageType getType() 
    {
        return this.type;
    }

    public String getCode()
    {
        return this.code;
    }
    
    public String getGroup()
    {
        return this.group;
    }
    
    
    public int getParameterNum()
    {
        return this.parameterNum;
    }
    
    public List<String> getParameters()
    {
        return this.parameters;
    }
}
