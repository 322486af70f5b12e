// Stand-in host: one Minecraft install (a dedicated server, or a client with or without the mod), with its
// own folder and class loader, started the way Fabric Loader starts the game.
package stub.launcher;

import java.nio.file.Path;
import java.util.List;

public final class Install {
    private Install() {
    }

    public static Side dedicatedServer(Path dir, boolean withMod) {
        return start("stub.game.ServerHost", dir, withMod);
    }

    public static Side client(Path dir, boolean withMod) {
        return start("stub.game.ClientHost", dir, withMod);
    }

    private static Side start(String hostClass, Path dir, boolean withMod) {
        ClassLoader loader = new InstallClassLoader(Install.class.getClassLoader(), withMod);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return (Side) Class.forName(hostClass, true, loader)
                    .getConstructor(Path.class, boolean.class)
                    .newInstance(dir.toAbsolutePath(), withMod);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not start " + hostClass, exception);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    static List<String> words(String line) {
        return List.of(line.trim().split("\\s+"));
    }
}
