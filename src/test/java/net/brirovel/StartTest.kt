package net.brirovel

import org.junit.Test

class StartTest : AppTestBase() {
    @Test
    fun firstStartShowsLoginThenLogsIn() {
        logIn()
    }
}
