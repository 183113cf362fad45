package com.qualara.pes.util;

import com.qualara.pes.ui.dialog.BaseOptionDialog;
import com.qualara.pes.ui.dialog.LoginDialog;

/**
 * The <code>SessionPersist</code> class
 * Use this class to persist the session info,  such as saving your userName, server IP, port number, password etc.
 */
public class SessionPersist {
    // Set default values
    private String hostName = "repository.example";
    private int portNumber = 8080;
    private	String userName = "demo_user";
    private String domain = "";
    private String password = "PASSWORD_PLACEHOLDER";
    private boolean useSSL = false;
    private boolean asDefault = false;
    private String repositoryUserPath = "/"; // current path on the server that the user is browsing


    public SessionPersist()  {


    }

    /**
     * Any dialog that is not a LoginDialog is ignored and the current values, defaults included,
     * are kept.
     */
    public void saveLoginInfo(BaseOptionDialog dialog) {
    	 if (dialog instanceof LoginDialog) {
        	LoginDialog loginDlg = (LoginDialog) dialog;
            hostName = loginDlg.getServerID();
            portNumber = loginDlg.getPortNumber();
            userName = loginDlg.getUsername();
            domain = loginDlg.getDomain();
            password = loginDlg.getPassword();
            useSSL = loginDlg.getUseSSL();
            asDefault = loginDlg.isAsDefault();               	
        }
    }
    
    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public boolean isUseSSL() {
        return useSSL;
    }
    
    public boolean isAsDefault() {
    	return asDefault;
    }

    /**
     * The path starts as "/" and changes only through setRepositoryUserPath; saveLoginInfo does
     * not reset it.
     */
    public String getRepositoryUserPath() {

       return repositoryUserPath;

    }

    public void setRepositoryUserPath(String path) {

       repositoryUserPath = path;
    }

}
