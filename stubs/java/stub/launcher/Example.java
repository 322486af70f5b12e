// Stand-in host: the example, the project's start. It starts a dedicated server install with the mod (in
// the folder given, run/server by default; without the mod when "vanilla" follows), reads player actions
// from standard input, a line each, and prints what each player sees. Lines starting with # are skipped.
package stub.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path serverDir = Path.of(args.length > 0 ? args[0] : "run/server");
        Host host = new Host(serverDir, serverDir.resolveSibling("clients"), !(args.length > 1 && args[1].equals("vanilla")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line).forEach(System.out::println);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception.getMessage());
            }
        }
    }
}
