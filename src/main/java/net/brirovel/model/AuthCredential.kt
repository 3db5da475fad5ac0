package net.brirovel.model

data class AuthCredential(val accessToken: String, val refreshToken: String) {
    val fixedAccessToken: String
        get() {
            return accessToken
        }

    val fixedRefreshToken: String
        get() {
            return refreshToken
        }

    // Deserialized instances may carry null tokens despite the declared types
    fun isValid(): Boolean {
        // Both tokens must be non-empty. An empty string is rejected just like a null.
        return (accessToken != null && accessToken != "" && refreshToken != null && refreshToken != "")
    }
}
