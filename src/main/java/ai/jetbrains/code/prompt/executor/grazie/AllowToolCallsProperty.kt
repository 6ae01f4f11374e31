package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.utils.attributes.Attributes

/** The tools that the model may call. */
public val AllowToolCallsProperty: Attributes.Key<List<ToolDescriptor>> = Attributes.Key("allow_tool_calls")
