/*
 * Shows the list of VPN nodes supplied by ServerListViewModel and lets the user pick one. The
 * screen renders from viewFlow: a spinner while loading, the nodes once loaded, and a failure
 * dialog when loading fails. selectedNodeFlow decides which row carries the check mark. Tapping a
 * row selects that node in the view model and pops this screen off the back stack. The node
 * request comes from a LaunchedEffect after composition, so the first frames always show the
 * Loading state.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.delay
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.utils.CountryHelper
import net.brirovel.utils.wdp
import net.brirovel.view.state.ServerListViewState
import net.brirovel.view.viewmodel.ServerListViewModel
import net.brirovel.vpn.VpnNode

@Composable
fun ServerListScreen(
    navController: NavHostController,
    vm: ServerListViewModel,
    backStack: NavBackStackEntry,
) {
    // The Loading initial value means the spinner shows until viewFlow first emits, before any
    // node request has finished.
    val viewState = vm.viewFlow.collectAsState(initial = ServerListViewState.Loading()).value
    if (viewState is ServerListViewState.Failed) {
        // In the Failed state neither branch of the Column below matches, so the dialog sits over
        // an empty background. The title falls back to the string resource when the state carries
        // none.
        FailureDialog(
            message = viewState.message,
            title = viewState.title ?: stringResource(id = R.string.server_list_screen_failed_to_load_nodes_dialog_title),
            onDismissed = {}
        )
    }
    // This starts as null, so no row is checked until the flow emits. Rows are matched with ==, so
    // VpnNode equality decides which row is marked.
    val selectedNode by vm.selectedNodeFlow.collectAsState(initial = null)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painterResource(id = R.drawable.dialog_background),
                contentScale = ContentScale.FillBounds
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (viewState is ServerListViewState.Loading) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        } else if (viewState is ServerListViewState.Loaded) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // On click the node is passed to selectNode before popBackStack, so the selection
                // is handed to the view model before the screen leaves the back stack.
                items(viewState.nodes) { node ->
                    NodeRow(
                        node = node,
                        isSelected = node == selectedNode,
                        onClick = {
                            vm.selectNode(it)
                            navController.popBackStack()
                        }
                    )
                }
            }
        }
    }
    // Short pause before the node list is requested
    LaunchedEffect(key1=Unit) {
        // The Unit key runs this once each time the screen enters composition, not on
        // recomposition. If the screen leaves within the 300 ms, the coroutine is cancelled and
        // loadNodes is never called.
        delay(300)
        vm.loadNodes()
    }
}

/**
 * Draws one node as a pill-shaped row. The outer Row adds the margins and clips to rounded
 * corners, which also clips the inner row's translucent background. The inner row is clickable and
 * pushes its content to the two ends.
 */
@Composable
fun NodeRow(node: VpnNode, isSelected: Boolean, onClick: (VpnNode) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth(1F)
            .padding(start = 16.dp, top = 10.dp, end = 16.dp)
            .clip(RoundedCornerShape(20.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Remembered so the same interaction source survives recomposition. With indication null,
        // taps show no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        onClick(node)
                    }
                )
                .background(Color.Black.copy(alpha = 0.3F))
                .padding(
                    horizontal = 16.dp,
                    vertical = 20.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val flagId = CountryHelper.getFlagImageId(node.country)
                // An id of 0 means no flag drawable was found. In that case the flag and its
                // leading spacer are both skipped, and the name starts after the single 8 dp
                // spacer below.
                if (flagId != 0) {
                    Spacer(Modifier.width(8.dp))
                    Image(
                        modifier = Modifier.size(32.dp),
                        contentDescription = null,
                        painter = painterResource(id = flagId),
                        contentScale = ContentScale.Fit
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = node.name,
                    color = Color.White,
                    style = MaterialTheme.typography.subtitle1
                )
            }
            // SpaceBetween in the parent row pushes this check mark to the far end, opposite the
            // flag and name.
            if (isSelected) {
                    Image(
                        modifier = Modifier.padding(end = 12.dp).width(20.wdp),
                        contentScale = ContentScale.FillWidth,
                        contentDescription = null,
                        painter = painterResource(id = R.drawable.checked)
                    )
            }
        }
    }
}
