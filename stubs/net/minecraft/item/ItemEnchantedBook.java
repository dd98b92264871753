/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentData;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class ItemEnchantedBook extends Item {

    /** Stores {id: numeric id, lvl} in the stack's StoredEnchantments list. */
    public static void func_92115_a(ItemStack stack, EnchantmentData data) {
        NBTTagCompound tag = stack.func_77942_o() ? stack.func_77978_p() : new NBTTagCompound();
        NBTTagList stored = tag.func_150295_c("StoredEnchantments", 10);
        NBTTagCompound row = new NBTTagCompound();
        row.func_74777_a("id", (short) Enchantment.func_185258_b(data.field_76302_b));
        row.func_74777_a("lvl", (short) data.field_76303_c);
        stored.func_74742_a(row);
        tag.func_74782_a("StoredEnchantments", stored);
        stack.func_77982_d(tag);
    }
}
