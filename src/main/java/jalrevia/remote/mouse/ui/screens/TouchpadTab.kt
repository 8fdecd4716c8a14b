/*
 * Lays out the touchpad screen as a column: a row holding the drag-and-tap surface and a narrow
 * scroll strip takes all the height left over, and a row of two fixed-height click buttons sits
 * beneath it. Every gesture handler turns pointer input straight into a WsClient call and keeps no
 * state here, so each message is sent as soon as its event arrives.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.comm.WsClient

/**
 * Touch surface for the PC's pointer: a drag moves it by the finger's travel, a tap is a left
 * click; the strip on the right scrolls; the buttons below click.
 */
@Composable
fun TouchpadTab() {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // weight(1f) gives this row whatever height is left after the spacer and the 56 dp button
        // row, so the touch surfaces grow with the screen.
        Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .pointerInput(Unit) {
                        // The drag callback gets the change since the previous event, not a
                        // position, so the PC's pointer moves relatively. For example, a finger
                        // that goes 12 px right and 5 px up sends (12, -5). The values are raw
                        // pixels with no scaling.
                        detectDragGestures { change, drag ->
                            change.consume()
                            // This runs once per drag event, so a long drag becomes many small
                            // moves rather than one.
                            WsClient.sendMouseMove(drag.x, drag.y)
                        }
                    }
                    .pointerInput(Unit) {
                        // Taps are detected in their own pointerInput block, apart from the drag
                        // detector. A press released without dragging sends the same "left_click"
                        // as the Left button below.
                        detectTapGestures(onTap = { WsClient.sendClick("left_click") })
                    },
                contentAlignment = Alignment.Center
            ) {
                // TabsTest and Start find the surface by the text "Drag to move", so changing this
                // text breaks them.
                Text("Drag to move • Tap to click", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            Spacer(Modifier.width(8.dp))

            // Scroll strip: dragging down scrolls by the finger's vertical travel.
            Box(
                modifier = Modifier
                    .width(56.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .pointerInput(Unit) {
                        // dy is the vertical change in pixels for this event, positive when the
                        // finger moves down. It is passed on unchanged, so the direction and size
                        // of the scroll follow the finger.
                        detectVerticalDragGestures { change, dy ->
                            change.consume()
                            WsClient.sendScroll(dy)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("Scroll", color = MaterialTheme.colorScheme.onSecondaryContainer)
            }
        }

        Spacer(Modifier.height(12.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The action name is a plain string. The tap surface sends the same "left_click", so
            // both reach the PC alike.
            Button(onClick = { WsClient.sendClick("left_click") }, modifier = Modifier.weight(1f).height(56.dp)) {
                Text("Left")
            }
            // "right_click" is only reachable from this button, because the touch surface has no
            // long-press or two-finger gesture.
            OutlinedButton(onClick = { WsClient.sendClick("right_click") }, modifier = Modifier.weight(1f).height(56.dp)) {
                Text("Right")
            }
        }
    }
}
