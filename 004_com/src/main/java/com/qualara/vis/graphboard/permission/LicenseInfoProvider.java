package com.qualara.vis.graphboard.permission;

/**
 * An interface for making functional areas dependent on permission features.
 * The integrator should make his interface LicenseInfoProvider using the
 * specific ways of getting licensing information from the current product. 
 *
 */
public interface LicenseInfoProvider {
    /**
     * Returns true if PES is enabled.
     * @return true if PES is enabled 
     */
    boolean isPESEnabled();
    
    /**
     * Returns true if the license provides the specified license type.
     * The license types are determined by the integrator's implementation
     * that checks permission capabilities within a product's own licensing scheme.
     * The form of license type code is ".xxx".
     *   
     * @param licenseType the license type code to be checked
     * @return true if the license provides the specified license type
     */
    boolean isLicenseType(String licenseType);
    
    /**
     * Each type code starts with a dot, matching the ".xxx" form isLicenseType expects; the
     * concatenation yields ".fixed", ".interval" and ".trial".
     */
    public static final String LICENSE_TYPE_FIXED="."+"fixed";
    public static final String LICENSE_TYPE_INTERVAL="."+"interval";
    public static final String LICENSE_TYPE_TRIAL="."+"trial";
    /**
     * A plain key with no leading dot, so it is not in the ".xxx" license type form and is not
     * used by any method shown here.
     */
    public static final String PES_ENABLED = "pesEnabled";
    
    /**
     * Returns the product license expiration as a string.
     * @return the product license expiration string
     */
    public String getLicenseExpires();       
    
    /**
     * Returns the specified option license expiration as a string.
     * @param option the option to be checked
     * @return the specified option license expiration string
     */
    public String getOptionExpires(String option); 
    
    
}
