package com.qualara.repository.client.application;

import java.util.List;

/**
 * A domain of a repository's credential hierarchy, which groups credential definitions.
 */
public interface RepositoryDomain
	extends RepositoryFolder
{
	/**
	 * @return the credential definitions of this domain.
	 */
	public abstract List getCredentialDefinitions()
		throws RepositoryServerErrorException, RepositoryServerConnectionFailedException;

	/**
	 * Creates a credential definition in this domain.
	 */
	public abstract RepositoryCredentialDefinition createCredentialDefinition(CredentialDefinition credentialDefinition)
		throws RepositoryServerErrorException, RepositoryServerConnectionFailedException;
}
