// Stand-in for Grazie's text helper.
package ai.grazie.utils

/** Joins what [part] gives for each element. */
public fun <T> List<T>.text(part: (T) -> String): String = joinToString("", transform = part)
