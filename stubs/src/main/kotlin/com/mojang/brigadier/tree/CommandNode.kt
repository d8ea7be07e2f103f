// Stand-in for Brigadier's command tree: a literal, or a string argument (type set).
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import java.util.function.Predicate

open class CommandNode<S>(
    val name: String,
    val requirement: Predicate<S>,
    val command: Command<S>?,
    val children: List<CommandNode<S>>,
    private val type: StringArgumentType? = null,
    val suggestions: SuggestionProvider<S>? = null,
) {
    val greedy get() = type?.greedy == true

    /**
     * An argument node takes any non-empty word, where Brigadier's word() allows only
     * unquoted-string characters.
     */
    fun accepts(word: String) = if (type == null) word == name else word.isNotEmpty()
}

class LiteralCommandNode<S>(name: String, requirement: Predicate<S>, command: Command<S>?, children: List<CommandNode<S>>) :
    CommandNode<S>(name, requirement, command, children)
