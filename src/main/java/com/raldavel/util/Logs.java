/*
 * Creates a new Log around the SLF4J logger for the given class on every call.
 */
package com.raldavel.util;

import org.slf4j.LoggerFactory;

public class Logs {

    public static final Log getLog(final Class clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }
}
