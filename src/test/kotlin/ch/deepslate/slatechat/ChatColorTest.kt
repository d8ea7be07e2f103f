/*
 * Drives the /chatcolor menu and the hex picker through scripted console lines on StandIn,
 * checking the inventory, anvil and chat output, and separately checks HexColorMenu.parseHex.
 */
package ch.deepslate.slatechat

import ch.deepslate.slatechat.gui.HexColorMenu
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ChatColorTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the menu and the hex picker set the chat colour, which is kept across a restart`() {
        val server = StandIn(dir)
        // Slot 10 sets dark blue, 34 resets, and 33 opens the hex anvil, where invalid text leaves
        // no result and slot 2 takes a valid one. The console gets the players-only reply.
        val out = server.run(
            "join Alice", "cmd console chatcolor", "cmd Alice chatcolor", "click Alice 10", "chat Alice blue",
            "cmd Alice chatcolor", "click Alice 34", "chat Alice plain",
            "cmd Alice chatcolor", "click Alice 33", "type Alice zzz", "type Alice 4dc3ff", "click Alice 2", "chat Alice hex",
            "cmd Alice chatcolor", "click Alice 33", "close Alice",
        )
        assertHas(out, "[console] <red>Only players can execute this command!")
        assertHas(out, "[Alice inventory] <dark_gray>Choose your chat color")
        assertHas(out, "[Alice inventory] 10: <dark_blue>Dark Blue (LEATHER_CHESTPLATE)")
        assertHas(out, "[Alice inventory] 33: <yellow>Custom hex color... (BOOK)")
        assertHas(out, "[Alice inventory] 34: <gray>Reset to default (BARRIER)")
        assertHas(out, "[Alice] <green>Your chat color has been changed.")
        assertHas(out, "<!obfuscated><dark_blue>blue")
        assertHas(out, "[Alice] <green>Your chat color has been reset.")
        assertHas(out, "<!obfuscated>plain")
        assertHas(out, "[Alice inventory] <dark_gray>Type a hex color")
        assertHas(out, "[Alice anvil result] none")
        assertHas(out, "[Alice anvil result] <#4DC3FF>#4DC3FF (LEATHER_CHESTPLATE)")
        assertHas(out, "<!obfuscated><#4DC3FF>hex")
        // Closing the hex picker gives the player no item back.
        assertLacks(out, "[Alice gets back")

        // A second run starts a fresh server on the same folder, so this shows the colour was
        // saved to color.yml.
        assertHas(server.run("join Alice", "chat Alice again"), "<!obfuscated><#4DC3FF>again")
    }

    @Test
    fun `menu clicks route by slot and by the hex_picker setting`() {
        val server = StandIn(dir)
        // Slot 0 is filler: it neither closes the menu nor sends a confirmation.
        val filler = server.run("join Alice", "cmd Alice chatcolor", "click Alice 0")
        assertLacks(filler, "closes inventory")
        assertLacks(filler, "[Alice] <green>")

        // With hex_picker set to custom, slot 33 closes the menu and runs hex_picker_command,
        // which here is the wiki subcommand.
        server.edit("color.yml", "hex_picker: true", "hex_picker: custom")
        server.edit("color.yml", "hex_picker_command: \"\"", "hex_picker_command: \"/slatechat wiki\"")
        val custom = server.run("join Alice", "cmd Alice chatcolor", "click Alice 33")
        assertHas(custom, "[Alice closes inventory]")
        assertHas(custom, "[Alice] <green>Documentation:")

        server.edit("color.yml", "hex_picker: custom", "hex_picker: false")
        // With hex_picker set to false, slot 33 is left out of the menu.
        assertLacks(server.run("join Alice", "cmd Alice chatcolor"), "33: ")
    }

    @Test
    fun `parseHex takes six hex digits with or without a hash`() {
        // The hash and the outer spaces are dropped and case is kept. Seven digits, non-hex
        // letters and blank input all give null.
        assertEquals("4DC3ff", HexColorMenu.parseHex(" #4DC3ff "))
        assertEquals("4dc3ff", HexColorMenu.parseHex("4dc3ff"))
        assertNull(HexColorMenu.parseHex("#4DC3FF0"))
        assertNull(HexColorMenu.parseHex("zzzzzz"))
        assertNull(HexColorMenu.parseHex("  "))
    }
}
