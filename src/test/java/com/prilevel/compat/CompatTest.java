/*
 * Tests the compat patch's recursion guards by building entities whose getMaxHealth re-enters
 * getHealth or the guard itself, then asserting the resulting value and the guard messages printed
 * to standard error.
 */
package com.prilevel.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.compat.util.MaxHealthRecursionGuard;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import launch.ModLoader;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs on the classes ModLoader wove. Entities here re-read getHealth in getMaxHealth, as the other mod's callback does. */
class CompatTest {
    /**
     * Standard error is put back in the finally block, so a call that throws or fails an assertion
     * does not leave later output captured.
     */
    static String logged(Executable call) throws Throwable {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            call.execute();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void startConstructsTheMod() throws Throwable {
        // The mod class is named as a string, so ModLoader loads and constructs it, and the test
        // only checks the startup message it prints to standard error.
        assertTrue(logged(() -> ModLoader.main(new String[] {"com.prilevel.compat.PrileVelCompat"})).contains("patch active."));
    }

    @Test
    void nestedMaxHealthReadsTheAttribute() {
        LivingEntity entity = new LivingEntity() {
            @Override
            public float m_21233_() {
                return m_21223_() + 5;
            }
        };
        entity.health = 30;
        entity.maxHealthAttribute = 20;
        // 25 is min(30, 20 + 5), so this assertion holds only if the nested getMaxHealth gives the
        // attribute value 20.
        assertEquals(25, entity.m_21223_());
    }

    @Test
    void nestedPlayerGetHealthGetsAtLeastOne() throws Throwable {
        Player player = new Player() {
            @Override
            public float m_21233_() {
                return m_21223_() + 5;
            }
        };
        player.health = 30;
        player.maxHealthAttribute = 0.5;
        // 12 is twice min(30, 1 + 5), so the nested getHealth must give 1 rather than the 0.5
        // attribute. A split into two parts means the message appears exactly once across both
        // calls.
        String log = logged(() -> assertEquals(12, player.m_21223_() + player.m_21223_()));
        assertEquals(2, log.split("Get-health recursion guard").length, log);
    }

    @Test
    void guardGivesNestedCallTheRawAttribute() throws Throwable {
        int[] calls = {0};
        LivingEntity entity = new LivingEntity() {
            @Override
            public float m_21233_() {
                if (calls[0]++ == 0) {
                    throw new IllegalStateException();
                }
                return MaxHealthRecursionGuard.getMaxHealthGuarded(this) + 7;
            }
        };
        // The first getMaxHealth throws inside the guard. The second call expects 7, which is the
        // unset attribute 0.0 from the nested guarded call plus 7, together with the guard's
        // message.
        assertThrows(IllegalStateException.class, () -> MaxHealthRecursionGuard.getMaxHealthGuarded(entity));
        assertTrue(logged(() -> assertEquals(7, MaxHealthRecursionGuard.getMaxHealthGuarded(entity))).contains("Max-health recursion guard"));
    }
}
