// Stands in for the Godot engine's signal declaration.
package org.godotengine.godot.plugin

/**
 * Unlike Godot's SignalInfo, it does not reject an empty name.
 */
class SignalInfo(val name: String, vararg val paramTypes: Class<*>)
