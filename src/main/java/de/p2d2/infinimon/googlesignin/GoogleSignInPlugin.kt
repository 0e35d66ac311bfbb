/*
 * Bridges Godot scripts to Android Credential Manager for Google sign-in. Godot calls signIn,
 * which checks its inputs and starts a silent request on the UI thread; request runs
 * getCredentialAsync, whose callbacks arrive on the shared single-thread executor. A failed silent
 * pass retries once as an interactive pass. Results go through handleResult, and every outcome
 * reaches the script as one of the three declared signals.
 */
package de.p2d2.infinimon.googlesignin

import android.content.Context

import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

import java.util.concurrent.Executors

import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Minimales Godot-Android-Plugin für Google Sign-In via modernem Credential Manager.
 *
 * API:
 *   plugin.signIn(server_client_id: String)
 *
 * Signale:
 *   signed_in(id_token: String)   — Erfolg; idToken an dein Backend
 *   sign_in_failed(error: String) — Fehlschlag
 *   sign_in_cancelled()           — Nutzer hat abgebrochen
 *
 * Verwendet androidx.credentials (CredentialManager) + com.google.android.libraries.identity.googleid.
 */
class GoogleSignInPlugin(godot: Godot) : GodotPlugin(godot) {

    /**
     * Compared with GetCredentialException.type in onError to tell a user cancel apart from other
     * failures.
     */
    private companion object {
        /**
         * Typ-String für den Fall, dass der Nutzer den Anmeldedialog abgebrochen hat.
         */
        const val CANCELLED = "android.credentials.GetCredentialException.TYPE_USER_CANCELED"
    }

    /**
     * Name under which Godot exposes this plugin to scripts.
     */
    override fun getPluginName() = "GoogleSignIn"

    /**
     * Signals must be declared here before emitSignal can raise them; the first two carry one
     * String argument each, sign_in_cancelled carries none.
     */
    override fun getPluginSignals(): Set<SignalInfo> = setOf(
        SignalInfo("signed_in", String::class.java),
        SignalInfo("sign_in_failed", String::class.java),
        SignalInfo("sign_in_cancelled"),
    )

    /**
     * Credential callbacks run on this single background thread, so results from successive
     * requests are handled one at a time.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Startet den Google-Sign-In-Flow.
     * @param serverClientId  OAuth 2.0 "Web Application"-Client-ID aus der Google Cloud Console.
     */
    @UsedByGodot
    fun signIn(serverClientId: String) {
        // Without an Activity there is nothing to host the credential UI, so the call fails at
        // once.
        val activity = activity ?: run {
            emitSignal("sign_in_failed", "Keine Activity")
            return
        }
        if (serverClientId.isEmpty()) {
            emitSignal("sign_in_failed", "Keine Client-ID")
            return
        }

        activity.runOnUiThread {
            // Erst nur bereits autorisierte Konten prüfen (stiller Anmeldeversuch).
            request(activity, serverClientId, filterByAuthorized = true)
        }
    }

    private fun request(context: Context, serverClientId: String, filterByAuthorized: Boolean) {
        // filterByAuthorized also drives auto-select: true limits the choice to accounts already
        // used with this app and may pick one without a prompt, false offers every Google account
        // on the device.
        val googleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId(serverClientId)
            .setFilterByAuthorizedAccounts(filterByAuthorized)
            .setAutoSelectEnabled(filterByAuthorized)
            .build()

        val credentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        val manager = CredentialManager.create(context)
        // The null cancellation signal means a started request cannot be cancelled from here.
        manager.getCredentialAsync(context, credentialRequest, null, executor,
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {

                override fun onResult(result: GetCredentialResponse) {
                    handleResult(result)
                }

                override fun onError(e: GetCredentialException) {
                    // Wenn kein bereits autorisiertes Konto vorhanden war, Dialog öffnen.
                    if (filterByAuthorized) {
                        // Any error in the silent pass, including a cancel, leads to exactly one
                        // interactive retry, so a signIn call makes at most two requests.
                        runOnUiThread {
                            request(context, serverClientId, filterByAuthorized = false)
                        }
                        return
                    }
                    // Nutzer-Abbruch?
                    if (e.type == CANCELLED) {
                        emitSignal("sign_in_cancelled")
                    } else {
                        // The message carries the exception type, then a colon, then its text.
                        emitSignal("sign_in_failed", "${e.type}: ${e.message}")
                    }
                }
            }
        )
    }

    private fun handleResult(result: GetCredentialResponse) {
        val credential = result.credential
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            // createFrom reads the ID token out of the credential's data Bundle.
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            emitSignal("signed_in", googleCredential.idToken)
        } else {
            // Any other credential kind is reported with its type string rather than ignored.
            emitSignal("sign_in_failed", "Unerwartete Anmeldeart: ${credential.type}")
        }
    }

    /**
     * If the Activity is gone by callback time, the block is dropped and no signal is emitted.
     */
    private fun runOnUiThread(block: () -> Unit) {
        activity?.runOnUiThread(block)
    }
}
