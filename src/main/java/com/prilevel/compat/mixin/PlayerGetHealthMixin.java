/*
 * Stops a player's getHealth() from recursing on the same instance: the HEAD injector marks the
 * player as inside the call, a nested call finds the mark and is answered with a fallback without
 * running the body, and the RETURN injector clears the mark.
 */
package com.prilevel.compat.mixin;

import com.prilevel.compat.PrileVelCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Player-specific re-entrancy fallback for {@code getHealth()}.
 *
 * <p>The tracking flag is instance state, set at {@code HEAD} of {@code getHealth()} and cleared at its
 * {@code RETURN}. On re-entry we report once and return the fallback
 * {@code Math.max(1F, getAttributeValue(MAX_HEALTH))}. This intentionally does not route through
 * {@code getMaxHealth()}.
 */
@Mixin(targets = "net.minecraft.world.entity.player.Player")
public class PlayerGetHealthMixin {

    /**
     * Per player instance, not per thread, so any nested getHealth() on this player during the
     * outer call counts as re-entry.
     */
    @Unique
    private boolean malstone_fe_compat$inGetHealth;

    /**
     * Static, so the info message appears once across all players; later hits log at debug.
     */
    @Unique
    private static final AtomicBoolean MALSTONE_FE_COMPAT$REPORTED = new AtomicBoolean();

    @Inject(method = "getHealth()F", at = @At("HEAD"), cancellable = true)
    private void malstone_fe_compat$guardReentrantGetHealth(CallbackInfoReturnable<Float> cir) {
        if (this.malstone_fe_compat$inGetHealth) {
            malstone_fe_compat$report();
            LivingEntity self = (LivingEntity) (Object) this;
            // Clamped to at least 1, e.g. 0.5 gives 1.0 and 20 gives 20. Cancelling at HEAD also
            // skips the RETURN injector, so the flag stays set until the outer call returns.
            cir.setReturnValue(Math.max(1.0F, (float) self.m_21133_(Attributes.f_22276_)));
            return;
        }

        this.malstone_fe_compat$inGetHealth = true;
    }

    @Inject(method = "getHealth()F", at = @At("RETURN"))
    private void malstone_fe_compat$exitGetHealth(CallbackInfoReturnable<Float> cir) {
        this.malstone_fe_compat$inGetHealth = false;
    }

    @Unique
    private static void malstone_fe_compat$report() {
        if (MALSTONE_FE_COMPAT$REPORTED.compareAndSet(false, true)) {
            PrileVelCompat.LOGGER.info("[Malstone-FE-Compat] Get-health recursion guard engaged (feInvulnerable). Logged once per session.");
        } else {
            PrileVelCompat.LOGGER.debug("[Malstone-FE-Compat] Get-health recursion guard engaged again.");
        }
    }
}
