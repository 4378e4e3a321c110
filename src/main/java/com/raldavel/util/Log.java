/*
 * Wraps an SLF4J logger so callers pass String.format templates; each level method builds the full
 * message before handing it on.
 */
package com.raldavel.util;

import org.slf4j.Logger;

public class Log {

    private Logger logger;

    public Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String template, Object... objects) {
        // A template that needs more arguments than given throws here, before the logger runs.
        logger.info(String.format(template, objects));
    }

    public void warn(String template, Object... objects) {
        logger.warn(String.format(template, objects));
    }

    public void error(String template, Object... objects) {
        logger.error(String.format(template, objects));
    }
}
