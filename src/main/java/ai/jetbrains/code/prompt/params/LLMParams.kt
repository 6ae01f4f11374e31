package ai.jetbrains.code.prompt.params

/**
 * Parameters of a call; a null one is left to the executor's default.
 */
public data class LLMParams(val temperature: Double? = null, val caching: LLMCaching? = null) {
    /** These parameters, each one left null taken from [default]. */
    public fun default(default: LLMParams): LLMParams =
        LLMParams(temperature ?: default.temperature, caching ?: default.caching)
}
