/* Stand-in for the game's player. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    /** getHealth, declared here as in the game. */
    @Override
    public float m_21223_() {
        return super.m_21223_();
    }
}
