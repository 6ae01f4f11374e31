/*
 * Maps the prompt layer's types onto the gateway client's: a model becomes its profile id, a
 * prompt's messages become a chat in the same order, and call parameters become attributes. A tool
 * call goes out in the assistant role with its id and tool name kept, and attributes carry only
 * what the model's capabilities allow.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatRole
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.llm.LLMCapability
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams

/** The gateway's profile of this model. */
public fun LLModel.toProfileID(): LLMProfileID = LLMProfileID(id)

/** The messages as the gateway's chat. */
public fun Prompt.toLLMChat(): LLMChat = LLMChat(messages.map {
    // The when covers every Message subclass, so adding one fails to compile here until it is
    // given a role.
    when (it) {
        is Message.User -> LLMChatMessage(LLMChatRole.User, it.content)
        is Message.Assistant -> LLMChatMessage(LLMChatRole.Assistant, it.content)
        is Message.Tool.Call -> LLMChatMessage(LLMChatRole.Assistant, it.content, it.id, it.tool)
    }
})

/** The temperature as an attribute, for a [model] that takes one. */
public fun LLMParams.toAttributes(model: LLModel): Attributes = Attributes.build {
    if (temperature != null && LLMCapability.Temperature in model.capabilities) {
        Attributes.Key<Double>("temperature").valueOf(temperature)
    }
}
