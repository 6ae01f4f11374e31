// Stand-in for Grazie's chat.
package ai.grazie.model.llm.chat.v5

/** The messages sent to a model. */
public data class LLMChat(val messages: List<LLMChatMessage>)

/** A message, with the tool call's id and tool name where it is a call. */
public data class LLMChatMessage(
    val role: LLMChatRole,
    val text: String,
    val toolCallId: String? = null,
    val toolName: String? = null
)

public enum class LLMChatRole { User, Assistant }
