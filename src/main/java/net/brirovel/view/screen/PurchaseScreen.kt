/*
 * Renders the purchase flow as a Compose screen that follows the view model's state stream,
 * choosing one view per state (loading spinner, plan and method pickers, purchasing spinner,
 * success dialog or failure dialog). The screen itself holds no selection state: the chosen plan
 * and method come back from the view model in the Loaded state, and taps only call
 * selectPaymentPlan, selectPaymentMethod or purchase on it. Data loading starts once from a
 * LaunchedEffect. After a successful purchase, the success dialog opens the payment URL and then
 * asks the view model to reload.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.component.dialogs.SuccessDialog
import net.brirovel.model.PaymentData
import net.brirovel.model.PaymentMethod
import net.brirovel.model.PaymentPlan
import net.brirovel.theme.dialogItemContrastColor
import net.brirovel.utils.hdp
import net.brirovel.utils.wdp
import net.brirovel.view.screen.common.AppButton
import net.brirovel.view.state.PurchaseViewState
import net.brirovel.view.viewmodel.PurchaseViewModel

/**
 * Entry composable for the purchase route; navController and backStack are taken but not read
 * here, so all behaviour flows through the view model.
 */
@Composable
fun PurchaseScreen(
    navController: NavHostController,
    vm: PurchaseViewModel,
    backStack: NavBackStackEntry
) {
    // Until viewFlow emits, the initial PurchaseViewState.None() matches no listed case and falls
    // to the else branch, so the first frames draw nothing at all.
    when (val viewState = vm.viewFlow.collectAsState(initial = PurchaseViewState.None()).value) {
        is PurchaseViewState.Loading -> LoadingStateView()
        is PurchaseViewState.Loaded -> LoadedStateView(
            vm,
            viewState.data,
            viewState.selectedPaymentPlan,
            viewState.selectedPaymentMethod,
            false
        )

        is PurchaseViewState.Purchasing -> PurchasingStateView(vm)
        is PurchaseViewState.Complete -> CompleteStateView(vm, viewState.paymentUrl)
        is PurchaseViewState.Failed -> FailedStateView(viewState.message, viewState.title)
        else -> {}
    }
    // Keyed on Unit, so loadData runs once when this screen enters composition and is not repeated
    // on recomposition caused by new states; it runs again only if the screen leaves composition
    // and comes back.
    LaunchedEffect(Unit) {
        vm.loadData()
    }
}

@Composable
fun PurchasingStateView(vm: PurchaseViewModel) {
    Column(
        modifier = Modifier.paint(
            painterResource(R.drawable.dialog_background),
            contentScale = ContentScale.FillBounds
        ).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Lays out two section titles, a horizontally scrolling plan strip, a vertical method list and the
 * purchase button, all chained top to bottom in a ConstraintLayout that scrolls vertically.
 */
@Composable
fun LoadedStateView(
    vm: PurchaseViewModel,
    data: PaymentData,
    selectedPaymentPlan: PaymentPlan?,
    selectedPaymentMethod: PaymentMethod?,
    isPurchasing: Boolean,
) {
    val scrollState = rememberScrollState()
    // verticalScroll comes after padding(bottom = 50.dp), so the 50dp gap is outside the scrolled
    // content and stays fixed at the bottom.
    val mainModifier = Modifier.paint(
        painterResource(R.drawable.dialog_background),
        contentScale = ContentScale.FillBounds
    ).fillMaxSize().padding(bottom = 50.dp).verticalScroll(scrollState)

    ConstraintLayout(
        modifier = mainModifier
    ) {
        // Vertical chain: title 28dp below the top, plans 14dp below the title, method title 14dp
        // below plans, methods 14dp below that and the button 12dp below the methods.
        val (
            planTitle,
            actionContainer,
            paymentPlanSelectionView,
            paymentMethodTitle,
            paymentMethodSelectionView,
        ) = createRefs()

        Text(
            modifier = Modifier.constrainAs(planTitle) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top, margin = 28.dp)
            },
            text = stringResource(id = R.string.purchase_screen_plan_title).uppercase(),
            style = MaterialTheme.typography.h5.copy(fontWeight = FontWeight.Medium),
            color = Color.White,
            textAlign = TextAlign.Start
        )

        // Plan taps go straight to the view model; the highlighted card changes only when a new
        // Loaded state arrives with the updated selection.
        val onItemSelected = { paymentPlan: PaymentPlan ->
            vm.selectPaymentPlan(paymentPlan)
        }
        PaymentPlanSelectionView(
            modifier = Modifier.constrainAs(paymentPlanSelectionView) {
                top.linkTo(planTitle.bottom, 14.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            items = data.plans,
            selectedPaymentPlan,
            onItemSelected
        )

        Text(
            modifier = Modifier.constrainAs(paymentMethodTitle) {
                start.linkTo(parent.start)
                top.linkTo(paymentPlanSelectionView.bottom, margin = 14.dp)
                end.linkTo(parent.end)
            },
            text = stringResource(R.string.purchase_screen_payment_method_title).uppercase(),
            style = MaterialTheme.typography.h5.copy(fontWeight = FontWeight.Medium),
            color = Color.White,
            textAlign = TextAlign.Start
        )

        PaymentMethodSelectionView(
            modifier = Modifier.constrainAs(paymentMethodSelectionView) {
                top.linkTo(paymentMethodTitle.bottom, margin = 14.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            items = data.methods,
            selectedPaymentMethod,
            onItemSelected = { vm.selectPaymentMethod(it) }
        )

        // The button is always passed false for isPurchasing here, since the Purchasing state is
        // drawn by PurchasingStateView instead.
        AppButton(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp)
                .constrainAs(actionContainer) {
                    start.linkTo(parent.start)
                    top.linkTo(paymentMethodSelectionView.bottom, margin = 12.dp)
                    end.linkTo(parent.end)
                },
            isPurchasing,
            R.string.purchase_screen_purchase_button_title,
            { vm.purchase() }
        )
    }
}

@Composable
fun LoadingStateView() {
    Column(
        modifier = Modifier.background(MaterialTheme.colors.surface).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = Color.White)
    }
}

/**
 * The dialog callback opens the payment page for paymentUrl first and only then calls reloadData,
 * so the URL from this state is used before the state is replaced.
 */
@Composable
fun CompleteStateView(vm: PurchaseViewModel, paymentUrl: String) {
    Column(
        modifier = Modifier.background(MaterialTheme.colors.surface).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SuccessDialog(stringResource(R.string.purchase_screen_success_dialog)) {
            vm.openPaymentPage(paymentUrl)
            vm.reloadData()
        }
    }
}

/**
 * A null title falls back to the generic load-failure title string; the dialog's callback is
 * empty, so dismissing it does not change state.
 */
@Composable
fun FailedStateView(message: String, title: String?) {
    Column(
        modifier = Modifier.background(MaterialTheme.colors.surface).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FailureDialog(
            message,
            title
                ?: stringResource(R.string.purchase_screen_failed_to_load_data_dialog_title)
        ) {
        }
    }
}

/**
 * Draws one rounded, clickable card per plan in a horizontally scrollable row; selection is
 * decided by equality with selectedItem, so a null selection highlights no card.
 */
@Composable
fun PaymentPlanSelectionView(
    modifier: Modifier,
    items: List<PaymentPlan>,
    selectedItem: PaymentPlan?,
    onItemSelected: (PaymentPlan) -> Unit
) {
    Row(
        modifier = modifier.padding(
            horizontal = 12.wdp,
        ).horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Order matters: size, then end padding, then clip, so each 110wdp slot shows a 100wdp
        // rounded card with a 10wdp transparent gap after it, and the later background is clipped
        // to the rounded shape.
        val parentModifier = Modifier.width(110.wdp).height(120.wdp)
            .padding(end = 10.wdp)
            .clip(RoundedCornerShape(10.dp))
        val highlightBackground = Brush.horizontalGradient(
            listOf(
                Color(84, 125, 247),
                Color(108, 187, 249)
            )
        )

        // The modifier is rebuilt per item because the click lambda must capture that item's plan.
        items.forEachIndexed { index, plan ->
            var itemModifier = parentModifier.clickable {
                onItemSelected(plan)
            }

            val isSelected = plan == selectedItem
            itemModifier = when (isSelected) {
                true -> itemModifier.background(highlightBackground)
                false -> itemModifier.background(dialogItemContrastColor)
            }

            // The icon depends on position, not on the plan: with five plans, positions 0, 1 and 2
            // get their own icons and positions 3 and 4 both get plan_tip_icon3.
            val iconResourceId: Int = when (index) {
                0 -> R.drawable.plan_tip_icon1
                1 -> R.drawable.plan_tip_icon2
                2 -> R.drawable.half_year
                else -> R.drawable.plan_tip_icon3
            }

            Box(
                modifier = itemModifier,
                contentAlignment = Alignment.TopStart
            ) {
                PaymentPlanRow(plan, isSelected, iconResourceId)
            }
        }
    }
}

/**
 * Card body: the top row holds the plan icon and, when selected, a checkmark; the name and price
 * are placed below it.
 */
@Composable
fun PaymentPlanRow(
    item: PaymentPlan,
    isSelected: Boolean,
    iconId: Int
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Weight 1f makes this row take the height left over in the card after the name and price,
        // which pushes those two texts to the bottom of the card.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f makes the icon box fill the row's free width, so the checkmark, when
            // present, lands at the right edge.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painterResource(iconId),
                    contentDescription = "",
                    modifier = Modifier.width(20.dp),
                    contentScale = ContentScale.FillWidth,
                )
            }

            if (isSelected) {
                Image(
                    painterResource(R.drawable.checked),
                    contentDescription = "",
                    modifier = Modifier.width(22.dp).height(22.dp),
                    contentScale = ContentScale.FillBounds,
                )
            }
        }

        // Name

        Text(
            text = item.name,
            style = TextStyle(
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Light
            )
        )

        Spacer(
            modifier = Modifier.height(4.hdp)
        )

        // The price is shown as a literal dollar sign followed by totalPrice's string form, e.g.
        // 9.99 becomes "$9.99".
        Text(
            text = "$" + item.totalPrice,
            style = TextStyle(
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * Draws a radio-style list of payment methods; both the whole row and its radio button call
 * onItemSelected with the same item, so tapping either one selects it.
 */
@Composable
fun PaymentMethodSelectionView(
    modifier: Modifier = Modifier,
    items: List<PaymentMethod>,
    selectedItem: PaymentMethod?,
    onItemSelected: (PaymentMethod) -> Unit
) {
    Column(
        modifier = modifier.padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // return@forEach only skips the current item, so a method whose imageUrl is exactly
        // "applepay.png" gets no row while the rest of the list still renders.
        items.forEach {
            val isSelected = (it == selectedItem)
            if (it.imageUrl == "applepay.png") {
                return@forEach
            }
            // This row reuses the caller's modifier, so its constraints and 12dp horizontal
            // padding are applied again to each row as well as to the column.
            Row(
                modifier = modifier.fillMaxWidth().clickable { onItemSelected(it) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = isSelected,
                    onClick = {
                        onItemSelected(it)
                    },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = Color.White
                    )
                )

                val imageUrl = it.imageUrl
                // Remote images are used only for non-null URLs starting with "http", which also
                // matches "https"; any other value falls through to the bundled icon check.
                if (imageUrl != null && imageUrl.startsWith(prefix = "http")) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(it.imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = stringResource(R.string.purchase_screen_payment_method_title),
                        modifier = Modifier.padding(horizontal = 12.dp).height(30.dp),
                        contentScale = ContentScale.FillHeight,
                    )
                } else if (it.getIconResourceId() != 0) {
                    // Android treats resource id 0 as no resource, so the check before this image
                    // skips it, and a method with neither a URL nor an icon shows just the radio
                    // button and its name.
                    Image(
                        painterResource(it.getIconResourceId()),
                        contentDescription = "",
                        modifier = Modifier.padding(
                            horizontal = 12.dp
                        ).height(30.dp),
                        contentScale = ContentScale.FillHeight,
                    )
                }

                Text(
                    text = it.name,
                    color = Color.White,
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }
}
