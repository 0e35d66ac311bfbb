/*
 * Drives GoogleSignInPlugin through the stub Godot and the credential-manager shadow. Each test
 * sets device system properties, calls signIn and reads the one signal that comes back. token
 * decodes the JWT's middle segment so that assertions compare its JSON payload, and clear removes
 * the properties after every test so they cannot leak into the next.
 */
package de.p2d2.infinimon.googlesignin

import android.app.Activity
import android.os.Bundle
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import java.util.Base64
import org.godotengine.godot.Godot
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleSignInPluginTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup()
    private val godot = Godot(activity.get())
    private val plugin = godot.getPlugin("GoogleSignIn") as GoogleSignInPlugin

    /**
     * The properties are set before signIn because the shadow reads them when it answers.
     */
    private fun signIn(client: String, vararg device: Pair<String, String>): Pair<String, List<Any>> {
        device.forEach { System.setProperty(it.first, it.second) }
        plugin.signIn(client)
        return godot.nextSignal()
    }

    /** The signal's name and the payload of its token. */
    private fun token(signal: Pair<String, List<Any>>) =
        signal.first + String(Base64.getUrlDecoder().decode(signal.second[0].toString().split('.')[1]))

    @After
    fun clear() = listOf("accounts", "authorized", "pick").forEach { System.clearProperty(it) }

    @Test
    fun loadsPluginWithItsSignals() =
        assertEquals(listOf("signed_in", "sign_in_failed", "sign_in_cancelled"), plugin.getPluginSignals().map { it.name })

    @Test
    fun signsInPickedAccount() = assertEquals(
        """signed_in{"aud":"id","sub":"b@x","email":"b@x"}""",
        token(signIn("id", "accounts" to "a@x,b@x", "pick" to "b@x")),
    )

    @Test
    fun signsInAuthorizedAccountSilently() = assertEquals(
        """signed_in{"aud":"id","sub":"a@x","email":"a@x"}""",
        token(signIn("id", "accounts" to "a@x,b@x", "authorized" to "a@x")),
    )

    /**
     * With an account but no `pick`, the shadow answers that the picker was closed, and the cancel
     * signal carries no arguments.
     */
    @Test
    fun closedPickerCancels() = assertEquals("sign_in_cancelled" to listOf<Any>(), signIn("id", "accounts" to "a@x"))

    /**
     * Without `accounts`, the shadow answers TYPE_NO_CREDENTIAL, so the expected text is that type
     * followed by the shadow's message.
     */
    @Test
    fun noAccountFails() = assertEquals(
        "sign_in_failed" to listOf("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL: No Google account"),
        signIn("id"),
    )

    @Test
    fun failsAtOnceWithoutClientIdOrActivity() {
        assertEquals("sign_in_failed" to listOf("Keine Client-ID"), signIn(""))
        // A destroyed activity makes the stub Godot return null for it, so the second call fails
        // for that reason.
        activity.destroy()
        assertEquals("sign_in_failed" to listOf("Keine Activity"), signIn("id"))
    }

    @Test
    fun otherCredentialFails() {
        // handleResult is private, so reflection feeds it a credential type that the shadow never
        // returns.
        GoogleSignInPlugin::class.java.getDeclaredMethod("handleResult", GetCredentialResponse::class.java)
            .apply { isAccessible = true }
            .invoke(plugin, GetCredentialResponse(CustomCredential("other", Bundle())))
        assertEquals("sign_in_failed" to listOf("Unerwartete Anmeldeart: other"), godot.nextSignal())
    }
}
