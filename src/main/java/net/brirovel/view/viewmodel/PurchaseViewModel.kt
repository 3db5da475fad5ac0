/*
 * Runs the purchase screen as one state machine: None, Loading, Loaded with an optional plan and
 * method, Purchasing, then Complete with a payment URL, or Failed. Selections rebuild the Loaded
 * state, and purchase needs both selections. reloadData fetches the payment data again and also
 * refreshes the account.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.data.DataResult
import net.brirovel.model.PaymentMethod
import net.brirovel.model.PaymentPlan
import net.brirovel.utils.WebHelper
import net.brirovel.view.state.PurchaseViewState

class PurchaseViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<PurchaseViewState>(PurchaseViewState.None())
    val viewFlow: StateFlow<PurchaseViewState> = _viewFlow

    fun loadData() {
        viewModelScope.launch {
            _viewFlow.value = PurchaseViewState.Loading()
            _viewFlow.value = when (val result = appContainer.appManager.getPaymentData()) {
                is DataResult.Success -> PurchaseViewState.Loaded(result.data)
                is DataResult.Error -> PurchaseViewState.Failed(result.message)
            }
        }
    }

    fun selectPaymentPlan(plan: PaymentPlan) {
        // Ignored unless the data is loaded. The current method is carried over, so choosing a
        // plan never clears it.
        val state = _viewFlow.value as? PurchaseViewState.Loaded ?: return
        _viewFlow.value = PurchaseViewState.Loaded(state.data, plan, state.selectedPaymentMethod)
    }

    fun selectPaymentMethod(method: PaymentMethod) {
        // Same rule as plan selection: the chosen plan is kept when the method changes.
        val state = _viewFlow.value as? PurchaseViewState.Loaded ?: return
        _viewFlow.value = PurchaseViewState.Loaded(state.data, state.selectedPaymentPlan, method)
    }

    /**
     * Needs a chosen plan and method; the answer is a payment page, the account is not changed.
     */
    fun purchase() {
        // Returns without doing anything if the data is not loaded or a plan or method is missing;
        // for example, a chosen plan with no method does nothing.
        val state = _viewFlow.value as? PurchaseViewState.Loaded ?: return
        val plan = state.selectedPaymentPlan ?: return
        val method = state.selectedPaymentMethod ?: return
        viewModelScope.launch {
            // Purchasing keeps the loaded data and both choices while the request runs.
            _viewFlow.value = PurchaseViewState.Purchasing(state.data, plan, method)
            // On error the state becomes Failed, which drops the loaded data and both selections.
            // Only loadData brings them back.
            _viewFlow.value = when (val result = appContainer.appManager.purchase(plan, method)) {
                is DataResult.Success -> PurchaseViewState.Complete(result.data.paymentUrl)
                is DataResult.Error -> PurchaseViewState.Failed(result.message)
            }
        }
    }

    fun openPaymentPage(url: String) {
        WebHelper.openWebPage(url)
    }

    /**
     * These two run in parallel. loadData starts over from Loading, while the account refresh runs
     * in its own coroutine, and its result is not read here.
     */
    fun reloadData() {
        loadData()
        viewModelScope.launch {
            appContainer.appManager.updateAccountInfo()
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PurchaseViewModel(appContainer) as T
            }
        }
    }
}
