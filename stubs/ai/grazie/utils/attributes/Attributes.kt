// Stand-in for Grazie's attributes.
package ai.grazie.utils.attributes

/**
 * Named values sent along with a chat.
 */
public class Attributes(private val values: Map<String, Any?>) {
    /** The name of a value of type [T]. */
    public class Key<T>(val name: String)

    /** Collects values under their keys. */
    public class Builder {
        internal val values = mutableMapOf<String, Any?>()

        public fun <T> Key<T>.valueOf(value: T) {
            values[name] = value
        }
    }

    public operator fun plus(other: Attributes): Attributes = Attributes(values + other.values)

    public operator fun get(name: String): Any? = values[name]

    override fun toString(): String = values.toString()

    public companion object {
        public fun build(block: Builder.() -> Unit): Attributes = Attributes(Builder().apply(block).values)
    }
}
