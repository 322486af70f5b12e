// Stand-in host: what the launcher asks of an install (a dedicated server or a client), in JDK types only,
// since each install has classes of its own.
package stub.launcher;

import java.util.List;

public interface Side {
    /** Runs one host action in this install and returns the lines it prints. */
    List<String> run(List<String> action);

    /** A client joins, or a server accepts a player, over one end of a connection. */
    void connect(Connection.End end, List<String> action);
}
