/*
 * Calls Paper's component resolution through reflection, passing the player as both command sender
 * and entity, and returns the input unchanged when Paper's API is absent or the call throws.
 */
package ch.deepslate.slatechat.core.integrations

import net.kyori.adventure.text.Component
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Player

/** Resolves entity selectors such as @p in a component in the context of the sender **/
object PaperSelectorResolver {

    fun resolve(input: Component, sender: Player): Component =
        SoftDependency.tryOrElse(input) {
            Class.forName("io.papermc.paper.text.PaperComponents")
                .getMethod(
                    "resolveWithContext",
                    Component::class.java,
                    CommandSender::class.java,
                    Entity::class.java,
                    Boolean::class.javaPrimitiveType,
                )
                .invoke(null, input, sender, sender, true) as Component
        }
}
