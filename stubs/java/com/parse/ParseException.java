package com.parse;

/** Stand-in for Parse's ParseException: a plain checked exception with a message. */
public class ParseException extends Exception {

    public ParseException(int code, String message) {
        super(message);
    }
}
