/*
 * Runs a sign-in the way Godot's side would and waits for its answer. nextSignal alternates short
 * polls of the stub's signal queue with draining Robolectric's paused main looper, so results
 * posted to the main thread can run and emit their signal.
 */
package de.p2d2.infinimon.googlesignin

import android.app.Activity
import java.util.concurrent.TimeUnit
import org.godotengine.godot.Godot
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Waits up to 10 s for the next signal, running the main looper meanwhile. */
fun Godot.nextSignal(): Pair<String, List<Any>> {
    // 1000 polls of 10 ms give the 10 s limit, and a signal that is already queued returns at
    // once.
    repeat(1000) {
        signals.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        ShadowLooper.idleMainLooper()
    }
    error("No signal")
}

/** Does Godot's part: calls signIn with -Dclient and prints the signal (see README.md). */
@RunWith(RobolectricTestRunner::class)
class GodotHostExample {
    @Test
    fun start() {
        val godot = Godot(Robolectric.buildActivity(Activity::class.java).setup().get())
        (godot.getPlugin("GoogleSignIn") as GoogleSignInPlugin).signIn(System.getProperty("client", ""))
        val (signal, arguments) = godot.nextSignal()
        println("$signal $arguments")
    }
}
