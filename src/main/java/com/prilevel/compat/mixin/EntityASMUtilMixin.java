/*
 * Guards the LivingEntity#getMaxHealth() call in special_getHealth with a per-thread flag: the
 * outermost call on a thread delegates to m_21233_, while nested calls read m_21133_ with
 * f_22276_.
 */
package com.prilevel.compat.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Prevents recursive getMaxHealth() chains inside UOM's EntityASMUtil.
 */
@Pseudo
@Mixin(targets = "com.mega.uom.util.entity.EntityASMUtil")
public class EntityASMUtilMixin {
    /**
     * One flag per thread, starting FALSE, so concurrent threads never see each other's state.
     */
    @Unique
    private static final ThreadLocal<Boolean> MALSTONE_FE_COMPAT$COMPUTING_MAX_HEALTH = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @Redirect(
            method = "special_getHealth(FLjava/lang/Object;)F",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getMaxHealth()F"
            )
    )
    private static float malstone_fe_compat$guardMaxHealthRecursion(LivingEntity livingEntity) {
        // Re-entrant call: fall back to the raw max health attribute value
        if (Boolean.TRUE.equals(MALSTONE_FE_COMPAT$COMPUTING_MAX_HEALTH.get())) {
            return (float) livingEntity.m_21133_(Attributes.f_22276_);
        }

        // Set before delegating so that a nested redirect on this thread takes the early return.
        MALSTONE_FE_COMPAT$COMPUTING_MAX_HEALTH.set(Boolean.TRUE);
        try {
            return livingEntity.m_21233_();
        } finally {
            // The finally clause also clears the flag when m_21233_ throws, so later calls on this
            // thread delegate again.
            MALSTONE_FE_COMPAT$COMPUTING_MAX_HEALTH.set(Boolean.FALSE);
        }
    }
}
