package com.qualara.vis.graphboard.palette;

import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.pes.util.PESCredentials;
import com.qualara.pes.util.jaxws.ControlUtil;
import com.qualara.vis.Credentials;
import com.qualara.vis.exception.CredentialException;
import com.qualara.vis.exception.UserCancelledException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.implementation.CredentialsImpl;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects user names and passwords for data source connections.
 * 
 * <p>
 * The CredentialsImplForGraphboard is a Credentials implementation that prompts
 * the user for the appropriate password.
 * <br>A Graphboard is needed to find the DataSource that corresponds to the
 * 'credentialName' requested.
 * </p>
 * 
 */
public class CredentialsImplForGraphboard extends CredentialsImpl implements
	CredentialHelper, VizRepositoryCredentials, PESCredentials
{
	
	private final Graphboard	SNF;

	public CredentialsImplForGraphboard(final Graphboard svApp)
	{
		SNF = svApp;
	}
	
    @Override
	public synchronized String getNameFor(String credName) throws CredentialException
    {
		// A stored credential is used first; the user is prompted only when the superclass cannot
		// supply one.
		try {
			return super.getNameFor(credName);
		} catch (CredentialException e) {
			String[] creds = askForCredential(credName);
			// A null result means the dialog was cancelled, which is reported as
			// UserCancelledException rather than an empty name.
			if (creds == null) throw new UserCancelledException();
			return creds[0];
		}
    }

    @Override
	public synchronized String getPasswordFor(String credName) throws CredentialException
    {
		try {
			return super.getPasswordFor(credName);
		} catch (CredentialException e) {
			// Asking for the password also prompts for the name and stores both, so a later
			// getNameFor call finds them without a second prompt.
			String[] creds = askForCredential(credName);
			if (creds == null) throw new UserCancelledException();
			return creds[1];
		}
    }
    
	/**
	 * Ask the user of this implementation for the credentials.
	 * First
	 * look up the specification for this credentialName
	 * to find the database URL associated with it
	 * (if there is one.)
	 * 
	 * @param credentialName the name of the credential to supply to the credentials user.
	 * @return the id and password as a two element String array, or null if the user cancelled.
	 */
	private String[] askForCredential(String credentialName)
	{
		String databaseName = null;
		// The database URL is shown in the dialog only when the named specification is a
		// DatabaseSourceSpecification; otherwise the dialog gets null.
		Specification spec = null;
		if (SNF.getVisualizationComponent().getVisualization() != null)
			spec = SNF.getVisualizationComponent().getVisualization().getSpecification().getSpecification(credentialName);
		
		if(spec != null && spec instanceof DatabaseSourceSpecification)
			databaseName = ((DatabaseSourceSpecification) spec).getUrl();

    	final CredentialDialog cd = new CredentialDialog(SNF, credentialName, databaseName, this);
    	ControlUtil.showDialogToFrontCenterOfParent(cd, true);
    	
    	// On cancel the dialog is returned from without calling dispose.
    	if (cd.isUserCancelled())
    	{
    		return null;
    	}	
    	
    	String an = cd.getUsername();
    	String ap = cd.getPassword();
    	
    	cd.dispose();
    	
    	// Credentials are stored only when a username was entered; the pair is returned either
    	// way, so the caller may receive a null name.
    	if (an != null) setCredential(credentialName, an, ap);
    	return new String[]{an, ap};
	}

	/**
	 * This is the method called if the credential(s) whose names are passed in didn't work.
	 * This impl asks the user if they would like to retry the action with new info, if
	 * they say yes, it resets the last login attempt to have no credentials, then returns true.
	 * No credentials at all triggers pop-up to ask for them.
	 */
	public boolean resupplyDataSourceCredentials(List<String> creds, Credentials credentials)
	{
		// Nothing is retried when no credential names are given or the credentials are not a
		// CredentialsImpl, since only that type supports removeCredential.
		if(creds == null || creds.isEmpty() || !(credentials instanceof CredentialsImpl))
			return false;
		
		List<Boolean> rVal = new ArrayList<Boolean>();
		ControlUtil.showDialogToFrontCenterOfParent(new DataSetRetryDialog(SNF, rVal), true);

		// The dialog reports its answer by adding to rVal; an empty list counts as no retry.
		boolean retry = !rVal.isEmpty() && (Boolean) rVal.get(0);
		if(retry) {
			CredentialsImpl cImpl = (CredentialsImpl)credentials;
			// Removing the failed credentials makes the next lookup miss and prompt the user
			// again.
			for(String name : creds)
				cImpl.removeCredential(name);
		}
		return retry;
	}
}
