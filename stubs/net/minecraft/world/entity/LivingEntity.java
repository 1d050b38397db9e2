/* Stand-in for the game's living entity, under the runtime (SRG) names the mod calls. */
package net.minecraft.world.entity;

import com.mega.uom.util.entity.EntityASMUtil;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class LivingEntity {
    public float health;
    public double maxHealthAttribute;

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return attribute == Attributes.f_22276_ ? maxHealthAttribute : 0;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** getHealth, through the other mod's hook as when it is installed. */
    public float m_21223_() {
        return EntityASMUtil.special_getHealth(health, this);
    }
}
