// Stand-in for Grazie's API gateway client and the LLM behind it.
package ai.grazie.api.gateway.client

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.*
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.IOException

/**
 * Answers the last message: a line starting with a tool of "allow_tool_calls" calls it with the rest
 * as arguments, streamed 8 characters a part; else the words come back. Then the quota: a credit a
 * character. The first [failures] calls throw, as an unreachable gateway would.
 */
public class SuspendableAPIGatewayClient(private var failures: Int = 0) {
    private val maximum = 1000.0
    private var left = maximum
    private val until = System.currentTimeMillis() + 86_400_000

    public fun llm(): SuspendableAPIGatewayClient = this

    public fun v8(): SuspendableAPIGatewayClient = this

    public fun chat(prompt: LLMPromptID, profile: LLMProfileID, chat: LLMChat, attributes: Attributes): Flow<LLMStreamData> = flow {
        if (failures > 0) {
            failures--
            throw IOException("Gateway out of reach")
        }
        val text = chat.messages.last().text
        val tools = (attributes["allow_tool_calls"] as? List<*>).orEmpty().map { (it as ToolDescriptor).name }
        val calls = text.lines().mapNotNull { line -> tools.find { line.startsWith(it) }?.let { it to line.removePrefix(it).trim() } }
        var spent = 0
        if (calls.isEmpty()) {
            text.split(Regex("(?<=\\s)")).forEach { emit(LLMStreamText(it)) }
            spent = text.length
        }
        calls.forEachIndexed { i, (name, arguments) ->
            emit(LLMStreamToolCall("call-$i", name, ""))
            arguments.chunked(8).forEach { emit(LLMStreamToolCall(null, null, it)) }
            spent += arguments.length
        }
        left -= spent
        emit(LLMStreamQuotaMetaData(Quota(Credit(left), Credit(maximum), until), Credit(spent.toDouble())))
    }
}
