/* Stand-in for the other mod's health hook. */
package com.mega.uom.util.entity;

import net.minecraft.world.entity.LivingEntity;

public final class EntityASMUtil {
    /** The health, capped at the max health. */
    public static float special_getHealth(float health, Object entity) {
        return entity instanceof LivingEntity living ? Math.min(health, living.m_21233_()) : health;
    }
}
