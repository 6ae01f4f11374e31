// Stand-in for Grazie's duration.
package ai.grazie.utils.mpp.time

/** A span of time in milliseconds. */
public class Duration(val millis: Long) {
    public companion object {
        public fun seconds(n: Long): Duration = Duration(n * 1000)
    }
}
