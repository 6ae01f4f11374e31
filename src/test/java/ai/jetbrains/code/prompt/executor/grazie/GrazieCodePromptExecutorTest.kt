/*
 * Checks GrazieCodePromptExecutor against a client that fails a set number of calls first. It
 * covers text answers, tool calls rebuilt from streamed parts, quota totals, streaming, retries,
 * and how capabilities shape attributes. Each executor gets its own client, so quota and failures
 * never carry over.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.cache.withCachePoints
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.llm.LLMCapability
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.CachePoint
import ai.jetbrains.code.prompt.params.LLMCaching
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.io.IOException
import kotlin.test.*

class GrazieCodePromptExecutorTest {
    private val tools = listOf(ToolDescriptor("search"), ToolDescriptor("open"))

    private fun prompt(text: String) = Prompt(listOf(Message.User(text)), "test", LLModel("model"))

    private fun executor(failures: Int = 0, retries: Int = 0) =
        GrazieCodePromptExecutor(SuspendableAPIGatewayClient(failures), LLMParams(), retries)

    @Test
    fun executeAnswersText() = runBlocking {
        assertEquals("hello there", executor().execute(prompt("hello there")))
    }

    @Test
    fun executeWithToolsJoinsCalls() = runBlocking {
        // Lines starting with a tool name are calls. The 17-character first arguments arrive in
        // parts of 8, 8 and 1 and are expected joined, `{"id":1` closed, and a bare name given {}.
        val calls = executor().execute(prompt("search {\"q\":\"long cats\"}\nopen {\"id\":1\nsearch"), tools)
            .map { it as Message.Tool.Call }
        val expected = listOf("search" to "{\"q\":\"long cats\"}", "open" to "{\"id\":1}", "search" to "{}")
        assertEquals(expected, calls.map { it.tool to it.content })
        // The client numbers calls call-0 and so on, so three distinct tool- ids show the executor
        // sets its own.
        assertEquals(3, calls.map { it.id }.filter { it.startsWith("tool-") }.toSet().size)
        assertEquals(listOf(Message.Assistant("no tool")), executor().execute(prompt("no tool"), tools))
    }

    @Test
    fun quotaSumsSpends() = runBlocking {
        val executor = executor()
        executor.execute(prompt("one"), tools)
        executor.execute(prompt("three"), tools)
        val quota = executor.getQuotaInfo()
        // Neither text names a tool, so they cost 3 and 5 credits: spent sums to 8, while current
        // is the last reported 1000 − 8 = 992.
        assertEquals(listOf(8.0, 992.0, 1000.0), listOf(quota.spentCredits, quota.currentCredit, quota.maxCredit))
    }

    @Test
    fun executeStreamingGivesParts() = runBlocking {
        val parts = executor().executeStreaming(prompt("a streamed answer")).toList()
        // The client splits after whitespace, so this answer arrives in three parts.
        assertTrue(parts.size > 1)
        assertEquals("a streamed answer", parts.joinToString(""))
    }

    @Test
    fun failedCallIsRetried() = runBlocking {
        assertEquals("hi", executor(failures = 1, retries = 1).execute(prompt("hi")))
        assertFailsWith<IOException> { executor(failures = 1).execute(prompt("hi")) }
        // assertFailsWith returns the exception; Unit keeps the test's result type Unit.
        Unit
    }

    @Test
    fun paramsAndAttributesFollowCapabilities() {
        assertEquals(LLMParams(0.5, LLMCaching), LLMParams(0.5).default(LLMParams(0.9, LLMCaching)))
        val plain = LLModel("plain")
        val able = LLModel("able", setOf(LLMCapability.Temperature, LLMCapability.Caching))
        val points = LLMCaching.getCachePoints(prompt("x"), listOf("search"))
        val attributes = LLMParams(0.5).toAttributes(able).withCachePoints(points, able)
        assertEquals(0.5, attributes["temperature"])
        assertEquals(listOf(CachePoint(listOf("search"), 1)), attributes["cache_points"])
        val none = LLMParams(0.5).toAttributes(plain).withCachePoints(points, plain)
        // The elvis lets one null check cover both keys.
        assertNull(none["temperature"] ?: none["cache_points"])
    }
}
