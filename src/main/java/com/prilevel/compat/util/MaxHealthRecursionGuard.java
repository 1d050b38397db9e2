/*
 * Wraps the m_21233_ call in a per-thread flag, so a nested call on the same thread gets the
 * m_21133_ attribute value instead of recursing, and logs the first blocked re-entry at info and
 * later ones at debug.
 */
package com.prilevel.compat.util;

import com.prilevel.compat.PrileVelCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Per-thread guard around vanilla's max-health read; on re-entry falls back to the raw max-health attribute. */
public final class MaxHealthRecursionGuard {
    /**
     * Thread-local, so calls on different threads never block each other.
     */
    private static final ThreadLocal<Boolean> COMPUTING_MAX_HEALTH =
            ThreadLocal.withInitial(() -> Boolean.FALSE);
    private static final AtomicBoolean REPORTED = new AtomicBoolean();

    private MaxHealthRecursionGuard() {}

    public static float getMaxHealthGuarded(LivingEntity entity) {
        if (Boolean.TRUE.equals(COMPUTING_MAX_HEALTH.get())) {
            reportBlockedRecursion();
            // Not clamped, so an attribute value of 0 returns 0.
            return (float) entity.m_21133_(Attributes.f_22276_);
        }

        COMPUTING_MAX_HEALTH.set(Boolean.TRUE);
        try {
            return entity.m_21233_();
        } finally {
            // Runs even if m_21233_ throws, so this thread is not left on the fallback path.
            COMPUTING_MAX_HEALTH.set(Boolean.FALSE);
        }
    }

    private static void reportBlockedRecursion() {
        if (REPORTED.compareAndSet(false, true)) {
            PrileVelCompat.LOGGER.info("[Malstone-FE-Compat] Max-health recursion guard engaged (Malstone's getMaxHealth callback re-entered getHealth). Logged once per session.");
        } else {
            PrileVelCompat.LOGGER.debug("[Malstone-FE-Compat] Max-health recursion guard engaged again.");
        }
    }
}
