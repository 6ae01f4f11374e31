package ai.jetbrains.code.prompt.executor.model

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message
import kotlinx.coroutines.flow.Flow

/**
 * Runs prompts on a model.
 */
public interface CodePromptExecutor {
    /** The answer's text. */
    public suspend fun execute(prompt: Prompt): String

    /** The model's calls of [tools], or its text as one assistant message. */
    public suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response>

    /** The answer's text as it streams. */
    public suspend fun executeStreaming(prompt: Prompt): Flow<String>

    /** The quota as last reported. */
    public suspend fun getQuotaInfo(): PromptExecutionQuotaStats
}
