/*
 * Builds a menu screen with two groups of tappable rows, a main group and a legal group, where
 * each row carries an action string read by a click handler shared in form by both groups. Three
 * keywords trigger the onboarding callback, an About dialog or the system share sheet, and any
 * other string is treated as a URL and opened with a view intent. The About dialog is driven by a
 * remembered Boolean that the "about" row sets and that the dialog's dismiss and OK paths clear.
 * The legal rows' URLs are read by name from string resources each time the screen composes.
 */
package jalrevia.remote.mouse.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.R

/**
 * Renders the menu and its About dialog; onBack is wired only to the top bar's back arrow, and
 * onOnboarding defaults to a no-op, so "Getting Started" does nothing when the caller omits it.
 */
@Composable
fun MenuScreen(
    onBack: () -> Unit,
    onOnboarding: () -> Unit = {},
) {
    val context = LocalContext.current
    // remember keeps this flag across recompositions, but it starts again at false when the
    // composable leaves composition or the activity is recreated, since remember does not save to
    // instance state.
    val showAbout = remember { mutableStateOf(false) }

    // The resource id is resolved from its name at runtime with getIdentifier and then read with
    // getString; these four lookups repeat on every recomposition of the screen.
    val faqUrl = context.getString(context.resources.getIdentifier("url_faq", "string", context.packageName))
    val termsUrl = context.getString(context.resources.getIdentifier("url_terms_conditions", "string", context.packageName))
    val privacyUrl = context.getString(context.resources.getIdentifier("url_privacy_policy", "string", context.packageName))
    val dataSafetyUrl = context.getString(context.resources.getIdentifier("url_data_safety", "string", context.packageName))

    // The third argument of each MenuItem is the action string matched in the click handler:
    // "onboarding", "about" and "share" are keywords, while the rating row holds a literal store
    // URL and so reaches the link branch.
    val mainMenuItems = listOf(
        MenuItem("Getting Started", Icons.Default.Info, "onboarding"),
        MenuItem("Rate Us", Icons.Default.Star, "https://play.google.com/store/apps/details?id=jalrevia.remote.mouse"),
        MenuItem("Share App", Icons.Default.Share, "share"),
        MenuItem("About Us", Icons.Default.Info, "about"),
    )

    // All four actions here are URLs taken from resources, so a tap reaches the link branch unless
    // a resource value happens to equal one of the keywords.
    val legalMenuItems = listOf(
        MenuItem("FAQ", Icons.Default.Help, faqUrl),
        MenuItem("Terms and Conditions", Icons.Default.Description, termsUrl),
        MenuItem("Privacy Policy", Icons.Default.Security, privacyUrl),
        MenuItem("Data Safety", Icons.Default.VerifiedUser, dataSafetyUrl),
    )

    // The top bar has an empty title and shows only the back arrow, on the theme's primary color.
    Scaffold(
        topBar = { TopAppBar(title = {}, navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }, colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
        ))
        },
    ) { paddingValues ->

        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
        ) {
            // items(count) supplies an index rather than the item itself, so each row can compare
            // its position against lastIndex when deciding on a divider.
            items(mainMenuItems.size) { index ->
                val item = mainMenuItems[index]
                ListItem(
                    headlineContent = {
                        Text(
                            text = item.label,
                            fontWeight = FontWeight.Medium,
                        )
                    },
                    leadingContent = {
                        Icon(
                            imageVector = item.icon,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    },
                    trailingContent = { },
                    modifier = Modifier
                        .clickable {
                            when (item.action) {
                                "onboarding" -> onOnboarding()
                                "about" -> showAbout.value = true
                                "share" -> {
                                    // ACTION_SEND with the text/plain type hands the message body
                                    // to any app that accepts plain text.
                                    val shareIntent = Intent().apply {
                                        action = Intent.ACTION_SEND
                                        putExtra(Intent.EXTRA_TEXT, "Check out Remote Mouse - Control your PC from your Android phone!\nhttps://play.google.com/store/apps/details?id=jalrevia.remote.mouse")
                                        type = "text/plain"
                                    }
                                    // createChooser makes the system show its app picker on every
                                    // tap instead of reusing a default handler.
                                    context.startActivity(Intent.createChooser(shareIntent, "Share Remote Mouse"))
                                }
                                else -> try { // any other action is opened as a link
                                    // ACTION_VIEW lets the system pick an app for the URI, such as
                                    // a browser; if none can handle it, startActivity throws
                                    // ActivityNotFoundException, which the catch below turns into
                                    // a short toast.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.action))
                                    context.startActivity(intent)
                                }
                                catch (e: Exception) { Toast.makeText(context, "Cannot open link", Toast.LENGTH_SHORT).show() }
                            }
                        }
                        .fillMaxWidth(),
                )
                // With four rows lastIndex is 3, so dividers appear after rows 0, 1 and 2 and none
                // after the last row.
                if (index < mainMenuItems.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )
                }
            }

            // A fixed 32dp gap visually separates the main group from the legal group.
            item {
                Spacer(modifier = Modifier.height(32.dp))
            }

            item { }

            // Same row layout and divider rule as the main group, applied to the legal items.
            items(legalMenuItems.size) { index ->
                val item = legalMenuItems[index]
                ListItem(
                    headlineContent = {
                        Text(
                            text = item.label,
                            fontWeight = FontWeight.Medium,
                        )
                    },
                    leadingContent = {
                        Icon(
                            imageVector = item.icon,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    },
                    trailingContent = { },
                    modifier = Modifier
                        .clickable {
                            // Same dispatch as the main group; with the current legal items only
                            // the link branch is reached.
                            when (item.action) {
                                "onboarding" -> onOnboarding()
                                "about" -> showAbout.value = true
                                "share" -> {
                                    val shareIntent = Intent().apply {
                                        action = Intent.ACTION_SEND
                                        putExtra(Intent.EXTRA_TEXT, "Check out Remote Mouse - Control your PC from your Android phone!\nhttps://play.google.com/store/apps/details?id=jalrevia.remote.mouse")
                                        type = "text/plain"
                                    }
                                    context.startActivity(Intent.createChooser(shareIntent, "Share Remote Mouse"))
                                }
                                else -> try { // any other action is opened as a link
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.action))
                                    context.startActivity(intent)
                                }
                                catch (e: Exception) { Toast.makeText(context, "Cannot open link", Toast.LENGTH_SHORT).show() }
                            }
                        }
                        .fillMaxWidth(),
                )
                if (index < legalMenuItems.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )
                }
            }

            // A trailing gap leaves space below the last legal row at the end of the scroll.
            item {
                Spacer(modifier = Modifier.height(32.dp))
            }

            item { }
        }
    }

    // About Dialog
    if (showAbout.value) {
        // Tapping outside, pressing back, or pressing OK all set the flag to false, which removes
        // the dialog on the next recomposition.
        AlertDialog(
            onDismissRequest = { showAbout.value = false },
            title = { Text(stringResource(R.string.about_title), fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // The column scrolls vertically, so the description and feature list stay
                    // readable when they are taller than the dialog.
                    Text(stringResource(R.string.about_description))
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(stringResource(R.string.about_features), fontWeight = FontWeight.Bold)
                    // The six feature strings are shown in this fixed order, one Text each,
                    // directly under the features heading.
                    listOf(R.string.about_feature_1, R.string.about_feature_2, R.string.about_feature_3,
                        R.string.about_feature_4, R.string.about_feature_5, R.string.about_feature_6)
                        .forEach { Text(stringResource(it)) }
                    Spacer(modifier = Modifier.height(12.dp))
                    // The developer and version lines come from string resources, so they change
                    // only when those resources are edited.
                    Text(stringResource(R.string.about_developer))
                    Text(stringResource(R.string.about_version))
                }
            },
            confirmButton = {
                Button(onClick = { showAbout.value = false }) { Text("OK") }
            }
        )
    }
}
