/*
 * Checked exception that pairs the name of the failing method with a readable text for a numeric
 * reason code. Codes 1 to 21 follow the GDI+ Status numbering, and Unsupported marks a paint or
 * operation this wrapper does not handle. Any number without a constant, including 0, maps to a
 * generic unknown text. getMessage joins the two parts as method:text, so the brush constructor's
 * failure reads GDIPBrush(Paint p):Unsupported Operation.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.util.Copyright;

/**
 * This class encapsulates all possible exceptions in GDI+ fact.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class GDIPException extends Exception{
    /**
     * No constant is defined for 0, so a reason of 0 reaches the default branch of the
     * constructor's switch.
     */
    public static final int GenericError = 1;
    public static final int InvalidParameter = 2;
    public static final int OutOfMemory = 3;
    public static final int ObjectBusy = 4;
    public static final int InsufficientBuffer = 5;
    public static final int NotImplemented = 6;
    public static final int Win32Error = 7;
    public static final int WrongState = 8;
    public static final int Aborted = 9;
    public static final int FileNotFound = 10;
    public static final int ValueOverflow = 11;
    public static final int AccessDenied = 12;
    public static final int UnknownImageFormat = 13;
    public static final int FontFamilyNotFound = 14;
    public static final int FontStyleNotFound = 15;
    public static final int NotTrueTypeFont = 16;
    public static final int UnsupportedGdiplusVersion = 17;
    public static final int GdiplusNotInitialized = 18;
    public static final int PropertyNotFound = 19;
    public static final int PropertyNotSupported = 20;
    public static final int ProfileNotFound = 21;
    public static final int InitiationFailure = 22;
    public static final int Unsupported = 23; // This is not a GDI+ status code.

    /**
     * Neither field is passed to the Exception superclass, so they surface only through the
     * overridden getMessage; getLocalizedMessage and toString reach them through it.
     */
    private String methodName;
    private String msg;
    public GDIPException(String methodName, int reason){
        this.methodName = methodName;
        // Codes that are negative, zero or above 23 take the default text rather than failing, so
        // construction itself never throws.
        switch(reason){
            case GenericError:
                msg = "Generic Error";
                break;
            case InvalidParameter:
                msg = "Invalid Parameter";
                break;
            case OutOfMemory:
                msg = "Out Of Memory";
                break;
            case ObjectBusy:
                msg = "Object Busy";
                break;
            case InsufficientBuffer:
                msg = "Insufficient Buffer";
                break;
            case NotImplemented:
                msg = "Not Implemented";
                break;
            case Win32Error:
                msg = "Win32 Error";
                break;
            case WrongState:
                msg = "Wrong State";
                break;
            case Aborted:
                msg = "Aborted";
                break;
            case FileNotFound:
                msg = "File Not Found";
                break;
            case ValueOverflow:
                msg = "Value Over flow";
                break;
            case AccessDenied:
                msg = "Access Denied";
                break;
            case UnknownImageFormat:
                msg = "Unknown Image Format";
                break;
            case FontFamilyNotFound:
                msg = "Font Family Not Found";
                break;
            case FontStyleNotFound:
                msg = "Font Style Not Found";
                break;
            case NotTrueTypeFont:
                msg = "Not True Type Font";
                break;
            case UnsupportedGdiplusVersion:
                msg = "Unsupported Gdiplus Version";
                break;
            case GdiplusNotInitialized:
                msg = "Gdiplus Not Initialized";
                break;
            case PropertyNotFound:
                msg = "Property Not Found";
                break;
            case PropertyNotSupported:
                msg = "Property Not Supported";
                break;
            case ProfileNotFound:
                msg = "Profile Not Found";
                break;
            case InitiationFailure:
                msg = "Initiation Failure";
                break;
            case Unsupported:
                msg = "Unsupported Operation";
                break;
            default:
                msg = "Unkown reason";
                break;
        }
    }

    @Override
    public String getMessage(){
        // The empty-string prefix forces string concatenation, so a null methodName prints as the
        // text null instead of throwing.
        return "" + methodName + ":" + msg;
    }
}
