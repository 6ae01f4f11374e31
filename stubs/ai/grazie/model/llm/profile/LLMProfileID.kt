// Stand-in for Grazie's model profile id.
package ai.grazie.model.llm.profile

/** The gateway's name of a model. */
public data class LLMProfileID(val id: String)
