// Stand-in for Paper's API: org.bukkit.inventory.ItemStack, a material, an amount and its meta,
// with a byte form that keeps all three.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private static final String FORMAT = "stand-in item 1";

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, or null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Always true, even for air, where Bukkit refuses the meta and returns false.
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** The same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }

    /** For example "DIAMOND_SWORD x1 'Excalibur'". */
    @Override
    public String toString() {
        // Bukkit prints ItemStack{TYPE x amount, meta}; this form shows only the display name from
        // the meta.
        ItemMeta m = getItemMeta();
        return type + " x" + amount + (m != null && m.hasDisplayName() ? " '" + PlainTextComponentSerializer.plainText().serialize(m.displayName()) + "'" : "");
    }

    public byte[] serializeAsBytes() {
        // The layout is this stub's own, not Paper's, so deserializeBytes here reads only bytes
        // written by this method; it keeps the material, amount, display name, item name, lore and
        // glint override.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(FORMAT);
            out.writeUTF(type.name());
            out.writeInt(amount);
            ItemMeta m = meta == null ? new ItemMeta() : meta;
            writeComponent(out, m.displayName());
            writeComponent(out, m.itemName());
            List<Component> lore = m.lore();
            out.writeInt(lore == null ? -1 : lore.size());
            if (lore != null) for (Component line : lore) writeComponent(out, line);
            out.writeByte(m.getEnchantmentGlintOverride() == null ? -1 : m.getEnchantmentGlintOverride() ? 1 : 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            if (!FORMAT.equals(in.readUTF())) throw new IllegalArgumentException("Not a serialized item stack");
            ItemStack stack = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            ItemMeta m = new ItemMeta();
            m.displayName(readComponent(in));
            m.itemName(readComponent(in));
            int loreSize = in.readInt();
            if (loreSize >= 0) {
                List<Component> lore = new ArrayList<>();
                for (int i = 0; i < loreSize; i++) lore.add(readComponent(in));
                m.lore(lore);
            }
            byte glint = in.readByte();
            m.setEnchantmentGlintOverride(glint < 0 ? null : glint == 1);
            stack.setItemMeta(m);
            return stack;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a serialized item stack", e);
        }
    }

    private static void writeComponent(DataOutputStream out, Component component) throws IOException {
        out.writeUTF(component == null ? "" : GsonComponentSerializer.gson().serialize(component));
    }

    private static Component readComponent(DataInputStream in) throws IOException {
        String json = in.readUTF();
        return json.isEmpty() ? null : GsonComponentSerializer.gson().deserialize(json);
    }
}
