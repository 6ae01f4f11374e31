// Stand-in for Grazie's prompt id.
package ai.grazie.model.llm.prompt

/** The name a prompt is sent under. */
public data class LLMPromptID(val id: String)
