// Stand-in for the UID2 SDK initialization error.
package com.uid2;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
