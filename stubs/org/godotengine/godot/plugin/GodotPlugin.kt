// Stands in for the Godot engine's plugin base class.
package org.godotengine.godot.plugin

import org.godotengine.godot.Godot

abstract class GodotPlugin(private val godot: Godot) {

    abstract fun getPluginName(): String

    abstract fun getPluginSignals(): Set<SignalInfo>

    protected val activity get() = godot.getActivity()

    /** Hands a declared signal whose arguments match its parameter types to the game's side. */
    protected fun emitSignal(name: String, vararg args: Any) {
        val types = getPluginSignals().find { it.name == name }?.paramTypes
        require(types != null && types.size == args.size && types.indices.all { types[it].isInstance(args[it]) }) {
            "Signal $name is not declared with these arguments"
        }
        // Queues the signal for tests instead of passing it to the engine as Godot does.
        godot.signals.put(name to args.toList())
    }
}
