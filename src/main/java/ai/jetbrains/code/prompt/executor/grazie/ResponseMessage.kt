/*
 * Wraps response messages in a function that renders them as labelled text.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.jetbrains.code.prompt.message.Message

internal class ResponseMessage(private val response: List<Message.Response>) : () -> String {
    /**
     * The list's own toString supplies the bracketed, comma-separated element text.
     */
    override fun invoke(): String = "Response: $response"
}
