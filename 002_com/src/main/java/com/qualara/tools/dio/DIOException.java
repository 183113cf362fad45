package com.qualara.tools.dio;

/**
 * Thrown when a .sav data file cannot be opened, read or written. The error code tells the
 * kind of failure, so a caller can word its own message.
 */
public class DIOException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The file could not be opened or created. */
	public static final int CANNOT_OPEN = 1;
	/** The file could not be read. */
	public static final int READ_ERROR = 3;
	/** The file could not be written. */
	public static final int WRITE_ERROR = 4;
	/** The reader or writer is already closed. */
	public static final int INVALID_HANDLE = 5;
	/** The file is not a .sav data file, or uses a layout this package does not read. */
	public static final int NOT_SAV_FILE = 6;
	/** No variable has the given name, or a case index is out of range. */
	public static final int NO_SUCH_VALUE = 10;

	private final int errorCode;

	/**
	 * The code is stored as given and is not checked against the constants above.
	 */
	public DIOException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public DIOException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * The readers in this package throw only the constants above.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
