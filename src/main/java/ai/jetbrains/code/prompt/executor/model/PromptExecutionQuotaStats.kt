package ai.jetbrains.code.prompt.executor.model

/**
 * Credits left, at most and spent so far, and when the quota expires (epoch ms).
 */
public data class PromptExecutionQuotaStats(
    var currentCredit: Double? = null,
    var maxCredit: Double? = null,
    var spentCredits: Double? = null,
    var quotaExpirationTime: Long? = null
)
