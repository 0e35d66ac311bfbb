// Stands in for the device's credential service and its Google accounts (Google Play services'
// sign-in): a Robolectric shadow that answers from the system properties `accounts`, `authorized`
// and `pick` (see README.md).
import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CredentialManager::class)
class ShadowCredentialManager {

    /**
     * Ignores the context and the cancellation signal, and reads only the first credential option,
     * whereas Android's CredentialManager honours cancellation and considers every option in the
     * request.
     */
    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancel: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = GetGoogleIdOption.createFrom(request.credentialOptions[0].credentialRetrievalData)
        val accounts = System.getProperty("accounts", "").split(',').filter { it.isNotEmpty() }
        val silent = option.filterByAuthorizedAccounts
        val account = System.getProperty(if (silent) "authorized" else "pick")
        executor.execute {
            if (account in accounts) {
                val token = GoogleIdTokenCredential.Builder().setId(account)
                    .setIdToken(jwt(JSONObject(mapOf("aud" to option.serverClientId, "sub" to account, "email" to account))))
                    .build()
                callback.onResult(GetCredentialResponse(Credential(token.type, token.data)))
            } else if (silent || accounts.isEmpty()) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account"))
            } else {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "Picker closed"))
            }
        }
    }

    /** An unsigned JWT. */
    private fun jwt(payload: JSONObject) =
        listOf(JSONObject(mapOf("alg" to "none")), payload).joinToString(".", postfix = ".") {
            Base64.getUrlEncoder().withoutPadding().encodeToString(it.toString().toByteArray())
        }
}
