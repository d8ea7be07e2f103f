// Stand-in for Paper's PaperComponents: resolves selector components against the online players.
package io.papermc.paper.text

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.SelectorComponent
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity

object PaperComponents {
    @JvmStatic
    fun resolveWithContext(input: Component, context: CommandSender?, scoreboardSubject: Entity?, bypassPermissions: Boolean): Component {
        val self = if (input is SelectorComponent) Component.text(select(input.pattern(), context).joinToString(", ")).style(input.style()) else input
        return self.children(input.children().map { resolveWithContext(it, context, scoreboardSubject, bypassPermissions) })
    }

    /** `@a` and `@e` give every online player, `@s` and `@p` the context, anything else the player of that name. */
    private fun select(pattern: String, context: CommandSender?): List<String> = when (pattern) {
        "@a", "@e" -> Bukkit.getOnlinePlayers().map { it.name }
        "@s", "@p" -> listOfNotNull(context?.name)
        else -> listOfNotNull(Bukkit.getPlayerExact(pattern)?.name)
    }
}
