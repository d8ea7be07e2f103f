// Stand-in for DiscordSRV: the plug-in that the console line `plugin DiscordSRV CHANNEL…` makes present, with a
// Discord channel linked to each game channel name; what it is asked to send is printed.
package github.scarsz.discordsrv

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin

class DiscordSRV(private val linked: List<String>) : Plugin {
    override val name = "DiscordSRV"
    override val isEnabled = true

    fun getDestinationTextChannelForGameChannelName(channel: String): TextChannel? = if (channel in linked) TextChannel(channel) else null

    companion object {
        @JvmStatic
        fun getPlugin() = Bukkit.getPluginManager().getPlugin("DiscordSRV") as? DiscordSRV
    }
}

class TextChannel(private val name: String) {
    fun sendMessage(text: CharSequence) = MessageAction { Bukkit.server.out("[DiscordSRV #$name] $text") }
}

class MessageAction(private val send: () -> Unit) {
    fun queue() = send()
}
