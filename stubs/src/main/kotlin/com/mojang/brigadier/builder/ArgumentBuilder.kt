// Stand-in for Brigadier's builders.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode
import java.util.function.Predicate

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    protected var requirement: Predicate<S> = Predicate { true }
    protected var command: Command<S>? = null
    protected val arguments = mutableListOf<CommandNode<S>>()

    @Suppress("UNCHECKED_CAST")
    private val self get() = this as T

    fun then(argument: ArgumentBuilder<S, *>): T = self.also { arguments += argument.build() }
    fun requires(requirement: Predicate<S>): T = self.also { this.requirement = requirement }
    fun executes(command: Command<S>): T = self.also { this.command = command }
    abstract fun build(): CommandNode<S>
}

class LiteralArgumentBuilder<S>(private val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun build() = LiteralCommandNode(literal, requirement, command, arguments)
}

class RequiredArgumentBuilder<S>(private val name: String, private val type: StringArgumentType) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S>>() {
    private var suggestions: SuggestionProvider<S>? = null

    fun suggests(provider: SuggestionProvider<S>) = also { suggestions = provider }
    /**
     * Gives a plain CommandNode, where Brigadier builds an ArgumentCommandNode.
     */
    override fun build() = CommandNode(name, requirement, command, arguments, type, suggestions)
}
