/*
 * Builds a stateless media-remote screen: a banner ad, then track buttons and volume buttons
 * stacked in one centred column. Each button's click handler only passes a fixed command string to
 * WsClient.sendMediaControl, so the screen holds no state and shows no result of a send. Those
 * strings are the only link to WsClient, so changing one here changes what is sent.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.ads.BannerAdView
import jalrevia.remote.mouse.comm.WsClient

@Composable
fun MediaTab() {
    // With fillMaxSize and Arrangement.Center, the whole stack sits in the middle of the screen
    // inside the 24dp padding, and spare height is split above and below it.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Banner Ad
        BannerAdView()

        Spacer(Modifier.height(10.dp))

        Text("Media Controls", style = MaterialTheme.typography.titleLarge)

        Spacer(Modifier.height(32.dp))

        // Media Buttons Row: Prev | Play/Pause | Next
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The outer buttons are 56dp and play_pause is 72dp, so the middle one is largest;
            // with 16dp spacing the row is 56+16+72+16+56 = 216dp wide.
            FilledIconButton(
                onClick = {WsClient.sendMediaControl("prev_track")},
                modifier = Modifier.size(56.dp)
            ) {
                Text("|◀", style = MaterialTheme.typography.bodyLarge)
            }

            FilledIconButton(
                onClick = {WsClient.sendMediaControl("play_pause")},
                modifier = Modifier.size(72.dp)
            ) {
                Text("⏯", style = MaterialTheme.typography.bodyLarge)
            }

            FilledIconButton(
                onClick = {WsClient.sendMediaControl("next_track")},
                modifier = Modifier.size(56.dp)
            ) {
                Text("▶|", style = MaterialTheme.typography.bodyLarge)
            }
        }

        Spacer(Modifier.height(12.dp))

        // Stop Button
        OutlinedButton(onClick = {WsClient.sendMediaControl("stop")}) {
            Text("⏹  Stop")
        }

        Spacer(Modifier.height(40.dp))

        // Volume Controls
        Text("Volume", style = MaterialTheme.typography.titleMedium)

        Spacer(Modifier.height(16.dp))

        // This row uses the same 16dp spacing, so three 56dp buttons make it 56*3+16*2 = 200dp
        // wide, 16dp narrower than the track row.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            FilledTonalIconButton(
                onClick = {WsClient.sendMediaControl("volume_down")},
                modifier = Modifier.size(56.dp)
            ) {
                Text("🔉", style = MaterialTheme.typography.bodyLarge)
            }

            // Nothing here tracks whether sound is muted, so this button's icon stays the same
            // after each tap.
            OutlinedIconButton(
                onClick = {WsClient.sendMediaControl("mute")},
                modifier = Modifier.size(56.dp)
            ) {
                Text("🔇", style = MaterialTheme.typography.bodyLarge)
            }

            FilledTonalIconButton(
                onClick = {WsClient.sendMediaControl("volume_up")},
                modifier = Modifier.size(56.dp)
            ) {
                Text("🔊", style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
