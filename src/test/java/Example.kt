/*
 * Sends one prompt, the arguments joined by newlines, through each executor call in turn: a plain
 * answer, an answer with a search tool allowed, a streamed answer, then the quota.
 */
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.GrazieCodePromptExecutor
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.runBlocking

/** Runs each job on the gateway stand-in, the arguments a line each of the user's message. */
public fun main(args: Array<String>): Unit = runBlocking {
    val executor = GrazieCodePromptExecutor(SuspendableAPIGatewayClient(), LLMParams())
    val prompt = Prompt(listOf(Message.User(args.joinToString("\n"))), "example", LLModel("example"))
    println(executor.execute(prompt))
    println(executor.execute(prompt, listOf(ToolDescriptor("search"))))
    // Brackets mark where each streamed part starts and ends.
    executor.executeStreaming(prompt).collect { print("[$it]") }
    println()
    println(executor.getQuotaInfo())
}
