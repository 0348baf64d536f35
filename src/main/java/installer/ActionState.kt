package installer

/** Where a step of a request chain reports how it ended. */
interface ActionState {
    fun handle(kind: RequestHandler.ActionKind)
}
