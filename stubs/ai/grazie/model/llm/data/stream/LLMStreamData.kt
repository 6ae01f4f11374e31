// Stand-in for Grazie's stream parts.
package ai.grazie.model.llm.data.stream

/** A part of a model's streamed answer. */
public sealed class LLMStreamData

public data class LLMStreamText(val content: String) : LLMStreamData()

/** Opens a call where [id] and [name] are set; else continues the open call's arguments. */
public data class LLMStreamToolCall(val id: String?, val name: String?, val content: String) : LLMStreamData()

/** The quota after the answer, and what the answer [spent]. */
public data class LLMStreamQuotaMetaData(val updated: Quota?, val spent: Credit?) : LLMStreamData()

/** Credits left and at most, until [until] (epoch ms). */
public data class Quota(val current: Credit, val maximum: Credit, val until: Long)

public data class Credit(val amount: Double)
