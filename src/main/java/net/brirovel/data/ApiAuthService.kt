/*
 * Declares the Retrofit calls for account sign-up, login and password reset, each a suspending
 * JSON POST whose body is one of the nested request classes. Every call returns a Retrofit
 * Response wrapping the shared ApiResponse envelope, so non-2xx statuses arrive as values to check
 * rather than exceptions. Registration and reset take two steps: an email goes to a send-code
 * endpoint, and the later request repeats that email with the code.
 */
package net.brirovel.data

import net.brirovel.model.Account
import net.brirovel.model.AuthCredential
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiAuthService {
    @Headers("Content-Type: application/json")
    @POST("/account/sendregistrationcode")
    suspend fun sendRegistrationCode(@Body data: SendRegistrationCodeRequest): Response<ApiResponse<SendRegistrationCodeResult>>

    @Headers("Content-Type: application/json")
    @POST("/register_account_with_email")
    suspend fun register(@Body data: RegisterRequest): Response<ApiResponse<RegisterResult>>

    @Headers("Content-Type: application/json")
    @POST("/login_to_account")
    suspend fun login(@Body data: LoginRequest): Response<ApiResponse<LoginResult>>

    @Headers("Content-Type: application/json")
    @POST("/auth/sendpasswordresetcode")
    suspend fun sendPasswordResetCode(@Body data: SendPasswordResetCodeRequest): Response<ApiResponse<SendPasswordResetCodeResult>>

    @Headers("Content-Type: application/json")
    @POST("/auth/changepassword")
    suspend fun changePassword(@Body data: ChangePasswordRequest): Response<ApiResponse<ChangePasswordResult>>

    data class SendRegistrationCodeRequest(
        val email: String
    )

    class SendRegistrationCodeResult

    data class RegisterRequest(
        val device_uid: String,
        val device_name: String,
        val email: String,
        val password: String,
        val code: String
    )

    /**
     * Registering returns the same credential and account pair as logging in.
     */
    data class RegisterResult(val auth: AuthCredential, val account: Account)

    data class LoginRequest(val username: String, val password: String)

    data class LoginResult(val auth: AuthCredential, val account: Account)

    data class SendPasswordResetCodeRequest(
        val email: String
    )

    class SendPasswordResetCodeResult

    data class ChangePasswordRequest(
        val email: String,
        val password: String,
        val code: String
    )

    class ChangePasswordResult
}
