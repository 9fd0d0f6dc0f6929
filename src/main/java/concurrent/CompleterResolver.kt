package concurrent

/**
 * Runs once, as the future is created, to hand over its completer.
 */
fun interface CompleterResolver {
    // Returns a tag that names what the future waits for.
    fun attachCompleter(completer: FutureCompleter): Any
}
