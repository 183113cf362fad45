/*
 * Supplies the message texts that IOCVException looks up by key, such as Terminal_State,
 * No_Handler and Invalid_Internal_Date, which the converters and StateMachine raise.
 */
package com.qualara.charteditor.util.iocv;

import java.util.ListResourceBundle;

public class Strings extends ListResourceBundle {
/**
 * Overrides ListResourceBundle
 */
	public Object[][] getContents() {
		// ListResourceBundle builds its key lookup from this array, so every row must hold a key
		// string followed by its message.
		return contents;
	}
	/**
	 * The {0} and {1} placeholders line up with the argument arrays passed with each key.
	 * No_Handler, for example, receives the state number and then the token text, and
	 * Invalid_Internal_Date receives the source value.
	 */
	static final Object[][] contents = {
    {"Missing_Epoch", "Internal error - epoch information missing"},
    {"Invalid_Date", "Input date is invalid" },
    {"Invalid_Day", "Input day is invalid" },
    {"Invalid_Month", "Input month is invalid" },
    {"Invalid_Year", "Input year is invalid" },
    {"Invalid_Date_Token", "Unexpected character in a date: {0}" },
    {"Invalid_Time", "Input time is not valid" },
    {"Invalid_Date", "Unexpected character in Date/Time {0}" },
    {"Invalid_Jdate", "Invalid julian date" },
    {"Invalid_Quarter", "Invalid quarter in date" },
    {"Invalid_Hours", "Hours field is invalid: {0}" },
    {"Invalid_Minutes", "Minutes field is invalid: {0}" },
    {"Invalid_Seconds", "Seconds field is invalid: {0}" },
    {"Invalid_Week", "Week field is invalid" },
    {"Dollar_Not_Expected", "Dollar appears in input when not expected." },
    {"Comma_Not_Expected", "Comma appears when not expected." },
    {"Percent_Not_Expected", "Percent appears when not expected." },
    {"Exponent_Too_Large", "Exponent {0} is larger than {1}." },
    {"Number_Outof_Range", "The number is too large or too small" },
    {"Invalid_Character", "Unexpected character in a number: {0}" },
    {"Terminal_State", "Internal error - state machine in terminal state. token={0}" },
    {"No_Handler", "Internal error - state machine no handler, state={0} token={1}" },
    {"No_CC_Found", "Logic error, custom currency settings not found" },
    {"Invalid_Internal_Date", "Value is not a valid date: {0}" }
    };
}
