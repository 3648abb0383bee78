// Stand-in server's player (Paper's Player): what it receives, hears and sees opening is printed;
// clicks, drags and chat lines are fired at the plug-ins as Paper fires them.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Implements Player only as far as Main's verbs need; what the player would see or hear is
 * printed.
 */
public class StandInPlayer implements Player {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Location location;
    private final Set<String> granted = new HashSet<>();
    private final PlayerInventory inventory;
    private InventoryView view;

    public StandInPlayer(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        // Offline-mode ids, the same for a name on every start.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location;
        this.inventory = new PlayerInventory(this);
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public World getWorld() { return location.world(); }
    @Override public Location getLocation() { return location; }
    @Override public InventoryView getOpenInventory() { return view; }

    /** A node granted by hand, else its plugin.yml default. */
    @Override
    public boolean hasPermission(String node) {
        // Granted nodes can't be set false or revoked, and permission children are not followed.
        return granted.contains(node) || server.getPluginManager().hasDefaultPermission(node, op);
    }

    public void grant(String node) { granted.add(node); }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + plain(message));
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    /** An open view is closed first, as Paper does. */
    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired, so unlike Paper no handler can cancel the opening.
        closeInventory();
        view = new InventoryView(top, this);
        server.print("[" + name + "] opens \"" + plain(view.title()) + "\" (" + top.getSize() + " slots)");
        printSlots(top);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == null) return;
        InventoryView closing = view;
        view = null;
        server.print("[" + name + "] closes \"" + plain(closing.title()) + "\"");
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    /** Every filled slot with its material, amount, name and lore. */
    public void printSlots(Inventory inv) {
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  [" + slot + "] " + item.getType() + " x" + item.getAmount());
            if (meta.hasDisplayName()) line.append(" \"").append(plain(meta.displayName())).append('"');
            List<Component> lore = meta.lore();
            if (lore != null) lore.forEach(l -> line.append(" | ").append(plain(l)));
            server.print(line.toString());
        }
    }

    /** A click that no handler cancels takes the item out of its slot, as a pick-up would. */
    public void click(boolean ownInventory, int slot, ClickType type) {
        if (view == null) {
            server.print("[" + name + "] has no view open");
            return;
        }
        InventoryView clickedView = view;
        Inventory clicked = ownInventory ? inventory : view.getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(clickedView, clicked, slot, type);
        server.getPluginManager().callEvent(event);
        // With no cursor, the taken item is gone, and every click type acts the same.
        if (!event.isCancelled() && clicked.getItem(slot) != null) {
            server.print("[" + name + "] picks up " + clicked.getItem(slot) + " from slot " + slot);
            clicked.setItem(slot, null);
        }
    }

    public void drag() {
        if (view == null) {
            server.print("[" + name + "] has no view open");
            return;
        }
        // The event names no slots or items, and nothing moves either way.
        InventoryDragEvent event = new InventoryDragEvent(view);
        server.getPluginManager().callEvent(event);
        server.print("[" + name + "] drag " + (event.isCancelled() ? "cancelled" : "went through"));
    }

    /** Fired off the main thread, as Paper fires chat; a line no handler cancels is seen by everyone. */
    public void chat(String text) {
        AsyncChatEvent event = new AsyncChatEvent(this, Component.text(text));
        // The caller waits for the handlers, and the typed text is printed, not the event's
        // message or rendering.
        CompletableFuture.runAsync(() -> server.getPluginManager().callEvent(event)).join();
        if (!event.isCancelled()) server.print("<" + name + "> " + text);
    }
}
