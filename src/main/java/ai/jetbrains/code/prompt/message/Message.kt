package ai.jetbrains.code.prompt.message

/**
 * A message of a prompt or of a model's answer.
 */
public sealed class Message {
    public abstract val content: String

    /** What a model answers. */
    public sealed class Response : Message()

    /** What the user says. */
    public data class User(override val content: String) : Message()

    /** The model's text answer. */
    public data class Assistant(override val content: String) : Response()

    /**
     * An object, so Tool is only a namespace: Tool.Call is a Response, Tool itself is not a
     * Message.
     */
    public object Tool {
        /** The model's call of [tool], with its arguments in [content]. */
        public data class Call(val id: String, val tool: String, override val content: String) : Response()
    }
}
