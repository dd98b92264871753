/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.util.text;

import java.util.regex.Pattern;

public enum TextFormatting {
    AQUA('b'), GRAY('7'), GREEN('a'), RED('c'), RESET('r'), YELLOW('e');

    private static final Pattern CODE = Pattern.compile("\u00a7[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
    private final char code;

    TextFormatting(char code) {
        this.code = code;
    }

    /** The text without its formatting codes; null stays null. */
    public static String func_110646_a(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
