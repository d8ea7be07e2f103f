// Stand-in for Brigadier: the command interface and a dispatcher that parses and runs a tree.
package com.mojang.brigadier

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int

    companion object {
        const val SINGLE_SUCCESS = 1
    }
}

class CommandDispatcher<S> {
    private val roots = LinkedHashMap<String, CommandNode<S>>()

    /**
     * Maps any label to the given node, which lets aliases share it; Brigadier's register takes a
     * builder and uses its literal.
     */
    fun register(label: String, node: CommandNode<S>) {
        roots[label] = node
    }

    /** Runs [input]; false when no command of that name is visible to [source]. */
    fun execute(input: String, source: S): Boolean {
        val label = input.substringBefore(' ')
        // Unknown or hidden roots give false, and bad input below them an
        // IllegalArgumentException, where Brigadier throws CommandSyntaxException.
        var node = roots[label]?.takeIf { it.requirement.test(source) } ?: return false
        val arguments = mutableMapOf<String, String>()
        var rest = input.substringAfter(' ', "")
        while (rest.isNotEmpty()) {
            val word = rest.substringBefore(' ')
            node = node.visibleChildren(source).firstOrNull { it.accepts(word) }
                ?: throw IllegalArgumentException("Incorrect argument for command: $input")
            val value = if (node.greedy) rest else word
            if (node !is LiteralCommandNode) arguments[node.name] = value
            rest = rest.removePrefix(value).removePrefix(" ")
        }
        val command = node.command ?: throw IllegalArgumentException("Unknown or incomplete command: $input")
        command.run(CommandContext(source, arguments))
        return true
    }

    /** Suggestions for the word being typed at the end of [input]. */
    fun suggest(input: String, source: S): List<String> {
        val label = input.substringBefore(' ')
        if (' ' !in input) return roots.filter { it.key.startsWith(label) && it.value.requirement.test(source) }.keys.toList()
        var node = roots[label]?.takeIf { it.requirement.test(source) } ?: return emptyList()
        val arguments = mutableMapOf<String, String>()
        var start = label.length + 1
        while (true) {
            val rest = input.substring(start)
            val word = rest.substringBefore(' ')
            val children = node.visibleChildren(source)
            if (' ' !in rest || children.any { it.greedy }) {
                return children.flatMap { child ->
                    val builder = SuggestionsBuilder(input, start)
                    val provider = child.suggestions
                    if (provider != null) return@flatMap provider.getSuggestions(CommandContext(source, arguments), builder).join().list
                    if (child is LiteralCommandNode && child.name.startsWith(rest)) listOf(child.name) else emptyList()
                }
            }
            node = children.firstOrNull { it.accepts(word) } ?: return emptyList()
            if (node !is LiteralCommandNode) arguments[node.name] = word
            start += word.length + 1
        }
    }

    private fun CommandNode<S>.visibleChildren(source: S) = children.filter { it.requirement.test(source) }
}
