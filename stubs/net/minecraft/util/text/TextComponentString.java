/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util.text;

public class TextComponentString implements ITextComponent {
    private final String text;

    public TextComponentString(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        return text;
    }
}
