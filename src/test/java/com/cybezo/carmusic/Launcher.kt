package com.cybezo.carmusic

import android.graphics.Bitmap
import android.graphics.Canvas
import com.cybezo.carmusic.net.SubsonicClient
import com.cybezo.carmusic.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host here, Robolectric, as a head unit would: the app's settings name the
 * server, MainActivity starts, its main looper runs for a while, and a picture of the screen is
 * saved to target/screen.png. Not a test; run it with
 *
 *   mvn test -Dtest=Launcher -Dserver=http://127.0.0.1:4533 -Duser=demo -Dpassword=secret -Dseconds=5
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
class Launcher {
    @Test fun launch() {
        SubsonicClient.get(RuntimeEnvironment.getApplication()).saveConfig(
            System.getProperty("server", "http://127.0.0.1:4533"),
            System.getProperty("user", ""), System.getProperty("password", ""))
        Host.bindMusicService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.run(System.getProperty("seconds", "5").toLong() * 1000)

        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
