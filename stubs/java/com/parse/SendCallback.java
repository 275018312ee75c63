package com.parse;

/** Stand-in for Parse's SendCallback: told when a push send finishes (e is null on success). */
public interface SendCallback {

    void done(ParseException e);
}
