package ch.deepslate.slatechat.core.integrations

/** SoftDependency<br><br>
 *
 * Used to catch the Exceptions when optional plugins are not installed, and you still want your logic to run.
 * */
object SoftDependency {
    /**
     * Inline, so return@tryOrElse in callers ends the block with that value. Errors are not
     * caught.
     */
    inline fun <T> tryOrElse(orElse: T, block: () -> T): T =
        try {
            block()
        } catch (_: ClassNotFoundException) {
            orElse
        } catch (_: Exception) {
            orElse
        }
}
