package com.qualara.repository.client.application;

/**
 * A credential definition kept in a repository: a user name and password for some server.
 */
public interface RepositoryCredentialDefinition
	extends RepositoryFileObject
{
	/**
	 * The definition as a whole, with its name, user name and password.
	 */
	public abstract CredentialDefinition getCredentialDefinition();

	public abstract String getUserName();

	public abstract String getPassword();
}
