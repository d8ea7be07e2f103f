/*
 * Completes a colon-prefixed last word against ItemsAdder font image names read by reflection;
 * without ItemsAdder, or if reflection fails, the builder returns with no suggestions.
 */
package ch.deepslate.slatechat.core.integrations

import ch.deepslate.slatechat.SlateChat
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture

/** Emoji suggestions for ItemsAdder font images.
 *
 * You type `:fi` -> every font image name starting with `fi` gets suggested as `:name:` **/
object EmojiSuggestions {

    fun suggest(builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        if (!SlateChat.isItemsAdder) return builder.buildFuture()

        val text = builder.remaining
        // With no space in the text, lastIndexOf gives -1, so the whole remaining text is the
        // word.
        val word = text.substring(text.lastIndexOf(' ') + 1)
        if (!word.startsWith(":")) return builder.buildFuture()
        val prefix = word.removePrefix(":")

        // A start of 5 with remaining "hi :fi" gives 5 + 2 + 1 = 8, so the suggestions replace
        // only ":fi".
        val wordStart = builder.start + text.lastIndexOf(' ') + 1
        val wordBuilder = builder.createOffset(wordStart)

        names().filter { it.startsWith(prefix, ignoreCase = true) }.sorted().forEach {
            wordBuilder.suggest(":$it:")
        }

        return wordBuilder.buildFuture()
    }

    fun names(): Set<String> = SoftDependency.tryOrElse(emptySet()) {
        val ids = Class.forName("dev.lone.itemsadder.api.FontImages.FontImageWrapper")
            .getMethod("getNamespacedIdsInRegistry")
            .invoke(null) as Set<*>
        // Keeps the part after the first colon; ids with no colon, or with nothing after it, are
        // dropped.
        ids.mapNotNullTo(HashSet()) { (it as String).substringAfter(':', "").ifEmpty { null } }
    }
}
