package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.SlateChat
import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The chat format rules: case rewriting, spam and flood checks. */
object MessageManager {
    private val lastMessages: MutableMap<UUID, String> = ConcurrentHashMap()

    fun formatLowerCase(words: Array<String>): List<String> = words.map { it.lowercase() }

    fun formatTitle(words: Array<String>): List<String> =
        words.map { word -> word.lowercase().replaceFirstChar { it.uppercase() } }

    /** True when one word, ignoring case, stands in the message more than `spam.max_repeats` times. */
    fun isSpam(words: Array<String>): Boolean {
        val maxRepeats = SlateChat.instance.config.getInt("modules.chatformat.spam.max_repeats", 3)
        return words.filter { it.isNotBlank() }.groupingBy { it.lowercase() }.eachCount().values.any { it > maxRepeats }
    }

    /** True when [text] equals, ignoring case, the last message recorded for [player]. */
    fun isFlood(player: Player, text: String): Boolean =
        lastMessages[player.uniqueId]?.equals(text, ignoreCase = true) == true

    fun setLastMessage(player: Player, text: String) {
        lastMessages[player.uniqueId] = text
    }
}
