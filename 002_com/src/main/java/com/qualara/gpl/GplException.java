package com.qualara.gpl;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base class for GPL exceptions
 * 
 */
public abstract class GplException
	extends Exception
	{
	/**
	 * Create a GPL exception. <br>
	 * Required by super class. <br>
	 */
	protected GplException()
		{
		super();
		}

	/**
	 * Create a GPL exception with a message. <br>
	 * Required by super class. <br>
	 */
	protected GplException(String message)
		{
		super(message);
		}

	/**
	 * Create a new GPL exception.<br>
	 * Required by super class. <br>
	 */
	protected GplException(String message, Throwable cause)
		{
		super(message, cause);
		}

	/**
	 * Retrieve a localized message String for this <code>GPLException</code> and a specific
	 * <tt>Locale</tt>. The localized message is built using: 
	 * <ul>
	 * <li>{@link #getMessageKey} to find the appropriate pattern in the <tt>ResourceBundle</tt>
	 * <li>{@link #getMessageData} to insert the appropriate data in the pattern
	 * </ul>
	 * 
	 * @param locale - <tt>Locale</tt> to use for retrieval of localized messages.
	 * @return <code>String</code> containing the localized message for the error.
	 */
	public final String getLocalizedMessage(
		Locale locale)
		{
		// The bundle is looked up fresh on every call, so a missing bundle or key surfaces here as
		// a MissingResourceException rather than at construction time.
		ResourceBundle rb = ResourceBundle.getBundle("com.qualara.gpl.gplException", locale);
		
		// Subclasses choose the pattern only through getMessageKey; the key must exist in the
		// gplException bundle for every locale fallback.
		String pattern = rb.getString(getMessageKey());
		
		MessageFormat formatter = new MessageFormat(pattern);
		// MessageFormat fills {0}, {1}, ... from getMessageData in order; a null array leaves the
		// placeholders unfilled in the output. A literal apostrophe in a pattern must be doubled.
		String message = formatter.format(getMessageData());
		
		return message;
		}
	
	/**
	 * Retrieve a localized message String for this <code>GPLException</code> using the default
	 * <tt>Locale</tt>.
	 * 
	 * @return <code>String</code> containing the localized message for the error.
	 * 
	 * @see #getLocalizedMessage(Locale)
	 */
	@Override
	public final String getLocalizedMessage()
		{
		// Final override: every caller of getLocalizedMessage, including Throwable.toString, gets
		// the bundle text rather than the constructor message.
		return getLocalizedMessage(Locale.getDefault());
		}

	/**
	 * Retrieve the message key required to obtain a localized message for this exception.
	 * 
	 * @return <code>String</code> containing the key to localized messages in the
	 *         gplException.properties file.
	 */
	protected abstract String getMessageKey();

	/**
	 * Retrieve an <code>Object</code> array containing all the parameters required to fill in the
	 * localized message String pattern.
	 * 
	 * @return an <code>Object[]</code> containing all the arguments used to construct the localized
	 *         message, or <code>null</code>.
	 */
	protected abstract Object[] getMessageData();

	}
