/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

public interface ICommandSender {
    /** Sends the sender a message. */
    void func_145747_a(ITextComponent message);

    /** Whether the sender may use the command at that permission level. */
    boolean func_70003_b(int permissionLevel, String command);

    String func_70005_c_();
}
