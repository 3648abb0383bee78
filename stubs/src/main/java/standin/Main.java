// Stand-in server's start (in place of Paper's): it sets up a server folder, enables the LifeStealZ
// and PlaceholderAPI stand-ins, loads the plug-in jar named on its command line, then reads one verb
// a line from standard input, each a thing that a player or the console does.
package standin;

import com.zetaplugins.lifestealz.LifeStealZ;
import com.zetaplugins.lifestealz.storage.PlayerData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Drives the server from standard input in place of Paper's console: each line is one verb, run on
 * the calling thread, and a verb that throws is printed without ending the loop.
 */
public final class Main {

    static final String VERBS = String.join("\n",
            "join <player> [op]            the player joins, as an op with op",
            "quit <player>                 the player leaves",
            "perm <player> <node>          grants the player a permission",
            "cmd <player|console> <line>   runs a command, without its slash",
            "tab <player> <line>           tab-completes a command line",
            "click <player> [inv] <slot> [left|shift|middle|right]",
            "                              clicks a slot of the open view, or with inv of the player's own inventory",
            "drag <player>                 drags across the open view",
            "close <player>                closes the open view",
            "chat <player> <text>          says a line in chat",
            "hold <player> <material> [n]  puts n of a material in the main hand",
            "tick <n>                      advances n ticks",
            "hearts <player> <n>           sets the player's hearts in LifeStealZ",
            "papi <player> <text>          fills the text's placeholders through PlaceholderAPI",
            "show <player>                 prints the player's hearts, inventory and open view",
            "stop                          stops the server");

    private final Server server;

    public Main(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar <server jar> <plug-in jar> [server folder]\n\n" + VERBS);
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = Server.start(new File(args.length > 1 ? args[1] : "."), out);
        // Loads only the one jar named first on the command line, not every jar in a plugins
        // folder as Paper does.
        server.getPluginManager().loadPlugin(new File(args[0]));
        Main main = new Main(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && main.run(line)) {
            // each line runs as it is read
        }
        server.stop();
    }

    /** Runs one line, then advances one tick; false once the line is stop. */
    public boolean run(String line) {
        String[] w = line.strip().split(" +", 3);
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        if (w[0].equals("stop")) return false;
        try {
            perform(w, line.stripLeading());
        } catch (RuntimeException e) {
            server.print("[server] cannot run \"" + line.strip() + "\": " + e);
        }
        // Time moves only with input, not on a clock as in Paper: each line advances one tick, and
        // tick n adds n minus one more, so tick 3 advances three in all.
        server.tick(1);
        return true;
    }

    private void perform(String[] w, String line) {
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "join" -> server.join(w[1], rest.equals("op"));
            case "quit" -> server.quit(player(w[1]));
            case "perm" -> player(w[1]).grant(rest);
            case "cmd" -> server.dispatchCommand(w[1].equals("console") ? server.getConsoleSender() : player(w[1]), rest);
            case "tab" -> server.print("[" + w[1] + "] tab: " + server.tabComplete(player(w[1]), line.split(" +", 3)[2]));
            case "click" -> {
                String[] a = rest.split(" ");
                boolean own = a[0].equals("inv");
                int i = own ? 1 : 0;
                ClickType type = a.length > i + 1 ? switch (a[i + 1]) {
                    case "shift" -> ClickType.SHIFT_LEFT;
                    case "middle" -> ClickType.MIDDLE;
                    case "right" -> ClickType.RIGHT;
                    default -> ClickType.LEFT;
                } : ClickType.LEFT;
                player(w[1]).click(own, Integer.parseInt(a[i]), type);
            }
            case "drag" -> player(w[1]).drag();
            case "close" -> player(w[1]).closeInventory();
            case "chat" -> player(w[1]).chat(rest);
            case "hold" -> {
                String[] a = rest.split(" ");
                player(w[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(a[0].toUpperCase()), a.length > 1 ? Integer.parseInt(a[1]) : 1));
            }
            case "tick" -> server.tick(Integer.parseInt(w[1]) - 1);
            case "hearts" -> {
                PlayerData data = LifeStealZ.getAPI().getPlayerData(player(w[1]).getUniqueId());
                data.setMaxHealth(Integer.parseInt(rest) * 2.0);
                LifeStealZ.getAPI().savePlayerData(data);
            }
            case "papi" -> server.print("[" + w[1] + "] " + PlaceholderAPIPlugin.getInstance().setPlaceholders(player(w[1]), rest));
            case "show" -> {
                StandInPlayer p = player(w[1]);
                PlayerData data = LifeStealZ.getAPI().getPlayerData(p.getUniqueId());
                server.print("[" + p.getName() + "] hearts: " + (data == null ? "?" : (int) (data.getMaxHealth() / 2)) + ", inventory:");
                p.printSlots(p.getInventory());
                if (p.getOpenInventory() != null) {
                    server.print("[" + p.getName() + "] open view \"" + StandInPlayer.plain(p.getOpenInventory().title()) + "\":");
                    p.printSlots(p.getOpenInventory().getTopInventory());
                }
            }
            default -> server.print("[server] unknown verb \"" + w[0] + "\"; the verbs are:\n" + VERBS);
        }
    }

    private StandInPlayer player(String name) {
        CommandSender player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return (StandInPlayer) player;
    }
}
