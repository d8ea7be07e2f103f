package ch.deepslate.slatechat.core.model

import java.util.UUID
import kotlin.math.sqrt

/**
 * Decides whether a candidate recipient is close enough to a sender to receive a range-scoped
 * message.
 *
 * Kept free of Bukkit types so the pure range predicate can be exercised on its own.
 */
object RecipientEligibility {
    /**
     * A player's standing. [worldId] identifies the world the player is in; [x], [y] and [z] are
     * its coordinates.
     */
    data class Position(val worldId: UUID, val x: Double, val y: Double, val z: Double)

    /**
     * True when [candidate] is in the same world as [sender] and no more than [radius] blocks away.
     * A world mismatch is always a rejection.
     */
    fun isWithinRadius(sender: Position, candidate: Position, radius: Int): Boolean {
        /**
         * Coordinates from different worlds share no space, so the world check must come before
         * any distance math.
         */
        if (sender.worldId != candidate.worldId) return false
        val dx = sender.x - candidate.x
        val dy = sender.y - candidate.y
        val dz = sender.z - candidate.z
        /**
         * Inclusive bound: dx=3, dy=0, dz=4 gives a distance of 5, which passes for radius 5.
         */
        return sqrt(dx * dx + dy * dy + dz * dz) <= radius
    }
}
