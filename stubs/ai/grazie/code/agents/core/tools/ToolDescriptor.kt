// Stand-in for Grazie's tool descriptor.
package ai.grazie.code.agents.core.tools

/** A tool that a model may call. */
public data class ToolDescriptor(val name: String)
