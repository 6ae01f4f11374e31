package ai.jetbrains.code.prompt.dsl

import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams

/**
 * The [messages] sent to [model] under [id], with the call's [params].
 */
public data class Prompt(
    val messages: List<Message>,
    val id: String,
    val model: LLModel,
    val params: LLMParams = LLMParams()
)
