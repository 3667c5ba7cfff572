package com.nifcloud.mbaas.core;

/** Stand-in for the push SDK's error: a backend call that failed. */
public class NCMBException extends Exception {
    public NCMBException(String message) {
        super(message);
    }
}
