/*
 * Checks the VPN offer on the detail screen. The screen asks /country and shows a dialog only for
 * listed countries. On Enable it starts the VPN with the stored config, or first fetches and
 * decrypts a newer one, or only says the device lacks support. The last test checks
 * ConfigDecryptor against what the stub encrypts.
 */
package net.lanneza.fa

import android.content.DialogInterface
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.github.shadowsocks.database.f.b_3
import java.net.URL
import java.time.Duration
import javax.crypto.AEADBadTagException
import net.lanneza.fa.activities.LearningMediaDetailActivity
import net.lanneza.fa.api.modle.VpnConfigeResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import unnamed.ConfigDecryptor
import unnamed.GsonHelper
import unnamed.MyPreferenceManager

@RunWith(RobolectricTestRunner::class)
class VpnOfferTest : AppTest() {

    private val config = "[Interface]\nPrivateKey = k1\n"

    @Test
    fun offersVpnOnlyInListedCountries() {
        server.countryCode = "DE"
        val controller = openMedia(media(2))
        // Waiting for the country log means the no-dialog check runs after the answer arrives, not
        // before.
        waitFor { ShadowLog.getLogsForTag("tag").any { it.msg == "country: DE" } }
        assertNull(ShadowDialog.getLatestDialog())
        server.countryCode = "IR"
        // Pausing and resuming asks for the country again, and with IR the dialog is expected.
        controller.pause().resume()
        waitFor { ShadowDialog.getLatestDialog() != null }
    }

    // Opens the screen in a listed country with the server's config id and taps Enable.
    private fun enable(serverId: Int, storedId: Int, sdk: Int = Build.VERSION.SDK_INT): LearningMediaDetailActivity {
        server.countryCode = "CN"
        server.vpnConfigId = serverId
        MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setVpnConfigId(storedId)
        val activity = openMedia(media(2)).get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        // SDK_INT is faked only after the dialog is up, so only the Enable handler sees the
        // changed version.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return activity
    }

    @Test
    fun enableFetchesNewerConfigThenStartsVpn() {
        server.vpnConfig = config
        val activity = enable(serverId = 3, storedId = 2)
        // Server id 3 is newer than the stored 2, so Enable fetches the config, and vpnConfig ends
        // up holding the decrypted text.
        waitFor { activity.vpnConfig != null }
        assertEquals(config, activity.vpnConfig)
        // The tunnel's app list is expected to hold only this app's package.
        assertEquals(setOf("net.lanneza.fa"), b_3.apps)
        assertFalse(activity.vpnRunning)
        // The VPN starts only after a delay that 200 ms of looper time covers.
        idle(Duration.ofMillis(200))
        assertTrue(activity.vpnRunning)
        assertEquals(3, MyPreferenceManager.getInstance(activity).getVpnConfigId())
    }

    @Test
    fun enableWithStoredConfigStartsVpnAtOnce() {
        // When the ids match, the fetch is skipped: the VPN runs at once and no config is
        // downloaded.
        val activity = enable(serverId = 3, storedId = 3)
        assertTrue(activity.vpnRunning)
        assertNull(activity.vpnConfig)
    }

    @Test
    fun enableWithoutVpnSupportOnlyTellsSo() {
        // KITKAT is below the Lollipop floor in VpnSupportChecker, so only the not-supported toast
        // shows.
        val activity = enable(serverId = 3, storedId = 3, sdk = Build.VERSION_CODES.KITKAT)
        assertEquals(activity.getString(R.string.vpn_not_sopport_on_device), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.vpnRunning)
    }

    @Test
    fun failedConfigFetchShowsError() {
        // The stub has no vpnConfig and answers 404, so nothing starts and the stored id stays 0.
        val activity = enable(serverId = 3, storedId = 0)
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.an_error) }
        assertFalse(activity.vpnRunning)
        assertEquals(0, MyPreferenceManager.getInstance(activity).getVpnConfigId())
    }

    @Test
    fun decryptsOnlyWhatTheServerEncrypted() {
        server.vpnConfig = config
        // Fetches the config directly to get the Base64 text the stub encrypted.
        val sent = GsonHelper().fromJson(URL(server.url + "/vpn-config").readText(), VpnConfigeResponse::class.java).confige!!
        assertEquals(config, ConfigDecryptor.getInstance().decrypt(sent))
        // 20 Base64 characters encode 15 bytes, so changing character 20 alters a byte past the
        // 12-byte IV. That byte is in the cipher text, so the GCM tag check fails.
        val broken = sent.substring(0, 20) + (if (sent[20] == 'A') 'B' else 'A') + sent.substring(21)
        assertThrows(AEADBadTagException::class.java) { ConfigDecryptor.getInstance().decrypt(broken) }
    }
}
