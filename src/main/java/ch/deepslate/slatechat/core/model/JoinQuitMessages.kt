package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.MineDownConverter
import ch.deepslate.slatechat.core.format.MiniMessageRenderer
import ch.deepslate.slatechat.core.integrations.ItemsAdderBridge
import ch.deepslate.slatechat.core.integrations.PaperSelectorResolver
import me.clip.placeholderapi.PlaceholderAPI
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * Builds the join/quit broadcast for a player from the join/quit config, running it
 * through the SlateChat formatting pipeline (PlaceholderAPI -> MineDown -> ItemsAdder
 * font-images -> MiniMessage -> paper-selector).
 *
 * Paths: `joinquit.join` (returning player), `joinquit.first_join` (first-time
 * joiner, i.e. before [Player.hasPlayedBefore]), `joinquit.quit`. Supported
 * placeholders: `<player>`, `<online>`, `<max>`, plus PlaceholderAPI. Any path
 * missing or blank in the config means "no custom broadcast for this event".
 */
object JoinQuitMessages {

    private const val BYPASS_PERMISSION = "chat.join.bypass"

    fun join(player: Player): Component? {
        if (player.hasPermission(BYPASS_PERMISSION)) return null
        val path = if (player.hasPlayedBefore()) "join" else "first_join"
        return render(player, path)
    }

    fun quit(player: Player): Component? {
        if (player.hasPermission(BYPASS_PERMISSION)) return null
        return render(player, "quit")
    }

    private fun render(player: Player, path: String): Component? {
        val template = SlateChat.joinQuitConfig.getString("joinquit.$path") ?: return null
        if (template.isBlank()) return null

        val raw = template
            .replace("<player>", player.name)
            .replace("<online>", Bukkit.getOnlinePlayers().size.toString())
            .replace("<max>", Bukkit.getMaxPlayers().toString())
        val withPlaceholders = PlaceholderAPI.setPlaceholders(player, raw)
        val withMinedown = MineDownConverter.convert(withPlaceholders, player)
        val withItemsAdder = ItemsAdderBridge.applyFontImages(player, withMinedown)
        val rendered = MiniMessageRenderer.render(withItemsAdder)
        return PaperSelectorResolver.resolve(rendered, player)
    }
}
