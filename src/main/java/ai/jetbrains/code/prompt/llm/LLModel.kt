package ai.jetbrains.code.prompt.llm

/**
 * A model, known by its [id], and what it can do.
 */
public data class LLModel(val id: String, val capabilities: Set<LLMCapability> = emptySet())

/** What a model can take besides messages. */
public enum class LLMCapability { Temperature, Caching }
