// Stand-in for Grazie's logger, on java.util.logging.
package ai.grazie.utils.mpp

import java.util.logging.Level

/** Makes loggers. */
public object LoggerFactory {
    public fun create(name: String): Logger = Logger(java.util.logging.Logger.getLogger(name))
}

/** Logs a message made only when its level is on. */
public class Logger(private val logger: java.util.logging.Logger) {
    public fun debug(message: () -> String): Unit = logger.log(Level.FINE, message)

    public fun warning(message: () -> String): Unit = logger.log(Level.WARNING, message)
}
