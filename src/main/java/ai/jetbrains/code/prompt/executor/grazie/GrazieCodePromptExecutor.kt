/*
 * Runs prompts through a gateway client's LLM chat endpoint and returns plain text, assembled tool
 * calls, or a flow of streamed text. Each non-streaming call turns the prompt into a prompt ID,
 * profile ID, chat and attributes (parameters merged with the executor's defaults, plus any cache
 * points). It then collects the whole response stream inside a retry block and picks text or
 * tool-call parts out of it. The tool-aware execute also writes the last quota metadata part into
 * quota stats guarded by a mutex, and getQuotaInfo reads them under that same mutex. Streaming
 * bypasses both the retry block and cache points.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.withRetry
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.text
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.cache.withCachePoints
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.executor.model.PromptExecutionQuotaStats
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.random.Random

/**
 * The default parameters are merged into each prompt's own params. The retries count is passed to
 * withRetry, which only the non-streaming calls use.
 */
public class GrazieCodePromptExecutor(
    private val client: SuspendableAPIGatewayClient,
    private val default: LLMParams,
    private val retries: Int = 0
) : CodePromptExecutor {

    private val quotaLock = Mutex()
    /**
     * Every read and write of this field happens inside quotaLock.
     */
    private var quotaStats: PromptExecutionQuotaStats = PromptExecutionQuotaStats()

    public companion object {
        private val logger = LoggerFactory.create("ai.jetbrains.code.prompt.executor.CodePromptExecutor")

        // The number is drawn from zero up to, but not including, Long.MAX_VALUE and printed in
        // base 36, so 35 gives "tool-z".
        private fun randomToolId(): String = "tool-${Random.nextLong(0, Long.MAX_VALUE).toString(36)}"
    }

    override suspend fun getQuotaInfo(): PromptExecutionQuotaStats {
        return quotaLock.withLock {
            // Copying under the same lock as the updates means a caller never sees a partly
            // updated set of quota fields.
            quotaStats.copy()
        }
    }

    override suspend fun execute(
        prompt: Prompt
    ): String {
        val model = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = getAttributes(prompt, emptyList())
        logger.debug { "Executing prompt: $prompt" }
        // Non-text parts contribute empty strings to the joined text. This overload leaves the
        // quota stats untouched.
        return call(id, model, chat, attributes).text { (it as? LLMStreamText)?.content ?: "" }
            .also {
                logger.debug { "Response: $it" }
            }
    }

    override suspend fun execute(
        prompt: Prompt, tools: List<ToolDescriptor>
    ): List<Message.Response> {
        val model = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = getAttributes(prompt, tools)
            .plus(
                Attributes.build {
                    AllowToolCallsProperty.valueOf(tools)
                }
            )
        logger.debug { "Executing with attributes: $attributes" }
        return call(id, model, chat, attributes).let { parts ->
            val toolCalls = parts.filterIsInstance<LLMStreamToolCall>()
            // When several quota parts arrive, only the last one counts.
            val quota = parts.filterIsInstance<LLMStreamQuotaMetaData>().lastOrNull()

            quotaLock.withLock {
                // Current credit, maximum and expiry are overwritten on every call, and they
                // become null when the response carries no quota part.
                quotaStats.currentCredit = quota?.updated?.current?.amount
                quotaStats.maxCredit = quota?.updated?.maximum?.amount
                // On the first recorded response, spent credits start from the reported spend;
                // afterwards each response's spent amount is added. A missing spent amount leaves
                // the total unchanged.
                quotaStats.spentCredits = if (quotaStats.spentCredits == null) {
                    quota?.spent?.amount
                } else if (quota?.spent?.amount != null) {
                    quotaStats.spentCredits!! + quota.spent!!.amount
                } else {
                    quotaStats.spentCredits
                }
                quotaStats.quotaExpirationTime = quota?.updated?.until
            }

            if (toolCalls.isNotEmpty()) {
                buildList {
                    // A part with both an id and a name starts a new call and closes the previous
                    // one. Parts with neither are appended to the current call's content. A
                    // continuation before any start fails with an error. For example, the parts
                    // (id, name f, "{\"x\"") and (no id, no name, ":1}") give one call to f with
                    // content "{\"x\":1}".
                    var maybeCall: Message.Tool.Call? = null
                    for (part in toolCalls) {
                        maybeCall = when {
                            part.id != null && part.name != null -> {
                                if (maybeCall != null) add(maybeCall)

                                // The call gets a freshly generated id rather than the id the part
                                // carried.
                                Message.Tool.Call(
                                    randomToolId(),
                                    part.name!!,
                                    part.content
                                )
                            }

                            maybeCall != null -> {
                                Message.Tool.Call(maybeCall.id, maybeCall.tool, maybeCall.content + part.content)
                            }

                            else -> error("Unexpected tool call part: $part\nCurrent: $maybeCall\nCollected calls: $this")
                        }
                    }
                    // The last call is still open when the loop ends, so it is added here.
                    if (maybeCall != null) add(maybeCall)
                }.fixed()
            } else {
                // A response with no tool-call parts becomes a single assistant message.
                listOf(Message.Assistant(parts.text { (it as? LLMStreamText)?.content ?: "" }))
            }
        }
            .also {
                logger.debug(ResponseMessage(it))
            }
    }

    override suspend fun executeStreaming(prompt: Prompt): Flow<String> {
        val model = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // No cache points are added here, unlike getAttributes.
        val attributes = prompt.params.default(default).toAttributes(prompt.model)
        logger.debug { "Executing streaming prompt: $prompt" }
        val response = client.llm().v8().chat(id, model, chat, attributes)
        logger.debug { "Streaming response: $response" }
        // Non-text parts become empty strings in the flow instead of being filtered out.
        return response.map { (it as? LLMStreamText)?.content ?: "" }
    }

    private suspend fun getAttributes(prompt: Prompt, tools: List<ToolDescriptor>): Attributes {
        val params = prompt.params.default(default)
        // When caching is unset, cachePoints is null and is passed on to withCachePoints as null.
        val cachePoints = params.caching?.getCachePoints(prompt, tools.map { it.name })
        return params.toAttributes(prompt.model).withCachePoints(cachePoints, prompt.model)
    }

    private suspend fun call(
        prompt: LLMPromptID,
        profile: LLMProfileID,
        chat: LLMChat,
        attributes: Attributes
    ): List<LLMStreamData> {

        return withRetry(
            retries,
            ClientRetryStrategy.exponential(Duration.seconds(1)),
            { true }
        ) {
            // The whole stream is collected inside the retried block. If the request is retried,
            // it starts from scratch and any parts already received are thrown away.
            client.llm().v8().chat(prompt, profile, chat, attributes).toList()
        }
    }

    /**
     * Only two shapes are repaired: empty content becomes "{}", and content not ending in '}' gets
     * one '}' appended, so "{\"a\":1" becomes "{\"a\":1}". Content missing more than one closing
     * brace is still not valid JSON after this.
     */
    private fun List<Message.Tool.Call>.fixed(): List<Message.Tool.Call> {
        return map {
            if (it.content.isEmpty()) {
                logger.warning { "Empty tool call message: $it. Fixing to empty JSON object." }
                Message.Tool.Call(it.id, it.tool, "{}")
            } else if (!it.content.endsWith('}')) {
                logger.warning { "Tool call content should be JSON object, but is: ${it.content}. Fixing to JSON object." }
                Message.Tool.Call(it.id, it.tool, it.content + '}')
            } else it
        }
    }
}
