// Stand-in host: a dedicated server install and the client installs that join it, played by text actions
// (the example's input); each action returns what each player then sees.
package stub.launcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Host {
    private final Side server;
    private final Path clientsDir;
    private final Map<String, Side> clients = new LinkedHashMap<>();
    private final Map<String, Side> singleplayer = new LinkedHashMap<>();

    public Host(Path serverDir, Path clientsDir) {
        this(serverDir, clientsDir, true);
    }

    /** A dedicated server with the mod, or without it (a vanilla server). */
    public Host(Path serverDir, Path clientsDir, boolean serverWithMod) {
        this.server = Install.dedicatedServer(serverDir, serverWithMod);
        this.clientsDir = clientsDir;
    }

    /**
     * Runs one action (README.md lists them). A singleplayer client's die and respawn happen in its own
     * world.
     */
    public List<String> run(String line) {
        List<String> action = Install.words(line);
        String name = action.size() > 1 ? action.get(1) : "";
        List<String> lines = new ArrayList<>();
        switch (action.get(0)) {
            case "join" -> {
                Side client = Install.client(clientsDir.resolve(name), action.contains("modded"));
                clients.put(name, client);
                Connection connection = new Connection();
                client.connect(connection.clientEnd(), action);
                server.connect(connection.serverEnd(), action);
            }
            case "start" -> clients.put(name, Install.client(clientsDir.resolve(name), true));
            case "singleplayer" -> {
                Side client = Install.client(clientsDir.resolve(name), true);
                clients.put(name, client);
                singleplayer.put(name, client);
                client.run(action);
            }
            case "tick" -> {
                for (int i = action.size() > 1 ? Integer.parseInt(name) : 1; i > 0; i--) {
                    server.run(action);
                    clients.values().forEach(client -> client.run(action));
                }
            }
            case "leave", "tablist", "screen", "window", "modmenu", "click", "hover", "type", "key", "scroll" ->
                    client(name).run(action).forEach(shown -> lines.add(name + " | " + shown));
            case "config" -> lines.addAll((clients.containsKey(name) ? clients.get(name) : server).run(action));
            default -> lines.addAll(singleplayer.getOrDefault(name, server).run(action));
        }
        clients.forEach((player, client) -> client.run(List.of("shown")).forEach(shown -> lines.add(player + " | " + shown)));
        return lines;
    }

    /** A player (an operator or not) joins over a connection whose client end the caller plays, as a test may. */
    public void joinPlayedClient(String name, boolean operator, Connection connection) {
        server.connect(connection.serverEnd(), operator ? List.of("join", name, "op") : List.of("join", name));
    }

    /** A client install with the mod joins a server that the caller plays over the connection's server end. */
    public void joinPlayedServer(String name, Connection connection) {
        Side client = Install.client(clientsDir.resolve(name), true);
        clients.put(name, client);
        client.connect(connection.clientEnd(), List.of("join", name));
    }

    private Side client(String name) {
        Side client = clients.get(name);
        if (client == null) {
            throw new IllegalArgumentException("No client named " + name);
        }
        return client;
    }
}
