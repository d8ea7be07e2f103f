/*
 * Posts text to the DiscordSRV channel linked to a game channel name through reflection, so
 * nothing happens when DiscordSRV is absent or any call throws.
 */
package ch.deepslate.slatechat.core.integrations

object DiscordSrvBridge {

    fun send(content: String, channelName: String) {
        SoftDependency.tryOrElse(Unit) {
            val discordSrvClass = Class.forName("github.scarsz.discordsrv.DiscordSRV")
            val discordSrv = discordSrvClass.getMethod("getPlugin").invoke(null)
            val textChannel = discordSrvClass
                .getMethod("getDestinationTextChannelForGameChannelName", String::class.java)
                .invoke(discordSrv, channelName)

            // An unmapped channel name yields null, and the message is then dropped without an
            // error.
            if (textChannel == null) return@tryOrElse
            textChannel.javaClass.getMethod("sendMessage", CharSequence::class.java)
                .invoke(textChannel, content)
                .let { msgAction -> msgAction.javaClass.getMethod("queue").invoke(msgAction) }
        }
    }
}
