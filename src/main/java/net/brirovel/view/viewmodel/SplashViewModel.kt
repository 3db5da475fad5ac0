package net.brirovel.view.viewmodel

import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.sentry.Sentry
import io.sentry.protocol.User
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import net.brirovel.App
import net.brirovel.AppContainer
import net.brirovel.BuildConfig
import net.brirovel.utils.shareWhileObserved
import net.brirovel.view.state.SplashViewState

class SplashViewModel(
    val appContainer: AppContainer
) : ViewModel() {


    fun isUserLoggedIn(): Boolean {
        return appContainer.authManager.isUserLoggedIn()
    }

    private val _viewFlow = MutableSharedFlow<SplashViewState>()
    val viewFlow: SharedFlow<SplashViewState> = _viewFlow.shareWhileObserved(viewModelScope)

    /**
     * 初始化Sentry
     */
    fun initSentry() {
        (appContainer.appManager.account.value)?.also {
            Sentry.setUser(User().apply {
                id = it.uid
                username = it.username
                email = it.email
            })
        }

        App.applicationContext().also {
            val packageInfo = it.packageManager.getPackageInfo(it.packageName, 0)
            Sentry.captureMessage("Starting v" + packageInfo.versionName + "." + packageInfo.versionCode)

        }
    }

    val API_BASE_URLS = BuildConfig.API_BASE_URLS

    fun decrypt(
        algorithm: String, cipherText: String, key: SecretKeySpec
    ): String {
        val cipher = Cipher.getInstance(algorithm)
        cipher.init(Cipher.DECRYPT_MODE, key)
        val bytes: ByteArray = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT))
        return String(bytes, Charsets.UTF_8)
    }
    suspend fun testPerDomain(domain: String): Boolean {
        try {
            val perDomainList: MutableList<String> = ArrayList(5)
            if (domain == "") return false
            for (host in domain.split("\n")) {
                try {
                    val res = appContainer.appManager.getDomainRes(host)
                    println("==== 检测域名 ====:" + host + ";ApiServer 返回:" + res + "选中域名:" + host)
                    if (res.indexOf("AWS") > -1) {

                        appContainer.authManager.domainString = host
                        appContainer.appManager.resetNetworkBaseUrl(host)
                        return true
                    }
                }
                catch (e:Exception){
                    println("检测域名异常:"+e)
                }

            }
            return false
        }
        catch (e:Exception){
            println("===== 域名检测错误Error===="+e)
            return false
        }
    }
    suspend fun checkDomain() {
        val domainString = appContainer.authManager.domainString
        val secondDomainUrl = "https://api.bilibili.com/x/space/notice?mid=123456789&jsonp=jsonp"
        val firstDomainUrl = "https://domain-list.example/list.txt"
        val alType = "AES/ECB/PKCS7Padding"
        val sec = SecretKeySpec ("AES_KEY_16_BYTES".toByteArray(), "AES")
        if (domainString != "") {
            println("开始检测缓存域名");
            // 测试缓存域名
            if (testPerDomain(domainString)) {
                println("缓存域名可用不执行后续步骤");
                return;
            }
        }

        // 依次从腾讯云、阿里云、B站拉取域名列表
        var newDomains: String = ""
        try{
            println("开始检测腾讯云域名");
            val res = appContainer.appManager.getDomainRes("https://domain-list-cn.example/list.txt");
            newDomains = decrypt(alType, res, sec);
            if (!testPerDomain(newDomains)) {
                newDomains = ""
            }
            println("腾讯云域名返回" + newDomains);
        } catch (ex: Exception) {
            println("腾讯云域名拉取异常")
            Log.e("DOMAIN", ex.toString());
            newDomains = ""
        }
        if (newDomains != "") {
            return;
        }


        try{
            println("开始检测阿里云域名");
            val res = appContainer.appManager.getDomainRes(firstDomainUrl);
            newDomains = decrypt(alType, res, sec);
            if (!testPerDomain(newDomains)) {
                newDomains = "";
            }
        } catch (ex: Exception) {
            println("阿里云域名拉取异常")
            Log.e("DOMAIN", ex.toString());
            newDomains = ""
        }
        //拉取B站域名中继
        if (newDomains != "") {
            return;
        }

        try{
            println("开始检测B站名");
            val res = appContainer.appManager.getDomainRes(secondDomainUrl);
            val domain = decrypt(alType, res.split("data")[1].replace("}", "")
                .replace("\"", "").replace(":", "").trim(), sec)
            println("B站返回域名:$domain")
            newDomains = domain
            if (!testPerDomain(newDomains)) {
                newDomains = "";
            }
        } catch (ex: Exception) {
            println("B站域名拉取异常")
            Log.e("DOMAIN", ex.toString());
            newDomains = ""
        }
        if (newDomains != "") {
            return;
        }
        println("OOS& B站域名检测均失败, 进入缓存域名")
        for (u in API_BASE_URLS) {
            newDomains += u + "\n";
        }

        testPerDomain(newDomains);
    }

    suspend fun tryToLogIntoAccount() {
        appContainer.appManager.loadData()

        // Sentry 依赖 appDataManager
        initSentry()

        if (appContainer.authManager.isUserLoggedIn()) {
            viewModelScope.launch {
                checkDomain()
                _viewFlow.emit(SplashViewState.Authenticated())
            }
        } else {
            _viewFlow.emit(SplashViewState.Unauthenticated())
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SplashViewModel(appContainer) as T
            }
        }
    }
}
