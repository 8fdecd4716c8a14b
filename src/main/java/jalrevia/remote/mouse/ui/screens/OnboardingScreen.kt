/*
 * Shows a six-step feature introduction and reports completion through the onComplete callback.
 * One remembered index, currentStep, drives everything on screen: the progress bar fill, the
 * emoji, title and description, the step counter, whether Back is shown, and the Next button's
 * label and action. Back lowers the index and Next raises it until the last step, where Next calls
 * onComplete instead. The close icon, the Skip button and the final Start button all end the flow
 * through that same callback, and a banner ad sits between the step content and the navigation
 * row.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jalrevia.remote.mouse.ads.BannerAdView

/**
 * Onboarding screen that walks through the app's features step by step.
 */
@Composable
fun OnboardingScreen(onComplete: () -> Unit) {
    // The only mutable state in the screen. Its range 0 to onboardingSteps.size - 1 holds because
    // Back is shown only above zero and Next finishes instead of incrementing at the last index.
    // Plain remember keeps the value across recompositions but not across a configuration change
    // such as rotation, so the flow would restart at step 0.
    var currentStep by remember { mutableStateOf(0) }

    // This list is not remembered, so it is rebuilt on every recomposition. Its size sets the
    // progress fraction, the counter and the last-step checks, so adding or removing entries
    // updates all of them automatically. It must not be empty, because the content indexes it at
    // currentStep 0. With six entries, step 0 gives a progress of 1 / 6 ≈ 0.17 and step 5 gives 6
    // / 6 = 1.0.
    val onboardingSteps = listOf(
        OnboardingStep(
            title = "🔗 Connect Your PC",
            description = "Use the QR code or manual IP address to connect your Android device to your PC over WiFi. No cables needed!",
            emoji = "📱"
        ),
        OnboardingStep(
            title = "🖱️ Touchpad Control",
            description = "Use your phone as a wireless touchpad. Swipe to move the mouse, tap for clicks, and pinch for gestures.",
            emoji = "👆"
        ),
        OnboardingStep(
            title = "⌨️ Wireless Keyboard",
            description = "Type on your phone and control your PC keyboard remotely. Perfect for presentations and long-distance control.",
            emoji = "📝"
        ),
        OnboardingStep(
            title = "🎵 Media Control",
            description = "Play, pause, skip tracks, and adjust volume on your PC without leaving your phone. Ideal for entertainment.",
            emoji = "🎶"
        ),
        OnboardingStep(
            title = "📁 File Transfer",
            description = "Upload and download files between your phone and PC seamlessly. Manage your files on the go.",
            emoji = "📂"
        ),
        OnboardingStep(
            title = "💻 Launch Apps",
            description = "Launch any application on your PC from your phone. Quick access to your favorite programs.",
            emoji = "🚀"
        )
    )

    // The top bar's title is empty, so the bar only carries the close icon on the green
    // background.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { onComplete() }) {
                        // Tapping this close icon calls onComplete, just like Skip and the final
                        // Start button. The caller therefore cannot tell whether the user finished
                        // the steps or left early.
                        Text("✕", color = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF1DB06F),
                    titleContentColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(Color.White),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Progress indicator
            LinearProgressIndicator(
                progress = { (currentStep + 1).toFloat() / onboardingSteps.size },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp),
                color = Color(0xFF1DB06F),
                trackColor = Color(0xFFF0F0F0)
            )

            // Content
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                // The fully qualified name is used for the animation call. Only this Box's content
                // sits inside it; the progress bar, ad and buttons outside it are not affected.
                androidx.compose.animation.AnimatedVisibility(
                    visible = true,
                    enter = slideInHorizontally { 1000 } + fadeIn(),
                    exit = slideOutHorizontally { -1000 } + fadeOut()
                ) {
                    // These three Texts read the same onboardingSteps[currentStep] entry, so a
                    // change to currentStep makes them recompose with the new step's emoji, title
                    // and description together.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Emoji icon
                        Text(
                            text = onboardingSteps[currentStep].emoji,
                            fontSize = 80.sp,
                            modifier = Modifier.padding(bottom = 24.dp)
                        )

                        // Title
                        Text(
                            text = onboardingSteps[currentStep].title,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(bottom = 16.dp)
                        )

                        // Description
                        Text(
                            text = onboardingSteps[currentStep].description,
                            fontSize = 15.sp,
                            color = Color.Gray,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp,
                            modifier = Modifier.padding(horizontal = 8.dp)
                        )
                    }
                }
            }

            // Banner ad
            BannerAdView(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            )

            // Navigation buttons
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back button
                if (currentStep > 0) {
                    // Back appears only when currentStep is above 0, which is why the decrement in
                    // onClick can never make the index negative.
                    OutlinedButton(
                        onClick = { currentStep-- },
                        modifier = Modifier
                            .weight(0.3f)
                            .height(48.dp)
                    ) {
                        Text("← Back")
                    }
                } else {
                    // On the first step this Spacer takes Back's 0.3 weight. That keeps the
                    // counter and Next in the same positions as on later steps, with the row split
                    // 0.3 / 0.4 / 0.3 after the 12 dp gaps.
                    Spacer(modifier = Modifier.weight(0.3f))
                }

                // Step counter
                Text(
                    text = "${currentStep + 1} / ${onboardingSteps.size}",
                    modifier = Modifier
                        .weight(0.4f)
                        .padding(horizontal = 8.dp),
                    color = Color.Gray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )

                // Next button
                Button(
                    onClick = {
                        if (currentStep < onboardingSteps.size - 1) {
                            // The size - 1 check caps the index at the last entry. With six steps,
                            // the highest index reached here is 5.
                            currentStep++
                        } else {
                            // On the last step Next finishes the flow instead of advancing. With
                            // six steps, pressing it at index 5 calls onComplete.
                            onComplete()
                        }
                    },
                    modifier = Modifier
                        .weight(0.3f)
                        .height(48.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1DB06F)
                    )
                ) {
                    // The label uses the same last-index test as the onClick above, so "Start"
                    // appears exactly when a press calls onComplete. On every earlier step the
                    // button shows "Next →".
                    Text(
                        text = if (currentStep == onboardingSteps.size - 1) "Start" else "Next →",
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                }
            }

            // Skip button at bottom
            TextButton(
                onClick = { onComplete() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
            ) {
                // Skip calls onComplete from any step without changing currentStep. It behaves the
                // same as the close icon in the top bar.
                Text("Skip", color = Color.Gray)
            }
        }
    }
}
