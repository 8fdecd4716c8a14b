/*
 * Immutable value holding one step's title, description and emoji text.
 */
package jalrevia.remote.mouse.ui.screens

data class OnboardingStep(
    val title: String,
    val description: String,
    val emoji: String
)
