package com.prilevel.compat;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Mod entry point for the compatibility patch.
 * <p>
 * The patch itself is applied by the mixin on
 * com.mega.uom.util.entity.EntityASMUtil#special_getHealth(float, Object),
 * which guards its LivingEntity#getMaxHealth() call against recursion.
 */
@Mod(PrileVelCompat.MOD_ID)
public class PrileVelCompat {
    public static final String MOD_ID = "malstone_fe_compat";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PrileVelCompat() {
        LOGGER.info("[Malstone-FE-Compat] Compatibility patch active.");
    }
}
