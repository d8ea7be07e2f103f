// Stand-in for Brigadier's suggestions.
package com.mojang.brigadier.suggestion

import com.mojang.brigadier.context.CommandContext
import java.util.concurrent.CompletableFuture

/**
 * Plain strings, without the text ranges that Brigadier's Suggestion objects carry.
 */
class Suggestions(val list: List<String>)

class SuggestionsBuilder(private val input: String, val start: Int) {
    val remaining: String = input.substring(start)
    private val result = mutableListOf<String>()

    fun suggest(text: String) = apply { result += text }
    fun createOffset(start: Int) = SuggestionsBuilder(input, start)
    fun buildFuture(): CompletableFuture<Suggestions> = CompletableFuture.completedFuture(Suggestions(result.toList()))
}

fun interface SuggestionProvider<S> {
    fun getSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions>
}
