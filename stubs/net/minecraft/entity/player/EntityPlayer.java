/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public abstract class EntityPlayer extends Entity implements ICommandSender {

    public EntityPlayer(World world) {
        super(world);
    }

    /** Whether the player is in creative mode. */
    public abstract boolean func_184812_l_();
}
