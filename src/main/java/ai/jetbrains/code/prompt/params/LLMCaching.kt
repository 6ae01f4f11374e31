package ai.jetbrains.code.prompt.params

import ai.jetbrains.code.prompt.dsl.Prompt

/** Asks the model to cache the prompts it is given. */
public object LLMCaching {
    /** One point over the whole prompt, for the next one to start from. */
    public fun getCachePoints(prompt: Prompt, tools: List<String>): List<CachePoint> =
        listOf(CachePoint(tools, prompt.messages.size))
}

/** The cache covers [tools] and the first [messages] messages. */
public data class CachePoint(val tools: List<String>, val messages: Int)
