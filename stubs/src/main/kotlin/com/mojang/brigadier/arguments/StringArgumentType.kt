// Stand-in for Brigadier's StringArgumentType: one word, or the rest of the input.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.context.CommandContext

class StringArgumentType private constructor(val greedy: Boolean) {
    companion object {
        fun word() = StringArgumentType(false)
        fun greedyString() = StringArgumentType(true)
        fun getString(context: CommandContext<*>, name: String): String = context.arguments.getValue(name)
    }
}
