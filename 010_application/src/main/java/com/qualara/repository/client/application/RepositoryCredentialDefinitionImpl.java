/*
 * Turns a repository file whose binary content is credential XML into an object that exposes a
 * user name and password. The constructor parses the content once, with the file title as the
 * definition name, and any failure becomes IllegalArgumentException, so each instance holds a
 * parsed definition. toXmlString goes the other way: it builds one credentials node with a
 * username item and a password item and marshals it with Castor.
 */
package com.qualara.repository.client.application;

import com.qualara.execution.xml.Node;
import com.qualara.execution.xml.NodeItem;
import com.qualara.execution.xml.Password;
import com.qualara.execution.xml.ScheduleParameters;
import com.qualara.execution.xml.Simple;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.MimeType;
import com.qualara.repository.schema.types.HierarchyType;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

class RepositoryCredentialDefinitionImpl extends DefaultFileObject
	implements RepositoryCredentialDefinition
{
	/**
	 * The names and the node type are written by toXmlString but never checked when reading. Only
	 * USERNAME_NODE_TYPE is matched, so changing it stops previously stored files from yielding a
	 * user name.
	 */
	private static final String CREDENTIAL_NODE_NAME = "Server credentials";
	private static final String CREDENTIAL_NODE_TYPE = "Credentials";
	private static final String USERNAME_NODE_NAME = "Username";
	private static final String USERNAME_NODE_TYPE = "Credentials.Username";
	private static final String PASSWORD_NODE_NAME = "Password";
	private static final String PASSWORD_NODE_TYPE = "Credentials.Password";
	private CredentialDefinition credentialDefintion;
	static final MimeType MIME_TYPE = new MimeType();

	static
	{
		MIME_TYPE.setValue("application/x-vnd.spss-credentials");
	}

	public RepositoryCredentialDefinitionImpl(Repository repository, File resource)
	{
		super(repository, resource, HierarchyType.CREDENTIAL);
		try
		{
			credentialDefintion = toCredentialDefinition(resource.getTitle().getValue(), resource
				.getBinaryContent().getContent());
		}
		catch (Exception e)
		{
			// A missing title or content, or XML that Castor cannot read, all end here with this
			// same message and no cause attached.
			throw new IllegalArgumentException(
				"The content of the file does not properly represent a Credential Definition.");
		}
	}

	public CredentialDefinition getCredentialDefinition()
	{
		return (this.credentialDefintion);
	}

	public String getUserName()
	{
		// Delegates to the definition parsed in the constructor; the content is not reread.
		return (getCredentialDefinition().getUserName());
	}

	public String getPassword()
	{
		return (getCredentialDefinition().getPassword());
	}

	static String toXmlString(CredentialDefinition credentialDefinition)
	{
		//
		// This code is designed to create an XML representation which would
		// adhere to that understood by the Configuration Panel. In theory, we
		// would
		// create something like the following:
		//
		// <ScheduleParameters>
		// <Node name="Server credentials" objectType="Credentials">
		// <NodeItem>
		// <Simple name="Username" description="The name of the user associated
		// with this credential definition." objectType="Credentials.Username">
		// <Value>sysdba</Value>
		// </Simple>
		// </NodeItem>
		// <NodeItem>
		// <Password name="Password" objectType="Credentials.Password">
		// <Value xsi:nil="true" />
		// </Password>
		// </NodeItem>
		// </Node>
		// </ScheduleParameters>
		//
		ScheduleParameters credDef = new ScheduleParameters();
		Node credNode = new Node();
		credNode.setName(CREDENTIAL_NODE_NAME);
		credNode.setObjectType(CREDENTIAL_NODE_TYPE);
		Simple userName = new Simple();
		userName.setDescription("The name of the user associated with this credential definition.");
		userName.setName(USERNAME_NODE_NAME);
		userName.setObjectType(USERNAME_NODE_TYPE);
		userName.setValue(credentialDefinition.getUserName());
		Password password = new Password();
		password.setDescription("The password of the user associated with this credential definition.");
		password.setName(PASSWORD_NODE_NAME);
		password.setObjectType(PASSWORD_NODE_TYPE);
		password.setValue(credentialDefinition.getPassword());
		credDef.addNode(credNode);
		NodeItem userNode = new NodeItem();
		userNode.setSimple(userName);
		NodeItem passNode = new NodeItem();
		passNode.setPassword(password);
		credNode.addNodeItem(userNode);
		credNode.addNodeItem(passNode);
		StringWriter sw = new StringWriter();
		try
		{
			// Any Castor failure becomes an unchecked RuntimeException, so callers need not
			// declare marshalling exceptions.
			credDef.marshal(sw);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to generate XML for this ServerDefinition.", e);
		}

		return (sw.toString());
	}

	public static CredentialDefinition toCredentialDefinition(String definitionName,
		byte[] xmlStringBytes) throws MarshalException, ValidationException
	{
		CredentialDefinition toReturn = new CredentialDefinition();
		toReturn.setDefinitionName(definitionName);
		// The bytes are decoded with the platform default charset.
		InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(xmlStringBytes));
		ScheduleParameters serverDefinition = (ScheduleParameters)ScheduleParameters.unmarshal(isr);
		//
		// strategy: get sub-nodes, of which there should be 1: servercred.
		// from that, get the simple and password subelements.
		//
		Node serverDefNode = serverDefinition.getNode(0);
		NodeItem[] children = serverDefNode.getNodeItem();
		for (int i = 0; i < children.length; i++)
		{
			// A Simple item with another object type is skipped, and if several items carry the
			// username type, the last one wins. The password is taken from the Password element
			// itself, whatever its object type.
			Simple simp = children[i].getSimple();
			if (simp != null)
			{
				String simpleType = simp.getObjectType();
				if (USERNAME_NODE_TYPE.equals(simpleType))
				{
					toReturn.setUserName(simp.getValue());
				}
			}
			else
			{
				Password password = children[i].getPassword();
				if (password != null)
				{
					toReturn.setPassword(password.getValue());
				}
				else
				{
					// An item that is neither Simple nor Password sets nothing; the message goes
					// to standard output and parsing continues.
					System.out.println("Password not returned...");
				}
			}
		}

		return (toReturn);
	}
}
