package installer

/**
 * Runs request steps one after the other: each step starts when the one before reports
 * PERFORM_NEXT; ERROR or FINISH ends the chain.
 */
class RequestBuilder {
    private val steps = mutableListOf<RequestHandler<*>>()

    fun add(step: RequestHandler<*>): RequestBuilder {
        steps.add(step)
        return this
    }

    fun execute() {
        Runner(steps.iterator()).handle(RequestHandler.ActionKind.PERFORM_NEXT)
    }

    private class Runner(private val steps: Iterator<RequestHandler<*>>) : ActionState {
        override fun handle(kind: RequestHandler.ActionKind) {
            if (kind == RequestHandler.ActionKind.PERFORM_NEXT && steps.hasNext()) {
                steps.next().run(this)
            }
        }
    }
}
