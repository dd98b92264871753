/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util.text;

public interface ITextComponent {
    /** The text with its formatting codes. */
    String func_150260_c();
}
