// Stand-in for Paper's API: org.bukkit.command.ConsoleCommandSender, the server console. It holds
// every permission and its messages are printed.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[console] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
