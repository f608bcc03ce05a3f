/*
 * Holds one static Logger for the process. getLogger returns null until setLogger has been called.
 */
package io.rollout.logging;

public class Logging {

  private static Logger logger;

  public static Logger getLogger() {
    return logger;
  }

  public static void setLogger(Logger logger) {
    Logging.logger = logger;
  }
}
