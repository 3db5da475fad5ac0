/*
 * Tests PurchaseViewModel and PaymentMethod.getIconResourceId under Robolectric against the
 * in-process ApiStub server. Before each test, the server runs on the port of the first API base
 * URL and the preferences DataStore is emptied, so every test starts signed out on seed data.
 * settle pumps ServiceHost until the view model leaves Loading, then returns the state it reached.
 */
package net.brirovel

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.brirovel.host.ServiceHost
import net.brirovel.model.PaymentMethod
import net.brirovel.preferences.dataStore
import net.brirovel.stubs.api.ApiStub
import net.brirovel.view.state.PurchaseViewState
import net.brirovel.view.viewmodel.PurchaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI

/** The rules the purchase screen rests on: PurchaseViewModel's states and the payment method icons. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PurchaseRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun fresh() {
        // start returns a server that is already running without touching it, so this explicit
        // reset is what drops the accounts, tokens and orders left by the previous test.
        ApiStub.start(URI(BuildConfig.API_BASE_URLS[0]).port).reset()
        runBlocking { ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() } }
    }

    private fun PurchaseViewModel.settle(): PurchaseViewState {
        assertTrue(ServiceHost.pumpUntil(10_000) { viewFlow.value !is PurchaseViewState.Loading })
        return viewFlow.value
    }

    @Test
    fun purchaseNeedsPlanAndMethodAndFailuresKeepServerMessage() {
        val vm = PurchaseViewModel(app.container)
        vm.loadData() // not signed in: the server refuses
        val failed = vm.settle() as PurchaseViewState.Failed
        // This is ApiStub's 401 text for a request with no known Bearer token, and the view model
        // keeps it as the Failed message.
        assertEquals("Please sign in again", failed.message)

        runBlocking { app.container.appManager.login("demo@example.com", "demo1234") }
        vm.loadData()
        val data = (vm.settle() as PurchaseViewState.Loaded).data
        assertEquals(4 to 4, data.plans.size to data.methods.size)

        vm.selectPaymentPlan(data.plans[1])
        vm.purchase() // no method chosen: nothing is ordered
        // The condition is never true, so this keeps pumping for the whole budget, which gives a
        // stray order time to reach the server; the result is ignored.
        ServiceHost.pumpUntil(500) { false }
        var state = vm.viewFlow.value as PurchaseViewState.Loaded
        assertEquals(data.plans[1], state.selectedPaymentPlan)
        assertNull(state.selectedPaymentMethod)
        assertTrue(ApiStub.orders.isEmpty())

        vm.selectPaymentMethod(data.methods[2])
        vm.selectPaymentPlan(data.plans[3]) // a new plan keeps the chosen method
        state = vm.viewFlow.value as PurchaseViewState.Loaded
        assertEquals(data.plans[3] to data.methods[2], state.selectedPaymentPlan to state.selectedPaymentMethod)
    }

    @Test
    fun paymentMethodIconFromIdnameThenImageElseNone() {
        fun icon(idname: String, image: String) = PaymentMethod("u", "p", idname, "n", image).getIconResourceId()
        // The idname decides here, even though the image names another service.
        assertEquals(R.drawable.alipay, icon("alipay_cn", "paypal.png"))
        assertEquals(R.drawable.visamc, icon("card", "card.png"))
        assertEquals(R.drawable.wechatpay, icon("wechat", "wechat.png"))
        // 0 means no icon when neither the idname nor the image is known.
        assertEquals(0, icon("bank", "bank.png"))
    }
}
