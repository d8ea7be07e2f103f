/*
 * Runs one script with ItemsAdder and DiscordSRV announced through plugin lines, then runs it
 * again without them. It checks shortcodes, tab completion, the DiscordSRV channel mapping, menu
 * items and selector tags in both cases.
 */
package ch.deepslate.slatechat

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class IntegrationsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `ItemsAdder, DiscordSRV and selectors work when present and fall back when absent`() {
        val server = StandIn(dir)
        server.edit("config.yml", "discordsrv_send: false", "discordsrv_send: true")
        server.edit("color.yml", "color_item: \"\"", "color_item: \"ns:smile\"")
        server.edit("color.yml", "reset_item: \"\"", "reset_item: \"ns:unknown\"")
        val steps = arrayOf(
            "join Alice", "chat Alice hi :smile:", "tab Alice global hi :sm", "cmd Alice global to global", "cmd Alice chatcolor",
            "chat Alice <selector:@a>", "perm Alice +chat.advanced", "chat Alice <selector:@a> there",
        )
        // Each reload re-reads which plug-ins are present. The trade channel is added between the
        // reloads, so tab completion also covers a channel created on reload.
        val out = server.run(
            "plugin ItemsAdder ns:smile", "plugin DiscordSRV local", "cmd console slatechat reload",
            { server.edit("channels.yml", "staff:", "trade:\n  format: \"<message>\"\nstaff:") }, "cmd console slatechat reload",
            *steps, "tab Alice trade hi :sm",
        )
        assertHas(out, "[Alice] <gray>[L]</gray> Alice:", "hi \uE000")
        assertHas(out, "[Alice tab] :smile:")
        assertHas(out, "[DiscordSRV #local] [local] Alice: hi :smile:")
        // Only the local channel is mapped, so global chat is not forwarded.
        assertLacks(out, "[DiscordSRV #global]")
        assertHas(out, "[Alice inventory] 10: <dark_blue>Dark Blue (PAPER)")
        // The unknown reset item falls back to BARRIER, while the configured colour item turns
        // slot 10 into PAPER.
        assertHas(out, "[Alice inventory] 34: <gray>Reset to default (BARRIER)")
        // The selector tag renders only after chat.advanced is granted.
        assertHas(out, "[Alice] <gray>[L]</gray> Alice:", "Alice there")
        assertEquals(2, out.count { it == "[Alice tab] :smile:" })

        // Without the plugin lines, shortcodes stay as text and the menu items use their defaults.
        val absent = server.run(*steps)
        assertHas(absent, "[Alice] <gray>[L]</gray> Alice:", "hi :smile:")
        assertLacks(absent, "[Alice tab] :smile:")
        assertLacks(absent, "[DiscordSRV")
        assertHas(absent, "[Alice inventory] 10: <dark_blue>Dark Blue (LEATHER_CHESTPLATE)")
    }
}
