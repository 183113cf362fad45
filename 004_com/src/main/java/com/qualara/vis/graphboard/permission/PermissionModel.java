/*
 * Holds the current LicenseInfoProvider and answers license questions by forwarding each query to
 * it unchanged. Setting a provider notifies every registered PermissionModelListener, so a
 * provider must be set before any query method is called. Listeners are kept in a list, so a
 * listener added twice is notified twice and removeListener drops only one copy.
 */
package com.qualara.vis.graphboard.permission;

import java.util.Collection;
import java.util.LinkedList;

public class PermissionModel {
    private LicenseInfoProvider licenseInfoProvider;
    private final Collection<PermissionModelListener> listeners = new LinkedList<PermissionModelListener>();
    
    public PermissionModel() {
    }

	public void setLicenseInfoProvider(LicenseInfoProvider l) {
		licenseInfoProvider = l;
		notifyListeners();
	}
	
	public void addListener(PermissionModelListener l) {
		listeners.add(l);
	}
	
	public boolean removeListener(PermissionModelListener l) {
		return listeners.remove(l);
	}
    
	public boolean isPESEnabled() {
		return licenseInfoProvider.isPESEnabled();
	}
	
	public boolean isLicenseType(String licenseType) {
		return licenseInfoProvider.isLicenseType(licenseType);
	}

	public String getProductLicenseExpires() {
		return licenseInfoProvider.getLicenseExpires();
	}
	
	public String getOptionLicenseExpires(String option) {
		return licenseInfoProvider.getOptionExpires(option);
	}
	
	private void notifyListeners() {
	    for (PermissionModelListener listener : listeners) {
	        listener.permissionModelChanged();
	    }
	}
	

}
