// Stands in for the Godot engine's mark of a method that the game's scripts call.
package org.godotengine.godot.plugin

/**
 * Applies to any target here, not only to methods as in Godot.
 */
annotation class UsedByGodot
