package ch.deepslate.slatechat.core.format

/**
 * Word filter applied to chat text.
 *
 * Two rule types are supported:
 *  - blocked words: list of words/phrases. Each occurrence (matched case-insensitively) is
 *    replaced with asterisks of the same length (`*` per character).
 *  - replacements: list of `"from->to"` strings. Each occurrence (case-insensitive) is
 *    replaced with the `to` value.
 *
 * All matching rules are applied in order. Word boundaries are not enforced.
 */
object ChatFilter {

    data class Result(val text: String, val events: List<Event>)

    /**
     * One audit entry produced when a filter rule matched. `reason` is `"blocked"` (replaced
     * with asterisks) or `"replace"` (rewritten to a different word).
     */
    data class Event(val reason: String, val detail: String, val original: String)

    /**
     * Applies the blocked words first, then the `"from->to"` replacements, to [text].
     */
    fun apply(
        text: String,
        blockedWords: List<String>,
        replacements: List<String>
    ): Result {
        var value = text
        val events = mutableListOf<Event>()
        /**
         * Every event records the unfiltered input, not the text left by earlier rules.
         */
        val original = text

        for (word in blockedWords) {
            if (value.contains(word, ignoreCase = true)) {
                // Masks every occurrence with no boundary check, so "bad" turns "BADge" into
                // "***ge".
                value = value.replace(word, "*".repeat(word.length), ignoreCase = true)
                events += Event("blocked", word, original)
            }
        }

        /**
         * Replacements see already masked text, so a "from" containing a blocked word no longer
         * matches.
         */
        for (rule in replacements) {
            val parts = rule.split("->", limit = 2)
            // Rules without "->" are skipped silently; limit 2 keeps any later "->" inside "to".
            if (parts.size != 2) continue
            val (from, to) = parts
            if (value.contains(from, ignoreCase = true)) {
                value = value.replace(from, to, ignoreCase = true)
                events += Event("replace", "$from->$to", original)
            }
        }
        return Result(value, events)
    }
}
