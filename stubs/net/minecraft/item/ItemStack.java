/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item;

import net.minecraft.init.Items;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    private final Item item;
    private final int count;
    private final int meta;
    private NBTTagCompound tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, 0);
    }

    public ItemStack(Item item, int count, int meta) {
        this.item = item;
        this.count = count;
        this.meta = meta;
    }

    /**
     * Vanilla also counts a stack as empty when its metadata lies outside -32768 to 65535, while
     * this stub checks only the item and the count.
     */
    public boolean func_190926_b() {
        return item == null || item == Items.field_190931_a || count <= 0;
    }

    public Item func_77973_b() {
        return func_190926_b() ? Items.field_190931_a : item;
    }

    public int func_77960_j() {
        return meta;
    }

    public int func_190916_E() {
        return func_190926_b() ? 0 : count;
    }

    public boolean func_77942_o() {
        return tag != null;
    }

    public NBTTagCompound func_77978_p() {
        return tag;
    }

    public void func_77982_d(NBTTagCompound tag) {
        this.tag = tag;
    }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, count, meta);
        if (tag != null) copy.tag = tag.func_74737_b();
        return copy;
    }

    /** The custom name in display.Name, else the item's name. */
    public String func_82833_r() {
        NBTTagCompound display = tag == null ? new NBTTagCompound() : tag.func_74775_l("display");
        return display.func_150297_b("Name", 8) ? display.func_74779_i("Name") : func_77973_b().func_77653_i(this);
    }
}
