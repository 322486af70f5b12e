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

    public Host(Path serverDir, Path clientsDir) {
        this.server = Install.dedicatedServer(serverDir);
        this.clientsDir = clientsDir;
    }

    /**
     * Runs one action: join NAME [vanilla|modded] [op], leave NAME, die NAME DIMENSION X Y Z [CAUSE],
     * respawn NAME DIMENSION X Y Z, tick [N], tablist NAME, config, stop.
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
                client.connect(connection.clientEnd(), action.subList(1, action.size()));
                server.connect(connection.serverEnd(), action.subList(1, action.size()));
            }
            case "leave" -> client(name).run(action);
            case "tick" -> {
                for (int i = action.size() > 1 ? Integer.parseInt(name) : 1; i > 0; i--) {
                    server.run(action);
                }
            }
            case "tablist" -> client(name).run(action).forEach(shown -> lines.add(name + " | " + shown));
            default -> lines.addAll(server.run(action));
        }
        clients.forEach((player, client) -> client.run(List.of("shown")).forEach(shown -> lines.add(player + " | " + shown)));
        return lines;
    }

    private Side client(String name) {
        Side client = clients.get(name);
        if (client == null) {
            throw new IllegalArgumentException("No client named " + name);
        }
        return client;
    }
}
