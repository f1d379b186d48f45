package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest extends DevHostTest {
    static final int SOUL_BLUE = 0xFF4444FF, PWR_GREEN = 0xFF44FF44, READY = 0xFF888888, USED = 0xFF333333;

    @Test
    void hudDrawsTheClampedSoulBarThePwrBarAndTheSquares(@TempDir Path dir) throws Exception {
        // 480x270 screen: both bars span y 65-205; the squares sit at y 234.
        run("/superpower set soulphantom 200", "/scoreboard players set Dev souls 250", "/superpower add timekeeper", "tick 10");
        BufferedImage before = hud(dir);
        assertEquals(READY, before.getRGB(7, 235));     // transform square
        assertEquals(READY, before.getRGB(432, 235));   // Time Bubble square

        // The HUD reads the synced count, not the server's scoreboard.
        run("/superpower transform", "key 1", "tick 10", "/scoreboard players set Dev souls 0");
        BufferedImage hud = hud(dir);
        assertEquals(SOUL_BLUE, hud.getRGB(12, 66));    // 250 souls fill the whole bar...
        assertNotEquals(SOUL_BLUE, hud.getRGB(12, 40)); // ...and no more
        assertEquals(PWR_GREEN, hud.getRGB(448, 180));  // power 50 fills the lower half
        assertNotEquals(PWR_GREEN, hud.getRGB(448, 100));
        assertEquals(USED, hud.getRGB(7, 235));
        assertEquals(USED, hud.getRGB(432, 235));
        assertEquals(READY, hud.getRGB(444, 235));      // Time Beam square, key not held
    }

    BufferedImage hud(Path dir) throws Exception {
        File file = dir.resolve("hud.png").toFile();
        run("hud " + file);
        return ImageIO.read(file);
    }
}
