// Stands in for the Godot engine: loads the plugins that the app's manifest names and queues their
// signals for the game's side.
package org.godotengine.godot

import android.app.Activity
import android.content.pm.PackageManager
import java.util.concurrent.LinkedBlockingQueue
import org.godotengine.godot.plugin.GodotPlugin

class Godot(private val gameActivity: Activity) {

    /** Each emitted signal: its name and arguments. */
    val signals = LinkedBlockingQueue<Pair<String, List<Any>>>()

    private val plugins = gameActivity.packageManager
        .getApplicationInfo(gameActivity.packageName, PackageManager.GET_META_DATA).metaData.let { data ->
            data.keySet().filter { it.startsWith("org.godotengine.plugin.v2.") }.map {
                // A class that fails to load throws here, whereas Godot's plugin registry logs it
                // and skips it.
                Class.forName(data.getString(it)).getConstructor(Godot::class.java).newInstance(this) as GodotPlugin
            }.associateBy { it.getPluginName() }
        }

    fun getPlugin(name: String) = plugins[name]

    /** Null once the game's activity is destroyed. */
    fun getActivity() = gameActivity.takeUnless { it.isDestroyed }
}
