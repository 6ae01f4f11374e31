// Stand-in for Grazie's retries.
package ai.grazie.client.common.retry

import ai.grazie.utils.mpp.time.Duration
import kotlinx.coroutines.delay

/** How long to wait before retry number [attempt], counted from 0. */
public fun interface ClientRetryStrategy {
    public fun wait(attempt: Int): Duration

    public companion object {
        /** Waits [base] * 2^attempt. */
        public fun exponential(base: Duration): ClientRetryStrategy =
            ClientRetryStrategy { Duration(base.millis shl it) }
    }
}

/**
 * Runs [block]; on an error that [retryIf] accepts, waits and runs it again, at most [retries] more times.
 */
public suspend fun <T> withRetry(
    retries: Int,
    strategy: ClientRetryStrategy,
    retryIf: (Throwable) -> Boolean,
    block: suspend () -> T
): T {
    var attempt = 0
    while (true) {
        try {
            return block()
        } catch (e: Exception) {
            if (attempt >= retries || !retryIf(e)) throw e
            delay(strategy.wait(attempt++).millis)
        }
    }
}
