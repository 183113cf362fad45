package com.qualara.pes.help;

/**
 * <p>
 * Title: HelpFileMap
 * </p>
 * <p>
 * Description: The ID values for all context sensitive help
 * </p>
 * 
 */
public interface HelpFileMap
{
    /** Default map ID */
   public static final int SPSS_WEBHELP_PES = 145;

   /**
    * Context help IDs; each value must match its topic ID in the help map, so never renumber
    * existing ones.
    */
   public static final int WEBHELP_PES_LOGIN = 9240;
   public static final int WEBHELP_PES_STORE = 9241;
   public static final int WEBHELP_PES_RETRIEVE = 9242;
   public static final int WEBHELP_PES_VERSIONSELECTION = 9243;

   /**
    * @return the ID of the help topic of this window.
    */
   public String getDialogHelpID();
} // HelpFileMap
